package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule
import java.io.File

/**
 * The app's start command (see README): starts the backend stand-in, boots the app through its launcher
 * SplashActivity under Robolectric, follows it to the screens it opens and saves a PNG of each under
 * target/screens/. With -Dstart.user=email:password the user is signed in first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun start() {
        System.getProperty("start.user")?.split(':', limit = 2)?.let { (email, password) -> app.signIn(email, password) }
        val dir = File("target/screens").apply { mkdirs() }
        var activity: Activity = app.launch(SplashActivity::class.java)
        for (n in 1..5) {
            save(activity, File(dir, "%02d-%s.png".format(n, activity.javaClass.simpleName)))
            val next = runCatching { app.nextStarted(activity) }.getOrNull() ?: break
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = app.launch(cls, next)
        }
    }

    private fun save(activity: Activity, file: File) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
