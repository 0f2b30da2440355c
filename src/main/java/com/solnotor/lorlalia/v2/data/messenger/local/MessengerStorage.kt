package com.solnotor.lorlalia.v2.data.messenger.local

import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import conversation.CoachConversation
import conversation.CoachSummary
import java.util.concurrent.ConcurrentHashMap

/** What the messenger keeps while the app runs: conversations, their list lines and the messages seen. */
class MessengerStorage {
    private val conversations = ConcurrentHashMap<String, CoachConversation>()
    private val summaries = ConcurrentHashMap<String, List<CoachSummary>>()
    private val messages = ConcurrentHashMap<String, MutableMap<String, Message>>()

    fun getConversation(conversationId: String): CoachConversation? = conversations[conversationId]

    fun saveConversation(conversation: CoachConversation) {
        conversations[conversation.id] = conversation
    }

    /** The list lines of a channel at a facility or chain (key built by the caller). */
    fun getSummaries(key: String): List<CoachSummary>? = summaries[key]

    fun saveSummaries(key: String, list: List<CoachSummary>) {
        summaries[key] = list
    }

    fun getSummary(conversationId: String): CoachSummary? =
        summaries.values.asSequence().flatten().firstOrNull { it.conversationId == conversationId }

    /** Keeps the message; a later copy of the same message (same id) replaces the earlier one. */
    fun saveMessage(message: Message): Message {
        messages.getOrPut(message.conversationId) { ConcurrentHashMap() }[message.id] = message
        return message
    }

    fun getMessages(conversationId: String): List<Message> =
        messages[conversationId]?.values?.sortedBy { it.date }.orEmpty()

    fun clearMessages(conversationId: String) {
        messages.remove(conversationId)
    }
}
