package conversation

import com.solnotor.lorlalia.sdk.android.apis.model.messenger.ConversationMember
import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import java.util.Date

/** A conversation with a coach: who takes part and where. */
data class CoachConversation(
    val id: String,
    val channel: String?,
    val facilityId: String?,
    val userId: String?,
    val members: List<ConversationMember>
) {
    /** The coaches of the conversation (everybody but the user). */
    val coaches: List<ConversationMember> get() = members.filter { it.userId != userId }

    fun memberName(memberId: String): String? =
        members.firstOrNull { it.userId == memberId }?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
}

/** A line of the conversations list: the coach, the last message and how many are unread. */
data class CoachSummary(
    val conversationId: String,
    val facilityId: String?,
    val coachId: String?,
    val coachName: String?,
    val coachImageUrl: String?,
    val lastMessage: String?,
    val lastMessageDate: Date?,
    val unreadCount: Int
)

/** A page of a conversation's messages, oldest first, and how many the conversation holds. */
data class CoachMessages(
    val conversationId: String,
    val total: Int,
    val messages: List<Message>
)
