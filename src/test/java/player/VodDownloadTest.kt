package player

import android.net.ConnectivityManager
import android.widget.ImageView
import android.net.NetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.events.model.Resolution
import app.events.model.Video
import app.events.model.Vod
import app.vod.VodPlayerViewModel
import app.vod.VodViewModel
import app.vod.repository.VodRepository
import backend.player
import com.solnotor.lorlalia.vod.data.local.VodStorage
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import com.solnotor.lorlalia.fninefitnesstraining.vod.R as VodR
import config.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.AppTestRule
import java.io.File

/** A video downloaded for offline viewing with WorkManager, then its download removed. */
@RunWith(RobolectricTestRunner::class)
class VodDownloadTest {
    @get:Rule
    val app = AppTestRule()

    @Before
    fun signIn() {
        listOf(VodDatabase::class.java, VodDownloadDatabase::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", null)
        // WorkManager keeps the instance an earlier test's app made in a static field: this test's app gets its
        // own, as a new process would.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app.context, Configuration.Builder().build())
        WorkManagerImpl.setDelegate(null)
        // The phone is on a working network, which the download waits for.
        val connectivity = app.context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // WorkManager runs work at once only in the app's own process, which Android names after the package.
        app.context.applicationInfo.processName = app.context.packageName
    }

    private val vm = VodViewModel()

    private fun vod1(): Vod {
        app.await(vm.purchaseChannel(app.context, app.await(vm.getFacility(app.context, "fac-1")).data!!))
        return app.await(vm.getVod(app.context, "vod-1")).data!!
    }

    @Test
    fun downloadAVideoThenCancelIt() {
        val vod = vod1()
        app.await(vm.downloadVod(app.context, vod, emptyList(), emptyList()))

        val storage = VodStorage(app.context)
        val done = app.waitFor { runBlocking { storage.getVodDownloaded("vod-1") }?.takeIf { it.status == 3 } }
        val saved = File(VodRepository.getVideosDirectory(app.context), "vod-1.mp4")
        assertEquals(saved.absolutePath, done.filePath)
        assertArrayEquals(app.backend.player.media.getValue("vod-1.mp3"), saved.readBytes())
        assertEquals(listOf("vod-1"), app.await(vm.getDownloadedVodsByStatus(app.context, 3)).data!!.map { it.vodId })
        // The video's page, opened again, shows it downloaded.
        val page = app.launch(VodActivity::class.java, VodActivity.createIntent(app.context, vod, null, emptyList()))
        app.waitFor { shadowOf(page.findViewById<ImageView>(VodR.id.vod_download).drawable).createdFromResId.takeIf { it == VodR.drawable.ic_revo_downloaded } }
        // The player takes the downloaded file, not the stream (the view model keeps the address it plays as title).
        val player = VodPlayerViewModel()
        app.await(player.requestVideoStream(app.context, "vod-1", "vod", vod.trainerId, vod.video))
        assertEquals(saved.absolutePath, player.title)

        app.await(vm.cancelDownloadingVod(app.context, done))
        app.waitFor { runBlocking { storage.getVodDownloaded("vod-1") }.let { if (it == null) true else null } }
    }

    @Test
    fun aVideoWhoseFileTheServiceLacksEndsFailed() {
        val vod = vod1()
        val missing = Video("mp3", "", listOf(Resolution("hd", vod.getFirstVideoUrl().replace("vod-1", "vod-9"))))
        app.await(vm.downloadVod(app.context, vod.copy(videos = listOf(missing)), emptyList(), emptyList()))
        app.waitFor { runBlocking { VodStorage(app.context).getVodDownloaded("vod-1") }?.takeIf { it.status == 4 } }
    }
}
