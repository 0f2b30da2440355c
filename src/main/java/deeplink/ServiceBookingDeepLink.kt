package deeplink

import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import java.util.Date

/**
 * The link that brings the user back to a service booking (after a purchase), lorlalia://app/services/book (the
 * manifest leads it to ServiceBookingActivity): all the booking screen's extras, and the app's version.
 */
object ServiceBookingDeepLink {
    fun build(
        version: String, facilityId: String, serviceId: String, staffId: String, date: Date,
        oldDate: Date?, oldCalendarEventId: String?, isLive: Boolean
    ): String = Uri.Builder()
        .scheme("lorlalia")
        .authority("app")
        .appendPath("services")
        .appendPath("book")
        .appendQueryParameter("version", version)
        .appendQueryParameter("facilityId", facilityId)
        .appendQueryParameter("serviceId", serviceId)
        .appendQueryParameter("staffId", staffId)
        .appendQueryParameter("date", date.time.toString())
        .appendQueryParameter("oldDate", (oldDate?.time ?: 0L).toString())
        .apply { oldCalendarEventId?.let { appendQueryParameter("oldId", it) } }
        .appendQueryParameter("isLive", isLive.toString())
        .build().toString()

    /** The booking screen's extras from the link, with the paymentId the payment page adds once paid. */
    fun extras(link: Uri): Bundle = bundleOf(
        "facilityId" to link.getQueryParameter("facilityId"), "serviceId" to link.getQueryParameter("serviceId"),
        "staffId" to link.getQueryParameter("staffId"), "date" to (link.getQueryParameter("date")?.toLongOrNull() ?: 0L),
        "oldDate" to (link.getQueryParameter("oldDate")?.toLongOrNull() ?: 0L), "oldId" to link.getQueryParameter("oldId"),
        "isLive" to (link.getQueryParameter("isLive") == "true"), "paymentId" to link.getQueryParameter("paymentId")
    )
}
