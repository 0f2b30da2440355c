package com.solnotor.lorlalia.v2.data.messenger.local.model

import java.util.Date

/**
 * A chat message as the phone keeps it. [notReceived] is true for the user's own messages the service has not
 * yet delivered to the other side.
 */
data class Message(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val senderName: String?,
    val text: String?,
    val imageUrl: String?,
    val date: Date,
    val isMine: Boolean,
    val notReceived: Boolean = false,
    val facilityId: String? = null
)
