package com.solnotor.lorlalia.sdk.android.core.model

/** The device session a push points at: the class occurrence ([calendarEventId] on [partitionDate]) at a facility. */
data class VodRemoteService(val calendarEventId: String, val partitionDate: Int, val facilityId: String?)
