/*
 * Serves calendar, facility, filter, meeting, payment and measurement data to screens. Most
 * methods pass their arguments to a repository obtained from the base class for the given Context
 * and return that repository's LiveData unchanged. loadPhysicalActivity, bookWithPayment,
 * bookEvent and cancelEvent chain two requests with a MediatorLiveData: it starts as loading,
 * waits for a facility result to leave LOADING, detaches that source and then forwards a second
 * request's emissions. loadPermissionInfo, isSmartFtpRequired and saveSmartFtpSelection run
 * repository calls on Dispatchers.IO inside liveData builders and emit one final value each.
 */
package tp

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import facility.getFacilityDetails
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ClassParticipant
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.core.model.EventDetail
import com.solnotor.lorlalia.sdk.android.training.model.EventTypeDetails
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.lorlalia.v2.data.calendar.local.model.PhysicalActivity
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import base.BaseViewModel
import calendar.CalendarEventRepository.CalendarEventResult
import calendar.getCalendarDays
import kotlinx.coroutines.Dispatchers
import model.CalendarDay
import directory.ChainFacility
import model.Staff as StaffMember
import config.Constants
import mapper.ExecutionModeMapper
import resource.Resource
import result.ApiResult
import app.api.dataOrNull
import app.api.getErrorMessage
import app.api.isError
import java.util.Date

/**
 * Keeps no repository references as fields, so every method takes a Context and looks up its
 * repository again on each call.
 */
class CalendarEventViewModel : BaseViewModel() {

    /**
     * Starts with no value, so observers receive nothing until a Boolean is set on it.
     */
    val smartFtpState = MutableLiveData<Boolean>()

    /**
     * The return type is inferred from getAllVisitLogStored, so it changes if that repository
     * method's type changes.
     */
    fun loadFacilityList(context: Context) = getFacilityRepository(context).getAllVisitLogStored()

    /**
     * The past and future day counts go unchanged to the getCalendarDays extension together with
     * the facility ids.
     */
    fun loadEventViewEvents(context: Context,
                            facilityId: Array<String>,
        eventViewPastEventsInDays: Int, eventViewFutureEventsInDays: Int
    ): LiveData<Resource<List<CalendarDay>>> = getCalendarEventRepository(context).getCalendarDays(
        facilityId,
        eventViewPastEventsInDays,
        eventViewFutureEventsInDays
    )

    /**
     * forceFetch defaults to false, so callers that omit it never request a forced fetch.
     */
    fun loadEvent(context: Context, facilityId: String, eventId: String, partitionDate: Int,
                  forceFetch: Boolean = false): LiveData<Resource<CalendarEvent>> =
        getCalendarEventRepository(context).getCalendarEvent(
            facilityId, eventId, partitionDate, forceFetch = forceFetch)

    fun loadEventsForDate(context: Context, facilityId: String, date: Date, forceFetch: Boolean
    ): LiveData<Resource<List<CalendarEvent>>> =
        getCalendarEventRepository(context).getCalendarEventsForDate(facilityId, date, forceFetch)

    fun loadEventsForDateRange(
        context: Context, facilityIds: Array<String>, dateStart: Date, dateEnd: Date,
        forceFetch: Boolean
    ): LiveData<Resource<List<CalendarEvent>>> =
        getCalendarEventRepository(context).getCalendarEventsForDateRange(
            facilityIds, dateStart, dateEnd, forceFetch)

    fun loadEventsForFilter(
        context: Context, calendarEventFilter: CalendarEventFilter,
        date: Date, forceFetch: Boolean
    ): LiveData<Resource<List<CalendarEvent>>> =
        getCalendarEventRepository(context).getCalendarEventsForFilter(
            calendarEventFilter, date, forceFetch)

    fun loadEventType(context: Context, eventTypeId: String
    ): LiveData<Resource<EventTypeDetails?>?> =
        getCalendarEventRepository(context).getEventType(eventTypeId)

    fun loadEventDetails(context: Context, eventId: String, partitionDate: Int
    ): LiveData<Resource<EventDetail?>?> =
        getCalendarEventRepository(context).getEventDetails(eventId, partitionDate)

    fun loadChainFacilities(context: Context, chainId: String
    ): LiveData<Resource<List<ChainFacility>?>?> =
        getCalendarEventRepository(context).getChainFacilities(chainId)

    fun loadFacilityProfile(context: Context, facilityId: String
    ): LiveData<Resource<FacilityPublicProfile>> =
        getFacilityRepository(context).getFacility(facilityId)

    /**
     * Both requests use Constants.SELECTED_FACILITY_ID instead of an argument. The facility result
     * serves only as a gate and its data is never read.
     */
    fun loadPhysicalActivity(
        context: Context,
        physicalActivityId: String
    ): LiveData<Resource<PhysicalActivity>> {
        val mediatorLiveData = MediatorLiveData<Resource<PhysicalActivity>>()
        // Observers see loading even before the facility source first emits.
        mediatorLiveData.value = Resource.loading()
        val facilityData = getFacilityRepository(context).getFacility(Constants.SELECTED_FACILITY_ID)
        // Null and LOADING facility results are skipped. The first other result, success or error
        // alike, starts the activity request.
        mediatorLiveData.addSource(facilityData) { facilityResource: Resource<FacilityPublicProfile>? ->
            if (null != facilityResource && facilityResource.status != Status.LOADING) {
                // Without this removal, later facility emissions would start more activity
                // requests and stack extra sources onto the mediator.
                mediatorLiveData.removeSource(facilityData)
                val physicalActivityData = getCalendarEventRepository(context)
                    .getPhysicalActivity(Constants.SELECTED_FACILITY_ID, physicalActivityId)
                // Each activity emission is forwarded as is, including LOADING and null.
                mediatorLiveData.addSource(physicalActivityData) { physicalActivityResource: Resource<PhysicalActivity>? ->
                    mediatorLiveData.value = physicalActivityResource
                }
            }
        }
        return mediatorLiveData
    }
    
    fun loadFilter(context: Context, filterId: String
    ): LiveData<Resource<CalendarEventFilter>> =
        getFilterRepository(context).getFilter2(filterId)

    fun loadFilters(context: Context, facilityIdForDefaultFilter: String, defaultName: String
    ): LiveData<Resource<List<CalendarEventFilter>>> =
        getFilterRepository(context).getFilters2(facilityIdForDefaultFilter, defaultName)

    fun loadDefaultFilter(
        context: Context, facilityIdForDefaultFilter: String, defaultName: String
    ): LiveData<Resource<CalendarEventFilter>> =
        getFilterRepository(context).getLastAppliedFilter2(facilityIdForDefaultFilter, defaultName)

    fun loadMeeting(context: Context, meetId: String
    ): LiveData<Resource<Meeting>> =
        getMeetRepository(context).getMeeting(meetId)

    /**
     * Returns the meeting directly, not through LiveData, so it must be called from a coroutine.
     */
    suspend fun fetchMeeting(context: Context, meetId: String): Meeting? =
        getMeetRepository(context).getMeetingSuspended(meetId)

    fun loadParticipants(
        context: Context, eventId: String, partitionDate: Int
    ): LiveData<Resource<List<ClassParticipant>>> =
        getCalendarEventRepository(context).getEventParticipants(eventId, partitionDate)

    /**
     * Emits exactly once. Example cases: canBook true gives the original result; purchaseOptions
     * and purchaseId both present lead to a purchase lookup; purchaseOptions present without
     * purchaseId gives an error; all other cases, errors included, give the original result.
     */
    fun loadPermissionInfo(
        context: Context,
        event: CalendarEvent
    ): LiveData<ApiResult<PermissionInfo>> = liveData(Dispatchers.IO) {
        val repository = getPaymentsRepository(context)
        // The entity type is always EntityType.Class. The execution mode comes from the event's
        // payment type and the date from its start date.
        val executionMode = ExecutionModeMapper.toExecutionMode(event.paymentType)
        val result = repository.fetchPermissionInfo(
            executionMode,
            event.eventId,
            event.eventTypeId,
            EntityType.Class,
            event.startDate
        )
        if (!result.isError) {
            val result1 = result.dataOrNull()
            // Comparing with true also handles a null payload, which falls through to the purchase
            // check.
            if ((result1?.canBook == true)) {
                emit(result)
                return@liveData
            }
            if ((result1?.purchaseOptions != null)) {
                val purchaseId = result1.purchaseId
                if (purchaseId != null) {
                    // The purchase lookup decides only between error and success. Its data is
                    // dropped and the permission result is emitted in its place.
                    val purchaseResult = repository.getPurchase(purchaseId)
                    if (purchaseResult.isError) {
                        emit(ApiResult.error(RuntimeException(purchaseResult.getErrorMessage())))
                        return@liveData
                    }
                    emit(result)
                    return@liveData
                }
                emit(ApiResult.error(RuntimeException("no purchase id provided for physicalActivityId: $event.eventTypeId")))
                return@liveData
            }
        }
        // Reached for error results and for successes where canBook is not true and
        // purchaseOptions is null.
        emit(result)
    }

    /**
     * Takes no facility id, because the repository resolves the selected facility by itself.
     */
    fun loadCurrentFacility(context: Context): LiveData<Resource<FacilityPublicProfile>> {
        return getFacilityRepository(context).getSelectedFacilityPublicProfile()
    }

    fun loadStaff(context: Context, staffId: String
    ): LiveData<Resource<StaffMember>> =
        getCalendarEventRepository(context).getStaffMember(staffId)

    fun loadFacilityItems(context: Context
    ): LiveData<Resource<List<FacilityItem>>> =
        getUserRepository(context).getFacilityItems()

    fun loadUserProfile(context: Context
    ): LiveData<Resource<UserProfile>> =
        getUserRepository(context).getUserProfile()

    fun loadFacilityDetails(context: Context, facilityId: String
    ): LiveData<Resource<FacilityDetails>> =
        getFacilityRepository(context).getFacilityDetails(facilityId)

    /**
     * Emits one Boolean. A failed or null status gives false without querying biometrics. Example:
     * status true with an empty biometrics list gives true, but a null list (for example a failed
     * lookup) gives false.
     */
    fun isSmartFtpRequired(context: Context, event: CalendarEvent) = liveData(Dispatchers.IO) {
        val statusResult = getCalendarEventRepository(context)
            .getSmartFtpStatus(event.eventId, event.facilityId)
        val smartFtpStatus = statusResult.dataOrNull() ?: false
        if (smartFtpStatus) {
            val profileResult = getMeasuresRepository(context)
                .getAvailableBiometrics(listOf(
                    BiometricTypes.PowerThreshold,
                    BiometricTypes.CyclingTrainingExpertise
                ))
            val biometrics = profileResult.dataOrNull()
            // Required only when none of the requested biometrics is available yet
            val isRequired = biometrics?.isEmpty() ?: false
            emit(isRequired)
        } else {
            emit(false)
        }
    }

    fun loadEventPaymentInfo(context: Context, event: CalendarEvent
    ): LiveData<Resource<CalendarEventResult?>?> =
        getCalendarEventRepository(context).getPaymentInfo(event)


    /**
     * Follows the loadPhysicalActivity gating, but the facility is looked up by the event's
     * facility id and its payment flag feeds the booking call.
     */
    fun bookWithPayment(context: Context, event: CalendarEvent, paymentId: String?
    ): LiveData<Resource<CalendarEventResult?>?> {
        val mediatorLiveData: MediatorLiveData<Resource<CalendarEventResult?>?> =
            MediatorLiveData()
        mediatorLiveData.setValue(Resource.loading())
        val facilityData = getFacilityRepository(context).getFacilityByFacilityId(event.facilityId)
        mediatorLiveData.addSource(facilityData) { facilityResource ->
            if (null != facilityResource && facilityResource.status != Status.LOADING) {
                mediatorLiveData.removeSource(facilityData)
                val facility = facilityResource.data
                // A facility error or missing data still lets the booking proceed, with
                // payWithCreditCard set to false.
                val payWithCreditCard = facility?.isPaymentEnabled ?: false
                // The second argument is always false here, and paymentId is passed on even when
                // it is null.
                val bookData = getCalendarEventRepository(context).bookWithPayment(
                    event, false, paymentId, payWithCreditCard
                )
                // Every booking emission is forwarded unchanged, so the final status comes from
                // the repository.
                mediatorLiveData.addSource(bookData) { calendarEventResult: Resource<CalendarEventResult?>? ->
                    mediatorLiveData.setValue(calendarEventResult)
                }
            }
        }
        return mediatorLiveData
    }

    /**
     * Same facility-gated flow as bookWithPayment, without a payment id.
     */
    fun bookEvent(context: Context, event: CalendarEvent
    ): LiveData<Resource<CalendarEventResult?>?> {
        val mediatorLiveData: MediatorLiveData<Resource<CalendarEventResult?>?> =
            MediatorLiveData()
        mediatorLiveData.setValue(Resource.loading())
        val facilityData = getFacilityRepository(context).getFacilityByFacilityId(event.facilityId)
        mediatorLiveData.addSource(facilityData) { facilityResult ->
            if (null != facilityResult && facilityResult.status != Status.LOADING) {
                mediatorLiveData.removeSource(facilityData)
                val facility: Facility? =
                    facilityResult.data
                // Missing or failed facility data books with payWithCreditCard false instead of
                // stopping.
                val payWithCreditCard = facility?.isPaymentEnabled ?: false
                val bookData = getCalendarEventRepository(context)
                    .bookEvent(event, payWithCreditCard)
                mediatorLiveData.addSource(bookData) { bookResult: Resource<CalendarEventResult?>? ->
                    mediatorLiveData.setValue(bookResult)
                }
            }
        }
        return mediatorLiveData
    }

    /**
     * Both votes and the comment go to sendVote unchanged. No range check is done here.
     */
    fun submitVote(context: Context, eventId: String, partitionDate: Int, voteTrainer: Int,
                   voteClass: Int, comment: String
    ): LiveData<Resource<Boolean>> =
        getCalendarEventRepository(context).sendVote(
            eventId, partitionDate, voteTrainer, voteClass, comment)

    /**
     * Records the chosen value as a new CyclingTrainingExpertise measurement dated now, using the
     * matching biometric's unit and descriptor id and the owning measurement id.
     */
    fun saveSmartFtpSelection(context: Context, value: Int) = liveData(Dispatchers.IO){
        val profileResult = getMeasuresRepository(context)
            .fetchMeasurements()
        // A failed fetch or a null list gives no match, so no measure is created.
        val measure = profileResult.dataOrNull()?.firstOrNull { m ->
            m.biometrics?.any { it.type == BiometricTypes.CyclingTrainingExpertise } ?: false
        }
        val result = if (null != measure) {
            // The measurement is found by comparing enum values, but the biometric inside it is
            // found by comparing type strings.
            val biometric = measure.biometrics?.firstOrNull {
                it.type.toString() == "CyclingTrainingExpertise"
            }!!
            val biometricDescriptor = biometric.descriptor
            val measureMuType = biometricDescriptor.unitOfMeasure
            // If createMeasure returns null, the Elvis operator still emits ApiResult.success with
            // an empty string.
            getMeasuresRepository(context)
                .createMeasure(Date(), value, measureMuType,
                    biometric.biometricDescriptorId, measure.id
                ) ?: ApiResult.success("")
        } else ApiResult.success("")
        // One value per call. When no matching measurement exists, the emitted success carries no
        // created measure.
        emit(result)
    }

    /**
     * Returns nothing, so callers get no completion or failure signal from here.
     */
    fun storeFacilities(context: Context, facilities: List<ChainFacility>) {
        getCalendarEventRepository(context).saveFacilities(facilities)
    }

    /**
     * Same facility-gated flow as bookEvent, except that the second request is the repository's
     * cancelEvent.
     */
    fun cancelEvent(context: Context, event: CalendarEvent
    ): LiveData<Resource<CalendarEventResult?>?> {
        val mediatorLiveData: MediatorLiveData<Resource<CalendarEventResult?>?> =
            MediatorLiveData()
        mediatorLiveData.setValue(Resource.loading())
        val facilityData = getFacilityRepository(context).getFacilityByFacilityId(event.facilityId)
        mediatorLiveData.addSource(facilityData) { facilityResult ->
            if (null != facilityResult && facilityResult.status != Status.LOADING) {
                mediatorLiveData.removeSource(facilityData)
                val facility: Facility? =
                    facilityResult.data
                // A missing facility gives false, and the cancellation is still sent.
                val payWithCreditCard = facility?.isPaymentEnabled ?: false
                val bookData =
                    getCalendarEventRepository(context).cancelEvent(event, payWithCreditCard)
                mediatorLiveData.addSource(bookData) { cancelResult: Resource<CalendarEventResult?>? ->
                    mediatorLiveData.setValue(cancelResult)
                }
            }
        }
        return mediatorLiveData
    }

    /**
     * The returned Boolean resource is whatever addFilter reports. Nothing is validated here.
     */
    fun saveFilter(context: Context, filter: CalendarEventFilter
    ): LiveData<Resource<Boolean>> =
        getFilterRepository(context).addFilter(filter)

    /**
     * Removes by id through removeFilter2, and its result resource is returned unchanged.
     */
    fun deleteFilter(context: Context, id: String
    ): LiveData<Resource<Boolean>> =
        getFilterRepository(context).removeFilter2(id)
}
