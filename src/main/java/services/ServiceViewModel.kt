/*
 * Exposes facility, calendar, staff, service, meeting and payment data to the UI as LiveData,
 * mostly by forwarding to repositories that BaseViewModel builds from a Context. Booking and
 * unbooking pick one of two calendar repository calls according to the facility's disableSkygym
 * flag. Those calls, like the participant, permission and permission-info checks, run in
 * liveData(Dispatchers.IO) blocks that emit a single ApiResult. The slot the user picks is kept in
 * selectedAvailability, written by setSelectedAvailability and read through
 * getSelectedAvailability. The last few methods are aliases that forward to earlier ones, some
 * with fixed arguments.
 */
package services

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import base.BaseViewModel
import booking.getServices
import config.Constants.SELECTED_FACILITY_ID
import mapper.ExecutionModeMapper
import resource.Resource
import result.ApiResult
import model.Day
import model.Service
import model.Staff
import directory.ChainFacility
import model.Staff as StaffMember
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.isError
import app.api.map
import utils.getHour
import utils.getMinute
import utils.orDefault
import dates.toPartitionDate
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ParticipantsResponse
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.sdk.android.core.model.UnBookEventResultTypes
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import java.util.Date
import kotlinx.coroutines.Dispatchers

class ServiceViewModel : BaseViewModel() {

    private val permissionRequired = MutableLiveData<Boolean>()

    /**
     * Reads the selected facility, passing false as the second argument. If there is no data or
     * the flag is null, the result comes from orDefault().
     */
    private suspend fun isPermissionRequiredSuspend(context: Context) = (facilityRepository(context)
        .getSuspendFacility(SELECTED_FACILITY_ID, false)
        .getDataOrNull()?.isPermissionRequired).orDefault()

    private suspend fun unBookSuspend(context: Context, calendarEvent: CalendarEvent)
    : ApiResult<Boolean> {
        // Looks up the facility the event belongs to. bookSuspend instead reads
        // SELECTED_FACILITY_ID.
        val disableSkygym = facilityRepository(context)
            .getSuspendFacility(calendarEvent.facilityId)
            .getDataOrNull()?.disableSkygym
            .orDefault()

        // With the flag set, the event is cancelled by facility, service, staff and date, and
        // success means the result equals the UnBooked enum. Otherwise it is cancelled by event id
        // and partition date, and the result is compared with the enum's string form. In both
        // branches a null body maps to false.
        if (disableSkygym) {
            return calendarRepository(context).unBookEvent(
                calendarEvent.facilityId,
                calendarEvent.serviceId,
                calendarEvent.staffId,
                calendarEvent.date
            ).map { it?.result == UnBookEventResultTypes.UnBooked }
        } else {
            // The partition date is derived from the event's own date. It identifies the booking
            // together with eventId.
            val partitionDate = calendarEvent.date.toPartitionDate()
            return calendarRepository(context)
                .unBookService(calendarEvent.eventId, partitionDate)
                .map { it?.result == UnBookEventResultTypes.UnBooked.toString() }
        }
    }


    private suspend fun bookSuspend(
        context: Context,
        facilityId: String,
        serviceId: String,
        staffId: String,
        date: Date,
        isLive: Boolean,
        paymentId: String?
    ) : ApiResult<String> {
        // The flag comes from the selected facility, not from the facilityId argument.
        val disableSkygym = facilityRepository(context)
            .getSuspendFacility(SELECTED_FACILITY_ID, false)
            .getDataOrNull()?.disableSkygym
            .orDefault()

        if (disableSkygym) {
            // A null response body maps to an empty id string.
            return calendarRepository(context).bookEvent(
                facilityId,
                serviceId,
                staffId,
                date
            ).map { it?.id ?: "" }
        } else {
            // This branch splits the date into a partition date, an hour and a minute. It forwards
            // isLive and paymentId, and it books at SELECTED_FACILITY_ID; the facilityId argument
            // is not passed on this path.
            return calendarRepository(context).bookService(
                serviceId,
                staffId,
                date.toPartitionDate(),
                date.getHour(),
                date.getMinute(),
                isLive,
                SELECTED_FACILITY_ID,
                paymentId
            ).map {
                it?.bookingId ?: ""
            }
        }
    }

    /**
     * With no facilityId given, the selected facility is loaded.
     */
    fun getFacilityProfile(context: Context, facilityId: String = SELECTED_FACILITY_ID):
            LiveData<Resource<FacilityPublicProfile>> =
        facilityRepository(context).getFacility(facilityId)

    /**
     * The fourth repository argument is always true here, and only forceFetch comes from the
     * caller.
     */
    fun getCalendarEvent(
        context: Context,
        facilityId: String,
        eventId: String,
        partitionDate: Int,
        forceFetch: Boolean
    ): LiveData<Resource<CalendarEvent>> =
        calendarEventRepository(context).getCalendarEvent(
            facilityId,
            eventId,
            partitionDate,
            true,
            forceFetch
        )


    /**
     * Holds the slot the user picked.
     */
    private val selectedAvailability = MutableLiveData<StaffAvailabilitySelected>()

    fun getSelectedAvailability(): LiveData<StaffAvailabilitySelected> {
        return selectedAvailability
    }

    /**
     * As a data class it compares by value, so two selections with the same fields are equal.
     */
    data class StaffAvailabilitySelected(
        val facilityId: String,
        val serviceId: String,
        val staffId: String,
        val date: Date,
        val isLive: Boolean
    )

    fun getChainFacilities(context: Context, chainId: String)
        : LiveData<Resource<List<ChainFacility>>> =
        calendarEventRepository(context).getChainFacilities(chainId)

    fun getMeeting(context: Context, meetId: String): LiveData<Resource<Meeting?>> =
        meetingRepository(context).getMeeting(meetId)

    /**
     * The block runs on the IO dispatcher once the LiveData gets an active observer. It always
     * queries the selected facility.
     */
    fun getParticipants(
        context: Context,
        serviceId: String,
        staffId: String,
        date: Date
    ): LiveData<ApiResult<ParticipantsResponse>> = liveData(Dispatchers.IO) {
        emit(
            calendarRepository(context)
                .getParticipants(
                    SELECTED_FACILITY_ID,
                    serviceId,
                    staffId,
                    date
                )
        )
    }

    /**
     * Emits the permission result as is when it is an error or grants access. Without access, it
     * emits that result only if its purchaseId resolves through getPurchase; otherwise it emits a
     * failure. For example, hasAccess false with purchaseId "p1" whose lookup succeeds still emits
     * the original result, with hasAccess false.
     */
    fun getPermissionInfo(
        context: Context,
        serviceId: String,
        isLive: Boolean,
        serviceFilterId: String?,
        date: Date
    ): LiveData<ApiResult<PermissionInfo>> = liveData(Dispatchers.IO) {
        // isLive is turned into the execution mode that the payments API expects.
        val executionMode = ExecutionModeMapper.toExecutionMode(isLive)

        val permissionInfoResult =
            paymentsRepository(context).getPermissionInfo(
                executionMode,
                serviceId,
                serviceFilterId,
                EntityType.Service,
                date
            )

        if (permissionInfoResult.isError()) {
            emit(permissionInfoResult)
        } else {
            // Missing data or a null hasAccess counts as no access.
            val hasAccess = permissionInfoResult.getDataOrNull()?.hasAccess ?: false

            if (hasAccess) {
                emit(permissionInfoResult)
            } else {
                val purchaseId = permissionInfoResult.getDataOrNull()?.purchaseId
                if (purchaseId != null) {
                    val purchaseResult = paymentsRepository(context).getPurchase(purchaseId)
                    // Only the success of the purchase lookup is checked, not its contents. On
                    // error, the lookup's message is wrapped in a RuntimeException.
                    if (purchaseResult.isError()) {
                        emit(
                            ApiResult.failure(
                                RuntimeException(purchaseResult.getErrorMessage())
                            )
                        )
                    } else { // The id is valid
                        emit(permissionInfoResult)
                    }
                } else {
                    // The failure message names the service id that had neither access nor a
                    // purchase.
                    emit(
                        ApiResult.failure(
                            RuntimeException(
                                "no purchase id provided for physicalActivityId: $serviceId"
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * When forceFetch is true, the repository is asked to fetch again instead of reusing what it
     * holds.
     */
    fun getServiceAvailabilities(
        context: Context,
        facilityId: String,
        serviceId: String,
        date: Date,
        forceFetch: Boolean
    ): LiveData<Resource<List<Staff>>> =
        calendarRepository(context).getServiceAvailabilities(
            facilityId,
            serviceId,
            date,
            forceFetch
        )

    /**
     * isLive is nullable and forwarded as is to the repository.
     */
    fun getServiceAvailability(
        context: Context,
        facilityId: String,
        serviceId: String,
        date: Date,
        staffId: String,
        isLive: Boolean?
    ): LiveData<Resource<Staff>> =
        calendarRepository(context)
            .getServiceAvailability(facilityId, serviceId, date, staffId, isLive)

    /**
     * Takes no facility or filter arguments. The overload further down takes ids and forwards to
     * getServicesByIds.
     */
    fun getServices(context: Context): LiveData<Resource<List<Day>>> =
        calendarRepository(context).getServices()

    fun getService(
        context: Context,
        facilityId: String,
        serviceId: String,
        forceFetch: Boolean = false
    ): LiveData<Resource<Service>> =
        calendarRepository(context).getService(facilityId, serviceId, forceFetch)

    fun getStaffService(
        context: Context,
        facilityId: String,
        serviceId: String,
        staffId: String,
        forceFetch: Boolean = false
    ): LiveData<Resource<Staff>> =
        calendarRepository(context).getStaffService(
            facilityId,
            serviceId,
            staffId,
            forceFetch
        )

    fun getStaffServices(
        context: Context,
        facilityId: String,
        serviceId: String,
        forceFetch: Boolean = false
    ): LiveData<Resource<List<Staff>>> =
        calendarRepository(context).getStaffServices(facilityId, serviceId, forceFetch)

    fun getServicesByIds(
        context: Context,
        facilityId: String,
        serviceFilterIds: Array<String>,
        forceFetch: Boolean
    )
            : LiveData<Resource<List<Service>>> =
        calendarRepository(context).getServicesByIds(
            facilityId,
            serviceFilterIds,
            forceFetch
        )

    fun getStaff(context: Context, staffId: String): LiveData<Resource<StaffMember?>> =
        calendarEventRepository(context).getStaff(staffId)

    fun getFacilities(context: Context): LiveData<Resource<List<FacilityItem>>> =
        userRepository(context).getFacilityItems()

    /**
     * Each call builds a new LiveData that runs the lookup when observed, so repeated calls query
     * again.
     */
    fun isPermissionRequired(context: Context)
            : LiveData<Boolean> = liveData(Dispatchers.IO) {
        emit(isPermissionRequiredSuspend(context))
    }


    /**
     * Returned as MutableLiveData, so callers can write to it as well as observe it.
     */
    fun getPermissionRequired(): MutableLiveData<Boolean> = permissionRequired

    /**
     * Uses setValue, which LiveData only allows on the main thread; use postValue from a
     * background thread.
     */
    fun setSelectedAvailability(value: StaffAvailabilitySelected) {
        selectedAvailability.value = value
    }

    /**
     * Hands the chain facilities to the calendar event repository.
     */
    fun updateFacilities(context: Context, facilities: List<ChainFacility>) {
        calendarEventRepository(context).updateFacilities(facilities)
    }

    /**
     * The unbook request starts only when the returned LiveData is observed, so a caller that
     * never observes it cancels nothing.
     */
    fun unBook(
        context: Context,
        event: CalendarEvent
    ) : LiveData<ApiResult<Boolean>> = liveData(Dispatchers.IO) {
        emit(unBookSuspend(context, event))
    }

    /**
     * As with unBook, booking runs when observed. The emitted string is the booking or event id,
     * or an empty string when the response had no body.
     */
    fun book(
        context: Context,
        facilityId: String,
        serviceId: String,
        staffId: String,
        date: Date,
        isLive: Boolean,
        paymentId: String?
    ): LiveData<ApiResult<String>> = liveData(Dispatchers.IO) {
        emit(
            bookSuspend(
                context,
                facilityId,
                serviceId,
                staffId,
                date,
                isLive,
                paymentId
            )
        )
    }

    /**
     * Passes the whole event to the repository rather than separate ids.
     */
    fun getEventStatus(context: Context, event: CalendarEvent) : LiveData<Resource<CalendarEvent>> =
        calendarEventRepository(context).getEventStatus(event)
    private val bookingTrigger = MutableLiveData<Boolean>()

    /** Set to true when the booking footer must show whatever the booking plugin says. */
    fun getBookingTrigger(): LiveData<Boolean> = bookingTrigger

    /**
     * An overload of getServices that also takes facility and filter ids, and is an alias of
     * getServicesByIds.
     */
    fun getServices(context: Context, facilityId: String, serviceFilterIds: Array<String>, forceFetch: Boolean)
            : LiveData<Resource<List<Service>>> = getServicesByIds(context, facilityId, serviceFilterIds, forceFetch)

    /**
     * Always loads the selected facility through getFacilityProfile's default.
     */
    fun getFacilityPublicProfile(context: Context): LiveData<Resource<FacilityPublicProfile>> =
        getFacilityProfile(context)

    /**
     * Uses getStaffServices' default forceFetch of false.
     */
    fun getStaffList(context: Context, facilityId: String, serviceId: String): LiveData<Resource<List<Staff>>> =
        getStaffServices(context, facilityId, serviceId)

    /**
     * The same call as getStaffServices, with forceFetch supplied by the caller.
     */
    fun getServiceStaffList(context: Context, facilityId: String, serviceId: String, forceFetch: Boolean)
            : LiveData<Resource<List<Staff>>> = getStaffServices(context, facilityId, serviceId, forceFetch)

    /**
     * An alias of getStaffService with forceFetch supplied by the caller.
     */
    fun getServiceStaff(context: Context, facilityId: String, serviceId: String, staffId: String, forceFetch: Boolean)
            : LiveData<Resource<Staff>> = getStaffService(context, facilityId, serviceId, staffId, forceFetch)

    /**
     * Always forces a fetch, unlike getServiceStaff, where the caller decides.
     */
    fun getStaffAvailability(context: Context, facilityId: String, serviceId: String, staffId: String)
            : LiveData<Resource<Staff>> = getStaffService(context, facilityId, serviceId, staffId, true)
}
