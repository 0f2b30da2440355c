package com.solnotor.lorlalia.sdk.android.apis.client.iot.model.event

/** Events the app publishes to the IoT service, each a JSON object. */
data class PublishEventRequest(val events: List<Map<String, Any?>> = emptyList())
