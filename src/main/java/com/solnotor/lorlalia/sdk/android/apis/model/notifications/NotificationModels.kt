package com.solnotor.lorlalia.sdk.android.apis.model.notifications

import java.util.Date

/** A notification of the user's inbox as the service sends it; [payload] is the push JSON it came with. */
data class Notification(
    val id: String = "",
    val title: String? = null,
    val message: String? = null,
    val type: String? = null,
    val createdOn: Date? = null,
    val read: Boolean = false,
    val payload: String? = null
)

/** The ids of the notifications a request is about. */
class NotificationList {
    var ids: MutableList<String> = ArrayList()
}

/** The answer to a delete: whether the service removed them. */
class NotificationDeletedList(val success: Boolean = false, val ids: List<String> = emptyList())

/** The answer to a mark-read: whether the service updated them. */
class NotificationUpdatedList(val success: Boolean = false, val ids: List<String> = emptyList())

/** How many notifications the user has not read; null when the service keeps no inbox for the user. */
class NotificationUnread(val count: Int? = null)
