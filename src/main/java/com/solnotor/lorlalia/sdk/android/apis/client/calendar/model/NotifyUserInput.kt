package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

/** Asks to be told when a class's live stream starts. */
class NotifyUserInput(val eventId: String, val partitionDate: Int)
