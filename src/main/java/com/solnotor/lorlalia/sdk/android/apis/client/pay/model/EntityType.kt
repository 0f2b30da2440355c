package com.solnotor.lorlalia.sdk.android.apis.client.pay.model

import com.google.gson.annotations.SerializedName

/** What a permission or product is for; its text is the value the payment endpoints take in queries. */
enum class EntityType(private val value: String) {
    @SerializedName("service") Service("service"),
    @SerializedName("class") Class("class");

    override fun toString() = value
}
