/*
 * Downloads one video file in the background as a WorkManager coroutine worker that runs in the
 * foreground. doWork loads a stored record by id and asks VodService for a signed cookie.
 * downloadVod sends that cookie in a streaming GET to the record's url, and writeResponseBody
 * copies the body to the record's filePath. The shared vodDownloaded record is changed along the
 * way, saved through updateStorage and published through LocalChangesManager under the per-vod
 * key. A notification shows progress and offers a cancel action, and isStopped is checked between
 * steps so that a cancel ends in failure.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import resource.ApiSuccess
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookie
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.vod.data.local.VodStorage
import app.events.model.VodDownloaded
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import app.vod2.VodDownloadKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.localchanges.LocalChangesManager
import utils.log
import notifications.NotificationChannels
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url
import vod.data.remote.VodService
import app.api.withScheme

class VodDownloader(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    interface CookieApi {
        @Streaming
        @GET
        fun getSignedCookie(
            @Header("cookie") cookieValue: String,
            @Url url: String
        ): Call<ResponseBody>
    }

    /**
     * doWork assigns this before any other method runs, and every other method reads it on the
     * assumption that it is already set.
     */
    private lateinit var vodDownloaded: VodDownloaded
    private var logEnabled: Boolean = false
    private val client = VodService(context, "", AppDispatchers.io)
    private val storage = VodStorage(context)

    /**
     * This first notification shows an indeterminate bar. Its id comes from vodId.hashCode(),
     * which is the same id showProgressNotification uses later, so later updates replace this
     * notification.
     */
    private fun createForegroundInfo(vodId: String): ForegroundInfo {
        val notification = getBaseNotification(applicationContext.getString(R.string.exo_download_downloading)).setProgress(100, 0, true)
            .build()
        return ForegroundInfo(vodId.hashCode(), notification)
    }

    private fun writeResponseBody(body: ResponseBody): Result {
        if (isStopped) return Result.failure()

        val destinationFile = File(vodDownloaded.filePath)

        // Any file already at the path is removed so the new bytes never mix with older content.
        if (destinationFile.exists()) destinationFile.delete()
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = BufferedInputStream(body.byteStream(), 8 * 1024)
            output = FileOutputStream(destinationFile)
            val fileSize = body.contentLength()
            vodDownloaded.fileSize = fileSize
            var downloadedBytesCounter = 0L
            var lastProgress = 0
            val buffer = ByteArray(4 * 1024) // 4 KB buffer size
            var read: Int
            // Each pass reads up to 4 KB. Storage is updated on every chunk, while notifications
            // are only sent when the percentage changes.
            while (input.read(buffer).also { read = it } != -1) {
                if (isStopped) return Result.failure()
                downloadedBytesCounter += read
                vodDownloaded.currentFileSize = downloadedBytesCounter
                // Worked example: 250,000 bytes read out of 1,000,000 gives 25. When contentLength
                // is -1 because the size is unknown, progress keeps its previous value.
                if (fileSize > 0) vodDownloaded.progress = (downloadedBytesCounter * 100 / fileSize).toInt()
                updateStorage()
                // Progress is an integer, so the broadcast and notification fire at most about
                // once per percent, not once per chunk.
                if (lastProgress < vodDownloaded.progress) {
                    LocalChangesManager.sendChanges(
                        VodDownloadKeys.downloadingVodKey(vodDownloaded.vodId),
                        vodDownloaded
                    )
                    showProgressNotification()
                    lastProgress = vodDownloaded.progress
                }
                output.write(buffer, 0, read)
            }
            output.flush()
            if (isStopped) return Result.failure()
            // Final sizes come from the counted bytes, so they are right even when the server sent
            // no length.
            vodDownloaded.fileSize = downloadedBytesCounter
            vodDownloaded.currentFileSize = downloadedBytesCounter
            vodDownloaded.progress = 100
            vodDownloaded.status = 3
            updateStorage()
            LocalChangesManager.sendChanges(
                VodDownloadKeys.downloadingVodKey(vodDownloaded.vodId),
                vodDownloaded
            )
            LocalChangesManager.sendChanges("downloadedVod")

            return Result.success()
        } catch (e: Exception) {
            Log.e("RevolutionVodDownloader", "Error while downloading", e)
            vodDownloaded.status = 4
            LocalChangesManager.sendChanges(
                VodDownloadKeys.downloadingVodKey(vodDownloaded.vodId),
                vodDownloaded
            )
            updateStorage()
            return Result.failure()
        } finally {
            // errors while closing the streams are ignored
            try {
                output?.close()
            } catch (e: Exception) {
            }
            try {
                input?.close()
            } catch (e: Exception) {
            }
        }
    }

    private fun getBaseNotification(title: String): NotificationCompat.Builder {
        val channelId = NotificationChannels.getChannelId(applicationContext)
        val cancel = applicationContext.getString(R.string.common_cancel)
        val cancelIntent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(getId())
        return NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText("")
            .setSmallIcon(R.drawable.status_bar_icon)
            .addAction(android.R.drawable.ic_delete, cancel, cancelIntent)
            .setOngoing(true)
            .setNotificationSilent()
    }

    /**
     * Status is set to 2 and saved before the request is sent. The call runs synchronously on the
     * worker's thread.
     */
    private fun downloadVod(cookie: String): Result {
        if (isStopped) return Result.failure()
        vodDownloaded.status = 2
        updateStorage()

        // The base url only satisfies Retrofit's builder. An absolute @Url value replaces it for
        // the actual request.
        val url = applicationContext.getString(R.string.lorlalia_service_address).withScheme()
        val cookieApi = Retrofit.Builder()
            .baseUrl(url)
            .build()
            .create(CookieApi::class.java)
        val response = try {
            cookieApi.getSignedCookie(cookie, vodDownloaded.url).execute().body()
        } catch (e: Exception) {
            Log.e("RevolutionVodDownloader", "Error while downloading", e)
            null
        }
        // A null body, which happens on a non-2xx response or a caught exception, takes the same
        // status 4 path as a write error.
        return if (response != null)
            writeResponseBody(response)
        else {
            vodDownloaded.status = 4
            LocalChangesManager.sendChanges(
                VodDownloadKeys.downloadingVodKey(vodDownloaded.vodId),
                vodDownloaded
            )
            updateStorage()
            Result.failure()
        }

    }

    private fun showProgressNotification() {
        val notificationTitle = applicationContext.getString(
            R.string.vods_notification_title,
            vodDownloaded.categoryType,
            vodDownloaded.duration.toString(),
            vodDownloaded.trainerName
        )

        val notification = getBaseNotification(notificationTitle)
            .setProgress(100, vodDownloaded.progress, false)
            .build()
        // Reusing the id from createForegroundInfo updates the same ongoing notification in place.
        setForegroundAsync(ForegroundInfo(vodDownloaded.vodId.hashCode(), notification))
    }

    private fun updateStorage() {
        if (logEnabled) log(vodDownloaded.toString())
        // The save runs fire-and-forget on Dispatchers.Default, so this method returns without
        // waiting for the write to finish.
        CoroutineScope(Dispatchers.Default).launch {
            storage.addVodDownloaded(vodDownloaded)
        }
    }

    /**
     * A missing id becomes an empty string. The foreground state is set before any network work
     * starts.
     */
    override suspend fun doWork(): Result {
        val vodId = inputData.getString("id") ?: ""
        logEnabled = inputData.getBoolean("log", false)
        // Mark the Worker as important
        setForeground(createForegroundInfo(vodId))

        //read vodItemDownloaded
        vodDownloaded = storage.getVodDownloaded(vodId) ?: return Result.failure()
        // If fetching the cookie does not return ApiSuccess, the worker returns retry so
        // WorkManager schedules it again. A null cookie value is passed on as an empty string.
        val result = client.putSignedCookies("", vodDownloaded.url)
        return if (result is ApiSuccess)
            downloadVod((result.data as SignedCookie).value ?: "")
        else {
            Result.retry()
        }
    }
}
