/*
 * Item with optional id and name, both null by default; JSON goes through
 * DisplaySkuItemJsonAdapter.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplaySkuItem (

    @Json(name = "id")
    val id: String? = null,

    @Json(name = "name")
    val name: String? = null

)
