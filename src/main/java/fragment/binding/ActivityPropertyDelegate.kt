package fragment.binding

import androidx.appcompat.app.AppCompatActivity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Read-only property delegate for an [AppCompatActivity] whose value can never be read
 */
internal class ActivityPropertyDelegate<out T> : ReadOnlyProperty<AppCompatActivity, T> {

    /**
     * Every read throws NullPointerException, so a property delegated here must never be accessed.
     */
    override fun getValue(
        thisRef: AppCompatActivity,
        property: KProperty<*>
    ): T = throw NullPointerException()
}
