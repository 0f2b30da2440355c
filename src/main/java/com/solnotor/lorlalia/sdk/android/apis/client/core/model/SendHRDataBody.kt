package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A heart-rate value sent during a session. */
class SendHRDataBody(val hrValue: Int?, val meetingId: String, val type: String)
