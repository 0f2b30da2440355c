/*
 * Checks that LocalChangesManager sends each action only to the LiveData observing that action.
 * The actions arrive either as a local broadcast, which the app's receiver passes on, or through
 * sendChanges. The main looper must be idled before reading values, because delivery is posted.
 */
package app.localchanges

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalChangesDispatchTest {
    /**
     * These must match the action strings that the app's receiver forwards.
     */
    private val sessionClosed = "com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_CLOSED"
    private val targetsUpdated = "com.solnotor.lorlalia.sdk.android.tg_workout_engine.WORKOUT_TARGETS_UPDATE"

    /**
     * Two separate classes act as two observer keys, so the two subscriptions stay apart.
     */
    private class Screen
    private class OtherScreen

    @Test
    fun workoutEngineBroadcastReachesOnlyTheObserversOfThatAction() {
        // observeForever keeps each LiveData active for the whole test.
        val closed = LocalChangesManager.observeChanges(Screen::class.java, sessionClosed).also { it.observeForever { } }
        val targets = LocalChangesManager.observeChanges(OtherScreen::class.java, targetsUpdated).also { it.observeForever { } }

        // The app's receiver (registered by Application at start) passes the broadcast on.
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext())
            .sendBroadcast(Intent(sessionClosed))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(sessionClosed, closed.value?.action)
        assertNull(targets.value)

        // The second argument comes out as the change's obj.
        LocalChangesManager.sendChanges(targetsUpdated, "program-7")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("program-7", targets.value?.obj)
    }

    @Test
    fun unobservedActionIsNoLongerDelivered() {
        // This observes and then unobserves the same action for the same key, so no later send
        // reaches this LiveData.
        val live = LocalChangesManager.observeChanges(Screen::class.java, listOf("ACTION_BOOK_REMIND_SERVICE"))
        LocalChangesManager.unobserveChanges(Screen::class.java, listOf("ACTION_BOOK_REMIND_SERVICE"))
        LocalChangesManager.sendChanges("ACTION_BOOK_REMIND_SERVICE")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(live.value)
    }
}
