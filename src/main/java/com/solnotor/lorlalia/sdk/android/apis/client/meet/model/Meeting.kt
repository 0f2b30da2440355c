package com.solnotor.lorlalia.sdk.android.apis.client.meet.model

/** An online session (video meeting) of a booked event. */
open class Meeting(val meetingId: String = "", val title: String = "")
