/*
 * Stores each calendar filter as Gson JSON in its own preferences entry keyed by the filter's id,
 * writing synchronously with commit. filters decodes every entry and sorts the list by name.
 * getDefaultFilter and getLastAppliedFilter search that sorted list. The latter compares
 * appliedAt, which insertFilter stamps only for applied filters.
 */
package com.solnotor.lorlalia.v2.data.calendar.local

import android.content.Context
import com.google.gson.Gson
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEventFilter

/** The user's saved class-calendar filters, kept on the device. Blocking: call off the main thread. */
class FiltersStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("calendar_filters", Context.MODE_PRIVATE)
    private val gson = Gson()

    val filters: List<CalendarEventFilter>
        get() = prefs.all.values.mapNotNull { (it as? String)?.let { json -> gson.fromJson(json, CalendarEventFilter::class.java) } }
            .sortedBy { it.name }

    fun insertFilter(filter: CalendarEventFilter) {
        // Saving an applied filter again refreshes its timestamp, making it the last applied. A
        // filter that is not applied keeps whatever appliedAt it had.
        if (filter.isApplied) filter.appliedAt = System.currentTimeMillis()
        prefs.edit().putString(filter.id, gson.toJson(filter)).commit()
    }

    fun removeFilter(id: String) {
        prefs.edit().remove(id).commit()
    }

    fun getFilter(id: String): CalendarEventFilter? = prefs.getString(id, null)?.let { gson.fromJson(it, CalendarEventFilter::class.java) }

    /** The facility's own filter: the one not applied that covers it. */
    fun getDefaultFilter(facilityId: String): CalendarEventFilter? =
        filters.firstOrNull { it.facilityId == facilityId && !it.isApplied }

    /**
     * Returns null when no filter is applied. On equal timestamps, the first one in name order
     * wins.
     */
    fun getLastAppliedFilter(): CalendarEventFilter? = filters.filter { it.isApplied }.maxByOrNull { it.appliedAt }
}
