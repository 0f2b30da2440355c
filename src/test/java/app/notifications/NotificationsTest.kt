/*
 * Covers the notification inbox in NotificationsViewModel. The inbox merges service notifications
 * from the test backend with pushes stored locally by PushNotificationRepository. Read and delete
 * run asynchronously, so the tests poll the backend state or the local store with waitFor. A
 * delete that fails while the backend is down is sent again when observeCloudEnabled syncs. Other
 * tests resolve a notification payload into a class or a challenge, either through the view model
 * or by tapping rows on the inbox screen opened from Home.
 */
package app.notifications

import androidx.lifecycle.LiveData
import app.facility.settled
import app.notification.PushNotificationLocalModel
import app.notification.PushNotificationRepository
import backend.notificationsState
import com.solnotor.lorlalia.v2.features.notifications.NotificationSourceType
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import testing.tap
import testing.textView
import android.view.View
import backend.InboxNotification
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.notifications.NotificationsActivity
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val app = AppTestRule()
    private val vm = NotificationsViewModel()

    /**
     * The inbox is refreshed with true and the test waits for the settled list, returning its ids
     * in display order.
     */
    private fun inbox(): List<String> {
        vm.refreshUnreadNotifications(app.context, true)
        return app.settled(vm.notifications).data!!.map { it.id }
    }

    /**
     * The LiveData is observed forever so it stays active, and the same LiveData is returned for
     * later reads.
     */
    private fun <T> watch(live: LiveData<Resource<T>>): LiveData<Resource<T>> = live.also { it.observeForever { } }

    @Test
    fun theInboxListsServiceAndPushNotificationsNewestFirst() {
        app.signIn("anna@example.com", "secret1")
        // The push is stored only locally, yet it appears in the inbox next to the backend's
        // notifications.
        PushNotificationRepository(app.context).add(
            PushNotificationLocalModel("p-1", "Offers", "Offer", "", "", "Half price", "Half price on towels", false, 1797120000000)
        )
        // n-3 (12 Dec 19:30) after the push (13 Dec), then n-1 (10 Dec) and n-2 (1 Nov).
        assertEquals(listOf("p-1", "n-3", "n-1", "n-2"), inbox())
        // The push keeps its source type in the merged list.
        val push = vm.notifications.value!!.data!!.first()
        assertEquals(NotificationSourceType.Push, push.sourceType)
    }

    @Test
    fun readingAndDeletingReachTheServiceAndTheList() {
        app.signIn("anna@example.com", "secret1")
        inbox()
        vm.setNotificationAsRead(app.context, "n-1", NotificationSourceType.Cloud)
        // Marking as read reaches the backend asynchronously, so the test waits until n-1 is read
        // there.
        app.waitFor { app.backend.notificationsState.notifications.firstOrNull { it.id == "n-1" }?.read?.takeIf { it } }
        vm.setNotificationAsDeleted(app.context, "n-2", false, NotificationSourceType.Cloud)
        app.waitFor { app.backend.notificationsState.notifications.none { it.id == "n-2" }.takeIf { it } }

        // n-2 is gone and n-1 is read in the refreshed list.
        assertEquals(listOf("n-3", "n-1"), inbox())
        assertTrue(vm.notifications.value!!.data!!.first { it.id == "n-1" }.read)
    }

    @Test
    fun readingOnePushWhileDeletingAnotherKeepsBothChanges() {
        val pushes = PushNotificationRepository(app.context)
        // In each of eight rounds, two new pushes are added, one is read and the other deleted at
        // once. The wait passes only when both changes show, so a lost update would keep it
        // polling.
        for (i in 0 until 8) {
            listOf("a-$i", "b-$i").forEach { pushes.add(PushNotificationLocalModel(it, "Offers", "Offer", "", "", "Offer", "Half price", false, 1797120000000)) }
            vm.setNotificationAsRead(app.context, "a-$i", NotificationSourceType.Push)
            vm.setNotificationAsDeleted(app.context, "b-$i", false, NotificationSourceType.Push)
            app.waitFor {
                pushes.getAll().takeIf { all -> all.none { it.pushNotificationId == "b-$i" } && all.first { it.pushNotificationId == "a-$i" }.isRead }
            }
        }
    }

    @Test
    fun aDeleteTheServiceRefusesIsSentAgainBySync() {
        app.signIn("anna@example.com", "secret1")
        inbox()
        // The service can't be reached when the user deletes n-3.
        app.backend.stop()
        vm.setNotificationAsDeleted(app.context, "n-3", false, NotificationSourceType.Cloud)
        Thread.sleep(2000)
        app.backend.start()
        // Gone from the list, still on the service until the sync sends it.
        assertEquals(listOf("n-1", "n-2"), inbox())
        assertTrue(app.backend.notificationsState.notifications.any { it.id == "n-3" })
        // The cloud check that observeCloudEnabled makes also sends the pending delete, and
        // afterwards n-3 is gone from the backend.
        assertEquals(true, app.settled(vm.observeCloudEnabled(app.context)).data)
        assertFalse(app.backend.notificationsState.notifications.any { it.id == "n-3" })
    }

    @Test
    fun openAndDeleteNotificationsOnTheInboxFromHome() {
        app.signIn("anna@example.com", "secret1")
        // A current facility is set so facility-bound content, such as classes and challenges, can
        // be resolved.
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        // n-5's payload names the challenge ch-steps, which a later tap must open.
        app.backend.notificationsState.notifications += InboxNotification(
            "user-1", "n-5", "Challenge started", "December steps is on", "Challenge", "2026-12-14T08:00:00Z", false,
            """{"notificationMessage": {"challengeId": "ch-steps"}}"""
        )
        val home = app.launch(HomeActivity::class.java)
        // The challenges tile has fetched the user's challenges: a running challenge's notification finds it.
        app.waitFor { home.textView("December steps") }
        shadowOf(home).clickMenuItem(R.string.home_entry_notifications)
        val inbox = app.launch(NotificationsActivity::class.java, app.nextStarted(home))
        app.tap(inbox, "Challenge started")
        // Tapping the challenge notification starts a screen whose challengeId extra comes from
        // the payload.
        assertEquals("ch-steps", app.nextStarted(inbox).getStringExtra("challengeId"))
        app.tap(inbox, "Class tomorrow")
        // Tapping the class notification starts a screen whose eventId extra is the class
        // occurrence.
        assertEquals("spin-am-20261211", app.nextStarted(inbox).getStringExtra("eventId"))

        (inbox.textView("Challenge closed")!!.parent as View).textView("Delete", exact = true)!!.performClick()
        // The deleted row belongs to n-2, so the test waits until the backend no longer has it.
        app.waitFor { app.backend.notificationsState.notifications.none { it.id == "n-2" }.takeIf { it } }
        assertNull(inbox.textView("Challenge closed"))
    }

    @Test
    fun aClassPushOpensTheClass() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        // n-1's payload points at a class; loadCalendarEvent turns it into that calendar event.
        val payload = app.backend.notificationsState.notifications.first { it.id == "n-1" }.payload!!
        watch(vm.loadCalendarEvent(app.context, payload))
        val event = app.waitFor { vm.calendarEvent.value?.data }
        assertEquals("spin-am-20261211", event.id)
        assertEquals("Spinning", event.title)
    }

    @Test
    fun aClosedChallengePushFindsTheChallengeAfterResyncing() {
        app.signIn("anna@example.com", "secret1")
        val payload = app.backend.notificationsState.notifications.first { it.id == "n-2" }.payload!!
        // Nothing is stored yet: the lookup syncs the account's challenges and finds it then.
        watch(vm.loadMarkedNotification(app.context, payload))
        // The marked id comes out as the challenge that n-2 refers to.
        assertEquals("ch-autumn", app.waitFor { vm.markedId.value?.data })
        watch(vm.loadChallengeStatuses(app.context, payload))
        // The statuses come as a pair of the challenge and a closed flag; here it is closed and in
        // position 1.
        val (challenge, closed) = app.waitFor { vm.challengeStatuses.value?.data }
        assertTrue(closed)
        assertEquals(1, challenge.position)
    }
}
