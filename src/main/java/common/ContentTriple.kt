package common

/** The videos, events and categories of one content aggregation. */
data class ContentTriple<A, B, C>(val vods: A, val events: B, val categories: C)
