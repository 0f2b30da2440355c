package deeplink

import android.net.Uri
import java.util.Date

/** The link that brings the user back to a service booking (after a purchase): all the booking screen's extras. */
object ServiceBookingDeepLink {
    fun build(
        scheme: String, facilityId: String, serviceId: String, staffId: String, date: Date,
        oldDate: Date?, oldCalendarEventId: String?, isLive: Boolean
    ): String = Uri.Builder()
        .scheme(scheme.lowercase().filter { it.isLetterOrDigit() }.ifEmpty { "lorlalia" })
        .authority("services")
        .appendPath("book")
        .appendQueryParameter("facilityId", facilityId)
        .appendQueryParameter("serviceId", serviceId)
        .appendQueryParameter("staffId", staffId)
        .appendQueryParameter("date", date.time.toString())
        .appendQueryParameter("oldDate", (oldDate?.time ?: 0L).toString())
        .apply { oldCalendarEventId?.let { appendQueryParameter("oldId", it) } }
        .appendQueryParameter("isLive", isLive.toString())
        .build().toString()
}
