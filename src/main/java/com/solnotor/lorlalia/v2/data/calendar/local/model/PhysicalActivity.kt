package com.solnotor.lorlalia.v2.data.calendar.local.model

/** The activity a class is of (its class type), as its details screen shows it. */
class PhysicalActivity(
    val id: String = "",
    val facilityId: String = "",
    val name: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val durationMinutes: Int = 0
)
