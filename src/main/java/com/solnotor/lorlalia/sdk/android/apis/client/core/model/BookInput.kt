package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A class booking: the occurrence, and how a booking that needs paying is paid. */
class BookInput(
    val eventId: String,
    val partitionDate: Int,
    val calendarId: String,
    val userToken: String? = null,
    val secondTry: Boolean = false,
    val paymentId: String? = null,
    val payWithCreditCard: Boolean = false
)

/** A class unbooking (a booking or a waiting-list place); a late one is sent only with [ignoreTooLate]. */
class UnbookInput(
    val eventId: String,
    val partitionDate: Int,
    val ignoreTooLate: Boolean = false,
    val cancellationReason: String? = null,
    val payWithCreditCard: Boolean = false
)
