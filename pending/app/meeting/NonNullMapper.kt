package app.meeting

import app.arch.Function

class NonNullMapper<I, O> : Function<I, O> {
    override fun apply(item: I): O {
        // Throws NullPointerException on null input instead of passing null downstream.
        return item!! as O
    }

}
