/*
 * Reads one calendar event and one service from the backend as GET calls, each returned to the
 * caller as an ApiResult. Both go through call, which builds the request on the IO dispatcher for
 * the current account. A thrown exception becomes an error result instead of escaping to the
 * caller.
 */
package service

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import app.api.toResult
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Service
import request.ApiRequest
import resource.ApiResponse
import result.ApiResult

/** The live session's event (a class or a 1:1 service) and the service it belongs to, as the meeting screens read them. */
class MeetEventsRepository(context: Context) {
    private val context = context.applicationContext ?: context

    /**
     * Query values are added to the input's parameters map at construction, so each Input carries
     * them from the start.
     */
    private class Input<T>(path: String, type: Class<T>, query: Map<String, String>) : ApiInput<T>(Method.GET, path, type) {
        init { parameters.putAll(query) }
    }

    private suspend fun <T> call(input: ApiInput<T>): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error<T>(e)
        }.toResult()
    }

    /**
     * partitionDate is sent as its decimal text, since the query map holds only strings.
     */
    suspend fun getCalendarEvent(facilityId: String, eventId: String, partitionDate: Int, forceRefresh: Boolean): ApiResult<CalendarEvent> =
        call(
            Input(
                "/v2/enduser/meet/Event", CalendarEvent::class.java,
                mapOf("facilityId" to facilityId, "eventId" to eventId, "partitionDate" to partitionDate.toString())
            )
        )

    suspend fun getService(facilityId: String, serviceId: String, forceFetch: Boolean): ApiResult<Service> =
        call(Input("/v2/enduser/services/Service", Service::class.java, mapOf("facilityId" to facilityId, "serviceId" to serviceId)))
}
