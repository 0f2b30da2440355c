/*
 * Declares what a calendar event variant supplies: an optional booking fragment, a pass string
 * delivered as observable resource updates, and a confirm-button flag.
 */
package com.solnotor.lorlalia.v2.features.classes.shared.data

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import base.Creatable
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import resource.Resource

interface CalendarEventInterface : Creatable {

    /**
     * Nullable, so callers must handle variants without booking content.
     */
    fun getCalendarEventBookingContentFragment(event: CalendarEvent): Fragment?

    fun getCalendarEventPass(event: CalendarEvent): LiveData<Resource<String>>

    fun showConfirmButton(): Boolean

    override fun onCreate(context: Context)
}
