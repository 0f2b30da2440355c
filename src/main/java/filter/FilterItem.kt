/*
 * Pairs a string id and value with an attached object of any type.
 */
package filter

data class FilterItem(
        val id: String,
        val value: String,
        val obj: Any
)
