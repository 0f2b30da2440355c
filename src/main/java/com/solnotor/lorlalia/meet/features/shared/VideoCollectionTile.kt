/*
 * Shows one meeting attendee's video in a tile and covers it with an avatar-and-nickname panel
 * whenever no video is flowing. setData binds the attendee's video tile to the render view and
 * stores the attendee, while updateData only stores newer state. Both then call refreshPauseState,
 * which either hides the panel or fills it through bindAttendee. A tile serves a single externalId
 * for its whole life.
 */
package com.solnotor.lorlalia.meet.features.shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.widget.SolnotorTextView
import app.meeting.MeetingManager
import transformations.AvatarTransformation
import utils.dpToPx
import utils.hide
import logging.logDebug
import utils.show
import com.solnotor.sdk.theme.setTextStyle
import images.ImageLoader

class VideoCollectionTile(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Added first, so the panel added after it is drawn on top; surfaceView exposes this same
     * view.
     */
    private val videoRenderView = DefaultVideoRenderView(context)
    private val container = LinearLayout(context)
    private val avatarView = ImageView(context)
    private val statusText = SolnotorTextView(context)
    /**
     * Null until setData or updateData runs; refreshPauseState and bindAttendee's default argument
     * both use !!, so neither may run before one of those calls.
     */
    private var currentAttendee: MeetAttendee? = null

    init {
        addView(videoRenderView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The opaque white background is what masks the video while the panel is shown.
        container.setBackgroundColor(Color.WHITE)
        container.gravity = Gravity.CENTER
        container.orientation = LinearLayout.VERTICAL
        container.addView(avatarView, LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)))
        container.addView(
            statusText,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.setMargins(0, dpToPx(16), 0, 0)
            }
        )

        setTextStyle(statusText, SolnotorStyle.Style.Standard)
        statusText.setTextColor(Color.BLACK)
        statusText.gravity = Gravity.CENTER_HORIZONTAL
        // Starts hidden, so video shows until a pause state or missing video calls for the avatar.
        container.hide()
    }

    val surfaceView: SurfaceView
        get() = videoRenderView

    // region video management

    fun setData(attendee: MeetAttendee) {
        currentAttendee?.let {
            // Once set, only the same externalId is accepted; another attendee throws
            // IllegalArgumentException rather than rebinding.
            require(it.externalId == attendee.externalId) { "This VideoCollectionTile is already used for another user $it" }
        }
        logDebug(this, "setData $attendee")

        // Bind the attendee's video view to our VideoRenderView
        attendee.video?.run {
            // Binding errors are only logged, so the attendee is still stored and the pause logic
            // still runs.
            try {
                MeetingManager.audioVideo.bindVideoView(videoRenderView, tileId)
            } catch (e: Exception) {
                Log.e("VideoCollectionTile", "error binding video", e)
            }
        }
        currentAttendee = attendee
        refreshPauseState()
    }

    fun updateData(attendee: MeetAttendee) {
        currentAttendee?.let {
            require(it.externalId == attendee.externalId) { "This VideoCollectionTile is already used for another user $it" }
        }
        logDebug(this, "updateData $attendee")

        currentAttendee = attendee
        refreshPauseState()
    }

    private fun refreshPauseState() {
        // Unpaused hides the panel, and either paused state fills and shows it. Any other state
        // leaves the panel as it was, and an attendee with no video always gets the panel.
        currentAttendee!!.video?.let { video ->
            when (video.pauseState) {
                VideoPauseState.Unpaused -> {
                    container.hide()
                }
                VideoPauseState.PausedByUserRequest,
                VideoPauseState.PausedForPoorConnection -> {
                    bindAttendee()
                }
                else -> { /* ignore */
                }
            }
        } ?: run {
            bindAttendee()
        }
    }

    fun getMeetAttendee(): MeetAttendee? {
        return currentAttendee
    }

    // endregion

    // region presentation management

    fun bindAttendee(attendee: MeetAttendee = currentAttendee!!) {
        // A blank pictureUrl, even one holding only spaces, falls back to the placeholder
        // drawable; both paths apply AvatarTransformation.
        if (!attendee.pictureUrl.isBlank()) {
            ImageLoader.loadUrl(
                avatarView,
                attendee.pictureUrl,
                listOf(AvatarTransformation())
            )
        } else {
            ImageLoader.loadResource(
                avatarView,
                R.drawable.tg_user_profile_user_place_holder,
                listOf(AvatarTransformation())
            )
        }
        statusText.text = attendee.nickname
        container.show()

        // With logging on, the pause state, or a note that no video tile exists, is appended on a
        // second line under the nickname.
        if (MeetingManager.isLoggingEnabled) {
            statusText.text =
                "${statusText.text}\n${attendee.video?.pauseState ?: "No aws video tile, showing avatar instead of black screen"}"
        }
    }
    // endregion

}
