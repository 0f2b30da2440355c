/*
 * Hosts a video player and a playback overlay as child fragments in one container and wires them
 * together. The video child reports start, position, clicks and end to the overlay. The overlay's
 * seek, pause and start callbacks drive the video and the host activity's controls. Public methods
 * forward calls to the children and do nothing before onViewCreated has attached them.
 */
package app.vod

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import base.BaseVideoFragment
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import logging.logDebug
import videoplayer.VideoPlayerFragment

class VodPlayerFragment : BaseVideoFragment(R.layout.fragment_vod_player) {

    /**
     * Scoped to the activity, so the title and URL set there are what this fragment plays, and the
     * duration written here is visible to the activity.
     */
    private val viewModel: VodPlayerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VodPlayerViewModel::class.java)
    }

    private var playerFragment: VodPlayerControllerFragment? = null

    private var videoFragment: VideoPlayerFragment? = null

    /**
     * Null when the activity does not implement PlayerControls; the overlay callbacks then only
     * affect the video.
     */
    private val controls: PlayerControls?
        get() = requireActivity() as? PlayerControls

    /**
     * Reads the overlay's position; 0 until onViewCreated has attached the overlay.
     */
    val position: Long
        get() = playerFragment?.position ?: 0

    fun setAudioTrack(audioTrack: String) {
        videoFragment?.selectAudioTrackGroup(audioTrack)
    }

    fun seekTo(position: Long) {
        videoFragment?.seekTo(position)
    }

    fun release() {
        videoFragment?.pause()
    }

    fun connectHeartRate(hrAddress: String) {
        playerFragment?.showHrAddress(hrAddress)
    }

    fun pausePlayback() {
        playerFragment?.checkRemainingTime()
    }

    /**
     * Drops the video child's listeners first, since they capture this fragment and its overlay.
     */
    override fun onDestroy() {
        videoFragment?.resetCallbacks()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logDebug(this, "Playing ${viewModel.title}")
        // After recreation the child fragment manager restores the child by tag; it is reused with
        // fresh listeners, so a second copy is never added.
        val existingVideo = childFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) as? VideoPlayerFragment
        val videoPlayerFragment = (existingVideo ?: VideoPlayerFragment.newInstance(viewModel.title, viewModel.videoUrl)).apply {
            setUseControllers(false)
            setPlayWhenReady(true)
            setPositionUpdateInterval(1000)
            setOnEndedListener {
                playerFragment?.stopPlayback(true)
            }
            // The duration goes to the view model before the overlay starts, so later checks
            // against it see the real length.
            setStateStartListener { duration ->
                if (duration != null) {
                    viewModel.duration = duration
                    playerFragment?.startPlayback(duration) ?: Log.w(this::class.simpleName, "Started video playback... but no duration supplied.")
                } else
                    Log.w(this::class.simpleName, "Started video playback... but no duration supplied.")
            }
            setOnClickListener {
                playerFragment?.setControlsVisible()
            }
            setPositionUpdateListener { position ->
                playerFragment?.updatePosition(position)
            }
        }
        if (existingVideo == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.container, videoPlayerFragment, VideoPlayerFragment::class.java.simpleName)
                .commit()
        }
        videoFragment = videoPlayerFragment

        // Same reuse rule as the video child; the overlay is added second, so it is the later
        // child in the container.
        val existingOverlay = childFragmentManager.findFragmentByTag(VodPlayerControllerFragment::class.java.simpleName) as? VodPlayerControllerFragment
        val fragment = (existingOverlay ?: VodPlayerControllerFragment.create()).apply {
            onUserChangeVideoPosition = { timeInMills ->
                videoFragment?.seekTo(timeInMills)
            }
            toggleVideoPause = { paused ->
                if (paused) {
                    videoFragment?.pause()
                    controls?.hideControls()
                } else {
                    videoFragment?.play()
                    controls?.setControlsVisible(true)
                }
            }
            onEnd = {
                controls?.setMuted(it)
            }
            onStart = {
                controls?.setControlsVisible(false)
            }
        }
        if (existingOverlay == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.container, fragment, VodPlayerControllerFragment::class.java.simpleName)
                .commit()
        }
        playerFragment = fragment
    }

}
