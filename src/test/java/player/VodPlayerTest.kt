/*
 * Opens vod-1 from the catalogue screen into the player activity and checks how a session behaves:
 * play, pause, seek, audio language, and what ending early or at the end does to the purchase and
 * the user's saved workouts. Each test starts from open(), which waits until the real player is
 * ready, then moves the main looper's clock with playFor so that playback advances. signIn gives
 * the user an active purchase of a product covering pa-yoga. The tests read purchase.uses() to see
 * whether a session consumed a use or had it given back.
 */
package player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.vod.SelectLanguageDialog
import app.vod.VodPlayerFragment
import app.vod.VodPlayerViewModel
import app.vod.VodViewModel
import app.vod.WorkoutVideoFragment
import backend.PaymentsState
import backend.paymentsState
import backend.player
import backend.vod
import backend.userState
import com.solnotor.lorlalia.user.youractivity.ResultsDetailWorkoutActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase
import com.solnotor.lorlalia.vod.features.player.VodPlayerActivity
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import config.Constants
import extensions.findFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rating.RatingBottomSheetDialogFragment
import testing.AppTestRule
import videoplayer.VideoPlayerFragment

/** A video of the catalogue played on the real ExoPlayer, and how its session ends. */
@RunWith(RobolectricTestRunner::class)
class VodPlayerTest {
    @get:Rule
    val app = AppTestRule()

    private lateinit var userId: String
    /**
     * Kept so tests can count its uses(); the same object is stored in the backend's purchases
     * map.
     */
    private lateinit var purchase: PaymentsState.Purchase

    @Before
    fun signIn() {
        // Both database classes' static INSTANCE fields are cleared by reflection, so an earlier
        // test's databases are not reused.
        listOf(VodDatabase::class.java, VodDownloadDatabase::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        userId = app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", null)
        // The user has paid for the videos of yoga (set from test code: the stand-in sells nothing by itself).
        app.backend.paymentsState.products["prod-videos"] =
            PaymentsState.Product("prod-videos", "Videos", null, null, null, null, null, null, false, false, listOf("pa-yoga"))
        purchase = PaymentsState.Purchase("pur-videos", userId, "prod-videos", "active", true, null, null, null, null)
        app.backend.paymentsState.purchases[purchase.id] = purchase
    }

    /**
     * Collects every TextView under a view, depth first, so open can wait for the video's title by
     * its text.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens vod-1 in the catalogue, taps Start and opens the player it starts; waits until its video is ready. */
    private fun open(): Pair<VodPlayerActivity, Player> {
        val vm = VodViewModel()
        app.await(vm.purchaseChannel(app.context, app.await(vm.getFacility(app.context, "fac-1")).data!!))
        val vod = app.await(vm.getVod(app.context, "vod-1")).data!!
        val screen = app.launch(VodActivity::class.java, VodActivity.createIntent(app.context, vod, null, emptyList()))
        // Waits for the title before tapping, so the tap acts on a screen that already shows
        // vod-1.
        app.waitFor { texts(screen.window.decorView).firstOrNull { it.text == "A gentle yoga flow" } }
        screen.findViewById<View>(R.id.event_action).performClick()
        // Robolectric only records the intent the screen starts; the test checks that it names
        // VodPlayerActivity and then launches it by hand.
        val started = app.nextStarted(screen)
        assertEquals(VodPlayerActivity::class.java.name, started.component?.className)
        val activity = app.launch(VodPlayerActivity::class.java, started)
        // The player sits in a VideoPlayerFragment under VodPlayerFragment. The chain is null
        // until every link exists and the player is READY, so playUntil keeps moving the clock,
        // for up to 30 s.
        val player = playUntil {
            activity.findFragment(VodPlayerFragment::class.java)?.childFragmentManager?.fragments
                ?.filterIsInstance<VideoPlayerFragment>()?.firstOrNull()?.binding?.playerView?.player
                ?.takeIf { it.playbackState == Player.STATE_READY }
        }
        return activity to player
    }

    private fun VodPlayerActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun playPauseAndSeekAVideoOfTheCatalogue() {
        val (activity, player) = open()
        // Opening the video has used the purchase once.
        assertEquals(1, purchase.uses().size)
        assertEquals(70_000.0, player.duration.toDouble(), 500.0)
        assertTrue(player.playWhenReady)
        playFor(3_000)
        activity.click(R.id.pause_view)
        assertFalse(player.playWhenReady)
        activity.click(R.id.pause_view)
        assertTrue(player.playWhenReady)
        playFor(2_000)
        val before = player.currentPosition
        // Within 500 ms of clock after the tap, the position has moved at least 9 s past where it
        // was.
        activity.click(R.id.seekforward_view)
        playFor(500)
        assertTrue(player.currentPosition >= before + 9_000)
        // No cast device: the cast button is there and the video stays on this phone.
        assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.media_route_menu_item))
        assertNull(activity.findFragment(WorkoutVideoFragment::class.java))
    }

    @Test
    fun endingAfterAMinuteAsksFirstAndResumesWhereItWas() {
        val (activity, player) = open()
        // Sixty-two seconds put the session past one minute, so ending asks first: the player
        // pauses and close_view shows, and resuming keeps the position and leaves the screen open.
        playFor(62_000)
        activity.click(R.id.end)
        assertFalse(player.playWhenReady)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.close_view).visibility)
        val paused = player.currentPosition
        activity.click(R.id.close_resume)
        assertTrue(player.playWhenReady)
        assertTrue(player.currentPosition >= paused)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun chooseTheAudioLanguage() {
        val (activity, player) = open()
        shadowOf(activity).optionsMenu.let { menu ->
            assertTrue(menu.findItem(R.id.supportedLanguage).isVisible)
            shadowOf(activity).clickMenuItem(R.id.supportedLanguage)
        }
        val dialog = app.waitFor { activity.findFragment(SelectLanguageDialog::class.java)?.view }
        // Measure specs of 0 are unspecified; laying the list out at 1000 by 1000 makes its rows,
        // which the search below needs.
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.language).text.toString().startsWith("Ital") }.performClick()
        playFor(500)
        // The choice reaches the player as the track selector's preferred audio languages, so the
        // row starting "Ital" yields ["it"].
        assertEquals(listOf("it"), ((player as ExoPlayer).trackSelector as DefaultTrackSelector).parameters.preferredAudioLanguages)
    }

    @Test
    fun aSessionUnderOneMinuteSavesNothingAndGivesTheUseBack() {
        val (activity, _) = open()
        // Ten seconds is under a minute, so ending closes the screen without asking. The use is
        // given back asynchronously, hence the wait, and no training is saved.
        playFor(10_000)
        activity.click(R.id.end)
        playFor(500)
        assertTrue(activity.isFinishing)
        app.waitFor { purchase.uses().isEmpty().takeIf { it } }
        assertTrue(app.backend.player.trainingsOf(userId).isEmpty())
    }

    @Test
    fun aVideoWatchedToTheEndIsSavedAsAWorkoutAndOffersRating() {
        val (activity, _) = open()
        // Seventy-two seconds run past the 70 s video, so it ends by itself. A training is saved
        // with the vod id in extData and at least 60 s, and the use stays.
        playFor(72_000)
        val training = app.waitFor { app.backend.player.trainingsOf(userId).singleOrNull() }
        assertEquals("vod-1", training.extData["mwc_vodid"])
        assertTrue(training.durationSec >= 60)
        assertEquals(1, purchase.uses().size)
        val sheet = app.waitFor { activity.findFragment(RatingBottomSheetDialogFragment::class.java)?.view }
        assertEquals("Morning Flow", sheet.findViewById<TextView>(com.solnotor.lorlalia.fninefitnesstraining.R.id.rating_title).text)
        // Four stars and Continue: the rating is sent and the saved workout's result page opens.
        sheet.findViewById<android.widget.RatingBar>(com.solnotor.lorlalia.fninefitnesstraining.R.id.rating_bar).rating = 4f
        sheet.findViewById<View>(com.solnotor.lorlalia.fninefitnesstraining.R.id.rating_continue).performClick()
        // Continue after rating opens the result page for the saved training, whose id is passed
        // as the Int extra workout_id.
        val result = app.nextStarted(activity)
        assertEquals(ResultsDetailWorkoutActivity::class.java.name, result.component?.className)
        assertEquals(training.id.toInt(), result.getIntExtra("workout_id", 0))
        // The page shows the saved workout from the user's results: its name and duration.
        val page = app.launch(ResultsDetailWorkoutActivity::class.java, result)
        app.waitFor { page.findViewById<TextView>(com.solnotor.lorlalia.fninefitnesstraining.R.id.workout_detail).text.takeIf { it == "Morning Flow" } }
        assertTrue("Duration: 1 min" in page.findViewById<TextView>(com.solnotor.lorlalia.fninefitnesstraining.R.id.workout_detail_values).text)
        // The rating arrives as feedback for this user with ratings [4], and vod-1 is recorded as
        // completed for them.
        app.waitFor { app.backend.userState.feedback.singleOrNull { it["userId"] == userId } }.let { assertEquals(listOf(4), it["ratings"]) }
        assertTrue("vod-1" in app.backend.vod.completed[userId].orEmpty())
    }

    @Test
    fun onlyASessionUnderEightyPercentIsReverted() {
        val (activity, _) = open()
        val vm = ViewModelProvider(activity).get(VodPlayerViewModel::class.java)
        assertEquals(70_000.0, vm.duration.toDouble(), 500.0)
        var answer: Boolean? = null
        // The answer arrives through LiveData; waitFor idles the main looper until the observer
        // has set it.
        vm.revertProductUsageIfNeeded(app.context, 57_000).observeForever { answer = it }
        // With a duration near 70 s, 57 s is about 81% watched: the answer is false and the use
        // stays.
        assertEquals(false, app.waitFor { answer })
        assertEquals(1, purchase.uses().size)
        // Reset so that the next wait cannot return the first answer.
        answer = null
        vm.revertProductUsageIfNeeded(app.context, 56_000).observeForever { answer = it }
        // 56 s is about 80% of 70 s: the answer is true and the purchase's use is removed.
        assertEquals(true, app.waitFor { answer })
        assertTrue(purchase.uses().isEmpty())
        // The one-minute check counts milliseconds: 59 999 falls short of it and 60 000 reaches
        // it.
        assertFalse(vm.isAtLeastOneMinute(59_999))
        assertTrue(vm.isAtLeastOneMinute(60_000))
    }
}
