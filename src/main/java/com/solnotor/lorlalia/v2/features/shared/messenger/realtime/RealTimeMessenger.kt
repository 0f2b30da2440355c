package com.solnotor.lorlalia.v2.features.shared.messenger.realtime

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import conversation.CoachConversation
import realtime.RealTimeEvent
import java.util.Date

/** A message as the real-time connection delivers it: the user's own (Sent, Read) or another member's (Received). */
class RealTimeMessage(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val text: String?,
    val imageUrl: String?,
    val date: Date,
    val state: State
) {
    enum class State { Sent, Received, Read }

    /** The message as the phone keeps it, named after its sender in [conversation]. */
    fun toMessage(notReceived: Boolean, conversation: CoachConversation): Message = Message(
        id, conversationId, senderId, conversation.memberName(senderId), text, imageUrl, date,
        senderId == conversation.userId, notReceived, conversation.facilityId
    )
}

/**
 * The live connection of the coach chat: it reports connection, new messages and typing through [events], and
 * sends the user's messages. One instance serves the whole app ([instance]).
 */
abstract class RealTimeMessenger {
    abstract val events: LiveData<RealTimeEvent>

    /** Connects while [activity] lives. */
    abstract fun connect(activity: AppCompatActivity)
    abstract fun disconnect()
    abstract fun sendText(text: String, conversationId: String)
    abstract fun sendImage(text: String, filePath: String, conversationId: String)
    abstract fun markConversationRead(conversationId: String)
    /** Tells the other members the user stopped typing in the conversation. */
    abstract fun clearConversation(conversationId: String)
    /** Stops reporting the conversation's messages and typing. */
    abstract fun leaveConversation(conversationId: String)

    companion object {
        @Volatile
        @JvmStatic
        var instance: RealTimeMessenger? = null
    }
}
