package com.solnotor.lorlalia.sdk.android.core.model

import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ClassParticipant

/** A calendar event with its participants, as the class search and details calls send it. */
class EventDetail(val itemDetails: ItemDetails = ItemDetails(), val participants: List<ClassParticipant>? = null)
