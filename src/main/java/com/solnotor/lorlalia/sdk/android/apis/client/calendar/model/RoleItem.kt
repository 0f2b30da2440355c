package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.Json

/** A staff role a service can be booked with. */
data class RoleItem(

    @Json(name = "id")
    val id: String? = null,

    @Json(name = "name")
    val name: String? = null

)
