/*
 * Describes the two requests for a service slot: booking it and cancelling a booking. Each input
 * class fixes a POST path and the result class the answer is read into, and sends its constructor
 * arguments as a map body. The client passes null credentials to its base request.
 */
package training

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import request.ApiRequest

/** The service's calls about the user's appointments. */
class AppointmentClient(
    context: Context,
    instance: ApiConfig,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, null, accountId, account) {

    /**
     * The booking answer; bookingId stays null when the answer has none.
     */
    class BookServiceResult(val bookingId: String? = null)

    class UnBookServiceResult(val result: String? = null)

    /** Books a service slot: the day as a partition date (yyyyMMdd) and the start's hour and minute. */
    class BookServiceInput(
        serviceId: String, staffId: String, partitionDate: Int, hour: Int, minute: Int,
        isLive: Boolean, facilityId: String, paymentId: String?
    ) : ApiInput<BookServiceResult>(Method.POST, "/v2/enduser/services/Book", BookServiceResult::class.java) {
        /**
         * The keys are the names the service reads; a null paymentId is kept in the map as a null
         * value.
         */
        override val body: Any = mapOf(
            "serviceId" to serviceId, "staffId" to staffId, "partitionDate" to partitionDate, "hour" to hour,
            "minute" to minute, "isLive" to isLive, "facilityId" to facilityId, "paymentId" to paymentId
        )
    }

    /**
     * Cancels the user's booking of an event on one day, given as a partition date (yyyyMMdd).
     */
    class UnBookServiceInput(eventId: String, partitionDate: Int) :
        ApiInput<UnBookServiceResult>(Method.POST, "/v2/enduser/services/Unbook", UnBookServiceResult::class.java) {
        override val body: Any = mapOf("eventId" to eventId, "partitionDate" to partitionDate)
    }
}
