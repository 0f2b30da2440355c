package com.solnotor.lorlalia.myprogress.features.measures.data

import androidx.annotation.StringRes
import model.ChartDataPoint
import vj.DateUtils2
import app.ui.loading.StringIds
import java.util.Calendar
import java.util.Date

/**
 * The distance helpers work on relevantCalendarField: day of month for MONTH, and zero-based month
 * for YEAR.
 */
enum class ChartTimeInterval(@StringRes val textResource: Int, private val relevantCalendarField: Int, val analEvent: String) {
    MONTH(StringIds.monthLabel, Calendar.DAY_OF_MONTH, "tappedOnMonth"),
    YEAR(StringIds.yearLabel, Calendar.MONTH, "tappedOnYear");

    /**
     * Given a list of points of a certain interval, it returns a point that represents that interval.
     * For a month interval it's the first point of the list, or the last one if [last] is set.
     * For a year interval it's the date of that point with the average value of all points.
     */
    fun getAverageMeasure(measures: List<ChartDataPoint>, last: Boolean): Pair<Date, Double> {
        // measures must not be empty, because first() and last() throw NoSuchElementException on
        // an empty list.
        return when (this) {
            MONTH -> {
                val point = if (last) measures.last() else measures.first()
                Pair(point.date, point.value)
            }
            YEAR -> {
                val month = if (last) measures.last() else measures.first()
                Pair(month.date, measures.map { it.value }.average())
            }
        }
    }

    fun getHeaderDate(date: Date): Date =
            when (this) {
                MONTH -> DateUtils2.startOfMonth(date)
                YEAR -> DateUtils2.startOfYear(date)
            }

    /**
     * Gives the field value minus the interval's largest value, which is zero or negative. For
     * example, day 10 of a 31-day month gives -21.
     */
    fun getNegativeDistanceForPreviousPointFromOrigin(date: Date): Double {
        val relevantDate = Calendar.getInstance()
        relevantDate.time = date
        val max = relevantDate.getActualMaximum(relevantCalendarField)
        return (DateUtils2.getCalendarField(date, relevantCalendarField) - max).toDouble()
    }

    /**
     * Calendar.MONTH counts from zero, so one is added to make January 1. Day of month already
     * starts at 1.
     */
    fun getNegativeDistanceForLastEntryFromOrigin(date: Date): Double =
            DateUtils2.getCalendarField(date, relevantCalendarField).let { if (relevantCalendarField == Calendar.MONTH) it + 1 else it }.toDouble()

    /**
     * A null selectedDate never matches, for either interval.
     */
    fun isSameInterval(measureDate: Date, selectedDate: Date?) =
            (selectedDate != null && DateUtils2.getCalendarField(measureDate, Calendar.YEAR) == DateUtils2.getCalendarField(selectedDate, Calendar.YEAR)).let { sameYear ->
                (selectedDate != null && DateUtils2.getCalendarField(measureDate, Calendar.MONTH) == DateUtils2.getCalendarField(selectedDate, Calendar.MONTH)).let { sameMonth ->
                    when (this) {
                        MONTH -> sameMonth && sameYear
                        YEAR -> sameYear
                    }
                }
            }

    fun getChartDate(date: Date): Date =
            when (this) {
                MONTH -> DateUtils2.startOfDay(date)
                YEAR -> DateUtils2.startOfMonth(date)
            }


}
