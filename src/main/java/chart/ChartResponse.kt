package chart

import com.google.gson.annotations.SerializedName

/** An activity's summary as the service sends it: its properties by key (e.g. "AvgSpeed"). */
class ChartResponse(@SerializedName("items") private val list: List<Item>? = null) {

    class Item(
        @SerializedName("key") private val name: String? = null,
        @SerializedName("value") private val data: Any? = null
    ) {
        fun key(): String? = name
        fun value(): Any? = data
    }

    fun items(): List<Item> = list.orEmpty()
}
