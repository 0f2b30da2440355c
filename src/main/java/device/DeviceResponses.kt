/*
 * Turns the service's JSON answers about linked devices into response objects. Each fromJson
 * passes the text to parse, which reads the value under data using a Gson configured with the
 * given date deserializer, and reads the session token from the top level. The response classes
 * then fall back to false or an empty list when data is missing.
 */
package device

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.solnotor.lorlalia.sdk.android.common.internalInterface.DateDeserializer
import java.util.Date

/** A device linked to the user: its id and type. */
class UserDevice(val deviceId: String = "", val deviceType: String = "", val facilityId: String? = null)

private fun <T> parse(json: String, dates: DateDeserializer, data: String, type: Class<T>): Pair<T?, String?> {
    val gson = GsonBuilder().registerTypeAdapter(Date::class.java, dates).create()
    /**
     * A top-level JSON value that is not an object makes asJsonObject throw.
     */
    val root = JsonParser.parseString(json).asJsonObject
    /**
     * An absent token and a JSON null token both give null.
     */
    val token = root.get("token")?.takeIf { !it.isJsonNull }?.asString
    /**
     * When the object has no data member, Gson receives null and returns null, which the callers
     * turn into false or an empty list.
     */
    return gson.fromJson(root.get(data), type) to token
}

/** The answer to a device link: whether it was made, and a renewed session token when the service sends one. */
class AssignUserDeviceResponse(val success: Boolean, private val token: String?) {
    fun getToken(): String? = token

    companion object {
        @JvmStatic
        fun fromJson(json: String, dates: DateDeserializer): AssignUserDeviceResponse =
            parse(json, dates, "data", Boolean::class.javaObjectType).let { (ok, token) -> AssignUserDeviceResponse(ok == true, token) }
    }
}

class AssignedDevicesResponse(val devices: List<UserDevice>, private val token: String?) {
    fun getToken(): String? = token

    companion object {
        @JvmStatic
        fun fromJson(json: String, dates: DateDeserializer): AssignedDevicesResponse =
            parse(json, dates, "data", Array<UserDevice>::class.java).let { (list, token) -> AssignedDevicesResponse(list?.toList().orEmpty(), token) }
    }
}

class RevokeUserDeviceResponse(val success: Boolean, private val token: String?) {
    fun getToken(): String? = token

    companion object {
        @JvmStatic
        fun fromJson(json: String, dates: DateDeserializer): RevokeUserDeviceResponse =
            parse(json, dates, "data", Boolean::class.javaObjectType).let { (ok, token) -> RevokeUserDeviceResponse(ok == true, token) }
    }
}
