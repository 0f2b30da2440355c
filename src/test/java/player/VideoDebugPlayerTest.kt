/*
 * Plays a video through the debug video fragment on a real player under Robolectric, against the
 * test backend. One test buys the facility's channel and looks up vod-1 and its signed cookie
 * through VodViewModel. It then hands the address and cookie to the fragment and checks duration,
 * seeking and pausing. The other test gives no cookie and expects a player error, with the player
 * back in idle.
 */
package player

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.vod.VodViewModel
import com.google.android.exoplayer2.Player
import com.solnotor.android.player.video.VideoDebugFragment
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule

/** The developer's debug player plays a video the service streams, with its signed cookie. */
@RunWith(RobolectricTestRunner::class)
class VideoDebugPlayerTest {
    @get:Rule
    val app = AppTestRule()

    @Before
    fun signIn() {
        // Nulls the database class's static INSTANCE by reflection, so a database made for an
        // earlier test's app is not carried into this one.
        VodDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", null)
    }

    private fun start(url: String, cookie: String?): VideoDebugFragment {
        val activity = app.launch(FragmentActivity::class.java)
        val fragment = VideoDebugFragment().apply {
            arguments = bundleOf("videoUrl" to url, "cookiesValue" to cookie)
            isPlayWhenReady = true
        }
        // commitNow attaches the fragment at once, so its binding and player exist when start
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun playsAndSeeksTheServedVideo() {
        val vm = VodViewModel()
        vm.purchaseChannel(app.context, app.await(vm.getFacility(app.context, "fac-1")).data!!).let { app.await(it) }
        val url = app.await(vm.getVod(app.context, "vod-1")).data!!.video
        val cookie = app.await(vm.getSignedCookie(app.context, url)).data!!.value
        val fragment = start(url, cookie)
        val player = fragment.binding!!.playerView.player!!
        playUntil { player.takeIf { it.playbackState == Player.STATE_READY } }
        assertEquals(70_000.0, player.duration.toDouble(), 500.0)
        // Two seconds of clock after the seek let the player load from the new position; a
        // position at or past 30 000 ms shows the seek took.
        fragment.seekTo(30_000)
        playFor(2_000)
        assertTrue(player.currentPosition >= 30_000)
        fragment.pause()
        assertEquals(false, player.playWhenReady)
    }

    @Test
    fun withoutASignedCookieTheVideoDoesNotLoad() {
        val fragment = start("http://localhost:18089/media/vod-1.mp3", null)
        val player = fragment.binding!!.playerView.player!!
        val error = playUntil { player.playerError }
        assertTrue(error.message.orEmpty(), player.playbackState == Player.STATE_IDLE)
    }
}
