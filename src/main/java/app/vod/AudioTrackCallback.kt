/*
 * Logs the status code and message when a Cast request to change the active audio track fails.
 * Successful results are ignored, and nothing is retried or reported to listeners.
 */
package app.vod

import android.util.Log
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult
import com.google.android.gms.common.api.ResultCallback

internal object AudioTrackCallback : ResultCallback<MediaChannelResult> {
    override fun onResult(result: MediaChannelResult) {
        if (!result.status.isSuccess) {
            Log.e(
                "LG_VodCastDelegate",
                "Failed changeAudioTrack with status code: ${result.status.statusCode} " +
                        "message: ${result.status.statusMessage}"
            )
        }
    }
}
