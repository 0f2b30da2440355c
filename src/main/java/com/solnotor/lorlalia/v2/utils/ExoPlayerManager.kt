/*
 * Drives one ExoPlayer around a PlayerView, rebuilding it from a stored URL, position, repeat flag
 * and volume. Callers store these with setSource and then call initPlayer. When a lifecycle owner
 * is given, resume rebuilds the player and plays, pause saves the position and releases, and
 * destroy releases. Paused and ended states go to the optional listener.
 */
package com.solnotor.lorlalia.v2.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.util.Util

class ExoPlayerManager(
    private val context: Context,
    private val playerView: PlayerView,
    private val lifecycleOwner: LifecycleOwner?,
    val listener: PlayerListener?
) {
    companion object {
        private const val TAG = "ExoPlayerManager"
    }

    /**
     * Progressive sources read through this factory, which identifies itself with a user agent
     * built from the app name string.
     */
    @Suppress("DEPRECATION")
    private val dataSourceFactory = com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.application_name)))

    private val mediaSourceFactory = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())

    private var player: SimpleExoPlayer? = null

    interface PlayerListener {
        fun onPaused()
        fun onEnded()
    }

    /**
     * These fields outlive each player, so a rebuilt player starts from the same URL, position,
     * repeat mode and volume.
     */
    private var autoRepeat: Boolean = true
    private var url: String? = null
    private var contentPosition: Long = 0
    private var volume: Float? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            resumePlayer()
        }

        override fun onPause(owner: LifecycleOwner) {
            releaseForPause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            releasePlayer()
        }
    }

    /**
     * Returns null for any type other than progressive, and initPlayer then skips setting the
     * source, seeking and preparing.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource? {
        val type: Int = Util.inferContentType(uri, overrideExtension)
        when (type) {
            // 4: progressive (non-adaptive) media
            4 -> return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            else -> Log.e(TAG, "Unsupported type: $type")
        }
        return null
    }

    init {
        // Without an owner nothing calls initPlayer or release automatically, so the caller must
        // drive the player.
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * The volume is stored as well as applied, so a player rebuilt later gets the same volume.
     */
    fun setVolume(v: Float) {
        volume = v
        player?.setVolume(v)
    }

    /**
     * Only stores values, and the current player is unchanged until the next initPlayer. Passing
     * no volume clears any volume set earlier.
     */
    fun setSource(url: String, videoPosition: Long = 0, autoRepeatMode: Boolean = true, volume: Float? = null) {
        this.url = url
        this.contentPosition = videoPosition
        this.autoRepeat = autoRepeatMode
        this.volume = volume
    }

    fun initPlayer() {
        Log.d(TAG, "ExoPlayerManager initPlayer url: $url  - contentPosition: $contentPosition - volume: $volume ")
        // A blank or missing URL leaves player null, so later calls on player do nothing.
        if (url.isNullOrBlank()) {
            return
        }

        player = SimpleExoPlayer.Builder(context)
            .setTrackSelector(mediaSourceFactory)
            .build()

        player?.let { exoPlayer ->
            playerView.setPlayer(exoPlayer)

            volume?.let {
                exoPlayer.setVolume(it)
            }
            // repeat mode 2: repeat all, 0: off
            exoPlayer.setRepeatMode(if (autoRepeat) 2 else 0)

            val uri = Uri.parse(url)
            buildMediaSource(uri, null)?.let {
                exoPlayer.setMediaSource(it)
                // Seeks before prepare, so a rebuilt player resumes at the saved position, or at 0
                // for a fresh source.
                exoPlayer.seekTo(contentPosition)
                exoPlayer.prepare()
            }

            exoPlayer.addListener(object : Player.Listener {

                // Each callback delivers only one of the two flags, so both are kept here and
                // combined in handlePlaybackState.
                private var playWhenReady = false

                private var playbackState = -1

                override fun onPlaybackStateChanged(state: Int) {
                    super.onPlaybackStateChanged(state)
                    playbackState = state
                    handlePlaybackState()
                }

                override fun onPlayWhenReadyChanged(ready: Boolean, reason: Int) {
                    super.onPlayWhenReadyChanged(ready, reason)
                    playWhenReady = ready
                    handlePlaybackState()
                }

                fun handlePlaybackState() {
                    Log.d(TAG, "ExoPlayerManager DefaultEventListener playWhenReady: $playWhenReady playbackState: $playbackState")
                    // playback state 3: ready, 4: ended
                    when {
                        // Ready but not set to play counts as paused, and ended counts only while
                        // playWhenReady is still true.
                        playbackState == 3 && !playWhenReady -> {
                            listener?.onPaused()
                        }
                        playbackState == 4 && playWhenReady -> {
                            listener?.onEnded()
                        }
                    }
                }
            })
        }
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }

    /**
     * Saves the position before releasing so resumePlayer can rebuild at it: a player released at
     * 12000 ms makes the next initPlayer seek to 12000.
     */
    fun releaseForPause() {
        Log.d(TAG, "onPause player exist ${player == null}")
        player?.let {
            contentPosition = it.currentPosition
            it.release()
        }
        player = null
    }

    fun resumePlayer() {
        Log.d(TAG, "onResume re-init player - exist ${player == null}")
        initPlayer()
        player?.playWhenReady = true
    }

    fun pausePlayer() {
        player?.playWhenReady = false
    }

    fun play(contentPosition: Long?) {
        Log.d(TAG, "play contentPosition? $contentPosition")
        contentPosition?.let {
            player?.seekTo(it)
        }
        player?.playWhenReady = true
    }

    /**
     * Returns the last stored position from setSource or releaseForPause, not the live player
     * position.
     */
    fun getContentPosition(): Long {
        return contentPosition
    }
}
