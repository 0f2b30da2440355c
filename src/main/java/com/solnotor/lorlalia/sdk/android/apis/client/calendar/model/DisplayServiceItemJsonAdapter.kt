/*
 * Converts DisplayServiceItem objects to and from JSON objects with Moshi, mapping 26 named keys
 * one-to-one onto the class's constructor parameters. Reading walks the object once, hands each
 * known key to a per-type sub-adapter built when this adapter is created, and records which keys
 * were seen in a bitmask. When every key was seen, the constructor is called directly. Otherwise
 * Kotlin's default-arguments constructor is found by reflection, cached in constructorRef and
 * given the mask, so absent keys take their declared defaults. Writing emits all 26 properties in
 * the same fixed order.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * The Moshi instance is used only to look up the nested adapters below. Apart from the cached
 * constructor, the adapter keeps no state between calls.
 */
class DisplayServiceItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayServiceItem>() {

    /**
     * Position in this list is the index selectName returns, the when branch in fromJson, the bit
     * cleared in mask0 and the constructor argument slot. Reordering or inserting a key means
     * changing all four together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("roles",
            "isEditable",
            "color",
            "id",
            "name",
            "title",
            "description",
            "pictureUrl",
            "duration",
            "allRoles",
            "roleItemIds",
            "maxNumberOfParticipants",
            "canBeBookedByMembers",
            "bookingInterval",
            "bookingIntervalIsForStaff",
            "forAFee",
            "owner",
            "ownerId",
            "isAvailable",
            "cancellationMinutesInAdvance",
            "thirdPartiesActivityId",
            "thirdPartiesActivityName",
            "physicalActivityId",
            "staffIds",
            "productGroups",
            "skus")

    /**
     * Kotlin generics are erased at runtime, so the List-of-RoleItem type is built explicitly.
     * Elements are decoded by whatever adapter Moshi resolves for RoleItem.
     */
    private val nullableListOfRoleItemAdapter: JsonAdapter<List<RoleItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RoleItem::class.java),
            emptySet(), "roles")

    /**
     * The boxed Boolean type lets JSON null map to null. This one instance serves every Boolean
     * property, and the third argument names only the first of them.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isEditable")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "color")

    /**
     * Boxed Int adapter shared by duration, maxNumberOfParticipants, bookingInterval and
     * cancellationMinutesInAdvance.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "duration")

    /**
     * Used for both roleItemIds and staffIds.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "roleItemIds")

    private val nullableListOfDisplayProductGroupAdapter:
            JsonAdapter<List<DisplayProductGroup>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            DisplayProductGroup::class.java), emptySet(), "productGroups")

    private val nullableListOfDisplaySkuItemAdapter:
            JsonAdapter<List<DisplaySkuItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, DisplaySkuItem::class.java),
            emptySet(), "skus")

    /**
     * Reads one JSON object and returns a new DisplayServiceItem. A value of the wrong JSON type
     * makes the matching sub-adapter throw, which aborts the whole read.
     */
    override fun fromJson(reader: JsonReader): DisplayServiceItem {
        // All 32 bits start set, and key index n clears bit n when read. A bit still set in the
        // low 26 therefore means that key never appeared.
        var mask0 = -1
        var roles: List<RoleItem>? = null
        var isEditable: Boolean? = null
        var color: String? = null
        var id: String? = null
        var name: String? = null
        var title: String? = null
        var description: String? = null
        var pictureUrl: String? = null
        var duration: Int? = null
        var allRoles: Boolean? = null
        var roleItemIds: List<String>? = null
        var maxNumberOfParticipants: Int? = null
        var canBeBookedByMembers: Boolean? = null
        var bookingInterval: Int? = null
        var bookingIntervalIsForStaff: Boolean? = null
        var forAFee: Boolean? = null
        var owner: String? = null
        var ownerId: String? = null
        var isAvailable: Boolean? = null
        var cancellationMinutesInAdvance: Int? = null
        var thirdPartiesActivityId: String? = null
        var thirdPartiesActivityName: String? = null
        var physicalActivityId: String? = null
        var staffIds: List<String>? = null
        var productGroups: List<DisplayProductGroup>? = null
        var skus: List<DisplaySkuItem>? = null
        // Throws if the next token is not an object start. endObject below succeeds because the
        // loop consumes every member.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped along with their value of any shape, so
                    // extra fields in the body do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears the bit, so the constructor receives null
                    // rather than the parameter's default. A repeated key simply overwrites the
                    // earlier value.
                    roles = nullableListOfRoleItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    isEditable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    pictureUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    duration = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    allRoles = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    roleItemIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    maxNumberOfParticipants = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    canBeBookedByMembers = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    bookingInterval = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    bookingIntervalIsForStaff = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    forAFee = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    owner = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    ownerId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    isAvailable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00040000.inv()
                }
                19 -> {
                    cancellationMinutesInAdvance = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00080000.inv()
                }
                20 -> {
                    thirdPartiesActivityId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00100000.inv()
                }
                21 -> {
                    thirdPartiesActivityName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00200000.inv()
                }
                22 -> {
                    physicalActivityId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00400000.inv()
                }
                23 -> {
                    staffIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00800000.inv()
                }
                24 -> {
                    productGroups = nullableListOfDisplayProductGroupAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01000000.inv()
                }
                25 -> {
                    skus = nullableListOfDisplaySkuItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02000000.inv()
                }
            }
        }
        reader.endObject()
        // 0x03ffffff has the low 26 bits set, one per key, so its inverse 0xFC000000 is the mask
        // when every key was read. Example: a body missing only skus leaves bit 25 set, giving
        // 0xFE000000, which takes the else branch.
        if(mask0 == 0x03ffffff.inv()) {
            // Every value came from the JSON, so the plain constructor needs no defaults.
            return DisplayServiceItem(
                	roles,
            	isEditable,
            	color,
            	id,
            	name,
            	title,
            	description,
            	pictureUrl,
            	duration,
            	allRoles,
            	roleItemIds,
            	maxNumberOfParticipants,
            	canBeBookedByMembers,
            	bookingInterval,
            	bookingIntervalIsForStaff,
            	forAFee,
            	owner,
            	ownerId,
            	isAvailable,
            	cancellationMinutesInAdvance,
            	thirdPartiesActivityId,
            	thirdPartiesActivityName,
            	physicalActivityId,
            	staffIds,
            	productGroups,
            	skus
                )
        } else {
            // Kotlin's synthetic default-arguments constructor takes the 26 parameters in
            // declaration order, then an int mask and a DefaultConstructorMarker. The listed types
            // must match DisplayServiceItem's constructor exactly, or the lookup throws
            // NoSuchMethodException.
            val ctor2 = this.constructorRef ?: DisplayServiceItem::class.java.getDeclaredConstructor(List::class.java,
                Boolean::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Boolean::class.javaObjectType,
                List::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType,
                Int::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaObjectType, String::class.java, String::class.java,
                Boolean::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, List::class.java, List::class.java,
                List::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also {
                    // Caching skips the reflective lookup for later partial objects. Two threads
                    // racing here may each look it up and store equal results.
                    this.constructorRef = it }
            // Set bits in mask0 tell the constructor which arguments to replace with declared
            // defaults, so the nulls passed for absent keys are ignored. The trailing null fills
            // the marker slot.
            return ctor2.newInstance(
            	roles,
            	isEditable,
            	color,
            	id,
            	name,
            	title,
            	description,
            	pictureUrl,
            	duration,
            	allRoles,
            	roleItemIds,
            	maxNumberOfParticipants,
            	canBeBookedByMembers,
            	bookingInterval,
            	bookingIntervalIsForStaff,
            	forAFee,
            	owner,
            	ownerId,
            	isAvailable,
            	cancellationMinutesInAdvance,
            	thirdPartiesActivityId,
            	thirdPartiesActivityName,
            	physicalActivityId,
            	staffIds,
            	productGroups,
            	skus,
            	mask0,
            	null
                          )
        }
    }

    @Volatile
    private var constructorRef: Constructor<DisplayServiceItem>? = null

    /**
     * Writes one object with all 26 keys, each through the same sub-adapter used for reading.
     */
    override fun toJson(writer: JsonWriter, value_: DisplayServiceItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are still passed on. Whether their name appears in the output is decided
        // by the writer's serializeNulls setting.
        writer.name("roles")
        nullableListOfRoleItemAdapter.toJson(writer, value_.roles)
        writer.name("isEditable")
        nullableBooleanAdapter.toJson(writer, value_.isEditable)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("pictureUrl")
        nullableStringAdapter.toJson(writer, value_.pictureUrl)
        writer.name("duration")
        nullableIntAdapter.toJson(writer, value_.duration)
        writer.name("allRoles")
        nullableBooleanAdapter.toJson(writer, value_.allRoles)
        writer.name("roleItemIds")
        nullableListOfStringAdapter.toJson(writer, value_.roleItemIds)
        writer.name("maxNumberOfParticipants")
        nullableIntAdapter.toJson(writer, value_.maxNumberOfParticipants)
        writer.name("canBeBookedByMembers")
        nullableBooleanAdapter.toJson(writer, value_.canBeBookedByMembers)
        writer.name("bookingInterval")
        nullableIntAdapter.toJson(writer, value_.bookingInterval)
        writer.name("bookingIntervalIsForStaff")
        nullableBooleanAdapter.toJson(writer, value_.bookingIntervalIsForStaff)
        writer.name("forAFee")
        nullableBooleanAdapter.toJson(writer, value_.forAFee)
        writer.name("owner")
        nullableStringAdapter.toJson(writer, value_.owner)
        writer.name("ownerId")
        nullableStringAdapter.toJson(writer, value_.ownerId)
        writer.name("isAvailable")
        nullableBooleanAdapter.toJson(writer, value_.isAvailable)
        writer.name("cancellationMinutesInAdvance")
        nullableIntAdapter.toJson(writer, value_.cancellationMinutesInAdvance)
        writer.name("thirdPartiesActivityId")
        nullableStringAdapter.toJson(writer, value_.thirdPartiesActivityId)
        writer.name("thirdPartiesActivityName")
        nullableStringAdapter.toJson(writer, value_.thirdPartiesActivityName)
        writer.name("physicalActivityId")
        nullableStringAdapter.toJson(writer, value_.physicalActivityId)
        writer.name("staffIds")
        nullableListOfStringAdapter.toJson(writer, value_.staffIds)
        writer.name("productGroups")
        nullableListOfDisplayProductGroupAdapter.toJson(writer, value_.productGroups)
        writer.name("skus")
        nullableListOfDisplaySkuItemAdapter.toJson(writer, value_.skus)
        writer.endObject()
    }

    /**
     * This is the text shown when the adapter itself is printed. The 40 is only the initial buffer
     * capacity.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("DisplayServiceItem").append(')') }
}
