/*
 * Connects the app's player to a Cast receiver through one process-wide delegate. Callers first
 * hand it either an event or a VOD, along with trainer, categories, cookie and optionally a
 * streaming URL. When a session starts, it builds metadata and audio tracks and loads the stream
 * at the local player's current position. Cast-state and session listeners are added in onResume
 * and removed in onPause, while progress and status listeners are attached per session. All of
 * them forward connecting, connected, failed, progress and ended events to the registered
 * CastDelegateListener objects, using a cached position and duration taken from progress updates.
 */
package app.vod

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import app.events.model.Category
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod
import cast.CastDelegateBase
import cast.CastDelegateBase.CastDelegateListener
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class VodCastDelegate private constructor(context: Context) : CastDelegateBase(context) {

    /**
     * getSharedInstance can throw. Catching it leaves castContext null, so every later castContext
     * call in this class becomes a no-op through safe calls.
     */
    private val castContext: CastContext? =
        try { CastContext.getSharedInstance(context) } catch (_: Exception) { null }
    /**
     * Duplicates are kept out by addListener, and listeners are notified in registration order.
     */
    private val listeners = mutableListOf<CastDelegateListener>()

    /**
     * The provider's value becomes the load request's start time in milliseconds. Without a
     * provider, casting starts at 0.
     */
    private var positionProvider: (() -> Long)? = null

    /**
     * Stops a second onResume from adding the same listeners again; onPause resets it.
     */
    private var resumed = false

    companion object {
        @Volatile
        private var INSTANCE: VodCastDelegate? = null

        /**
         * Once an instance exists it is returned as is. The application context is used when
         * available so that the singleton does not hold on to an Activity.
         */
        fun getOrCreate(context: Context): VodCastDelegate {
            return INSTANCE ?: synchronized(this) {
                VodCastDelegate(context.applicationContext ?: context).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Replaces any earlier provider. Passing null makes the next load start from position 0.
     */
    override fun setPositionProvider(provider: (() -> Long)?) {
        positionProvider = provider
    }

    override fun addListener(listener: CastDelegateListener) {
        if (listeners.contains(listener).not()) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: CastDelegateListener) {
        listeners.remove(listener)
    }

    /**
     * Set when a session starts or resumes and refreshed after each load. It is cleared by clear,
     * or when the session that ends is this one.
     */
    private var currentSession: CastSession? = null
    internal var castMenuItem: MenuItem? = null
    /**
     * Last progress value in milliseconds. It is sent to listeners when a session fails or ends,
     * and stays 0 until the first update.
     */
    private var streamPosition: Long = 0
    /**
     * Stream duration in milliseconds from progress updates, reported when the receiver finishes
     * playback.
     */
    private var duration: Long = 0

    private var vod: Vod? = null
    private var event: Event? = null

    /**
     * Setting vod to null makes loadMedia take the event branch.
     */
    override fun setEventData(event: Event, trainer: Trainer?, categories: List<Category>, cookieValue: String) {
        this.event = event
        this.vod = null
        this.vodSummary = trainer
        this.cookie = cookieValue
        // Categories replace those already held, and loadMedia reads the first one of type
        // Duration.
        this.categories.clear()
        this.categories.addAll(categories)
    }

    private var vodSummary: Trainer? = null

    /**
     * event is not cleared here, but loadMedia prefers the VOD whenever one is set. A non-blank
     * vodStreamingUrl overrides the VOD's own video URL.
     */
    override fun setVodData(
        vod: Vod,
        trainer: Trainer?,
        categories: List<Category>,
        cookieValue: String,
        vodStreamingUrl: String
    ) {
        this.vod = vod
        this.vodSummary = trainer
        this.cookie = cookieValue
        this.categories.clear()
        this.categories.addAll(categories)
        streamUrl = vodStreamingUrl
    }

    /**
     * The language is stored for the next load. If media is already playing, the first audio track
     * with exactly this language becomes active at once; with no match, nothing changes on the
     * receiver.
     */
    override fun setLanguage2(lang: String) {
        language = lang

        currentSession?.remoteMediaClient?.let { client ->
            val track =
                client.currentItem?.media?.mediaTracks?.firstOrNull {
                    it.type == MediaTrack.TYPE_AUDIO &&
                            it.language == lang
                }
            if (track != null) {
                client.setActiveMediaTracks(longArrayOf(track.id))
                    ?.setResultCallback(AudioTrackCallback)
            }
        }
    }

    /**
     * The listeners are kept as fields so the same instances can be removed later in onPause and
     * clear.
     */
    private val castStateListener: CastStateListener =
        CastStateListener { state -> onCastStateChanged(state) }

    private val progressListener: RemoteMediaClient.ProgressListener =
        RemoteMediaClient.ProgressListener { progressMs, durationMs ->
            updateProgress(progressMs, durationMs)
        }

    private val sessionListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {
            // Listeners get the last known position, so local playback can continue from there,
            // and the Cast button is shown again.
            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Log.d("LG_VodCastDelegate", "onSessionStartFailed, error: ${CastStatusCodes.getStatusCodeString(error)}")
                listeners.forEach { it.onCastFailed(streamPosition) }
                castMenuItem?.isVisible = true
            }

            override fun onSessionStarting(session: CastSession) {
                Log.d("LG_VodCastDelegate", "onSessionStarting")
            }

            // The session is stored first because attachListeners and loadMedia both read
            // currentSession. The Cast button is hidden while connected.
            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Log.d("LG_VodCastDelegate", "onSessionStarted, sessionId: $sessionId")
                currentSession = session
                attachListeners()
                loadMedia()
                listeners.forEach { it.onCastConnected() }
                castMenuItem?.isVisible = false
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                Log.d("LG_VodCastDelegate", "onSessionEnded, error: ${CastStatusCodes.getStatusCodeString(error)}")
                // A different session ending leaves the current one in place, but listeners are
                // still told playback ended.
                if (session == currentSession) {
                    currentSession = null
                }
                listeners.forEach { it.onPlaybackEnded(streamPosition) }
            }

            override fun onSessionSuspended(session: CastSession, i: Int) {
                Log.d("LG_VodCastDelegate", "onSessionSuspended, reason: $i")
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d("LG_VodCastDelegate", "onSessionResuming, sessionId: $sessionId")
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Log.d(
                    "LG_VodCastDelegate",
                    "onSessionResumeFailed, error: ${CastStatusCodes.getStatusCodeString(error)}"
                )
                listeners.forEach { it.onCastFailed(streamPosition) }
                castMenuItem?.isVisible = true
            }

            // A resumed session gets its listeners back, but media is not reloaded.
            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                Log.d("LG_VodCastDelegate", "onSessionResumed, wasSuspended: $wasSuspended")
                currentSession = session
                attachListeners()
                listeners.forEach { it.onCastConnected() }
                castMenuItem?.isVisible = false
            }

            override fun onSessionEnding(session: CastSession) {
                Log.d("LG_VodCastDelegate", "onSessionEnding")
            }
        }

    private val mediaCallback = object : RemoteMediaClient.Callback() {
        // Playback counts as finished only when the player is idle and the reason is FINISHED.
        // Other idle reasons, such as an error or an interruption, report nothing.
        override fun onStatusUpdated() {
            val mediaStatus = currentSession?.remoteMediaClient?.mediaStatus ?: return
            val isFinished =
                mediaStatus.playerState == MediaStatus.PLAYER_STATE_IDLE && mediaStatus.idleReason == MediaStatus.IDLE_REASON_FINISHED
            if (isFinished) {
                Log.d("LG_VodCastDelegate", "onStatusUpdated => FINISHED")
                listeners.forEach { it.onPlaybackEnded(duration) }
            }
        }
    }

    private val categories = mutableListOf<Category>()
    private var cookie: String = ""
    private var streamUrl: String = ""

    private var language: String = ""

    /**
     * Runs from onSessionStarted and returns quietly if there is no session or no remote client.
     * With neither a VOD nor an event set, it throws from inside that session callback.
     */
    private fun loadMedia() {
        val session = currentSession ?: return
        val remoteMedia = session.remoteMediaClient ?: return
        val am = vod
        val event = this.event
        if (am == null && event == null) {
            throw IllegalArgumentException("Set the data before connect to the chromecast")
        }

        // The title falls back from the VOD to the event and then to an empty string.
        val title = am?.title ?: event?.title ?: ""
        var duration = 0L
        // The Duration category's name is read as whole minutes. For example, "45" gives the
        // subtitle "Name · 45 min" and a stream duration of 2,700,000 ms. A name that is not a
        // number gives 0.
        val durationCategory = categories.firstOrNull { it.type == "Duration" }
        if (durationCategory != null) {
            duration = durationCategory.name.toLongOrNull() ?: 0L
        }

        val trainerName = vodSummary?.name ?: ""

        // Uses the VOD's first image, or else the trainer's image. A blank URL adds no image.
        val imageUrl = am?.getFirstImageUrl() ?: vodSummary?.imageUrl ?: ""

        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, title)
            putString(MediaMetadata.KEY_SUBTITLE, "$trainerName · $duration min")

            if (imageUrl.isNotBlank()) {
                addImage(WebImage(Uri.parse(imageUrl)))
            }
        }


        // sendToCast returns Unit, so the event branch runs only when am is null. Events are cast
        // without audio tracks.
        am?.let {
            var stream = it.video

            if (streamUrl.isNotBlank()) {
                stream = streamUrl
            }

            // Eseguiamo il mapping in un unico passaggio mantenendo il riferimento al track selezionato
            val tracks = mutableListOf<MediaTrack>()
            var activeTrack: MediaTrack? = null
            // Track ids are list indexes. For example, languages ["en", "it"] with "it" selected
            // give ids 0 and 1, with activeTrack id 1. If a language appears twice, the last match
            // wins.
            it.supportedLanguages.forEachIndexed { index, lang ->
                val trackBuilder = MediaTrack.Builder(index.toLong(), MediaTrack.TYPE_AUDIO)
                    .setLanguage(lang)
                    .build()
                if (lang == language) activeTrack = trackBuilder
                tracks += trackBuilder
            }

            sendToCast(
                url = stream,
                duration = duration,
                metadata = metadata,
                tracks = tracks,
                remoteMedia = remoteMedia,
                activeTrack = activeTrack
            )

        } ?: event?.let {
            sendToCast(
                url = it.video,
                duration = duration,
                metadata = metadata,
                tracks = emptyList(),
                remoteMedia = remoteMedia,
                activeTrack = null
            )
        }
    }

    /**
     * Builds the load request from the data gathered in loadMedia and sends it with autoplay on.
     * The result goes to MediaLoadCallback, which then turns on activeTrack.
     */
    private fun sendToCast(
        url: String,
        duration: Long,
        metadata: MediaMetadata,
        tracks: List<MediaTrack>,
        remoteMedia: RemoteMediaClient,
        activeTrack: MediaTrack? = null
    ) {
        val currentPos = positionProvider?.invoke() ?: 0L

        Log.d("LG_VodCastDelegate", "sendToCast url: $url, currentPos: $currentPos")
        val mediaInfo = MediaInfo.Builder(url)
            .setMediaTracks(tracks)
            .setMetadata(metadata)
            .setStreamDuration(TimeUnit.MINUTES.toMillis(duration))
            .setCustomData(
                JSONObject().put("cookie", cookie)
            )
            .build()
        val loadOptions = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .setCurrentTime(currentPos)
            .build()
        remoteMedia.load(loadOptions).apply {
            setResultCallback(
                MediaLoadCallback(
                    activeTrack,
                    remoteMedia
                )
            )
        }
        // Takes the session manager's current session after loading. When castContext is null this
        // sets the session to null.
        currentSession = castContext?.sessionManager?.currentCastSession
    }

    /**
     * position is in milliseconds, and playback resumes after the seek.
     */
    override fun seekTo(position: Long) {
        currentSession?.remoteMediaClient?.seek(
            MediaSeekOptions.Builder()
                .setResumeState(MediaSeekOptions.RESUME_STATE_PLAY)
                .setPosition(position)
                .build()
        )
    }

    /**
     * Ends casting when the id belongs to neither the held VOD nor the held event. For example,
     * holding VOD "a" and receiving "b" calls clear. A matching id, or no data at all, does
     * nothing.
     */
    override fun onVodChanged(id: String) {
        if (vod != null && vod?.id != id) {
            clear()
            return
        }
        if (event != null && event?.id != id) {
            clear()
            return
        }
    }

    /**
     * Listeners are removed before currentSession is cleared, because the remote client is reached
     * through it. endCurrentSession(true) also stops casting on the receiver.
     */
    override fun clear() {
        Log.d("LG_VodCastDelegate", "clear_VodCastDelegate")
        currentSession?.remoteMediaClient?.removeProgressListener(progressListener)
        currentSession?.remoteMediaClient?.unregisterCallback(mediaCallback)
        castContext?.sessionManager?.endCurrentSession(true)
        currentSession = null
    }

    override fun getStreamPositionMs(): Long {
        return streamPosition
    }

    /**
     * Adopts an already running session so that play, pause and seek can reach it after the app
     * returns.
     */
    override fun onResume() {
        Log.d("LG_VodCastDelegate", "onResume_VodCastDelegate")
        if (resumed) return
        castContext?.addCastStateListener(castStateListener)
        castContext?.sessionManager?.addSessionManagerListener(
            sessionListener,
            CastSession::class.java
        )
        if (currentSession == null) {
            currentSession = castContext?.sessionManager?.currentCastSession
        }
        resumed = true
    }

    override fun setupCastMenu(activity: Activity, menu: Menu) {
        activity.menuInflater.inflate(R.menu.menu_chromecast, menu)
        // MediaRouteButtonSetup runs 300 ms later on the main thread and stores the created button
        // in castMenuItem.
        Handler(Looper.getMainLooper()).postDelayed(MediaRouteButtonSetup(this, activity, menu), 300)
    }


    /**
     * Only the listeners are removed; the session and the cached state stay as they are.
     */
    override fun onPause() {
        Log.d("LG_VodCastDelegate", "onPause_VodCastDelegate")
        resumed = false
        castContext?.removeCastStateListener(castStateListener)
        castContext?.sessionManager?.removeSessionManagerListener(
            sessionListener,
            CastSession::class.java
        )
    }

    override fun pause() {
        currentSession?.remoteMediaClient?.pause()
    }

    override fun play() {
        currentSession?.remoteMediaClient?.play()
    }

    private fun attachListeners() {
        // Progress is reported about every 1000 ms into updateProgress.
        currentSession?.remoteMediaClient?.addProgressListener(progressListener, 1000)
        currentSession?.remoteMediaClient?.registerCallback(mediaCallback)
    }

    /**
     * Both values are in milliseconds. They are cached before being forwarded, so failure and end
     * callbacks can reuse them.
     */
    private fun updateProgress(progressMs: Long, durationMs: Long) {
        streamPosition = progressMs
        duration = durationMs

        for (listener in listeners) {
            listener.onProgressUpdated(progressMs, durationMs)
        }
    }

    private fun onCastStateChanged(state: Int) {
        Log.d(
            "LG_VodCastDelegate",
            "onCastStateChanged ${
                when (state) {
                    CastState.NO_DEVICES_AVAILABLE -> "NO_DEVICES_AVAILABLE"
                    CastState.NOT_CONNECTED -> "NOT_CONNECTED"
                    CastState.CONNECTING -> "CONNECTING"
                    CastState.CONNECTED -> "CONNECTED"
                    else -> "Unknown"
                }
            }"
        )
        // CONNECTING is the only state forwarded to listeners; the others are just logged.
        if (state == CastState.CONNECTING) {
            listeners.forEach {
                it.onCastConnecting()
            }
        }
    }

}
