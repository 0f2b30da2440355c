package com.solnotor.android.player.video

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.q1_2
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.d_2
import com.google.android.exoplayer2.upstream.e_2
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.v0_2
import databinding.PlayerBinding
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import v6.s_2
import w6.s0_2

abstract class AbstractPlayerBaseFragment(
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : Fragment(), PlaybackController {
    /**
     * Set in onCreateView and cleared in onDestroyView. It is null outside that window.
     */
    var binding: PlayerBinding? = null
    open var isPlayWhenReady = false

    @C.VideoScalingMode
    open val videoScalingMode: Int = 0

    @AspectRatioFrameLayout.ResizeMode
    open val resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT

    open var positionUpdateInterval: Long = 1000L
    open var stateStartListener: (durationMs: Long?) -> Unit = { }
    open var positionUpdateListener: (position: Long) -> Unit = { }
    open var onEndedListener: () -> Unit = { }
    open var onErrorListener: (Int, ExoPlaybackException) -> Unit = { _, _ -> }
    open var onClickListener: () -> Unit = { }

    open val mediaSourceEventListener: MediaSourceEventListener = object : MediaSourceEventListener { }

    open fun pause() {
        player?.let { player ->
            player.q(false)
        } ?: Log.w(TAG, "seekTo: cannot pause. Player is null")
    }

    open fun seekTo(positionMs: Long) {
        player?.let { player ->
            player.g(positionMs)
        } ?: Log.w(TAG, "seekTo: cannot seek. Player is null")
    }

    /**
     * Restores no-op listeners. positionUpdateInterval and mediaSourceEventListener keep their
     * values.
     */
    open fun resetCallbacks() {
        stateStartListener = { }
        onEndedListener = { }
        positionUpdateListener = { }
        onErrorListener = { _, _ -> }
        onClickListener = { }
    }

    /**
     * Cached on first access, which must come after onCreateView. Before that, binding is null and
     * requireBinding throws.
     */
    protected val playerView: PlayerView by lazy {
        requireBinding().playerView
    }

    private fun requireBinding(): PlayerBinding = binding!!

    /**
     * Returns null instead of throwing when called before onCreateView, because the binding!!
     * behind playerView then raises the NullPointerException caught below. It also returns null,
     * with a warning, when the attached player is not an ExoPlayer.
     */
    protected val player: ExoPlayer?
        get() {
            @Suppress("TooGenericExceptionCaught")
            try {
                return (playerView.player as? ExoPlayer)
                    .also { player ->
                        if (player == null) {
                            Log.w(
                                TAG,
                                "Current player instance is not an ExoPlayer! " +
                                        "This fragment won't work as expected!!!",
                            )
                        }
                    }
            } catch (e: NullPointerException) {
                Log.e(TAG, "Cannot access player instance before onViewCreated()", e)
                return null
            }
        }

    private fun attachPlayer(value: ExoPlayer) {
        playerView.setPlayer(value)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned view itself.
        val binding = PlayerBinding.inflate(inflater, container, false).also { binding = it }
        binding.root.apply {
            resizeMode = this@AbstractPlayerBaseFragment.resizeMode
        }
        return binding.root
    }

    /**
     * The player is released while the view is still reachable, before the binding is dropped. A
     * new player is built in the next onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        binding = null
    }

    override fun onStart() {
        super.onStart()

        // The player is touched here only when isPlayWhenReady is set. Otherwise its state is left
        // as it was.
        if (isPlayWhenReady) {
            player?.q(true)
        }
    }

    override fun onStop() {
        super.onStop()

        if (isPlayWhenReady) {
            player?.q(false)
        }
    }

    private val bandwidthMeter by lazy {
        s_2.b_2(requireContext())
            .a()
    }
    private val userAgent: String by lazy {
        s0_2.n0(requireContext(), getString(R.string.user_agent_app_name))
    }
    private val trackSelector: t6.l_2 by lazy {
        t6.l_2(this.requireContext(), t6.a_2.b_2())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val player = q1_2.a_2(requireContext())
            .b(trackSelector)
            .a()

        player.P(eventListener)
        player.h(videoScalingMode)
        player.n0(1f)

        attachPlayer(player)

        // If the player view has no surface view, no click handler is installed.
        playerView.videoSurfaceView?.setOnClickListener {
            onClickListener()
        }
    }

    override fun startPlayback(
        contentUrl: String,
        contentCookie: String?,
        subtitles: Map<String, Uri>,
    ) {
        // A blank URL leaves any current source untouched.
        if (contentUrl.isBlank()) {
            Log.w(TAG, "startPlayer: provided contentUrl is an empty string. Doing nothing.")
            return
        }

        val httpDataSourceFactory = e_2.b_2()
            .f(userAgent)
            .e(bandwidthMeter.c())
            .c(true)
            .apply {
                // The Cookie header is sent only when a cookie is given.
                contentCookie?.let { cookie -> d(mapOf("Cookie" to cookie)) }
            }

        d_2(
            requireContext(),
            bandwidthMeter.c(),
            httpDataSourceFactory,
        ).also { dataSourceFactory ->
            val sourceFactory = if (HLS_SUPPORTED_FORMATS.any { it in contentUrl }) {
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true) // should make faster the video startup
                    .also { _ ->
                        Log.d(TAG, "startPlayback: HlsMediaSource(content=$contentUrl)")
                    }
            } else ProgressiveMediaSource.Factory(dataSourceFactory).also { _ ->
                Log.d(TAG, "startPlayback: ProgressiveMediaSource(content=$contentUrl)")
            }

            val mediaSource = sourceFactory.createMediaSource(contentUrl.toMediaItem())

            // One sidecar source is built per map entry, with the key passed as the subtitle's
            // language. An empty map merges only the main source.
            val captionSources = subtitles.map { (subtitleId, captionSourceUri) ->
                SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.Subtitle(
                        captionSourceUri,
                        MimeTypes.APPLICATION_SUBRIP,
                        subtitleId,
                    ),
                    C.TIME_UNSET,
                )
            }

            // Only the main source reports to mediaSourceEventListener, not the caption sources,
            // and callbacks arrive on the main thread.
            mediaSource.addEventListener(Handler(Looper.getMainLooper()), mediaSourceEventListener)

            // resetPosition is false, so a position set before this call is kept.
            MergingMediaSource(mediaSource, *captionSources.toTypedArray()).also { mediaSource ->
                player?.let { player ->
                    player.setMediaSource(
                        /* mediaSource = */ mediaSource,
                        /* resetPosition = */ false,
                    )
                    player.b()
                    if (isPlayWhenReady) {
                        player.q(true)
                    }
                } ?: Log.w(
                    TAG,
                    "startOrPrepareContentPlayback: cannot play or prepare because player is null",
                )
            }
        }
    }

    private val eventListener = object : Player.Listener {
        private var positionUpdateJob: Job? = null

        override fun onPlayerStateChanged(value: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    player?.let { player ->
                        val duration = player.duration
                        // An unknown duration (C.TIME_UNSET) reaches the listener as null rather
                        // than as the sentinel value.
                        val durationTime = if (duration == C.TIME_UNSET) null else duration
                        stateStartListener.invoke(durationTime)
                    } ?: Log.w(
                        TAG,
                        "Not calling stateStartListener because `player` is `null`",
                    )

                    // READY can be reached again, for example after buffering. Cancelling first
                    // keeps a single poller instead of stacking one per transition.
                    positionUpdateJob?.cancel()
                    // Bound to the view lifecycle at STARTED, so the loop is suspended after
                    // onStop and resumes on onStart. It ends when the view is destroyed.
                    positionUpdateJob =
                        viewLifecycleOwner.addRepeatingJob(Lifecycle.State.STARTED, mainDispatcher) {
                            while (isActive) {
                                // The interval is read on every pass, so a change takes effect on
                                // the next tick. With the 1000 ms default, the first report comes
                                // one second after READY.
                                delay(positionUpdateInterval)
                                player?.let { player ->
                                    if (player.isPlaying) {
                                        positionUpdateListener.invoke(player.currentPosition)
                                    }
                                }
                            }
                        }
                }

                Player.STATE_ENDED -> onEndedListener.invoke()
            }
        }
    }

    private fun <T> selectRendererOfType(
        mappedTrackInfo: t6.t_2.a_2,
        rendererType: Int,
        codeBlock: (t6.t_2.a_2, Int) -> T,
    ): T? {
        mappedTrackInfo.printMappedTrackInfo(TAG, rendererType)
        // The first renderer of the requested type wins. If none matches, null is returned and the
        // caller only logs.
        return (0 until mappedTrackInfo.d()).firstOrNull { rendererIndex ->
            mappedTrackInfo.g(rendererIndex) == rendererType
        }?.let { rendererIndex ->
            codeBlock(mappedTrackInfo, rendererIndex)
        }
    }

    private fun selectTrackOfType(
        rendererType: Int,
        trackSelectionOverride: (t6.t_2.a_2, t6.l_2.e_2, Int) -> t6.l_2.e_2,
    ) = trackSelector.k()?.let { mappedTrackInfo ->
        selectRendererOfType(
            mappedTrackInfo,
            rendererType,
        ) { mappedTrackInfo, rendererIndex ->
            trackSelectionOverride(
                mappedTrackInfo, trackSelector.b().c(), rendererIndex)
        }
            ?.let { parametersOverride ->
                trackSelector.Z(parametersOverride)
            }
            ?: Log.w(
                TAG,
                "selectTrack(rendererType=${getTrackTypeName(rendererType)}): " +
                        "No renderer satisfied the requirements. Doing nothing.",
            )
                .also {
                    // Dumps the full track mapping so the failed lookup can be diagnosed.
                    mappedTrackInfo.printMappedTrackInfo(TAG)
                }
    } ?: Log.w(TAG, "Cannot select track because of no track information.")

    override fun selectAudioTrackGroup(
        languageCode: String,
        trackGroup: Pair<Int, List<v0_2>>?,
    ) {
        Log.d(TAG, "selectAudioTrackGroup() called with: languageCode = $languageCode, trackGroup = $trackGroup")
        selectTrackOfType(
            rendererType = C.TRACK_TYPE_AUDIO,
            trackSelectionOverride = { mappedTrackInfo, parameters, rendererIndex ->
                parameters
                    .b0(rendererIndex)
                    .w0(rendererIndex, false)
                    .t0(languageCode)
                    .also { parameters ->
                        if (trackGroup != null) {
                            // Every format in the group is selected. For example, 3 formats give
                            // indices [0, 1, 2].
                            val (trackGroupIndex, formats) = trackGroup
                            parameters.x0(
                                rendererIndex,
                                mappedTrackInfo.h(rendererIndex),
                                t6.l_2.f_2(
                                    trackGroupIndex,
                                    *formats.indices
                                        .toList()
                                        .toIntArray(),
                                ),
                            )
                        }
                    }
            },
        )
    }

    companion object {
        private val TAG = AbstractPlayerBaseFragment::class.simpleName
        private val HLS_SUPPORTED_FORMATS = listOf(
            ".m3u8",
        )

        private fun String.toMediaItem(): MediaItem =
            MediaItem.fromUri(this)
    }
}
