package com.solnotor.lorlalia.sdk.android.training.model

/** A facility's class type (yoga, spinning…): what the class is, as the service describes it. */
class EventTypeDetails(
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    val imageUrl: String? = null,
    val durationMinutes: Int = 0
)
