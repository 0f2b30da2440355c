package service

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import app.api.toResult
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.ApiRequest
import resource.ApiResponse
import result.ApiResult
import java.util.Date

/**
 * Books (and pays for) a live event before the user joins its session, and gives the use back when the join
 * fails. The service answers "not paid" for an event that costs and that the user has not paid.
 */
class BookingService(context: Context) {
    private val context = context.applicationContext ?: context

    private class Input(path: String, override val body: Any) : ApiInput<Boolean>(Method.POST, path, Boolean::class.javaObjectType)

    private suspend fun call(input: ApiInput<Boolean>): ApiResult<Boolean> = withContext(Dispatchers.IO) {
        try {
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error<Boolean>(e)
        }.toResult()
    }

    suspend fun bookEvent(
        executionMode: String, eventId: String, calendarEventId: String, useProduct: Boolean, ignoreTooLate: Boolean, startDate: Date
    ): ApiResult<Boolean> = call(
        Input(
            "/v2/enduser/meet/BookEvent",
            mapOf(
                "executionMode" to executionMode, "eventId" to eventId, "calendarEventId" to calendarEventId,
                "useProduct" to useProduct, "ignoreTooLate" to ignoreTooLate, "startDate" to startDate.time
            )
        )
    )

    suspend fun revertUse(eventId: String, bookingId: String): ApiResult<Boolean> =
        call(Input("/v2/enduser/meet/RevertUse", mapOf("eventId" to eventId, "bookingId" to bookingId)))
}
