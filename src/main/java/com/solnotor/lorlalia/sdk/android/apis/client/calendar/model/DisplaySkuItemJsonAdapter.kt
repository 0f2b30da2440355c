/*
 * Reads and writes DisplaySkuItem as a JSON object with keys id and name, both nullable strings
 * handled by one shared adapter. fromJson records seen keys in a bitmask. With both keys present
 * it calls the constructor directly; otherwise it uses the reflectively found default-arguments
 * constructor, cached in constructorRef, so missing keys get their declared defaults. Unknown keys
 * are skipped, and toJson rejects a null item.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class DisplaySkuItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplaySkuItem>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "name")

    /**
     * One String adapter serves both keys; the "id" argument names only the first.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): DisplaySkuItem {
        var mask0 = -1
        var id: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // ~0x3 means bits 0 and 1 were both cleared. Example: {"name":"x"} gives mask0 = ~2, with
        // bit 0 still set, so the default path fills id with its default null.
        if(mask0 == 0x00000003.inv()) {
            return DisplaySkuItem(
                	id,
            	name
                )
        } else {
            // Parameter types must be String, String, then the primitive int mask and the marker,
            // matching DisplaySkuItem's constructor.
            val ctor2 = this.constructorRef ?: DisplaySkuItem::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
                    this.constructorRef = it }
            return ctor2.newInstance(
            	id,
            	name,
            	mask0,
            	null
                          )
        }
    }

    @Volatile
    private var constructorRef: Constructor<DisplaySkuItem>? = null

    override fun toJson(writer: JsonWriter, value_: DisplaySkuItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DisplaySkuItem").append(')') }
}
