package com.solnotor.lorlalia.v2.data.calendar.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import directory.ChainFacility
import utils.DateUtils2
import java.util.Date

/** The calendar events (classes, booked services) last loaded, and the user's facilities, kept on the device. Blocking. */
class CalendarEventStorage(context: Context) {
    val context: Context = context.applicationContext
    private val prefs = context.applicationContext.getSharedPreferences("calendar_events", Context.MODE_PRIVATE)
    private val facilityPrefs = context.applicationContext.getSharedPreferences("calendar_facilities", Context.MODE_PRIVATE)
    private val gson = Gson()

    private val all: List<CalendarEvent>
        get() = prefs.all.values.mapNotNull { (it as? String)?.let { json -> gson.fromJson(json, CalendarEvent::class.java) } }

    private fun CalendarEvent.inCalendar(calendarId: String) = facilityId == calendarId || this.calendarId == calendarId

    /** Adds the events or replaces the stored copies with the same id. */
    fun setCalendarEvents(events: List<CalendarEvent>) {
        val edit = prefs.edit()
        events.forEach { edit.putString(it.id, gson.toJson(it)) }
        edit.commit()
    }

    fun getCalendarEvent(id: String): CalendarEvent? = prefs.getString(id, null)?.let { gson.fromJson(it, CalendarEvent::class.java) }

    /** The stored events of [calendarId] on the day of [date] of the given types, by start time. */
    fun getCalendarEvents(calendarId: String, date: Date, types: Array<CalendarEvent.EventType>): List<CalendarEvent> {
        val day = DateUtils2.toPartitionDate(date)
        return all.filter { it.inCalendar(calendarId) && it.partitionDate == day && it.eventType in types }.sortedBy { it.startDate }
    }

    /** Replaces the stored events of [calendarId] on the day of [date] of the given types with [events]. */
    fun addOrUpdateCalendarEvents(calendarId: String, date: Date, events: List<CalendarEvent>, types: Array<CalendarEvent.EventType>) {
        val edit = prefs.edit()
        getCalendarEvents(calendarId, date, types).forEach { edit.remove(it.id) }
        events.forEach { edit.putString(it.id, gson.toJson(it)) }
        edit.commit()
    }

    /** How many stored events of [facilityId] fall on [date] (yyyyMMdd) with the given types. */
    fun getEventCount(facilityId: String, date: String, types: Array<CalendarEvent.EventType>): Long =
        all.count { it.inCalendar(facilityId) && it.partitionDate.toString() == date && it.eventType in types }.toLong()

    /** The stored events that end after [from], by start time. */
    fun getEvents(from: Date): List<CalendarEvent> = all.filter { it.endDate.after(from) }.sortedBy { it.startDate }

    fun saveFacilities(facilities: List<ChainFacility>) {
        facilityPrefs.edit().putString("facilities", gson.toJson(facilities)).commit()
    }

    val facilities: List<ChainFacility>
        get() = facilityPrefs.getString("facilities", null)
            ?.let { gson.fromJson<List<ChainFacility>>(it, object : TypeToken<List<ChainFacility>>() {}.type) }.orEmpty()
}
