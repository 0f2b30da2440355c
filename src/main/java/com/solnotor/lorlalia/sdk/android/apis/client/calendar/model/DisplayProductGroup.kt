package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.Json

/** A product group a service is sold in. */
data class DisplayProductGroup(

    @Json(name = "id")
    val id: String? = null,

    @Json(name = "name")
    val name: String? = null

)
