package fragment.binding

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Read-only property delegate for a [Fragment] whose value can never be read
 */
internal class FragmentPropertyDelegate<out T> : ReadOnlyProperty<Fragment, T> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // Always throws, whatever fragment or property is passed. No value is ever held.
        throw NullPointerException()
    }
}
