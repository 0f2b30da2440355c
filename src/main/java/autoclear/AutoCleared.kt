/*
 * Provides property delegates that hold a value for part of a lifecycle. The fragment delegate
 * empties itself each time a fragment view is destroyed, and the activity one empties itself when
 * the activity is destroyed. Reading before a set, or after clearing, returns null cast to T.
 */
package autoclear

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment property that is dropped when the fragment's view is destroyed, so a binding or adapter does not
 * outlive its views.
 */
class AutoClearedValue<T>(val fragment: Fragment) : ReadWriteProperty<Fragment, T> {
    private var value: T? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Emits each new view lifecycle owner, and null once a view is gone. Each view
                // created therefore gets its own destroy observer, and null owners are skipped.
                fragment.viewLifecycleOwnerLiveData.observe(fragment) { viewOwner ->
                    viewOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            // Only the value is dropped and the fragment keeps living, so it must
                            // be set again when the next view is created.
                            value = null
                        }
                    })
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = value as T

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
    }
}

/**
 * The four factories build the same fragment delegate and differ only in spelling.
 */
fun <T> Fragment.autoCleared(): AutoClearedValue<T> = AutoClearedValue(this)

/**
 * The top-level form and the extension form compile to the same JVM signature, so JvmName keeps
 * them apart. The same applies at autoClearedValueOf.
 */
@JvmName("autoClearedFor")
fun <T> autoCleared(fragment: Fragment): AutoClearedValue<T> = AutoClearedValue(fragment)

fun <T> autoClearedValue(fragment: Fragment): AutoClearedValue<T> = AutoClearedValue(fragment)

@JvmName("autoClearedValueOf")
fun <T> Fragment.autoClearedValue(): AutoClearedValue<T> = AutoClearedValue(this)

/** An activity property that is dropped when the activity is destroyed. */
fun <T> androidx.activity.ComponentActivity.autoCleared(): ReadWriteProperty<Any, T> {
    val activity = this
    return object : ReadWriteProperty<Any, T> {
        private var value: T? = null

        init {
            // The activity is not reused after onDestroy, so one observer registered at creation
            // is enough.
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    value = null
                }
            })
        }

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T = value as T

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            this.value = value
        }
    }
}
