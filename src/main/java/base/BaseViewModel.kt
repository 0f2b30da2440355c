package base

import android.content.Context
import androidx.lifecycle.ViewModel
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import facility.FacilityRepository
import facilityremote.FacilityRemoteSource
import calendar.CalendarRepository
import payments.PaymentsApi
import payments.PaymentsRepository
import app.coach.data.UserRepository
import app.meeting.MeetRepository
import calendar.CalendarEventRepository
import calendar.CalendarFilterRepository
import com.solnotor.lorlalia.meet.local.MeetStorage
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.v2.data.calendar.local.FiltersStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import measures.MeasuresRepository
import remote.MeasuresRemoteSource
import remote.UserRemoteSource
import service.CalendarFilterService
import service.MeetService

/**
 * Base of the app's view models: accessors for the repositories and API clients they call, each built for the
 * given context. Areas add their own accessors here.
 */
open class BaseViewModel : ViewModel() {

    fun getPaymentsRepository(context: Context): PaymentsRepository = PaymentsRepository(context.applicationContext)

    fun paymentsRepository(context: Context): PaymentsRepository = getPaymentsRepository(context)

    fun getPaymentRepository(context: Context): PaymentsRepository = getPaymentsRepository(context)

    fun repository(context: Context): PaymentsRepository = getPaymentsRepository(context)

    fun paymentsApi(context: Context): PaymentsApi = PaymentsApi(context.applicationContext)

    fun getFacilityRepository(context: Context): FacilityRepository =
        FacilityRepository(FacilityRemoteSource(context.applicationContext, AppDispatchers), FacilityStorage(context.applicationContext))

    /** The 1:1 service calls (services, staff, slots, bookings, booked events, facility profile, meetings). */
    fun calendarRepository(context: Context): CalendarRepository = CalendarRepository(context.applicationContext)

    fun calendarEventRepository(context: Context): CalendarRepository = calendarRepository(context)

    fun facilityRepository(context: Context): CalendarRepository = calendarRepository(context)

    fun meetingRepository(context: Context): CalendarRepository = calendarRepository(context)

    fun userRepository(context: Context): CalendarRepository = calendarRepository(context)

    /** The signed-in user's profile and data. */
    fun sessionStore(context: Context): UserRepository = getUserRepository(context)

    /** The selected facility's data: user data, cart, details. */
    fun repositoryFeature(context: Context): FacilityRepository = getFacilityRepository(context)

    /** Live sessions: join, attendees, heart rate, saving the session (the meeting repository over the meet service). */
    fun getMeetingService(context: Context): app.meeting.MeetRepository = app.meeting.MeetRepository(
        com.solnotor.lorlalia.meet.local.MeetStorage(context.applicationContext), service.MeetService(context.applicationContext)
    )

    /** Booking (and paying for) a live event before joining it. */
    fun getBookingService(context: Context): service.BookingService = service.BookingService(context.applicationContext)

    /** The live session's event and its service. */
    fun getServiceRepository(context: Context): service.MeetEventsRepository = service.MeetEventsRepository(context.applicationContext)

    /** One-time tokens (thirdparties: "LoginByAccessCode"). */
    fun getService(context: Context): thirdparties.OneTimeTokenService = thirdparties.OneTimeTokenService(context.applicationContext)

    /** Group classes: search, book, check in, cancel, waiting lists, reminders. */
    fun getCalendarEventRepository(context: Context): CalendarEventRepository = CalendarEventRepository(context.applicationContext)

    /** The saved class filters. */
    fun getFilterRepository(context: Context): CalendarFilterRepository =
        CalendarFilterRepository(FiltersStorage(context.applicationContext), CalendarFilterService())

    fun getMeetRepository(context: Context): MeetRepository =
        MeetRepository(MeetStorage(context.applicationContext), MeetService(context.applicationContext))

    fun getUserRepository(context: Context): UserRepository = context.applicationContext.let {
        UserRepository(it, UserStorage(it), UserRemoteSource(it, AppDispatchers))
    }

    fun getMeasuresRepository(context: Context): MeasuresRepository = context.applicationContext.let {
        MeasuresRepository(MeasuresStorage(it), MeasuresRemoteSource(it, AppDispatchers.io))
    }

    /** The user repository, as the splash asks for it. */
    fun getProvider(context: Context): UserRepository = getUserRepository(context)

    /** The notifications inbox and push payloads. */
    fun getNotificationBridge(context: Context): notifications.NotificationBridge = context.applicationContext.let {
        notifications.NotificationBridge(it, com.solnotor.lorlalia.v2.data.notifications.local.NotificationsStorage(it), services.NotificationsService(it))
    }

    fun getPushNotificationRepository(context: Context): app.notification.PushNotificationRepository =
        app.notification.PushNotificationRepository(context.applicationContext)

    fun getFacilityProfileRepository(context: Context): FacilityRepository = getFacilityRepository(context)
}
