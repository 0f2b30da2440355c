package com.solnotor.lorlalia.sdk.android.apis.client.meet.model

/** An online session (video meeting) of a booked event. */
open class Meeting(val meetingId: String = "", val title: String = "") {
    /** The id the app's service gave the meeting, and where and how its media are served (join answers only). */
    var externalMeetingId: String? = null
    var mediaPlacement: MediaPlacement? = null
    var mediaRegion: String = ""
}
