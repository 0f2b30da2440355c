package com.solnotor.lorlalia.sdk.android.apis.model

import com.solnotor.lorlalia.sdk.android.apis.model.other.Error

/** The service's JSON envelope: the data, a message to show the user, and the errors. */
open class BaseResponse<T>(val data: T? = null, val message: String? = null, val errors: List<Error>? = null)

/** An error answer that carries one message. */
class ErrorResponse(val message: String?)

/** An error answer given as a list of these. */
class NewErrorResponse(val code: String?, val message: String?)
