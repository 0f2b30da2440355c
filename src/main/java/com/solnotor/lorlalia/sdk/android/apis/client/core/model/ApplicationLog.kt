package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A log line the app sends to the service. */
class ApplicationLog(val level: String?, val message: String?)
