/*
 * Wraps MeetService calls for joining and leaving meetings, reading meeting status and attendees,
 * sharing links, heart-rate tracking and saving activities, and stores heart-rate samples locally
 * through MeetStorage. Results come in two styles. LiveData builders on Dispatchers.IO emit
 * Resource.loading and then exactly one success or error. Suspend functions return an ApiResult or
 * a nullable Meeting for callers already inside a coroutine. saveActivity reads the stored
 * heart-rate points for a session and sends them along with the activity.
 */
package app.meeting

import androidx.lifecycle.liveData
import app.api.map
import app.api.toResult as toApiResult
import app.api.mapResult as toResult
import resource.ApiError
import resource.ApiSuccess
import resource.Resource
import com.solnotor.lorlalia.meet.local.MeetStorage
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.JoinInfo
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.JoinInfoResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import entity.HrValue
import kotlinx.coroutines.Dispatchers
import repository.BaseRepository
import result.ApiResult
import service.MeetService

class MeetRepository(storage: MeetStorage, service: MeetService) :
    BaseRepository<MeetStorage, MeetService>(storage, service) {

    suspend fun joinMeeting(
        id: String,
        firstName: String,
        lastName: String,
        nickname: String,
        pictureUrl: String,
        privateProfile: Boolean
    ): ApiResult<JoinInfo> {
        // The region must be known before joining, because joinMeeting takes it as its last
        // argument, so the two requests run one after the other.
        val apiResponse = service.getMediaRegion()
        // Falls back to the default media region when none is returned
        val region = (apiResponse as? ApiSuccess)?.body?.region ?: "eu-central-1"
        val joinInfo = service.joinMeeting(id, firstName, lastName, nickname, pictureUrl, privateProfile, region)
        // The try also catches the NullPointerException that JoinInfoMapper throws when the
        // response lacks data or joinInfo, so the caller gets ApiResult.error instead of an
        // exception.
        return try {
            joinInfo.toApiResult().map(JoinInfoMapper)
        } catch (e: Throwable) {
            ApiResult.error(e)
        }
    }

    /**
     * Success needs both a successful call and a non-null body, but the body's content is ignored.
     * A failure forwards the ApiError message, or an empty string for any other failure type.
     */
    fun unJoinMeeting(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val status = service.unJoinMeeting(id)
        if (status is ApiSuccess) {
            val result = status.body
            if (result != null) {
                emit(Resource.success(Unit))
            } else {
                emit(Resource.error(""))
            }
        } else {
            emit(Resource.error((status as? ApiError)?.errorMessage ?: ""))
        }
    }

    /**
     * Unlike getStatus and getAttendees, both failure branches here emit an empty error message,
     * so no ApiError text reaches the observer.
     */
    fun getMeeting(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        val meeting = service.getMeeting(id)
        if (meeting is ApiSuccess) {
            val result = meeting.body?.data
            if (result != null) {
                emit(Resource.success(result))
            } else {
                emit(Resource.error(""))
            }
        } else {
            emit(Resource.error(""))
        }
    }

    /**
     * This is the coroutine counterpart of getMeeting and returns null for any non-success
     * response instead of an error message.
     */
    suspend fun getMeetingSuspended(id: String): Meeting? {
        val meeting = service.getMeeting(id)
        return if (meeting is ApiSuccess) meeting.body.data else null
    }

    fun getStatus(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val status = service.getStatus(id)) {
            is ApiSuccess -> {
                val result = status.body?.data
                if (result != null) {
                    emit(Resource.success(result))
                } else {
                    emit(Resource.error(""))
                }
            }
            else -> emit(Resource.error((status as? ApiError)?.errorMessage ?: ""))
        }
    }

    /**
     * Success requires the nested attendees list. A missing body, data or list all produce the
     * same empty-message error.
     */
    fun getAttendees(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val result = service.getAttendees(id)) {
            is ApiSuccess -> {
                val attendees = result.body?.data?.attendees
                if (attendees != null) {
                    emit(Resource.success(attendees))
                } else {
                    emit(Resource.error(""))
                }
            }
            else -> emit(Resource.error((result as? ApiError)?.errorMessage ?: ""))
        }
    }

    /**
     * Any successful response counts as success, whatever its body holds.
     */
    fun shareLink(type: Int, classId: String, userId: String, facilityId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val status = service.shareLink(type, classId, userId, facilityId)) {
            is ApiSuccess -> emit(Resource.success(Unit))
            else -> emit(Resource.error((status as? ApiError)?.errorMessage ?: ""))
        }
    }

    /**
     * This only writes one HrValue to local storage and makes no network call. It emits success
     * once the write returns.
     */
    fun addHRValue(externalId: String, hrValue: Int, userTimerMills: Long) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        storage.addHRValue(HrValue(externalId = externalId, hrValue = hrValue, userTimerMills = userTimerMills))

        emit(Resource.success(Unit))
    }

    fun saveActivity(
        calendarEvent: CalendarEvent,
        physicalActivityId: String,
        sessionId: String,
        userTimerMills: Long
    ) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        // Heart-rate points are loaded by session id before the request so they can be sent with
        // it. The activity type comes from the calendar event rather than from a separate
        // argument.
        val hrPoints = storage.getHearRatePoints(sessionId)

        when (val response = service.saveActivity(
            calendarEvent = calendarEvent,
            physicalActivityId = physicalActivityId,
            sessionId = sessionId,
            userTimerMills = userTimerMills,
            liveActivityTypeId = calendarEvent.liveActivityTypeId,
            hrPoints = hrPoints
        )) {
            is ApiSuccess -> {
                emit(Resource.success(response.body))
            }
            else -> {
                emit(Resource.error((response as ApiError).errorMessage))
            }
        }
    }

    /**
     * The three tracking calls discard the response body, and mapResult (imported as toResult)
     * turns any success into true.
     */
    suspend fun startHRTrainerTracking(meetingId: String): ApiResult<Boolean> =
        service.startHRTrainerTracking(meetingId = meetingId).toResult { true }

    suspend fun stopHRTrainerTracking(meetingId: String): ApiResult<Boolean> =
        service.stopHRTrainerTracking(meetingId = meetingId).toResult { true }

    suspend fun sendHRValueToTrainer(meetingId: String, hrValue: Int): ApiResult<Boolean> =
        service.sendHRValueToTrainer(meetingId = meetingId, hrValue = hrValue).toResult { true }

    /**
     * This pulls joinInfo out of the wrapped response. The !! throws when the response, its data
     * or joinInfo is null, and joinMeeting's try turns that into an error result.
     */
    private object JoinInfoMapper : (BaseResponse<JoinInfoResponse>?) -> JoinInfo {
        override fun invoke(response: BaseResponse<JoinInfoResponse>?): JoinInfo = response?.data?.joinInfo!!
    }
}
