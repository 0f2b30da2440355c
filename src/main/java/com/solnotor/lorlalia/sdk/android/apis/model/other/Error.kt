package com.solnotor.lorlalia.sdk.android.apis.model.other

/** One error the service reports. */
class Error(val code: String?, val message: String?)
