package com.solnotor.lorlalia.sdk.android.core.model

/** What the service answers to an unbooking. */
enum class UnBookEventResultTypes { UnBooked, TooLate, NotFound }
