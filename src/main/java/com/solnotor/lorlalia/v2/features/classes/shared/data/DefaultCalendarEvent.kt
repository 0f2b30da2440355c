package com.solnotor.lorlalia.v2.features.classes.shared.data

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import common.AppExecutors
import resource.Resource

/**
 * Fallback variant with no booking fragment, a confirm button shown and no setup work; its pass is
 * a QR chart image URL built on a background thread.
 */
class DefaultCalendarEvent : CalendarEventInterface {

    override fun getCalendarEventBookingContentFragment(event: CalendarEvent): Fragment? = null

    override fun getCalendarEventPass(event: CalendarEvent): LiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        // Loading is posted first so observers see a pending state; postValue is needed because
        // success arrives from a worker thread.
        result.postValue(Resource.loading())

        // Build the QR code image URL off the main thread
        AppExecutors.instance.background().execute {
            // The QR data is URL-encoded so characters such as & or spaces cannot break the query
            // string.
            result.postValue(Resource.success("https://chart.googleapis.com/chart?chs=300x300&cht=qr&chl=" + Uri.encode(event.getQrCodeData())))
        }
        return result
    }

    override fun showConfirmButton(): Boolean = true

    override fun onCreate(context: Context) {
    }

}
