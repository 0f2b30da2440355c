/*
 * Describes one session's schedule and works out from it whether the session has started and
 * whether it can still be booked.
 */
package app.events.model

import java.util.Calendar
import java.util.Date
import utils.DateUtils

data class Event(
    val id: String,
    val title: String,
    val description: String,
    val channelId: String,
    val timezone: String,
    val image: List<Image>,
    val playlist: String,
    val video: String,
    val obscenity: Boolean,
    val tags: List<String>,
    val isVisible: Boolean,
    val automaticStreaming: Boolean,
    val physicalActivityId: String,
    val categoriesId: List<String>,
    val statusStreaming: String,
    val liveFrom: String,
    val isRecordedVideo: Boolean,
    val language: String,
    val entityType: String,
    val raceId: String,
    val startTimestamp: Date?,
    val plannedStart: Date?,
    val plannedStartPartitionDate: Int,
    val plannedEnd: Date?,
    val plannedEndPartitionDate: Int,
    val trainerId: String,
    val bookedCount: Int,
    val userBookingDetails: UserBookingDetails?
) {
    /**
     * Prefers the actual start over the planned one; null only when both are missing.
     */
    val effectiveStart get() = startTimestamp ?: plannedStart
    /**
     * False when no start time is known; compared with the clock on every read.
     */
    val isStarted get() = effectiveStart?.before(Calendar.getInstance().time) == true
    val hasNoLogo get() = tags.contains("has_no_logo")

    /**
     * An event is bookable only if all of the following are true:
     * * Is not finished yet based on plannedEnd
     * * Is not half-way through yet based on plannedStart and its duration category
     */
    fun isBookable(categories: List<Category>): Boolean {
        val today = Calendar.getInstance().time
        plannedEnd?.let {
            if (it.before(today)) {
                return false
            }
        }
        // Without a planned start, an event that passed the end check stays bookable.
        val startDate = plannedStart ?: return true
        if (DateUtils.isExpired(startDate)) return false
        // Takes the first category typed "Duration" that this event references; its name holds the
        // length in minutes.
        val durationCategory = categories.firstOrNull {
            it.getType() == "Duration" && categoriesId.contains(it.getId())
        }
        // A missing or non-numeric duration name leaves the event bookable.
        val durationMinutes = durationCategory
            ?.getName()
            ?.toIntOrNull()
            ?: return true
        // Halving uses integer division, so a 45-minute session puts the midpoint 22 minutes after
        // start.
        val middleOfTraining = Date(startDate.time).apply {
            DateUtils.addMinutes(this, durationMinutes / 2)
        }
        // Bookable while the midpoint is now or later.
        return !middleOfTraining.before(today)
    }
}
