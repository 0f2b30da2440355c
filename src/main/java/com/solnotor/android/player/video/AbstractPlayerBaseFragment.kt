/*
 * Hosts an ExoPlayer inside an inflated PlayerView, builds HLS or progressive media sources with
 * SubRip subtitle tracks from a URL, and reports playback through lambda listeners that subclasses
 * or callers can replace. onCreateView inflates the binding, onViewCreated builds the player with
 * the lazily created track selector and attaches it to the view, and only then can startPlayback
 * prepare content on it. The player getter always reads the player back from the view, so pause,
 * seekTo and startPlayback find no player before the binding exists or after onDestroyView, and
 * only log. A private Player.Listener reports ready and ended states and runs a position-polling
 * job while the view lifecycle is at least STARTED.
 */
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
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.util.Util
import com.solnotor.lorlalia.fninefitnesstraining.R
import databinding.PlayerBinding
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The dispatcher is used only to run the repeating position-update job.
 */
abstract class AbstractPlayerBaseFragment(
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : Fragment(), PlaybackController {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    var binding: PlayerBinding? = null
    /**
     * When true, onStart and startPlayback set playWhenReady and onStop clears it; when false, the
     * fragment never starts playback on its own.
     */
    open var isPlayWhenReady = false

    /**
     * Applied once to the player in onViewCreated, so overriding it later has no effect on an
     * existing player.
     */
    @C.VideoScalingMode
    open val videoScalingMode: Int = 0

    /**
     * Applied to the binding's root view in onCreateView.
     */
    @AspectRatioFrameLayout.ResizeMode
    open val resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT

    /**
     * Milliseconds between position reports; the loop reads it on each pass, so a change takes
     * effect at the next delay.
     */
    open var positionUpdateInterval: Long = 1000L
    /**
     * Receives the duration in ms, or null when the player reports it unknown; called on every
     * transition to READY, not just the first.
     */
    open var stateStartListener: (durationMs: Long?) -> Unit = { }
    open var positionUpdateListener: (position: Long) -> Unit = { }
    open var onEndedListener: () -> Unit = { }
    open var onErrorListener: (Int, ExoPlaybackException) -> Unit = { _, _ -> }
    /**
     * Invoked on taps on the video surface view, wired in onViewCreated.
     */
    open var onClickListener: () -> Unit = { }

    /**
     * No-op by default; startPlayback registers it on the main content source only, not on
     * subtitle sources.
     */
    open val mediaSourceEventListener: MediaSourceEventListener = object : MediaSourceEventListener { }

    /**
     * Only clears playWhenReady, leaving the loaded media and position in place.
     */
    open fun pause() {
        player?.let { player ->
            player.playWhenReady = false
        } ?: Log.w(TAG, "seekTo: cannot pause. Player is null")
    }

    open fun seekTo(positionMs: Long) {
        player?.let { player ->
            player.seekTo(positionMs)
        } ?: Log.w(TAG, "seekTo: cannot seek. Player is null")
    }

    /**
     * Swaps every listener lambda for a no-op; positionUpdateInterval and mediaSourceEventListener
     * are left as they are.
     */
    open fun resetCallbacks() {
        stateStartListener = { }
        onEndedListener = { }
        positionUpdateListener = { }
        onErrorListener = { _, _ -> }
        onClickListener = { }
    }

    /**
     * Read from the current binding on each access, which must come after onCreateView. Before
     * that, binding is null and requireBinding throws.
     */
    protected val playerView: PlayerView
        get() = requireBinding().playerView

    /**
     * Throws NullPointerException while binding is null; the player getter relies on that
     * exception to return null.
     */
    private fun requireBinding(): PlayerBinding = binding!!

    /**
     * Returns null both when there is no binding (the exception is caught) and when the view holds
     * a player that is not an ExoPlayer.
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
        // Inflated without attaching to the container, because the fragment machinery adds the
        // returned root itself.
        val binding = PlayerBinding.inflate(inflater, container, false).also { binding = it }
        binding.root.apply {
            resizeMode = this@AbstractPlayerBaseFragment.resizeMode
        }
        return binding.root
    }

    /**
     * The player is released while the binding still exists; nulling the binding first would make
     * the getter return null and the player would never be released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        binding = null
    }

    override fun onStart() {
        super.onStart()

        // Resumes playback when the fragment becomes visible again after onStop paused it.
        if (isPlayWhenReady) {
            player?.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()

        if (isPlayWhenReady) {
            player?.playWhenReady = false
        }
    }

    /**
     * Lazily built on first use, which needs an attached context, and reused by every later
     * startPlayback call.
     */
    private val bandwidthMeter by lazy {
        DefaultBandwidthMeter.Builder(requireContext())
            .build()
    }
    private val userAgent: String by lazy {
        Util.getUserAgent(requireContext(), getString(R.string.user_agent_app_name))
    }
    /**
     * Created once per fragment instance and handed to each player built in onViewCreated;
     * selectTrackOfType reads and rewrites its parameters.
     */
    private val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(this.requireContext(), AdaptiveTrackSelection.Factory())
    }

    /**
     * Builds the player, registers the listener, applies scaling and full volume, then attaches it
     * to the view, which is where the player getter finds it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val player = SimpleExoPlayer.Builder(requireContext())
            .setTrackSelector(trackSelector)
            .build()

        player.addListener(eventListener)
        player.setVideoScalingMode(videoScalingMode)
        player.setVolume(1f)

        attachPlayer(player)

        // The surface view is nullable; when it is null no click handler is set and
        // onClickListener is never called.
        playerView.videoSurfaceView?.setOnClickListener {
            onClickListener()
        }
    }

    override fun startPlayback(
        contentUrl: String,
        contentCookie: String?,
        subtitles: Map<String, Uri>,
    ) {
        // A blank URL such as "   " returns before any source is built, leaving the current media
        // untouched.
        if (contentUrl.isBlank()) {
            Log.w(TAG, "startPlayer: provided contentUrl is an empty string. Doing nothing.")
            return
        }

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter.transferListener)
            .setAllowCrossProtocolRedirects(true)
            .apply {
                // When a cookie is given, it is sent as a Cookie header on every HTTP request made
                // by this factory, segment and subtitle fetches included.
                contentCookie?.let { cookie -> setDefaultRequestProperties(mapOf("Cookie" to cookie)) }
            }

        DefaultDataSourceFactory(
            requireContext(),
            bandwidthMeter.transferListener,
            httpDataSourceFactory,
        ).also { dataSourceFactory ->
            val sourceFactory = if (HLS_SUPPORTED_FORMATS.any { it in contentUrl }) {
                // A substring match, so a URL like "path/index.m3u8?t=1" selects HLS; any URL
                // without ".m3u8" is treated as progressive media.
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true) // should make faster the video startup
                    .also { _ ->
                        Log.d(TAG, "startPlayback: HlsMediaSource(content=$contentUrl)")
                    }
            } else ProgressiveMediaSource.Factory(dataSourceFactory).also { _ ->
                Log.d(TAG, "startPlayback: ProgressiveMediaSource(content=$contentUrl)")
            }

            val mediaSource = sourceFactory.createMediaSource(contentUrl.toMediaItem())

            // One side-loaded SubRip source per map entry, with the key passed as the subtitle's
            // language argument and the duration left unset; an empty map yields only the main
            // source.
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

            // Callbacks for the main source are delivered on the main thread.
            mediaSource.addEventListener(Handler(Looper.getMainLooper()), mediaSourceEventListener)

            // The merged source plays the main content and all subtitle sources side by side;
            // resetPosition=false keeps the player's current position when media is replaced.
            MergingMediaSource(mediaSource, *captionSources.toTypedArray()).also { mediaSource ->
                player?.let { player ->
                    player.setMediaSource(
                        /* mediaSource = */ mediaSource,
                        /* resetPosition = */ false,
                    )
                    // Prepare starts loading even when isPlayWhenReady is false, so the content
                    // buffers but waits for play.
                    player.prepare()
                    if (isPlayWhenReady) {
                        player.playWhenReady = true
                    }
                } ?: Log.w(
                    TAG,
                    "startOrPrepareContentPlayback: cannot play or prepare because player is null",
                )
            }
        }
    }

    /**
     * Reacts only to READY and ENDED; the first callback argument (playWhenReady) is ignored.
     */
    private val eventListener = object : Player.Listener {
        private var positionUpdateJob: Job? = null

        override fun onPlayerStateChanged(value: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    player?.let { player ->
                        val duration = player.duration
                        // A player that reports C.TIME_UNSET, for example before the duration is
                        // known, yields null instead of that sentinel.
                        val durationTime = if (duration == C.TIME_UNSET) null else duration
                        stateStartListener.invoke(durationTime)
                    } ?: Log.w(
                        TAG,
                        "Not calling stateStartListener because `player` is `null`",
                    )

                    // READY can recur after buffering or seeking, so the previous poller is
                    // cancelled first to avoid two loops reporting at once.
                    positionUpdateJob?.cancel()
                    positionUpdateJob =
                        viewLifecycleOwner.addRepeatingJob(Lifecycle.State.STARTED, mainDispatcher) {
                            while (isActive) {
                                // The delay comes first, so with 1000 ms the first report arrives
                                // about one second after READY, and none while paused.
                                delay(positionUpdateInterval)
                                player?.let { player ->
                                    if (player.isPlaying) {
                                        positionUpdateListener.invoke(player.currentPosition)
                                    }
                                }
                            }
                        }
                }

                // Called on every transition to ENDED; the position poller is not cancelled here.
                Player.STATE_ENDED -> onEndedListener.invoke()
            }
        }
    }

    /**
     * Picks the first renderer whose type matches and runs codeBlock on it; returns null when no
     * renderer has that type.
     */
    private fun <T> selectRendererOfType(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        rendererType: Int,
        codeBlock: (MappingTrackSelector.MappedTrackInfo, Int) -> T,
    ): T? {
        mappedTrackInfo.printMappedTrackInfo(TAG, rendererType)
        return (0 until mappedTrackInfo.rendererCount).firstOrNull { rendererIndex ->
            mappedTrackInfo.getRendererType(rendererIndex) == rendererType
        }?.let { rendererIndex ->
            codeBlock(mappedTrackInfo, rendererIndex)
        }
    }

    /**
     * Applies the builder returned by the override to the selector; logs and does nothing when
     * track info is missing or no renderer of the type exists.
     */
    private fun selectTrackOfType(
        rendererType: Int,
        trackSelectionOverride: (MappingTrackSelector.MappedTrackInfo, DefaultTrackSelector.ParametersBuilder, Int) -> DefaultTrackSelector.ParametersBuilder,
    ) = trackSelector.currentMappedTrackInfo?.let { mappedTrackInfo ->
        selectRendererOfType(
            mappedTrackInfo,
            rendererType,
        ) { mappedTrackInfo, rendererIndex ->
            trackSelectionOverride(
                mappedTrackInfo, trackSelector.parameters.buildUpon(), rendererIndex)
        }
            ?.let { parametersOverride ->
                trackSelector.setParameters(parametersOverride)
            }
            ?: Log.w(
                TAG,
                "selectTrack(rendererType=${getTrackTypeName(rendererType)}): " +
                        "No renderer satisfied the requirements. Doing nothing.",
            )
                .also {
                    // Dumps all mapped track info to help diagnose the missing renderer.
                    mappedTrackInfo.printMappedTrackInfo(TAG)
                }
    } ?: Log.w(TAG, "Cannot select track because of no track information.")

    /**
     * Clears earlier overrides, enables the audio renderer and prefers the given language; a
     * non-null trackGroup also forces that group with all of its tracks.
     */
    override fun selectAudioTrackGroup(
        languageCode: String,
        trackGroup: Pair<Int, List<Format>>?,
    ) {
        Log.d(TAG, "selectAudioTrackGroup() called with: languageCode = $languageCode, trackGroup = $trackGroup")
        selectTrackOfType(
            rendererType = C.TRACK_TYPE_AUDIO,
            trackSelectionOverride = { mappedTrackInfo, parameters, rendererIndex ->
                parameters
                    .clearSelectionOverrides(rendererIndex)
                    .setRendererDisabled(rendererIndex, false)
                    .setPreferredAudioLanguage(languageCode)
                    .also { parameters ->
                        if (trackGroup != null) {
                            // With three formats the override lists track indices 0, 1 and 2, so
                            // the selector may still switch among them adaptively.
                            val (trackGroupIndex, formats) = trackGroup
                            parameters.setSelectionOverride(
                                rendererIndex,
                                mappedTrackInfo.getTrackGroups(rendererIndex),
                                DefaultTrackSelector.SelectionOverride(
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
        private val TAG = AbstractPlayerBaseFragment::class.java.simpleName
        /**
         * URL substrings that route startPlayback to the HLS source factory.
         */
        private val HLS_SUPPORTED_FORMATS = listOf(
            ".m3u8",
        )

        private fun String.toMediaItem(): MediaItem =
            MediaItem.fromUri(this)
    }
}
