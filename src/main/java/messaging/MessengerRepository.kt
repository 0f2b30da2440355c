/*
 * Every public method returns LiveData from load, which emits loading and then one result computed
 * on the IO dispatcher. saveConversation turns service conversations into CoachConversation and
 * stores them. toSummary builds list lines from a conversation's first coach. Fetched messages are
 * stored with sender names taken from their conversation. When a fetch fails, the stored messages
 * are returned instead.
 */
package messaging

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.Conversation
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.GetMessages
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.NewConversation
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.UnreadMessage
import com.solnotor.lorlalia.v2.data.messenger.local.MessengerStorage
import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import conversation.CoachConversation
import conversation.CoachMessages
import conversation.CoachSummary
import kotlinx.coroutines.Dispatchers
import messagingapi.MessengerRemoteSource
import resource.ApiResponse
import resource.Resource
import java.io.File
import java.util.Date

/**
 * The user's conversations with the facility's staff (the "Coach" channel): the list, one conversation, its
 * messages, the unread counts, and image uploads. Messages themselves are sent by the real-time messenger.
 */
class MessengerRepository(
    private val storage: MessengerStorage,
    private val service: MessengerRemoteSource
) {

    /**
     * Exactly two emissions: loading, then the block's result.
     */
    private fun <T> load(block: suspend () -> Resource<T>): LiveData<Resource<T>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(block())
    }

    /**
     * The message of an ApiError. Any other kind of response gives an empty string.
     */
    private fun error(response: ApiResponse<*>): String = (response as? ApiResponse.ApiError)?.message.orEmpty()

    /** The conversations of the channel at the facility (or at every facility of the chain); cached unless [forceFetch]. */
    fun getConversations(channel: String, facilityId: String?, chainId: String?, forceFetch: Boolean = false): LiveData<Resource<List<CoachSummary>>> =
        load {
            // The cache key joins channel, facility and chain with slashes, with a null part left
            // empty. For example, channel "coach", no facility and chain "c1" give "coach//c1".
            val key = "$channel/${facilityId.orEmpty()}/${chainId.orEmpty()}"
            val cached = storage.getSummaries(key)
            // Cached summaries are answered unless forceFetch is set. Failure falls back to them,
            // which may be null.
            if (!forceFetch && cached != null) return@load Resource.success(cached)
            when (val response = service.getConversations(channel, facilityId, chainId)) {
                is ApiResponse.ApiSuccess -> {
                    // Each conversation is stored before its summary is built, and the whole list
                    // is cached under the key.
                    val list = response.data.map { toSummary(saveConversation(it), it) }
                    storage.saveSummaries(key, list)
                    Resource.success(list)
                }
                else -> Resource.error(error(response), cached)
            }
        }

    /** The conversation a message belongs to ([id] is the message's), from the phone or else from the service. */
    fun getConversation(id: String, conversationId: String, channel: String): LiveData<Resource<CoachConversation>> = load {
        // A stored conversation is returned without a channel check. Only a service answer is
        // checked.
        storage.getConversation(conversationId)?.let { return@load Resource.success(it) }
        when (val response = service.getConversation(conversationId)) {
            is ApiResponse.ApiSuccess ->
                if (response.data.channel == null || response.data.channel == channel) Resource.success(saveConversation(response.data))
                else Resource.error("Conversation $conversationId is not of channel $channel for message $id")
            else -> Resource.error(error(response))
        }
    }

    /** The list line of one conversation. */
    fun getConversationSummary(conversationId: String, channel: String, forceFetch: Boolean): LiveData<Resource<CoachSummary>> = load {
        val cached = storage.getSummary(conversationId)
        if (!forceFetch && cached != null) return@load Resource.success(cached)
        when (val response = service.getConversation(conversationId)) {
            is ApiResponse.ApiSuccess ->
                if (response.data.channel == null || response.data.channel == channel) {
                    Resource.success(toSummary(saveConversation(response.data), response.data))
                } else {
                    // A channel mismatch still hands back whatever summary was cached.
                    Resource.error("Conversation $conversationId is not of channel $channel", cached)
                }
            else -> Resource.error(error(response), cached)
        }
    }

    /** Starts a conversation of the user with the staff members [staffIds] at the facility; answers its list line(s). */
    fun createConversation(
        channel: String, facilityId: String?, firstName: String?, lastName: String?, staffIds: ArrayList<String>
    ): LiveData<Resource<List<CoachSummary>>> = load {
        when (val response = service.createConversation(NewConversation(channel, facilityId, firstName, lastName, staffIds))) {
            is ApiResponse.ApiSuccess -> Resource.success(response.data.map { toSummary(saveConversation(it), it) })
            else -> Resource.error(error(response))
        }
    }

    /** Messages [from]..[to] of the conversation. */
    fun getMessages(conversationId: String, from: Int, to: Int): LiveData<Resource<CoachMessages>> = load {
        toMessages(conversationId, service.getMessages(conversationId, from, to))
    }

    /** Messages of the conversation sent after [afterDate] and before [beforeDate]. */
    fun getMessagesBetween(conversationId: String, afterDate: Date?, beforeDate: Date?, from: Int, to: Int): LiveData<Resource<CoachMessages>> =
        load { toMessages(conversationId, service.getMessagesBetween(conversationId, afterDate, beforeDate, from, to)) }

    /** Keeps a message that came in through the real-time messenger. */
    fun saveMessage(message: Message): LiveData<Resource<Message>> = load { Resource.success(storage.saveMessage(message)) }

    fun getUnreadMessageCount(channel: String, facilityId: String?): LiveData<Resource<List<UnreadMessage>>> = load {
        when (val response = service.getUnreadMessageCount(channel, facilityId)) {
            is ApiResponse.ApiSuccess -> Resource.success(response.data)
            else -> Resource.error(error(response))
        }
    }

    /** Uploads an image for the conversation to the address the service gives; answers where it now is. */
    fun uploadImage(conversationId: String, file: File): LiveData<Resource<String>> = load {
        when (val response = service.uploadImage(conversationId, file)) {
            is ApiResponse.ApiSuccess -> Resource.success(response.data)
            else -> Resource.error(error(response))
        }
    }

    private suspend fun toMessages(conversationId: String, response: ApiResponse<GetMessages>): Resource<CoachMessages> {
        if (response !is ApiResponse.ApiSuccess) {
            // On failure, the stored messages come back with a total of 0.
            return Resource.error(error(response), CoachMessages(conversationId, 0, storage.getMessages(conversationId)))
        }
        // The conversation supplies sender names. When neither storage nor the service has it, the
        // names are null.
        val conversation = storage.getConversation(conversationId)
            ?: (service.getConversation(conversationId) as? ApiResponse.ApiSuccess)?.data?.let { saveConversation(it) }
        // A message counts as the user's own when its sender equals the service's user id.
        val me = service.userId
        val list = response.data.messages.map {
            storage.saveMessage(
                Message(
                    it.id, it.conversationId, it.senderId, conversation?.memberName(it.senderId), it.text,
                    it.resources.firstOrNull(), it.createdOn ?: Date(0), it.senderId == me, false, conversation?.facilityId
                )
            )
        }
        // Messages are sorted oldest first. The total is the service's count, not the page size.
        return Resource.success(CoachMessages(conversationId, response.data.total, list.sortedBy { it.date }))
    }

    /**
     * Built and saved again on every call, so stored conversations follow the latest service
     * answer.
     */
    private fun saveConversation(conversation: Conversation): CoachConversation =
        CoachConversation(conversation.id, conversation.channel, conversation.facilityId, service.userId, conversation.members)
            .also { storage.saveConversation(it) }

    private fun toSummary(coachConversation: CoachConversation, conversation: Conversation): CoachSummary {
        // Only the first coach is shown. Its name joins the non-null first and last names with a
        // space, so a first name alone gives just that name.
        val coach = coachConversation.coaches.firstOrNull()
        return CoachSummary(
            conversation.id, conversation.facilityId, coach?.userId,
            coach?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ") }, coach?.imageUrl,
            conversation.lastMessage?.text, conversation.lastMessage?.createdOn, conversation.unreadCount
        )
    }
}
