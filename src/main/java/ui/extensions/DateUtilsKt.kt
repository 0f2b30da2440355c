/*
 * Formats dates with the device's locale-aware Android date and time formats, truncates calendars
 * to midnight or to the first of the month, picks the closest matching date from a collection, and
 * wraps a date in a new Calendar. The calendar helpers change and return their receiver, so calls
 * can be chained.
 */
package ui.extensions

import android.content.Context
import android.text.format.DateFormat
import utils.getCalendarField
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.math.abs

fun Date.formatShortDate(context: Context): String {
    return DateFormat.getDateFormat(context).format(this)
}

fun Date.formatMediumDate(context: Context): String {
    return DateFormat.getMediumDateFormat(context).format(this)
}

fun Date.formatTime(context: Context): String {
    return DateFormat.getTimeFormat(context).format(this)
}

fun Calendar.toFirstDayOfMonth(): Calendar {
    // Clearing the time first makes the result midnight on day 1.
    clearTime()
    this[Calendar.DAY_OF_MONTH] = 1
    return this
}

fun Calendar.clearTime(): Calendar {
    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    this[Calendar.MILLISECOND] = 0
    return this
}

// Among the dates sharing this date's field value, returns the one closest in time; throws if none match
fun Date.findNearestDate(dates: Collection<Date>): Date = Collections.min(
        dates.filter { getCalendarField(it, 1) == getCalendarField(this, 1) }
) { date1, date2 ->
    val diff1 = abs(date1.time - this@findNearestDate.time)
    // The distance is absolute, so a date 5 ms before ranks ahead of one 10 ms after.
    val diff2 = abs(date2.time - this@findNearestDate.time)
    diff1.compareTo(diff2)
}

val Date.calendar: Calendar
    get() = Calendar.getInstance().also { it.time = this }
