/*
 * Holds the state of one live meeting session (meeting, event, partition date, user profile,
 * joined flag), which callers set as plain properties, and turns each user action into a LiveData
 * that the screen observes. Joining, reverting and saving first look up the calendar event through
 * the service repository under the selected facility id, and joining may book the event before the
 * meeting call. The heart-rate methods share two fields so that trainer tracking is started once
 * and unchanged readings are not resent. Logging goes through a repository built on first use and
 * dropped in onCleared.
 */
package meeting

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.asResultLiveData
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.isError
import app.api.isSuccess
import result.ApiResult
import applog.AppLogRepository
import base.BaseViewModel
import local.HeartRateSample
import com.solnotor.lorlalia.core.local.CoreStorage
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.JoinInfo
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Status
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.training.model.SavedActivity
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import kotlinx.coroutines.Dispatchers
import localdata.LocalDataSource
import utils.PermissionUtils
import resource.Resource
import java.util.concurrent.TimeUnit

class MeetingViewModel : BaseViewModel() {

    /**
     * Null until the first logEvent call builds it, and set back to null in onCleared, so a later
     * log call would build a new one.
     */
    private var repository: AppLogRepository? = null

    /**
     * Returns the cached repository or builds one; it uses the application context so the object,
     * which lives as long as the view model, keeps no reference to an Activity.
     */
    private fun getOrCreateRepository(context: Context): AppLogRepository {
        return repository ?: synchronized(this) {
            val applicationContext = context.applicationContext
            val storage = CoreStorage()
            val localDataSource = LocalDataSource(applicationContext, AppDispatchers)

            // Caching the new instance here is what lets later log calls reuse it instead of
            // building another.
            AppLogRepository(storage, localDataSource).also {
                repository = it
            }
        }
    }

    /**
     * Set when trainer tracking is started (directly or by the first heart-rate send) and cleared
     * only by stopHRTrainerTracking.
     */
    private var hrTrackingActive: Boolean = false
    /**
     * Read by joinMeeting; it must be assigned before joining, or the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userProfile: UserProfile
    var currentTime: Long = 0
    var userTimerMillis: Long = 0
    var partitionDate: Int = 0
    var meetingId = ""
    var joined = false
    var userId = ""
    var facilityName = ""
    var eventId = ""
    /**
     * -1 stands for no value sent yet, so the first real reading always differs and is sent.
     */
    private var lastHrValue: Int = -1

    /**
     * For meetingId "abc" this yields "current_time_tracker_abc", giving each meeting its own key.
     */
    fun getTimeTrackerKey(): String {
        return "current_time_tracker_$meetingId"
    }

    fun getAttendees(context: Context): LiveData<Resource<List<Attendee>>> {
        return getMeetingService(context).getAttendees(meetingId)
    }

    fun getMeetingStatus(context: Context): LiveData<Resource<Status>> {
        return getMeetingService(context).getStatus(meetingId)
    }

    fun getMaxHeartRate(context: Context): LiveData<Resource<HeartRateSample>> {
        return getUserRepository(context).getBiometric(BiometricTypes.FCMax)
    }

    fun getProfile(context: Context): LiveData<Resource<UserProfile>> {
        return getUserRepository(context).getUserProfile()
    }

    /**
     * Emits one value: an error when the event cannot be read, a booking error when an automatic
     * booking fails, otherwise the join result. Booking is attempted only outside the "devext"
     * environment, when not already joined and when the user is not a participant of the event.
     */
    fun joinMeeting(context: Context): LiveData<ApiResult<JoinInfo>> {
        return liveData(Dispatchers.IO) {
            val isDevEnvironment = "devext" == context.getString(R.string.environment)

            val event = getDataOrNull(
                getServiceRepository(context).getCalendarEvent(
                    Constants.SELECTED_FACILITY_ID,
                    eventId,
                    partitionDate,
                    forceRefresh = false
                )
            ) ?: run {
                emit(ApiResult.error("No Event retrieved for id: $eventId"))
                // Leaving the builder here ends the LiveData with just the error, so no booking or
                // join is attempted without an event.
                return@liveData
            }

            if (!isDevEnvironment && !joined && event.userStatus() == CalendarEvent.UserStatus.NotParticipant) {
                val paymentResponse = getBookingService(context).bookEvent(
                    event.executionMode(),
                    event.id(),
                    eventId,
                    true,
                    false,
                    event.startDate()
                )

                if (paymentResponse.isError) {
                    // A missing error message is turned into an empty string so that an error is
                    // still emitted.
                    emit(ApiResult.error(paymentResponse.getErrorMessage() ?: ""))
                    return@liveData
                }
            }

            emit(
                getMeetingService(context).joinMeeting(
                    meetingId,
                    userProfile.firstName(),
                    userProfile.lastName(),
                    userProfile.displayName.orEmpty(),
                    userProfile.pictureUrl(),
                    userProfile.privacy() == UserProfile.Privacy.PRIVATE
                )
            )
        }
    }

    fun leaveMeeting(context: Context): LiveData<Resource<Unit>> {
        return getMeetingService(context).unJoinMeeting(meetingId)
    }

    /**
     * In "devext" or once joined it reports success(false) and touches no booking; otherwise it
     * asks the booking service to revert the event's booking and emits that result.
     */
    fun revertUse(context: Context): LiveData<ApiResult<Boolean>> {
        return liveData(Dispatchers.IO) {
            val isDevEnvironment = "devext" == context.getString(R.string.environment)

            val event = getDataOrNull(
                getServiceRepository(context).getCalendarEvent(
                    Constants.SELECTED_FACILITY_ID,
                    eventId,
                    partitionDate,
                    forceRefresh = false
                )
            ) ?: run {
                emit(ApiResult.error("No Event retrieved for id: $eventId"))
                return@liveData
            }

            emit(
                when {
                    isDevEnvironment || joined -> ApiResult.success(false)
                    else -> getBookingService(context).revertUse(event.id(), event.bookingId())
                }
            )
        }
    }

    /**
     * The timer is converted to whole seconds by truncation, so 90500 ms is saved as 90 s.
     */
    fun saveActivity(context: Context, timerMills: Long): LiveData<ApiResult<SavedActivity>> {
        return liveData(Dispatchers.IO) {
            val event = getDataOrNull(
                getServiceRepository(context).getCalendarEvent(
                    Constants.SELECTED_FACILITY_ID,
                    eventId,
                    partitionDate,
                    forceRefresh = false
                )
            )

            // Classes use their own id, services the id of the linked service
            val eventId = when {
                // A missing event, or any type other than Class or Service, leaves no id, which
                // ends in the error branch below.
                event == null -> null
                event.eventType() == CalendarEvent.EventType.Class -> event.id()
                event.eventType() == CalendarEvent.EventType.Service -> {
                    val service = getDataOrNull(
                        getServiceRepository(context).getService(
                            event.facilityId(),
                            event.id(),
                            false
                        )
                    )
                    // A service that cannot be read also gives null here, so no activity is saved.
                    service?.id()
                }
                else -> null
            }

            // A non-blank id can only come from the Class or Service branches, both of which need
            // a non-null event, so the event!! below always has a value.
            if (!eventId.isNullOrBlank()) {
                val seconds = TimeUnit.MILLISECONDS.toSeconds(timerMills)
                val result = getMeetingService(context).saveActivity(
                    event!!,
                    eventId,
                    this@MeetingViewModel.userId,
                    seconds
                )

                // emitSource forwards every value the save LiveData produces instead of a single
                // emit.
                emitSource(
                    result.asResultLiveData()
                )
            } else {
                // The error has an empty message, so callers cannot tell which lookup failed.
                emit(ApiResult.error(""))
            }
        }
    }

    /**
     * For readings 120, 120, 121 it sends 120, emits success(false) for the repeated 120, then
     * sends 121. lastHrValue is updated only when a send succeeds, so a failed value is sent again
     * next time.
     */
    fun sendHRValueToTrainer(context: Context, hrValue: Int): LiveData<ApiResult<Boolean>> {
        return liveData(Dispatchers.IO) {
            if (!hrTrackingActive) {
                getMeetingService(context).startHRTrainerTracking(meetingId)
                // The flag is set without checking the start result, so a failed start is not
                // retried by later sends.
                hrTrackingActive = true
            }

            // An unchanged value is not sent again
            if (hrValue != lastHrValue) {
                val result = getMeetingService(context).sendHRValueToTrainer(
                    meetingId,
                    hrValue
                )

                if (result.isSuccess) {
                    lastHrValue = hrValue
                }

                emit(result)
            } else {
                emit(ApiResult.success(false))
            }
        }
    }

    /**
     * Passes the reading straight to the meeting service under the given external id rather than
     * meetingId.
     */
    fun sendHeartRateData(
        context: Context,
        externalId: String,
        hrValue: Int,
        userTimerMills: Long
    ): LiveData<Resource<Unit>> {
        return getMeetingService(context).addHRValue(
            externalId,
            hrValue,
            userTimerMills
        )
    }

    /**
     * The userId parameter shadows the property of the same name, and the parameter is the one
     * sent.
     */
    fun updateMeetingParticipant(context: Context, facilityId: String, userId: String): LiveData<Resource<Unit>> {
        return getMeetingService(context).shareLink(
            partitionDate,
            eventId,
            userId,
            facilityId
        )
    }

    fun logEvent(
        context: Context,
        message: String,
        eventType: String,
        extraEventDate: Map<String, String> = emptyMap(),
        logLevel: String = "Information"
    ): LiveData<Resource<Unit>> {
        // System details attached to every log entry.
        val values = mutableMapOf(
            "system" to "Android",
            "lorlaliaVersion" to context.getString(R.string.lorlalia_version),
            "chimeVersion" to "0.18.2"
        )
        // Only development builds add the extra app version key.
        if (PermissionUtils.isDevEnvironment(context)) {
            values["customAppVersion"] = "6.7.7.27"
        }

        val parameters = mutableMapOf(
            "eventDomain" to "LiveStream",
            "eventType" to eventType,
            "eventId" to eventId,
            "partitionDate" to partitionDate.toString()
        )
        // Entries from extraEventDate are added last, so a key such as "eventType" given there
        // replaces the default value.
        parameters.putAll(extraEventDate)

        return getOrCreateRepository(context).sendLog(
            message,
            logLevel,
            Constants.SELECTED_FACILITY_ID,
            values,
            parameters
        )
    }

    fun startHRTrainerTracking(context: Context): LiveData<ApiResult<Boolean>> {
        return liveData(Dispatchers.IO) {
            val result = getMeetingService(context).startHRTrainerTracking(
                meetingId
            )

            // The result is emitted before the flag changes, and the flag is set even when
            // starting failed.
            emit(result)
            hrTrackingActive = true
        }
    }

    fun stopHRTrainerTracking(context: Context): LiveData<ApiResult<Boolean>> {
        return liveData(Dispatchers.IO) {
            val result = getMeetingService(context).stopHRTrainerTracking(
                meetingId
            )

            emit(result)
            // Clearing the flag makes the next sendHRValueToTrainer call start trainer tracking
            // again.
            hrTrackingActive = false
        }
    }

    /**
     * Drops the cached repository before the base class cleanup runs.
     */
    override fun onCleared() {
        repository = null
        super.onCleared()
    }

    companion object
}
