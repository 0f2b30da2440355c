package videoplayer

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.exoplayer2.ExoPlaybackException
import com.solnotor.android.player.video.AbstractPlayerBaseFragment

/**
 * The app's video player: plays one stream (sent with its signed cookie) or a downloaded file on the ExoPlayer
 * of [AbstractPlayerBaseFragment], without the player's own controls when the screen draws its own.
 * The setters are the names the screens call; each sets the base fragment's property.
 */
class VideoPlayerFragment : AbstractPlayerBaseFragment() {

    private var useControllers = true

    fun setUseControllers(value: Boolean) {
        useControllers = value
        binding?.playerView?.useController = value
    }

    @JvmName("playWhenReady")
    fun setPlayWhenReady(value: Boolean) {
        isPlayWhenReady = value
    }

    @JvmName("positionInterval")
    fun setPositionUpdateInterval(value: Long) {
        positionUpdateInterval = value
    }

    @JvmName("endedListener")
    fun setOnEndedListener(listener: () -> Unit) {
        onEndedListener = listener
    }

    @JvmName("startListener")
    fun setStateStartListener(listener: (durationMs: Long?) -> Unit) {
        stateStartListener = listener
    }

    @JvmName("clickListener")
    fun setOnClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    @JvmName("positionListener")
    fun setPositionUpdateListener(listener: (position: Long) -> Unit) {
        positionUpdateListener = listener
    }

    @JvmName("errorListener")
    fun setOnErrorListener(listener: (Int, ExoPlaybackException) -> Unit) {
        onErrorListener = listener
    }

    /** Resumes playback where it was paused. */
    fun play() {
        player?.playWhenReady = true
    }

    /** The player's position in ms, 0 before it exists. */
    val currentPosition: Long get() = player?.currentPosition ?: 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView.useController = useControllers
        val url = arguments?.getString(ARG_URL).orEmpty()
        val cookie = arguments?.getString(ARG_COOKIE)?.takeIf { it.isNotBlank() }
        startPlayback(url, cookie)
    }

    companion object {
        private const val ARG_URL = "videoUrl"
        private const val ARG_COOKIE = "cookiesValue"

        /** [url] is a stream address or a file path; [cookie] the signed cookie the stream wants, blank for none. */
        fun newInstance(url: String, cookie: String): VideoPlayerFragment =
            VideoPlayerFragment().apply { arguments = bundleOf(ARG_URL to url, ARG_COOKIE to cookie) }
    }
}
