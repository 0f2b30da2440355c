package com.solnotor.lorlalia.v2.data.user.local.model

import java.util.Date

/** An action of the user's plan for [date], stored under its local [id] (the plan's server id and its day). */
data class UserActionPlan(
    val id: String = "",
    val serverId: String? = null,
    val name: String? = null,
    val date: Date? = null,
    val timesDone: Int = 0,
    val timesToDo: Int = 1
) {
    val isDone: Boolean get() = timesDone >= timesToDo
}
