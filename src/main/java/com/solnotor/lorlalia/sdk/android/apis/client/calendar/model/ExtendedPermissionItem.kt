/*
 * Plain, non-data class holding an optional permission id, name and boolean value;
 * ExtendedPermissionItemJsonAdapter handles its JSON.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ExtendedPermissionItem (

    @Json(name = "permissionId")
    val permissionId: Int? = null,

    @Json(name = "permissionName")
    val permissionName: String? = null,

    @Json(name = "value")
    val value: Boolean? = null

)
