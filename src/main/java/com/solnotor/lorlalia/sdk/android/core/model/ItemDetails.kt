package com.solnotor.lorlalia.sdk.android.core.model

import java.util.Date

/** One occurrence of a facility's calendar event (a group class) as the service sends it, with the user's place in it. */
class ItemDetails(
    val id: String? = null,
    val partitionDate: Int = 0,
    val facilityId: String? = null,
    val calendarId: String? = null,
    val eventType: String? = null,
    val eventTypeId: String? = null,
    val name: String? = null,
    val staffId: String? = null,
    val staffName: String? = null,
    val room: String? = null,
    val imageUrl: String? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val maxParticipants: Int? = null,
    val bookedParticipants: Int = 0,
    val waitingListParticipants: Int = 0,
    val waitingListEnabled: Boolean = false,
    /** NotParticipant, Booked, CheckedIn or WaitingList. */
    val userStatus: String? = null,
    /** CanBook or InPenalty. */
    val bookingUserStatus: String? = null,
    val cancellationDeadline: Date? = null,
    val checkInMinutesBefore: Int = 0,
    val privilegeId: String? = null,
    val paymentType: String? = null,
    val isLiveStreaming: Boolean = false,
    val meetingId: String? = null,
    val qrCode: String? = null,
    /** Whether the class adapts its load to the user's functional threshold power (SmartFTP). */
    val smartFtp: Boolean = false
)
