/*
 * Sealed, so a when over these four cases covers every event the messenger can hand out.
 */
package realtime

import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessage

/** What the real-time messenger reports. */
sealed class RealTimeEvent {
    object Connected : RealTimeEvent()
    object Disconnected : RealTimeEvent()
    data class MessageReceived(val message: RealTimeMessage) : RealTimeEvent()
    data class Typing(val conversationId: String, val senderId: String, val isTyping: Boolean) : RealTimeEvent()
}
