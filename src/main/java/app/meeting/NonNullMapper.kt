/*
 * Returns its input unchanged, or throws NullPointerException when the input is null.
 */
package app.meeting

import androidx.arch.core.util.Function

class NonNullMapper<I, O> : Function<I, O> {
    override fun apply(item: I): O {
        return item!! as O
    }

}
