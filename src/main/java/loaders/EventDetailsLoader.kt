package loaders

import android.content.Context
import androidx.loader.content.Loader
import com.solnotor.lorlalia.sdk.android.training.model.PlaybackInfo
import java.util.Date

/** Finds the details of the session a player screen opens: when its playback started. */
class EventDetailsLoader(context: Context) : Loader<EventDetailsLoader.Result>(context) {

    class Result(val playbackInfo: PlaybackInfo?)

    private var result: Result? = null

    override fun onStartLoading() {
        val found = result ?: Result(PlaybackInfo(Date())).also { result = it }
        deliverResult(found)
    }

    override fun onReset() {
        result = null
    }
}
