package com.solnotor.lorlalia.sdk.android.device.service.user.input

/** The query of a Device/User call; the token set on it is sent as the session token. */
abstract class DeviceUserInput {
    val parameters: MutableMap<String, String> = LinkedHashMap()

    fun setToken(token: String?) {
        if (token != null) parameters["token"] = token else parameters.remove("token")
    }
}

/** Links the device [deviceId] of [deviceType] to the user at [facilityId]. */
class AssignUserDeviceInput(deviceId: String, facilityId: String, deviceType: String) : DeviceUserInput() {
    init {
        parameters["deviceId"] = deviceId
        parameters["facilityId"] = facilityId
        parameters["deviceType"] = deviceType
    }
}

/** The user's linked devices. */
class AssignedDevicesInput : DeviceUserInput()

/** Unlinks the user's devices of [deviceType]. */
class RevokeUserDeviceInput(deviceType: String) : DeviceUserInput() {
    init {
        parameters["deviceType"] = deviceType
    }
}
