package com.solnotor.lorlalia.sdk.android.apis.client.calendar.model

import java.util.Date

/** A task the facility's staff set for the user. */
class UserTask(val id: String = "", val title: String? = null, val dueDate: Date? = null, val done: Boolean = false)
