/*
 * Holds one data message's payload, topic, timestamp, sender ids and throttled flag.
 */
package app.messaging

data class DataMessage(
    val timestampMs: Long,
    val topic: String,
    val data: ByteArray,
    val senderAttendeeId: String,
    val senderExternalUserId: String,
    val throttled: Boolean
) {}
