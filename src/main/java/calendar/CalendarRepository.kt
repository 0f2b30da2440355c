/*
 * Runs the 1:1 service calls against SDK clients that a ClientFactory, built once per repository,
 * creates. Each request goes through call, which turns any thrown exception into an error
 * ApiResponse. LiveData reads go through load, which emits loading and then the answer on the IO
 * dispatcher when observed; booking calls instead return an ApiResult synchronously on the
 * caller's thread. The chain facility list lives in the companion object, so every instance shares
 * it.
 */
package calendar

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.ClientFactory
import app.api.toApiResponse
import app.api.toResult
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ParticipantsResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import dates.toPartitionDate
import directory.ChainFacility
import facility.CalendarEventClient
import facility.FacilityClient
import facility.StaffClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Service
import model.Staff
import remote.UserRemoteSource
import request.ApiRequest
import resource.ApiResponse
import resource.Resource
import result.ApiResult
import training.AppointmentClient
import training.ServiceClient
import java.util.Date

/**
 * The 1:1 service calls of the service screens: services, staff, free slots, bookings and the booked events,
 * through the SDK clients [ClientFactory] builds. LiveData calls emit loading, then the answer.
 */
class CalendarRepository(private val context: Context) {

    /**
     * Created once with this repository's context; every client below comes from it.
     */
    private val factory = ClientFactory(context, ClientFactory.AppConfig("", 0, false))

    /** The facilities of the user's chain, as last updated by the calendar screen. */
    private val chainFacilities get() = Companion.chainFacilities

    /**
     * Only execute and the conversion run inside the try; the client itself is created by the
     * caller before call runs.
     */
    private fun <T> ApiRequest.call(input: ApiInput<T>): ApiResponse<T> = try {
        execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /**
     * An error's throwable is used, or else its errors value when that is a Throwable; any other
     * kind of answer becomes an error with an empty message.
     */
    private fun <T> ApiResponse<T>.asResource(): Resource<T> = when (this) {
        is ApiResponse.ApiSuccess -> Resource.success(data)
        is ApiResponse.ApiError -> Resource.error(message, null, throwable ?: errors as? Throwable)
        else -> Resource.error("")
    }

    /**
     * Only widens the type parameter to nullable; no check happens at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> nullable(response: ApiResponse<T>): ApiResponse<T?> = response as ApiResponse<T?>

    /**
     * The block runs on the IO dispatcher inside the liveData coroutine, after loading has been
     * emitted.
     */
    private fun <T> load(block: () -> ApiResponse<T>): LiveData<Resource<T>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(block().asResource())
    }

    /**
     * A getter, so the training client is asked of the factory on each use.
     */
    private val services get() = factory.getTrainingUserClient()

    // region Services, staff and slots

    fun getServicesByIds(facilityId: String, ids: Array<String>, forceFetch: Boolean): LiveData<Resource<List<Service>>> =
        load { services.call(ServiceClient.ServicesInput(facilityId, ids.toList())) }

    fun getService(facilityId: String, serviceId: String, forceFetch: Boolean): LiveData<Resource<Service>> =
        load { services.call(ServiceClient.ServiceInput(facilityId, serviceId)) }

    fun getStaffServices(facilityId: String, serviceId: String, forceFetch: Boolean): LiveData<Resource<List<Staff>>> =
        load { services.call(ServiceClient.ServiceStaffInput(facilityId, serviceId)) }

    /**
     * A staff client is created for this staff id; the input also names the facility and service
     * the staff is read for.
     */
    fun getStaffService(facilityId: String, serviceId: String, staffId: String, forceFetch: Boolean): LiveData<Resource<Staff>> =
        load { factory.createStaffClient(staffId).call(StaffClient.StaffInput(staffId, facilityId, serviceId)) }

    /**
     * The date is sent as a partition date, not as a timestamp.
     */
    fun getServiceAvailabilities(facilityId: String, serviceId: String, date: Date, forceFetch: Boolean): LiveData<Resource<List<Staff>>> =
        load { services.call(ServiceClient.AvailabilitiesInput(facilityId, serviceId, date.toPartitionDate())) }

    /**
     * isLive is passed through as given, null included.
     */
    fun getServiceAvailability(facilityId: String, serviceId: String, date: Date, staffId: String, isLive: Boolean?): LiveData<Resource<Staff>> =
        load { services.call(ServiceClient.AvailabilityInput(facilityId, serviceId, staffId, date.toPartitionDate(), isLive)) }

    /**
     * Runs synchronously on the caller's thread and sends the date in milliseconds rather than as
     * a partition date.
     */
    fun getParticipants(facilityId: String, serviceId: String, staffId: String, date: Date): ApiResult<ParticipantsResponse> =
        services.call(ServiceClient.ParticipantsInput(facilityId, serviceId, staffId, date.time)).toResult()

    fun getStaff(staffId: String): LiveData<Resource<Staff?>> =
        load { nullable(factory.createStaffClient(staffId).call(StaffClient.StaffInput(staffId))) }

    // endregion

    // region Bookings

    fun bookService(
        serviceId: String, staffId: String, partitionDate: Int, hour: Int, minute: Int,
        isLive: Boolean, facilityId: String, paymentId: String?
    ): ApiResult<AppointmentClient.BookServiceResult?> =
        factory.createAppointmentClient(factory.accountId).call(
            AppointmentClient.BookServiceInput(serviceId, staffId, partitionDate, hour, minute, isLive, facilityId, paymentId)
        ).toResult()

    /**
     * Cancels by event id and partition date with the appointment client of the factory's account.
     */
    fun unBookService(eventId: String, partitionDate: Int): ApiResult<AppointmentClient.UnBookServiceResult?> =
        factory.createAppointmentClient(factory.accountId).call(AppointmentClient.UnBookServiceInput(eventId, partitionDate)).toResult()

    /**
     * Books by facility, service, staff and start time in milliseconds through a calendar event
     * client created without ids.
     */
    fun bookEvent(facilityId: String, serviceId: String, staffId: String, date: Date): ApiResult<CalendarEvent?> =
        factory.createCalendarEventClient(null, null)
            .call(CalendarEventClient.BookEventInput(facilityId, serviceId, staffId, date.time)).toResult()

    /**
     * Cancels with the same four values used to book.
     */
    fun unBookEvent(facilityId: String, serviceId: String, staffId: String, date: Date): ApiResult<CalendarEventClient.UnBookEventResult?> =
        factory.createCalendarEventClient(null, null)
            .call(CalendarEventClient.UnBookEventInput(facilityId, serviceId, staffId, date.time)).toResult()

    /**
     * The client is created with the event id; the input names facility, event and partition date.
     */
    fun getCalendarEvent(
        facilityId: String, eventId: String, partitionDate: Int, isService: Boolean, forceFetch: Boolean
    ): LiveData<Resource<CalendarEvent>> =
        load { factory.createCalendarEventClient(null, eventId).call(CalendarEventClient.EventInput(facilityId, eventId, partitionDate)) }

    /** The event as the service now holds it (after a booking change). */
    fun getEventStatus(event: CalendarEvent): LiveData<Resource<CalendarEvent>> =
        getCalendarEvent(event.facilityId, event.id, event.partitionDate, true, true)

    // endregion

    // region Facilities, meetings

    fun getFacility(facilityId: String, forceFetch: Boolean = false): LiveData<Resource<FacilityPublicProfile>> =
        load { factory.createFacilityClient(null, facilityId).call(FacilityClient.PublicProfileInput(facilityId)) }

    /**
     * Suspends the caller while the request runs on the IO dispatcher.
     */
    suspend fun getSuspendFacility(facilityId: String, forceFetch: Boolean = false): ApiResult<FacilityPublicProfile> =
        withContext(Dispatchers.IO) {
            factory.createFacilityClient(null, facilityId).call(FacilityClient.PublicProfileInput(facilityId)).toResult()
        }

    /**
     * A new UserRemoteSource is made on each call.
     */
    fun getFacilityItems(): LiveData<Resource<List<FacilityItem>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Reading facilities performs the request inside this IO block.
        val answer = UserRemoteSource(context, com.solnotor.lorlalia.v2.utils.AppDispatchers).facilities
        // A missing facility id or name becomes an empty string.
        emit(
            when (answer) {
                is ApiResponse.ApiSuccess -> Resource.success(answer.data.map { FacilityItem(it.facilityId.orEmpty(), it.name.orEmpty()) })
                is ApiResponse.ApiError -> Resource.error(answer.message)
                else -> Resource.error("")
            }
        )
    }

    fun getChainFacilities(chainId: String): LiveData<Resource<List<ChainFacility>>> = liveData(Dispatchers.IO) {
        // Emits a copy, so a later updateFacilities does not change a list already emitted.
        emit(Resource.success(chainFacilities.toList()))
    }

    /**
     * Replaces the list for every instance, since it lives in the companion object.
     */
    fun updateFacilities(facilities: List<ChainFacility>) {
        chainFacilities.clear()
        chainFacilities.addAll(facilities)
    }

    /**
     * Reads the meeting through a calendar event client created without ids.
     */
    fun getMeeting(meetId: String): LiveData<Resource<Meeting?>> =
        load { nullable(factory.createCalendarEventClient(null, null).call(CalendarEventClient.MeetingInput(meetId))) }

    // endregion

    companion object {
        /**
         * A copy-on-write list, so reads iterate a snapshot while another thread replaces its
         * content.
         */
        private val chainFacilities = java.util.concurrent.CopyOnWriteArrayList<ChainFacility>()
    }
}
