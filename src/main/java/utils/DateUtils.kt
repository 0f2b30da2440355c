package utils

import java.util.Calendar
import java.util.Date

/** Date helpers on [Date] values in the default time zone. */
object DateUtils {

    /** True when [date] lies before now. */
    fun isExpired(date: Date): Boolean = date.before(Date())

    /** Moves [date] itself by [minutes] (negative moves it back). */
    fun addMinutes(date: Date, minutes: Int) {
        date.time = date.time + minutes * 60_000L
    }

    fun getField(date: Date, field: Int): Int = getCalendarField(date, field)

    fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    fun endOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
    }.time

    /** Compares the calendar days of [a] and [b], ignoring the time: negative, 0 (same day) or positive. */
    fun compareDays(a: Date, b: Date): Int = startOfDay(a).compareTo(startOfDay(b))
}

/** The value of the Calendar [field] of [date]. */
fun getCalendarField(date: Date, field: Int): Int = Calendar.getInstance().apply { time = date }.get(field)
