// Stand-in for the Amazon Chime meeting SDK's video tiles and render view (the SDK is not served by any registry
// here). There is no media server: a tile is the meeting's record that an attendee sends video.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

enum class VideoPauseState { Unpaused, PausedByUserRequest, PausedForPoorConnection }

/** The state of one attendee's video tile. */
data class VideoTileState(
    val tileId: Int,
    val attendeeId: String,
    var videoStreamContentWidth: Int,
    var videoStreamContentHeight: Int,
    var pauseState: VideoPauseState,
    val isLocalTile: Boolean
)

/** A remote attendee's video source that can be subscribed to. */
data class RemoteVideoSource(val attendeeId: String)

/** Hears video tiles come, go, pause, resume and change size. */
interface VideoTileObserver {
    fun onVideoTileAdded(tileState: VideoTileState)
    fun onVideoTileRemoved(tileState: VideoTileState)
    fun onVideoTilePaused(tileState: VideoTileState)
    fun onVideoTileResumed(tileState: VideoTileState)
    fun onVideoTileSizeChanged(tileState: VideoTileState)
}

/** A view a video tile is drawn in. */
interface VideoRenderView

/** A surface view a tile can be bound to; [boundTileId] is the tile bound to it, or null. */
open class DefaultVideoRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), VideoRenderView {
    var boundTileId: Int? = null
        internal set
}
