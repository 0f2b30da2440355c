/*
 * Holds one scheduled live session. Every field has a default, so it can be built with no
 * arguments, and it can tell whether its planned end has passed.
 */
package app.events.model

import java.util.Calendar
import java.util.Date

class LiveSession(
    val id: String = "",
    val title: String = "",
    val channelId: String = "",
    val timezone: String = "",
    val image: List<Image> = emptyList(),
    val trainerId: String = "",
    val tags: List<String> = emptyList(),
    val categoriesId: List<String> = emptyList(),
    val isParticipant: Boolean = false,
    val liveFrom: String = "",
    val plannedStart: Date? = null,
    val plannedStartPartitionDate: Int = 0,
    val plannedEnd: Date? = null,
    val plannedEndPartitionDate: Int = 0,
    val userBookingDetails: UserBookingDetails? = null
) {

    /**
     * Compares plannedEnd against the current time; returns false when plannedEnd is null.
     */
    fun hasEnded(): Boolean = plannedEnd?.before(Calendar.getInstance().time) == true
}
