package player

import android.os.Looper
import androidx.lifecycle.LiveData
import org.robolectric.Shadows.shadowOf
import resource.Resource
import testing.AppTestRule
import java.time.Duration

/** Runs the app's clock on by [ms] in small steps, so the player's own thread plays on as time passes. */
fun playFor(ms: Long) {
    repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(1)
    }
}

/** Runs the clock until [condition] holds (at most [limitMs] of app time). */
fun <T : Any> playUntil(limitMs: Long = 30_000, condition: () -> T?): T {
    var waited = 0L
    while (waited < limitMs) {
        condition()?.let { return it }
        playFor(100)
        Thread.sleep(5)
        waited += 100
    }
    return condition() ?: throw AssertionError("Timed out")
}

fun <T> AppTestRule.await(data: LiveData<Resource<T>>): Resource<T> {
    var last: Resource<T>? = null
    data.observeForever { last = it }
    return waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
}
