package cast

import android.app.Activity
import android.content.Context
import android.view.Menu
import app.events.model.Category
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod

/**
 * Base of the app's Chromecast delegates: what a screen that plays video asks of a cast session (its media,
 * language, playback and menu button), and the listeners that hear how the session goes.
 */
abstract class CastDelegateBase(protected val context: Context) {

    /**
     * What a screen hears from the cast session. The delegate reports under its own names (connected,
     * failed, playback ended, progress updated); by default each is passed to the screen's name for it.
     */
    interface CastDelegateListener {
        fun onCastConnecting() {}
        fun onCastStarted(position: Long) {}
        fun onCastSessionEnded(position: Long) {}
        fun onCastError() {}
        fun onProgress(position: Long, duration: Long) {}

        fun onCastConnected() {}
        fun onCastFailed(position: Long) = onCastError()
        fun onPlaybackEnded(position: Long) = onCastSessionEnded(position)
        fun onProgressUpdated(position: Long, duration: Long) = onProgress(position, duration)
    }

    /** A listener of the receiver's playback state, as a player screen shows it. */
    interface Listener : CastDelegateListener {
        fun onBuffering(position: Long) {}
        fun onStopped(position: Long) {}
        fun onPlaying() {}
        fun onFinished() {}
    }

    abstract fun setPositionProvider(provider: (() -> Long)?)
    abstract fun addListener(listener: CastDelegateListener)
    abstract fun removeListener(listener: CastDelegateListener)
    abstract fun setEventData(event: Event, trainer: Trainer?, categories: List<Category>, cookieValue: String)
    abstract fun setVodData(vod: Vod, trainer: Trainer?, categories: List<Category>, cookieValue: String, vodStreamingUrl: String)
    abstract fun setLanguage2(lang: String)
    abstract fun seekTo(position: Long)
    abstract fun onVodChanged(id: String)
    abstract fun clear()
    abstract fun getStreamPositionMs(): Long
    abstract fun onResume()
    abstract fun onPause()
    abstract fun setupCastMenu(activity: Activity, menu: Menu)
    abstract fun pause()
    abstract fun play()
}
