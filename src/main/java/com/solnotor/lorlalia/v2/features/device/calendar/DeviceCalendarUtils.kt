/*
 * Mirrors booked events into the device calendar through the CalendarContract provider, and keeps
 * a private shared-preferences file that maps each event id to the provider row id it was inserted
 * under. addEvent writes an Events row and records that mapping. removeEvent looks the row id up,
 * deletes the row and drops the mapping. The mapping keeps adding to at most once per event id and
 * is the only way removal finds the row, so clearing the preferences file loses the link to rows
 * already written.
 */
package com.solnotor.lorlalia.v2.features.device.calendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import java.util.TimeZone

/** Copies booked events into the device calendar and takes them out again; remembers which entry is which. */
object DeviceCalendarUtils {

    /**
     * Keys are the app's event ids and values are the provider's Events row ids, stored as Long;
     * the file is opened again on each call.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("device_calendar_events", Context.MODE_PRIVATE)

    /**
     * Both read and write permission are required; if either is missing, every public call below
     * returns without touching the provider.
     */
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

    /** Adds the event to the device's first calendar, once. */
    fun addEvent(context: Context, event: CalendarEvent) {
        // An id already present means a row was inserted before, so a second call does nothing; a
        // call refused for lack of permission records nothing, so a later call can still add the
        // event.
        if (!hasPermission(context) || prefs(context).contains(event.id)) return
        // A device with no calendar the user may write to gets no entry.
        val calendarId = firstCalendarId(context) ?: return
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.staffName)
            put(CalendarContract.Events.EVENT_LOCATION, event.room)
            put(CalendarContract.Events.DTSTART, event.startDate.time)
            put(CalendarContract.Events.DTEND, event.endDate.time)
            // DTSTART and DTEND are epoch milliseconds taken from the Dates; the time zone is the
            // device's default at the moment of adding.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // If the insert returns a null uri, no mapping is stored, so a later call tries again.
        val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return
        // parseId reads the new row id from the uri's last path segment, e.g. .../events/42 gives
        // 42.
        prefs(context).edit().putLong(event.id, ContentUris.parseId(uri)).apply()
    }

    /**
     * Only calendars with contributor access or higher qualify; sorting by _ID ascending and
     * taking the first row picks the lowest such id. Returns null when the query gives no cursor
     * or no row.
     */
    private fun firstCalendarId(context: Context): Long? =
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
            null,
            "${CalendarContract.Calendars._ID} ASC"
        )?.use { if (it.moveToFirst()) it.getLong(0) else null }

    /** Removes the event's entry, if it was added. */
    fun removeEvent(context: Context, event: CalendarEvent) {
        // -1 stands for no mapping; provider row ids are not negative, so every stored id passes
        // the next check.
        val id = prefs(context).getLong(event.id, -1L)
        if (id < 0) return
        // Without permission the mapping is kept, so a later call that has permission can still
        // delete the row.
        if (!hasPermission(context)) return
        context.contentResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null)
        // The mapping is dropped whatever count delete returned.
        prefs(context).edit().remove(event.id).apply()
    }
}
