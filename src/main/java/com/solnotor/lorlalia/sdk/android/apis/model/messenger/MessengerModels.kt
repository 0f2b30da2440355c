package com.solnotor.lorlalia.sdk.android.apis.model.messenger

import java.util.Date

/** One member of a conversation: the user or a staff member of the facility. */
data class ConversationMember(
    val userId: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val imageUrl: String? = null,
    val isStaff: Boolean = false
)

/** A conversation as the messenger service sends it. */
data class Conversation(
    val id: String = "",
    val channel: String? = null,
    val facilityId: String? = null,
    val chainId: String? = null,
    val members: List<ConversationMember> = emptyList(),
    val lastMessage: MessageItem? = null,
    val unreadCount: Int = 0,
    val createdOn: Date? = null
)

/** The body of a new group conversation: the user's names and the staff members to talk to. */
data class NewConversation(
    val channel: String,
    val facilityId: String?,
    val firstName: String?,
    val lastName: String?,
    val memberIds: List<String>
)

/** One message of a conversation; [resources] are the addresses of its uploaded images. */
data class MessageItem(
    val id: String = "",
    val conversationId: String = "",
    val senderId: String = "",
    val text: String? = null,
    val resources: List<String> = emptyList(),
    val createdOn: Date? = null,
    val read: Boolean = false
)

/** A page of a conversation's messages and how many the conversation holds. */
data class GetMessages(
    val total: Int = 0,
    val messages: List<MessageItem> = emptyList()
)

/** How many messages of a conversation the user has not read. */
data class UnreadMessage(
    val conversationId: String = "",
    val facilityId: String? = null,
    val count: Int = 0
)
