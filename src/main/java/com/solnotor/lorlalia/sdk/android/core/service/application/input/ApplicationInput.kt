package com.solnotor.lorlalia.sdk.android.core.service.application.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method

/** Tells the service that the user opened the app (sent on every move to the foreground). */
class ApplicationInput : ApiInput<Boolean>(Method.POST, "/v2/enduser/Application/Open", java.lang.Boolean::class.java)
