/*
 * Builds a per-day event count for a window of days around now and delivers it through LiveData.
 * getCalendarDays returns a LiveData that already holds loading, then runs loadCalendarDays on the
 * disk executor. That task queries the repository once per day and facility and posts the finished
 * list as success.
 */
package calendar

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent

import model.CalendarDay

import common.AppExecutors
import resource.Resource

import utils.DateUtils2

import java.util.Calendar
import java.util.Date

/**
 * The window runs from now minus eventViewPastDays to now plus eventViewFutureDays, with both ends
 * included. With the defaults of 3 and 14, the loop covers 18 days.
 */
private fun CalendarEventRepository.loadCalendarDays(
    eventViewPastDays: Int,
    eventViewFutureDays: Int,
    facilityId: Array<String>,
    moved: MutableLiveData<Resource<List<CalendarDay>>>,
    eventTypes: Array<CalendarEvent.EventType>
) {
    val calendarDaysList: MutableList<CalendarDay> = ArrayList()
    val cal = Calendar.getInstance()
    cal.add(Calendar.DAY_OF_MONTH, -eventViewPastDays)
    val startDate = cal.time
    val totalDays = eventViewPastDays + eventViewFutureDays

    Log.i("getCalendarDays", "startDate: ${DateUtils2.formatDate(startDate)}, totalsDays ${totalDays}")
    for (i in 0..totalDays) {
        // Each day starts from a clone, so startDate itself is never shifted between iterations.
        val day = startDate.clone() as Date
        DateUtils2.addDays(day, i)
        Log.d("getCalendarDays", DateUtils2.formatDate(day))
        var totalCount = 0L
        // An empty facility array gives every day a count of 0.
        for (id in facilityId) {
            val c = getEventCount(id, DateUtils2.toDateString(day), eventTypes)
            totalCount += c
        }
        calendarDaysList.add(CalendarDay(day, totalCount.toInt()))
    }
    moved.postValue(Resource.success(calendarDaysList))
}


fun CalendarEventRepository.getCalendarDays(
    facilityId: Array<String>,
    eventViewPastEventsInDays: Int = 3,
    eventViewFutureEventsInDays: Int = 14,
    eventTypes: Array<CalendarEvent.EventType> = arrayOf(
        CalendarEvent.EventType.Class
    )
): LiveData<Resource<List<CalendarDay>>> {
    // Setting value directly requires the caller to be on the main thread; the background task
    // later uses postValue instead.
    val moved = MutableLiveData<Resource<List<CalendarDay>>>()
    moved.value = Resource.loading()
    AppExecutors.instance.diskIO().execute {
        loadCalendarDays(
            eventViewPastEventsInDays,
            eventViewFutureEventsInDays,
            facilityId,
            moved,
            eventTypes
        )
    }
    return moved
}
