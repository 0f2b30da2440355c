package model

import java.util.Calendar
import java.util.Date

/** A staff member (trainer) who gives a service, with the free slots the availability calls bring. */
class Staff(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val aboutMe: String = "",
    val imageUrl: String = "",
    val skills: List<String> = emptyList(),
    val images: List<String> = emptyList(),
    val expertises: List<String> = emptyList(),
    /** Start times of the free slots, epoch milliseconds. */
    val availableSlots: List<Long> = emptyList()
) {
    val fullName: String get() = name
    val avatar: String get() = imageUrl

    fun name(): String = name
    fun avatarUrl(): String = imageUrl

    fun joinSkills(separator: String): String = skills.joinToString(separator)

    /** The free slots on the day of [day], sorted. */
    fun getAvailableSlots(day: Date): List<Date> {
        val start = Calendar.getInstance().apply { time = day }
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 1) }
        return availableSlots.filter { it >= start.timeInMillis && it < end.timeInMillis }.sorted().map { Date(it) }
    }

    /** The free slots on the day of [day] that start after [hour]:[minute]. */
    fun getAvailableSlots(day: Date, hour: Int, minute: Int): List<Date> {
        val from = Calendar.getInstance().apply {
            time = day
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }.time
        return getAvailableSlots(day).filter { it.after(from) }
    }
}
