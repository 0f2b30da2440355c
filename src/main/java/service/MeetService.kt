/*
 * Wraps the backend's live-session endpoints as suspend functions. Each builds an Input with the
 * method, path, answer type and either a query map or a body map, and passes it to call. call runs
 * the request on the IO dispatcher and turns thrown exceptions into ApiError, so callers get an
 * ApiResponse rather than an exception. Several answers are then wrapped by enveloped into a
 * BaseResponse holding the data, with null in its other two arguments. The Boolean, MediaRegion
 * and SavedActivity calls return the plain response.
 */
package service

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.AttendeesResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.JoinInfoResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.MediaRegion
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Status
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.training.model.SavedActivity
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import heartrate.HeartRatePoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.ApiRequest
import resource.ApiResponse

/**
 * The service's calls about live sessions (video meetings): the media region, joining and leaving, the meeting's
 * state and attendees, the share link, saving the session as an activity, and the heart rate sent to the trainer.
 * Each call is signed with the current account.
 */
class MeetService(context: Context) {
    /**
     * The application context is kept when there is one, so a long-lived service does not hold on
     * to an activity; the given context is only the fallback.
     */
    private val context = context.applicationContext ?: context

    /**
     * query defaults to empty and body to null, so GET calls here pass only a query and POST calls
     * only a body; query entries go into the input's parameters at construction.
     */
    private class Input<T>(method: Method, path: String, type: Class<T>, query: Map<String, String> = emptyMap(), override val body: Any? = null) :
        ApiInput<T>(method, path, type) {
        init { parameters.putAll(query) }
    }

    /**
     * A new ApiRequest is made for each call and reads the account each time, so a change of
     * account applies from the next call on. Any Exception becomes ApiResponse.error, which keeps
     * its message.
     */
    private suspend fun <T> call(input: ApiInput<T>): ApiResponse<T> = withContext(Dispatchers.IO) {
        try {
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    /** The answer's data in the service's envelope, as the meeting repository reads it. */
    private fun <T> ApiResponse<T>.enveloped(): ApiResponse<BaseResponse<T>> = when (this) {
        is ApiResponse.ApiSuccess -> ApiResponse.success(BaseResponse(data, null, null))
        is ApiResponse.ApiError -> ApiResponse.ApiError(message, errors, throwable)
        else -> ApiResponse.error(IllegalStateException("Unknown answer $this"))
    }

    /**
     * Takes no arguments, and the media region's answer is returned as is, without the envelope.
     */
    suspend fun getMediaRegion(): ApiResponse<MediaRegion> =
        call(Input(Method.GET, "/v2/enduser/meet/MediaRegion", MediaRegion::class.java))

    /**
     * All seven arguments go into the POST body under their own names. The answer is enveloped, so
     * the caller reads data from a BaseResponse.
     */
    suspend fun joinMeeting(
        meetingId: String, firstName: String, lastName: String, nickname: String, pictureUrl: String,
        privateProfile: Boolean, region: String
    ): ApiResponse<BaseResponse<JoinInfoResponse>> = call(
        Input(
            Method.POST, "/v2/enduser/meet/Join", JoinInfoResponse::class.java,
            body = mapOf(
                "meetingId" to meetingId, "firstName" to firstName, "lastName" to lastName, "nickname" to nickname,
                "pictureUrl" to pictureUrl, "privateProfile" to privateProfile, "region" to region
            )
        )
    ).enveloped()

    /**
     * Boolean::class.javaObjectType is the boxed java.lang.Boolean, so it can serve as the generic
     * answer type.
     */
    suspend fun unJoinMeeting(meetingId: String): ApiResponse<Boolean> =
        call(Input(Method.POST, "/v2/enduser/meet/Unjoin", Boolean::class.javaObjectType, body = mapOf("meetingId" to meetingId)))

    /**
     * meetingId goes in the query map of the GET, and the answer is enveloped like the join's.
     */
    suspend fun getMeeting(meetingId: String): ApiResponse<BaseResponse<Meeting>> =
        call(Input(Method.GET, "/v2/enduser/meet/Meeting", Meeting::class.java, mapOf("meetingId" to meetingId))).enveloped()

    suspend fun getStatus(meetingId: String): ApiResponse<BaseResponse<Status>> =
        call(Input(Method.GET, "/v2/enduser/meet/Status", Status::class.java, mapOf("meetingId" to meetingId))).enveloped()

    suspend fun getAttendees(meetingId: String): ApiResponse<BaseResponse<AttendeesResponse>> =
        call(Input(Method.GET, "/v2/enduser/meet/Attendees", AttendeesResponse::class.java, mapOf("meetingId" to meetingId))).enveloped()

    /** Tells the service to send the user the event's link ([type] is the event's day, yyyyMMdd). */
    suspend fun shareLink(type: Int, classId: String, userId: String, facilityId: String): ApiResponse<Boolean> = call(
        Input(
            Method.POST, "/v2/enduser/meet/ShareLink", Boolean::class.javaObjectType,
            body = mapOf("partitionDate" to type, "eventId" to classId, "userId" to userId, "facilityId" to facilityId)
        )
    )

    /** Saves the session to the user's activities, with the heart-rate points recorded during it. */
    suspend fun saveActivity(
        calendarEvent: CalendarEvent, physicalActivityId: String, sessionId: String, userTimerMills: Long,
        liveActivityTypeId: String?, hrPoints: List<HeartRatePoint>
    ): ApiResponse<SavedActivity> = call(
        Input(
            Method.POST, "/v2/enduser/meet/SaveActivity", SavedActivity::class.java,
            body = mapOf(
                "eventId" to calendarEvent.id, "partitionDate" to calendarEvent.partitionDate,
                "physicalActivityId" to physicalActivityId, "sessionId" to sessionId, "duration" to userTimerMills,
                "liveActivityTypeId" to liveActivityTypeId,
                "heartRates" to hrPoints.map { mapOf("value" to it.hrValue, "time" to it.userTimerMills) }
            )
        )
    )

    /**
     * Sends only meetingId in the body; stopHRTrainerTracking mirrors this call on its own path.
     */
    suspend fun startHRTrainerTracking(meetingId: String): ApiResponse<Boolean> =
        call(Input(Method.POST, "/v2/enduser/meet/StartHRTracking", Boolean::class.javaObjectType, body = mapOf("meetingId" to meetingId)))

    suspend fun stopHRTrainerTracking(meetingId: String): ApiResponse<Boolean> =
        call(Input(Method.POST, "/v2/enduser/meet/StopHRTracking", Boolean::class.javaObjectType, body = mapOf("meetingId" to meetingId)))

    /**
     * Sends one reading per call, with hrValue in the body as an Int beside meetingId; the answer
     * is not enveloped.
     */
    suspend fun sendHRValueToTrainer(meetingId: String, hrValue: Int): ApiResponse<Boolean> = call(
        Input(Method.POST, "/v2/enduser/meet/HRValue", Boolean::class.javaObjectType, body = mapOf("meetingId" to meetingId, "hrValue" to hrValue))
    )
}
