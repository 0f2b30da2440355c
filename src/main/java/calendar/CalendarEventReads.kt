/*
 * Provides the calendar's class reads through the abstract storage and remote source that a
 * subclass supplies. Most reads are LiveData built with liveData on the IO dispatcher: they emit
 * loading first, then one success or error. Reads that fetch whole events store them in
 * calendarEventStorage before emitting, so later stored reads see the same data. Where a stored
 * copy already exists, its reminder flag is copied onto the fresh event before saving. Plain
 * pass-through calls only map the remote answer to a Resource through asResource.
 */
package calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import calendarremote.CalendarRemoteSource
import com.solnotor.lorlalia.v2.data.calendar.local.CalendarEventStorage
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ClassParticipant
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask
import com.solnotor.lorlalia.sdk.android.core.model.EventDetail
import com.solnotor.lorlalia.sdk.android.training.model.EventTypeDetails
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.lorlalia.v2.data.calendar.local.model.PhysicalActivity
import directory.ChainFacility
import events.ClassesResult
import facility.StaffClient
import kotlinx.coroutines.Dispatchers
import mapper.toCalendarEvent
import model.Staff
import resource.ApiResponse
import resource.Resource
import result.ApiResult
import utils.DateUtils
import java.util.Calendar
import java.util.Date

/**
 * The calendar's reads for the class screens and the home screen, which [CalendarEventRepository] inherits: the
 * service's answer is stored, then served.
 */
abstract class CalendarEventReads {
    /**
     * Supplied by the subclass; used both as the event cache and, in getStaffMember, as the source
     * of the Context.
     */
    abstract val calendarEventStorage: CalendarEventStorage
    abstract val calendarApi: CalendarRemoteSource

    /** Reloads the event from the service and stores it; the given copy when that fails. */
    suspend fun refresh(event: CalendarEvent): CalendarEvent {
        // Looks the event up by its eventId and partition date, not by its local id.
        val answer = calendarApi.getEventDetails(event.eventId, event.partitionDate)
        // A failed answer, or details that map to no event, return the given copy unchanged and
        // store nothing, so callers such as getPaymentInfo always get an event back.
        val fresh = (answer as? ApiResponse.ApiSuccess)?.data?.itemDetails?.toCalendarEvent(event.facilityId) ?: return event
        // Carries the local reminder flag over so that storing the fresh copy does not clear it.
        fresh.hasReminder = event.hasReminder
        calendarEventStorage.setCalendarEvents(listOf(fresh))
        return fresh
    }

    /**
     * Maps a remote answer to a Resource: success keeps its data, error keeps message and
     * throwable, and any other kind becomes an error with an empty message.
     */
    protected fun <T> ApiResponse<T>.asResource(): Resource<T> = when (this) {
        is ApiResponse.ApiSuccess -> Resource.success(data)
        is ApiResponse.ApiError -> Resource.error(message, null, throwable)
        else -> Resource.error("")
    }

    /** One event: the stored copy while current, else the service's. */
    fun getCalendarEvent(
        facilityId: String, eventId: String, partitionDate: Int, forceFetch: Boolean = false
    ): LiveData<Resource<CalendarEvent>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val stored = calendarEventStorage.getCalendarEvent(eventId)
        // The stored copy is served only when it exists, no fetch is forced and it has not
        // expired; otherwise the service is asked.
        if (stored != null && !forceFetch && !stored.isExpired) {
            emit(Resource.success(stored))
            // Ends the block here, so no remote call is made for a current stored copy.
            return@liveData
        }
        // On a remote error, the stored copy (possibly null) goes out as the error's data, so the
        // screen can still show what it had.
        when (val answer = calendarApi.getEventDetails(eventId, partitionDate)) {
            is ApiResponse.ApiSuccess -> {
                // Mapping can yield null; only a non-null event is given the stored reminder flag
                // and stored.
                val event = answer.data.itemDetails.toCalendarEvent(facilityId)?.also { fresh ->
                    stored?.let { fresh.hasReminder = it.hasReminder }
                    calendarEventStorage.setCalendarEvents(listOf(fresh))
                }
                // When the details do not map to an event, the error carries the stored copy, not
                // a new one.
                emit(if (event != null) Resource.success(event) else Resource.error("No such event", stored))
            }
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, stored))
        }
    }

    /** The classes of the facilities from [dateStart] to [dateEnd], by start time. */
    fun getCalendarEventsForDateRange(
        facilityIds: Array<String>, dateStart: Date, dateEnd: Date, forceFetch: Boolean
    ): LiveData<Resource<List<CalendarEvent>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Collects the events of all facilities before anything is stored, so one failing facility
        // leaves storage untouched.
        val events = ArrayList<CalendarEvent>()
        for (facilityId in facilityIds) {
            // Widens the range to the start of the first day and the end of the last one;
            // facilities are fetched one after another.
            when (val answer = calendarApi.getEvents(facilityId, DateUtils.startOfDay(dateStart), DateUtils.endOfDay(dateEnd), null)) {
                is ApiResponse.ApiSuccess -> events += answer.data.mapNotNull { it.toCalendarEvent(facilityId) }
                is ApiResponse.ApiError -> {
                    // The first facility that fails ends the whole read with an error; events
                    // already fetched for earlier facilities are dropped.
                    emit(Resource.error(answer.message, null))
                    return@liveData
                }
            }
        }
        calendarEventStorage.setCalendarEvents(events)
        // Sorted only for emitting; storage receives them in fetch order. For example, two
        // facilities with three events each store and emit six events.
        emit(Resource.success(events.sortedBy { it.startDate }))
    }

    /** The classes on the day of [date] at the filter's facilities that pass its class types and staff. */
    fun getCalendarEventsForFilter(
        filter: CalendarEventFilter, date: Date, forceFetch: Boolean
    ): LiveData<Resource<List<CalendarEvent>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val events = ArrayList<CalendarEvent>()
        // Unlike the date-range read, each facility's day is stored as soon as it is fetched, so
        // an error at a later facility keeps the earlier facilities' days stored.
        for (facilityId in filter.facilityIds) {
            val answer = calendarApi.getEvents(facilityId, DateUtils.startOfDay(date), DateUtils.endOfDay(date), null)
            if (answer is ApiResponse.ApiError) {
                emit(Resource.error(answer.message, null))
                return@liveData
            }
            // Reached only when the answer was not an error, so the cast assumes a success.
            val day = (answer as ApiResponse.ApiSuccess).data.mapNotNull { it.toCalendarEvent(facilityId) }
            // Stores the whole unfiltered day of that facility for the Class type only; the filter
            // applies to what is emitted, not to what is stored.
            calendarEventStorage.addOrUpdateCalendarEvents(facilityId, date, day, arrayOf(CalendarEvent.EventType.Class))
            events += day.filter(filter::matches)
        }
        emit(Resource.success(events.sortedBy { it.startDate }))
    }

    fun getEventType(eventTypeId: String): LiveData<Resource<EventTypeDetails?>?> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(calendarApi.getEventType(eventTypeId).asResource())
    }

    fun getEventDetails(eventId: String, partitionDate: Int): LiveData<Resource<EventDetail?>?> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            emit(calendarApi.getEventDetails(eventId, partitionDate).asResource())
        }

    /** The facilities the calendar covers, as last saved. */
    fun getChainFacilities(chainId: String): LiveData<Resource<List<ChainFacility>?>?> = liveData(Dispatchers.IO) {
        // Reads only storage: no loading state and no remote call.
        emit(Resource.success(calendarEventStorage.facilities))
    }

    /**
     * Saves the list that getChainFacilities later emits.
     */
    fun saveFacilities(facilities: List<ChainFacility>) = calendarEventStorage.saveFacilities(facilities)

    /** The class type a class is of. */
    fun getPhysicalActivity(facilityId: String, physicalActivityId: String): LiveData<Resource<PhysicalActivity>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            when (val answer = calendarApi.getEventType(physicalActivityId)) {
                is ApiResponse.ApiSuccess -> answer.data.let {
                    // A missing description or image URL becomes an empty string.
                    emit(Resource.success(PhysicalActivity(it.id, facilityId, it.name, it.description.orEmpty(), it.imageUrl.orEmpty(), it.durationMinutes)))
                }
                is ApiResponse.ApiError -> emit(Resource.error(answer.message, null))
            }
        }

    fun getEventParticipants(eventId: String, partitionDate: Int): LiveData<Resource<List<ClassParticipant>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            emit(calendarApi.getParticipants(eventId, partitionDate).asResource())
        }

    /** The trainer who gives a class. */
    fun getStaffMember(staffId: String): LiveData<Resource<Staff>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The storage's context is used to build the staff client and find the account.
        val context = calendarEventStorage.context
        // Any exception while building or running the client becomes an error response instead of
        // failing the LiveData block.
        val answer = try {
            StaffClient(context, AppInstance.getInstance(), null, staffId, AccountHelper.getAccount(context))
                .execute(StaffClient.StaffInput(staffId)).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        emit(answer.asResource())
    }

    /** Whether the class adapts to the user's functional threshold power. */
    suspend fun getSmartFtpStatus(eventId: String, facilityId: String): ApiResult<Boolean> {
        val stored = calendarEventStorage.getCalendarEvent(eventId)
        // The partition date comes from the stored copy; an event never stored is asked for with
        // partition date 0.
        return when (val answer = calendarApi.getEventDetails(eventId, stored?.partitionDate ?: 0)) {
            is ApiResponse.ApiSuccess -> ApiResult.success(answer.data.itemDetails.smartFtp)
            is ApiResponse.ApiError -> ApiResult.error(answer.message)
            else -> ApiResult.error("")
        }
    }

    /** Whether the class must be paid for on its own before it can be booked. */
    fun getPaymentInfo(event: CalendarEvent): LiveData<Resource<CalendarEventResult?>?> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Refreshes first, so the payment type is the service's current one when available, else
        // the passed copy's; the result is always a success.
        val current = refresh(event)
        emit(Resource.success(if (current.paymentType == "payPerClass") CalendarEventResult.PaymentRequired(current) else CalendarEventResult.Free(current)))
    }

    fun sendVote(
        eventId: String, partitionDate: Int, voteTrainer: Int, voteClass: Int, comment: String
    ): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(calendarApi.sendVote(eventId, partitionDate, voteTrainer, voteClass, comment).asResource())
    }

    /**
     * Synchronous storage count, run on the caller's thread.
     */
    fun getEventCount(facilityId: String, date: String, eventTypes: Array<CalendarEvent.EventType>): Long =
        calendarEventStorage.getEventCount(facilityId, date, eventTypes)

    /** Loads and stores the facility's classes of the coming two weeks. */
    fun getEventsLive(facilityId: String): LiveData<Resource<List<CalendarEvent>>> {
        // For example, called on the 1st, the range runs from the start of the 1st to the end of
        // the 15th, always fetched and stored.
        val end = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 14) }.time
        return getCalendarEventsForDateRange(arrayOf(facilityId), Date(), end, true)
    }

    /**
     * The user's events from [from] on: with [waitingList] the waiting-list places, else the booked ones, of the given
     * types. Booked events the service no longer lists come back in [ClassesResult.second].
     */
    fun getEvents(
        from: Date,
        waitingList: Boolean,
        forceFetch: Boolean,
        types: Array<CalendarEvent.EventType> = CalendarEvent.EventType.values()
    ): LiveData<Resource<ClassesResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // A waiting-list read wants only WaitingList; otherwise both Booked and CheckedIn count as
        // booked.
        val wanted = if (waitingList) setOf(CalendarEvent.UserStatus.WaitingList)
        else setOf(CalendarEvent.UserStatus.Booked, CalendarEvent.UserStatus.CheckedIn)
        // One filter applied to both the stored and the fetched events, so the two lists are
        // comparable.
        fun mine(events: List<CalendarEvent>) = events.filter { it.eventType in types && it.userStatus in wanted }
        val before = mine(calendarEventStorage.getEvents(from))
        when (val answer = calendarApi.getUserEvents(from)) {
            is ApiResponse.ApiSuccess -> {
                // Each item is mapped with its own facility id; events that ended by [from] are
                // dropped.
                val now = mine(answer.data.mapNotNull { it.toCalendarEvent(it.facilityId.orEmpty()) }).filter { it.endDate.after(from) }
                // Compares by id: with A and B stored as booked and the service returning A and C,
                // B is gone.
                val gone = before.filter { old -> now.none { it.id == old.id } }
                // Gone events are marked as not participating and not booked, then stored with the
                // current ones so storage no longer shows them as booked.
                gone.forEach { it.userStatus = CalendarEvent.UserStatus.NotParticipant; it.booked = false }
                calendarEventStorage.setCalendarEvents(now + gone)
                // Only the current events are sorted; the gone ones are emitted as found.
                emit(Resource.success(ClassesResult(now.sortedBy { it.startDate }, gone)))
            }
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, ClassesResult(before, emptyList())))
        }
    }

    fun getUserTasks(facilityId: String): LiveData<Resource<List<UserTask>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Pass-through of the user's tasks at the facility.
        emit(calendarApi.getUserTasks(facilityId).asResource())
    }
}
