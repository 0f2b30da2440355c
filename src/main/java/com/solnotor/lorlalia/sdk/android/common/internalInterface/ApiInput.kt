package com.solnotor.lorlalia.sdk.android.common.internalInterface

import java.lang.reflect.Type

/**
 * One SDK request: its method and path on the service, query parameters, a JSON body, and the type of the data
 * the answer carries.
 */
abstract class ApiInput<T>(val method: Method, val path: String, val responseType: Type) {
    open val parameters: MutableMap<String, String> = LinkedHashMap()
    open val body: Any? get() = null
}
