package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

/** Who is booked on a service slot, and how many can be. */
class ParticipantsResponse(val maxParticipants: Int? = null, val users: List<Users>? = null)

class Users(val displayName: String? = null, val pictureUrl: String? = null)
