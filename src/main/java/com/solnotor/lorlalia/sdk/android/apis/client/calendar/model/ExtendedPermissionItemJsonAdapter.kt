/*
 * Converts ExtendedPermissionItem to and from a JSON object with keys permissionId, permissionName
 * and value, each read through a boxed nullable adapter so JSON null stays null. fromJson clears
 * one mask0 bit per key seen, skips unknown keys, and calls the constructor directly only when all
 * three keys appeared. Otherwise the cached default-arguments constructor supplies defaults for
 * the rest. toJson writes all three keys in list order and rejects a null item.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class ExtendedPermissionItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExtendedPermissionItem>() {

    /**
     * List order fixes selectName's index, the when branch and the mask bit for each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("permissionId",
            "permissionName",
            "value")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "permissionId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "permissionName")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "value")

    override fun fromJson(reader: JsonReader): ExtendedPermissionItem {
        var mask0 = -1
        var permissionId: Int? = null
        var permissionName: String? = null
        var `value`: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    permissionId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    permissionName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    `value` = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // Example: {"permissionId":5} gives mask0 = ~1, which differs from ~7 because bits 1 and 2
        // are still set. permissionName and value therefore take their defaults (null) through the
        // reflective path.
        if(mask0 == 0x00000007.inv()) {
            return ExtendedPermissionItem(
                	permissionId,
            	permissionName,
            	`value`
                )
        } else {
            // Int and Boolean use their boxed classes to match the nullable Kotlin parameters. The
            // primitive int mask and DefaultConstructorMarker come last.
            val ctor2 = this.constructorRef ?: ExtendedPermissionItem::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also {
                    this.constructorRef = it }
            return ctor2.newInstance(
            	permissionId,
            	permissionName,
            	`value`,
            	mask0,
            	null
                          )
        }
    }

    /**
     * Shared across calls and threads; volatile so a constructor cached by one thread is seen by
     * others.
     */
    @Volatile
    private var constructorRef: Constructor<ExtendedPermissionItem>? = null

    override fun toJson(writer: JsonWriter, value_: ExtendedPermissionItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("permissionId")
        nullableIntAdapter.toJson(writer, value_.permissionId)
        writer.name("permissionName")
        nullableStringAdapter.toJson(writer, value_.permissionName)
        writer.name("value")
        nullableBooleanAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("ExtendedPermissionItem").append(')') }
}
