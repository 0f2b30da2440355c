package com.solnotor.lorlalia.sdk.android.apis.client.meet.model

/** The media region the service suggests for a new meeting attendee. */
class MediaRegion(val region: String? = null)

/** Where a meeting's media and signaling are served. */
class MediaPlacement(
    val audioFallbackUrl: String = "",
    val audioHostUrl: String = "",
    val signalingUrl: String = "",
    val turnControlUrl: String = ""
)

/** The attendee the service created for the user in the meeting; [joinToken] lets the app in. */
class JoinAttendee(val attendeeId: String = "", val externalUserId: String = "", val joinToken: String = "")

/** What the app needs to join a meeting: the meeting and the user's attendee. */
class JoinInfo(val meeting: Meeting? = null, val attendee: JoinAttendee? = null)

class JoinInfoResponse(val joinInfo: JoinInfo? = null)

/** An attendee of a meeting as the service lists it. */
class Attendee(
    val attendeeId: String = "",
    val userId: String = "",
    val externalId: String = "",
    val name: String = "",
    val nickname: String = "",
    val pictureUrl: String = "",
    val isTrainer: Boolean = false
) {
    val imageUrl: String get() = pictureUrl
}

class AttendeesResponse(val attendees: List<Attendee>? = null)

/** A meeting's state: "Waiting", "Started" or "Ended", and how many attendees are in. */
class Status(val status: String = "", val attendeeCount: Int = 0)
