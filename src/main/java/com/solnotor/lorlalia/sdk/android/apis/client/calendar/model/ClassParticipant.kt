package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

/** A participant of a class: booked, checked in or on the waiting list. */
class ClassParticipant(val userId: String? = null, val displayName: String? = null, val status: String? = null)
