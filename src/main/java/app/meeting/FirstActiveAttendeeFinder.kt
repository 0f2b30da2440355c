/*
 * Returns the first active SoundOutput in a list input. It returns null when the list is empty or
 * no item is active.
 */
package app.meeting

import androidx.arch.core.util.Function
import model.SoundOutput

class FirstActiveAttendeeFinder<I, O> : Function<I, O> {
    override fun apply(i: I): O {
        for (item in i as List<*>) {
            if ((item as SoundOutput).isActive) {
                return item as O
            }
        }
        return null as O
    }
}
