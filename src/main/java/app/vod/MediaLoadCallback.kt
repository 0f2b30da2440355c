/*
 * Handles the result of a Cast media load. It applies the chosen audio track once the load
 * succeeds, and stops remote playback if the receiver reports a media error.
 */
package app.vod

import android.util.Log
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

internal class MediaLoadCallback(
    private val track: MediaTrack?,
    private val client: RemoteMediaClient
) : ResultCallback<MediaChannelResult> {
    override fun onResult(mediaResult: MediaChannelResult) {
        // Track switching only happens when the status equals RESULT_SUCCESS. The media-error
        // check below runs independently of this branch.
        if (mediaResult.status == Status.RESULT_SUCCESS) {
            Log.d("LG_VodCastDelegate", "sendToCast RESULT SUCCESS")
            // track is the audio track whose language matched the selected language when the load
            // was built. It is null when nothing matched, and always null for events.
            if (track != null) {
                Log.d("LG_VodCastDelegate", "sendToCast RESULT SUCCESS activeTrack")
                client.setActiveMediaTracks(longArrayOf(track.id))
            }
        }
        if (mediaResult.mediaError != null) {
            Log.d("LG_VodCastDelegate", "sendToCast RESULT Media error")
            client.stop()
        }
    }
}
