/*
 * Speaks texts through the platform text-to-speech engine, using one shared instance per
 * application context. The engine starts in the constructor. Texts asked for before its init
 * callback are queued, then spoken in order when init succeeds. Shutdown releases the engine and
 * clears the shared instance, so the next getInstance builds a new one.
 */
package vw

import android.content.Context
import android.speech.tts.TextToSpeech
import logging.logError
import java.util.Locale

/**
 * Speaks texts with the platform's text-to-speech engine. Texts asked for before the engine is ready are queued
 * and spoken once it is.
 */
class TextToSpeechHelper private constructor(context: Context) : TextToSpeech.OnInitListener {

    private val pending = mutableListOf<Pair<String, String>>()
    private var ready = false
    private val engine = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            engine.language = Locale.getDefault()
            ready = true
            pending.forEach { (text, id) -> say(text, id) }
        } else {
            logError(this, "text to speech not available ($status)")
        }
        // The queue is emptied in both cases, so texts queued before a failed start are never
        // spoken.
        pending.clear()
    }

    fun speak(text: String, utteranceId: String) {
        if (text.isBlank()) return
        if (ready) say(text, utteranceId) else pending += text to utteranceId
    }

    private fun say(text: String, utteranceId: String) {
        engine.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId)
    }

    fun shutdown() {
        engine.shutdown()
        ready = false
        if (instance === this) instance = null
    }

    companion object {
        @Volatile
        private var instance: TextToSpeechHelper? = null

        /** The app's shared speaker for this application context. */
        fun getInstance(context: Context): TextToSpeechHelper {
            val app = context.applicationContext
            // A new instance is built when none exists or the stored one belongs to another
            // context.
            return instance?.takeIf { it.appContext === app }
                ?: TextToSpeechHelper(app).also { it.appContext = app; instance = it }
        }

        fun create(context: Context): TextToSpeechHelper = getInstance(context)
    }

    private var appContext: Context? = null
}
