/*
 * Reads and changes the user's class calendar on a remote service and reports every outcome as an
 * ApiResponse, so both private helpers turn any thrown exception into an error result instead of
 * passing it on. The BookingApi client is built on first use, and its interceptor reads the app
 * configuration and account token again on every request. Every other call builds an ApiInput
 * naming method, path and expected type, then hands it to `call`. getEvents and getParticipants
 * reshape the answers of searchEvents' endpoint and of getEventDetails for their callers.
 */
package calendarremote

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.model.ResponseWrapper
import app.api.toApiResponse
import app.api.withScheme
import app.booking.network.BookingApi
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ClassParticipant
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BookInput
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.UnbookInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.EventDetail
import com.solnotor.lorlalia.sdk.android.core.model.ItemDetails
import com.solnotor.lorlalia.sdk.android.core.model.UnBookEventResultTypes
import com.solnotor.lorlalia.sdk.android.training.model.EventTypeDetails
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import request.ApiRequest
import resource.ApiResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The class calendar's calls: search, book and unbook through [BookingApi] (raw bodies, parsed here), the rest
 * through the SDK request client. Every call runs on the IO dispatcher.
 */
class CalendarRemoteSource(private val context: Context, private val dispatchers: AppDispatchers) {

    /** What the service answers to a booking: the outcome's status, or the error that refused it. */
    data class BookResult(val status: String? = null, val error: BookError? = null)

    /** A refused booking: the service's exception type and its message. */
    class BookError(val type: String? = null, val message: String? = null)

    /**
     * The `data` part of an unbook answer, which `raw` parses with Gson into this type.
     */
    class UnbookResult(val result: UnBookEventResultTypes? = null)

    /**
     * Sent as a GET whose eventId and partitionDate go in as request parameters, partitionDate as
     * its decimal string, with the answer parsed into EventDetail.
     */
    class EventDetailInput(eventId: String, partitionDate: Int) :
        ApiInput<EventDetail>(Method.GET, "/v2/enduser/class/EventDetail", EventDetail::class.java) {
        init {
            parameters["eventId"] = eventId
            parameters["partitionDate"] = partitionDate.toString()
        }
    }

    /**
     * Unlike the GET inputs, check-in sends its values as a body map, where partitionDate stays a
     * number rather than a string; the answer is parsed into BookResult.
     */
    class CheckInInput(eventId: String, partitionDate: Int) :
        ApiInput<BookResult>(Method.POST, "/v2/enduser/class/CheckIn", BookResult::class.java) {
        override val body: Any = mapOf("eventId" to eventId, "partitionDate" to partitionDate)
    }

    class EventTypeInput(eventTypeId: String) :
        ApiInput<EventTypeDetails>(Method.GET, "/v2/enduser/class/EventType", EventTypeDetails::class.java) {
        init {
            parameters["eventTypeId"] = eventTypeId
        }
    }

    /**
     * The anonymous TypeToken keeps the element type of List<UserTask>, which a plain class
     * literal would lose to erasure, so the parser can build UserTask items.
     */
    class TasksInput(facilityId: String) :
        ApiInput<List<UserTask>>(Method.GET, "/v2/enduser/calendar/Tasks", object : TypeToken<List<UserTask>>() {}.type) {
        init {
            parameters["facilityId"] = facilityId
        }
    }

    /** The user's own events (booked classes, waiting-list places, booked services) from the day of [from] on. */
    class UserEventsInput(from: Date) :
        ApiInput<List<ItemDetails>>(Method.GET, "/v2/enduser/calendar/UserEvents", object : TypeToken<List<ItemDetails>>() {}.type) {
        init {
            parameters["fromDate"] = utils.DateUtils2.toDateString(from)
        }
    }

    /**
     * Boolean::class.javaObjectType is the boxed java.lang.Boolean that a generic type argument
     * needs, not the primitive boolean.
     */
    class VoteInput(eventId: String, partitionDate: Int, voteTrainer: Int, voteClass: Int, comment: String) :
        ApiInput<Boolean>(Method.POST, "/v2/enduser/class/Vote", Boolean::class.javaObjectType) {
        override val body: Any = mapOf(
            "eventId" to eventId, "partitionDate" to partitionDate, "voteTrainer" to voteTrainer,
            "voteClass" to voteClass, "comment" to comment
        )
    }

    /**
     * Built once per instance on first access, with 10-second connect and read timeouts; the
     * interceptor adds the app headers to each request as it is sent, and skips any header whose
     * value is null.
     */
    private val bookingApi: BookingApi by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val config = AppInstance.getInstance()
                val builder = chain.request().newBuilder()
                config.appId?.let { builder.header("x-mwapps-appid", it) }
                config.client?.let { builder.header("x-mwapps-client", it) }
                config.clientVersion?.let { builder.header("x-mwapps-clientversion", it) }
                // The token is looked up for the current account on every request; when it is
                // null, the request goes out with no Authorization header.
                AccountHelper.getToken(context, AccountHelper.getAccount(context))?.let { builder.header("Authorization", "Bearer $it") }
                chain.proceed(builder.build())
            }
            .build()
        // Retrofit needs a base URL ending in "/", so trailing slashes are trimmed and exactly one
        // is added back; a value ending in "//" ends in a single "/".
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.lorlalia_service_address).withScheme().trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BookingApi::class.java)
    }

    /**
     * A new ApiRequest is made for each call with the account current at that moment; a failure
     * inside execute or the conversion becomes ApiResponse.error(e).
     */
    private suspend fun <T> call(input: ApiInput<T>): ApiResponse<T> = withContext(dispatchers.io) {
        try {
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    /** Parses a raw `{"data": …}` / `{"errors": […]}` body of [BookingApi]. */
    private suspend fun <T> raw(type: Type, request: suspend () -> Response<ResponseBody>): ApiResponse<T> = withContext(dispatchers.io) {
        try {
            val response = request()
            // The error body is read when there is no success body, so a refused request still has
            // its `errors` parsed; no body at all gives "", which Gson parses to null.
            val text = (response.body() ?: response.errorBody())?.string().orEmpty()
            // T is erased at runtime, so ResponseWrapper<type> is built from the passed Type; for
            // bookEvent that is ResponseWrapper<BookResult>.
            val wrapped: ResponseWrapper<T>? = ApiRequest.gson.fromJson(text, TypeToken.getParameterized(ResponseWrapper::class.java, type).type)
            // When the body could not be parsed into a wrapper, only the status code is kept; a
            // 500 with an empty body gives ApiError("HTTP 500").
            wrapped?.toApiResponse() ?: ApiResponse.ApiError("HTTP ${response.code()}")
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    /**
     * One shared Type for List<EventDetail>, used by both searchEvents and getEvents.
     */
    private val eventList: Type = object : TypeToken<List<EventDetail>>() {}.type

    suspend fun bookEvent(
        eventId: String, partitionDate: Int, calendarId: String, userToken: String?, secondTry: Boolean,
        paymentId: String? = null, payWithCreditCard: Boolean = false
    ): ApiResponse<BookResult> = raw(BookResult::class.java) {
        bookingApi.book(BookInput(eventId, partitionDate, calendarId, userToken, secondTry, paymentId, payWithCreditCard))
    }

    suspend fun unbookEvent(
        eventId: String, partitionDate: Int, ignoreTooLate: Boolean, cancellationReason: String? = null, payWithCreditCard: Boolean = false
    ): ApiResponse<UnbookResult> = raw(UnbookResult::class.java) {
        bookingApi.unbook(UnbookInput(eventId, partitionDate, ignoreTooLate, cancellationReason, payWithCreditCard))
    }

    suspend fun checkIn(eventId: String, partitionDate: Int): ApiResponse<BookResult> = call(CheckInInput(eventId, partitionDate))

    suspend fun getEventDetails(eventId: String, partitionDate: Int): ApiResponse<EventDetail> = call(EventDetailInput(eventId, partitionDate))

    /** All classes of the day yyyyMMdd, at every facility. */
    suspend fun searchEvents(partitionDate: Int): ApiResponse<List<EventDetail>> = raw(eventList) {
        // The same partitionDate string fills both positions where getEvents passes its start and
        // end dates, so the range is that single day; the calendar and event type positions stay
        // null.
        bookingApi.search(
            false, null, null, null, null, null, false, false, null, null,
            partitionDate.toString(), partitionDate.toString(), null, null
        )
    }

    /** The classes of calendar (facility) [calendarId] from [start] to [end]; [eventTypeId] keeps one class type. */
    suspend fun getEvents(calendarId: String, start: Date, end: Date, eventTypeId: String?): ApiResponse<List<ItemDetails>> {
        val answer = raw<List<EventDetail>>(eventList) {
            bookingApi.search(
                false, null, null, null, null, null, false, false, calendarId, eventTypeId,
                utils.DateUtils2.toDateString(start), utils.DateUtils2.toDateString(end), null, null
            )
        }
        // On success, each EventDetail is reduced to its itemDetails; an error is copied with its
        // message, errors and throwable, and any other state becomes an empty ApiError.
        return when (answer) {
            is ApiResponse.ApiSuccess -> ApiResponse.ApiSuccess(answer.data.map { it.itemDetails })
            is ApiResponse.ApiError -> ApiResponse.ApiError(answer.message, answer.errors, answer.throwable)
            else -> ApiResponse.ApiError()
        }
    }

    /**
     * Derives the participant list from a full event-detail call rather than from a call of its
     * own.
     */
    suspend fun getParticipants(eventId: String, partitionDate: Int): ApiResponse<List<ClassParticipant>> {
        val answer = getEventDetails(eventId, partitionDate)
        // A null participant list becomes an empty list; on failure, only the message is kept
        // (empty when the answer is not an ApiError), and the errors and throwable are dropped.
        return if (answer is ApiResponse.ApiSuccess) ApiResponse.ApiSuccess(answer.data.participants.orEmpty())
        else ApiResponse.ApiError((answer as? ApiResponse.ApiError)?.message.orEmpty())
    }

    suspend fun getEventType(eventTypeId: String): ApiResponse<EventTypeDetails> = call(EventTypeInput(eventTypeId))

    suspend fun getUserEvents(from: Date): ApiResponse<List<ItemDetails>> = call(UserEventsInput(from))

    suspend fun getUserTasks(facilityId: String): ApiResponse<List<UserTask>> = call(TasksInput(facilityId))

    suspend fun sendVote(eventId: String, partitionDate: Int, voteTrainer: Int, voteClass: Int, comment: String): ApiResponse<Boolean> =
        call(VoteInput(eventId, partitionDate, voteTrainer, voteClass, comment))
}
