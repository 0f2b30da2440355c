package com.solnotor.lorlalia.sdk.android.core.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import java.lang.reflect.Type

/** A user-service request whose JSON body is the fields its setters put. */
abstract class UserInput<T>(method: Method, path: String, type: Type) : ApiInput<T>(method, path, type) {
    protected val fields = LinkedHashMap<String, Any?>()
    override val body: Any? get() = fields
}
