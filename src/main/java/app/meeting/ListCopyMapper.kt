/*
 * Turns a list input into a shallow read-only copy, so later changes to the source list don't show
 * through.
 */
package app.meeting

import androidx.arch.core.util.Function

class ListCopyMapper<I, O> : Function<I, O> {
    override fun apply(i: I): O {
        val list = i as List<*>
        return list.toList() as O
    }
}
