package testing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.account.AccountHelper
import backend.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the backend stand-in for a test and stops it after; helpers to sign in and to wait for the app. */
class AppTestRule(private val startBackend: Boolean = true) : ExternalResource() {
    lateinit var backend: BackendServer
    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // Robolectric does not create the manifest's providers; this one starts ProcessLifecycleOwner. Its
        // initializer registry is static, so it is emptied first, as in a new process.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, context.packageName + ".androidx-startup")
        // Picasso's provider (declared in the manifest) hands Picasso the application's context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, context.packageName + ".com.squareup.picasso")
        // ViewModelProvider(activity) makes AndroidViewModels through a static factory that keeps the first
        // Application it saw; Robolectric makes a new one per test, so the factory is emptied likewise.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // WorkManager keeps the instance the first test's start-up made; it is made again, as in a new process.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        backend = BackendServer()
        if (startBackend) backend.start()
    }

    private val launched = ArrayList<ActivityController<*>>()

    /** Creates, starts and resumes the screen, as the system does; it is closed after the test. */
    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).also { launched += it }.setup().get()

    /** Hands [intent] to the launched [activity] (its onNewIntent), as the system does for a screen brought back on top. */
    fun deliver(activity: Activity, intent: Intent) = launched.first { it.get() === activity }.newIntent(intent)

    /** Pauses and resumes the launched [activity], as a dialog over it does. */
    fun pauseAndResume(activity: Activity) { launched.first { it.get() === activity }.pause().resume() }

    /** Recreates the launched [activity], as the system does on rotation; the new screen. */
    fun recreate(activity: Activity): Activity = launched.first { it.get() === activity }.recreate().get()

    override fun after() {
        // The process lifecycle outlives a test in Robolectric: close the screens so the next test's
        // app starts in the background, as a new process does.
        launched.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // OneSignal writes its preferences on its own looper a moment later: it runs what is now due before Robolectric
        // resets the app's statics, else the write meets the reset and its thread dies for the tests after.
        ShadowLooper.getAllLoopers().filter { it.thread.name.startsWith("OSH_") && it.thread.isAlive }.forEach { shadowOf(it).idle() }
        // The process's lifecycle outlives the test as well: what this app observes on it goes with the app, else
        // every later start would ping the service once for each earlier test's app.
        val registry = ProcessLifecycleOwner.get().lifecycle
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }.get(registry) as Iterable<Map.Entry<Any, *>>
        observers.map { it.key }.filter { it.javaClass.name == "androidx.lifecycle.LiveData\$LifecycleBoundObserver" }.forEach { bound ->
            fun field(name: String) = generateSequence<Class<*>>(bound.javaClass) { it.superclass }
                .firstNotNullOf { c -> runCatching { c.getDeclaredField(name) }.getOrNull() }.apply { isAccessible = true }.get(bound)
            @Suppress("UNCHECKED_CAST")
            (field("this\$0") as LiveData<Any?>).removeObserver(field("mObserver") as Observer<Any?>)
        }
        backend.stop()
    }

    /** Signs in on the stand-in and keeps the session as an Android account, as the login screen does. */
    fun signIn(email: String, password: String): String {
        val token = backend.login(email, password)!!
        val user = backend.users.values.first { it.email == email && it.password == password }
        AccountHelper.addAccount(context, email, user.userId, token)
        return user.userId
    }

    /** Runs the main looper until [condition] holds, while background work goes on (at most 30 s). */
    fun <T : Any> waitFor(condition: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    fun nextStarted(activity: Activity): Intent = waitFor { shadowOf(activity).nextStartedActivity }
}
