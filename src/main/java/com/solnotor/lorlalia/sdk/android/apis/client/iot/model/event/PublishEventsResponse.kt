package com.solnotor.lorlalia.sdk.android.apis.client.iot.model.event

/** The IoT service's answer to published events: how many it took. */
data class PublishEventsResponse(val published: Int? = null)
