package vj

import java.util.Calendar
import java.util.Date

/** The value of the Calendar [field] of [date] (Calendar.MONTH counts from 0). */
fun getCalendarField(date: Date, field: Int): Int = Calendar.getInstance().apply { time = date }.get(field)

/** Dates cut to the start of their day, month or year, in the default time zone. */
object DateUtils2 {
    fun getCalendarField(date: Date, field: Int): Int = vj.getCalendarField(date, field)

    fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    fun startOfMonth(date: Date): Date = Calendar.getInstance().apply {
        time = startOfDay(date)
        set(Calendar.DAY_OF_MONTH, 1)
    }.time

    fun startOfYear(date: Date): Date = Calendar.getInstance().apply {
        time = startOfMonth(date)
        set(Calendar.MONTH, Calendar.JANUARY)
    }.time

    fun getField(date: Date, field: Int): Int = getCalendarField(date, field)
}
