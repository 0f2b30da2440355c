package com.solnotor.lorlalia.sdk.android.apis.client.pay.model

import com.google.gson.annotations.SerializedName

/** How an activity is taken part in; its text is the value the payment endpoints take in paths and queries. */
enum class ExecutionMode(private val value: String) {
    @SerializedName("presence") Presence("presence"),
    @SerializedName("live") Live("live"),
    @SerializedName("vod") Vod("vod");

    override fun toString() = value
}
