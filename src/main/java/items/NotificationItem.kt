package items

import com.solnotor.lorlalia.v2.features.notifications.NotificationSourceType

/**
 * A notification of the inbox: one from the service (Cloud) or a push kept on the phone (Push). [pendingDelete]
 * and [pendingUpdate] mark local changes (deleted, read) the service has not confirmed yet ([synced] false).
 */
data class NotificationItem(
    val id: String,
    val title: String?,
    val message: String?,
    val type: String?,
    val time: Long,
    val read: Boolean,
    val payload: String?,
    val sourceType: NotificationSourceType,
    val pendingDelete: Boolean = false,
    val pendingUpdate: Boolean = false,
    val synced: Boolean = true
) {
    fun timeStamp(): Long = time

    fun isPendingDelete(): Boolean = pendingDelete

    fun isPendingUpdate(): Boolean = pendingUpdate
}
