package com.solnotor.lorlalia.v2.data.user.local.model.result

import java.util.Date

/** A logged activity of the user. */
data class Activity(
    val id: String = "",
    val partitionDate: Int = 0,
    val name: String? = null,
    val date: Date? = null,
    val minutes: Int = 0,
    val calories: Int = 0
)
