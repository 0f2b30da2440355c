package utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date parsing and the day numbers (yyyyMMdd) the content service partitions events by. */
object DateUtils2 {
    /** Parses [value] in [pattern] in the zone [timeZone]; null when it does not parse. */
    fun parseDateTime(value: String, pattern: String, timeZone: String): Date? =
        SimpleDateFormat(pattern, Locale.US).apply { this.timeZone = TimeZone.getTimeZone(timeZone) }.let {
            try { it.parse(value) } catch (e: ParseException) { null }
        }

    /** Parses [value] in [pattern] in the device's zone; null when it does not parse. */
    fun parseDate(value: String, pattern: String): Date? =
        try { SimpleDateFormat(pattern, Locale.US).parse(value) } catch (e: ParseException) { null }

    /** The day of [date] in the device's zone as yyyyMMdd, e.g. 20240131. */
    fun toPartitionDate(date: Date): Int = SimpleDateFormat("yyyyMMdd", Locale.US).format(date).toInt()

    fun toDateInt(date: Date): Int = toPartitionDate(date)

    /** The day as yyyyMMdd text, as the calendar storage keys events. */
    fun toDateString(date: Date): String = toPartitionDate(date).toString()

    /** The date and time for logs. */
    fun formatDate(date: Date): String = formatDate(date, "yyyy-MM-dd HH:mm")

    /** Moves [date] itself [days] days on. */
    fun addDays(date: Date, days: Int) {
        date.time = java.util.Calendar.getInstance().apply { time = date; add(java.util.Calendar.DAY_OF_MONTH, days) }.timeInMillis
    }

    /** [date] in [pattern], in the device's language. */
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun isToday(date: Date): Boolean = date.isToday()

    fun isTomorrow(date: Date): Boolean = date.isTomorrow()

    fun format(date: Date, pattern: String): String = formatDate(date, pattern)

    /** One calendar field (Calendar.HOUR_OF_DAY…) of [date]. */
    fun getField(date: Date, field: Int): Int = java.util.Calendar.getInstance().apply { time = date }[field]
}

/** Parses this text in [pattern] in the zone [timeZone]; null when it does not parse. */
fun String.parseDate(pattern: String, timeZone: String): Date? = DateUtils2.parseDateTime(this, pattern, timeZone)

/** This date in [pattern] (e.g. "dd", "EEE") in the device's zone and language. */
fun Date.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

/** True when this date falls on today, in the device's zone. */
fun Date.isToday(): Boolean = DateUtils2.toPartitionDate(this) == DateUtils2.toPartitionDate(Date())

/** True when this date falls on tomorrow, in the device's zone. */
fun Date.isTomorrow(): Boolean =
    DateUtils2.toPartitionDate(this) == DateUtils2.toPartitionDate(Date(System.currentTimeMillis() + 86_400_000L))
