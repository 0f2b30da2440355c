/*
 * Holds two string lists, category types and trainers, as one value compared field by field.
 */
package app.events.model

data class AggregatorFilter(
    private var categoryTypes: List<String>,
    private var trainers: List<String>,
)
