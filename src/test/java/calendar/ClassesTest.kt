/*
 * Tests group classes through CalendarEventRepository against the backend's class schedules, and
 * through the classes and home screens. The cases are search by day and saved filter, booking and
 * cancelling, the waiting list and its promotion, check-in when booking close to the start, a late
 * cancellation and its penalty, membership and pay-per-class refusals, reminders and the class
 * pass, and live classes with their meeting and checkout. Each test signs in and gets a new
 * repository. event builds an occurrence id from a schedule id and a partition day, act runs
 * performAction on it, and the checks then read the backend's occurrence lists.
 */
package calendar

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import backend.ClassesState
import backend.classes
import backend.meet
import backend.markPaymentSucceeded
import backend.paymentsState
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.v2.data.calendar.local.FiltersStorage
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.lorlalia.v2.features.classes.shared.data.DefaultCalendarEvent
import dates.toPartitionDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.classes.ClassesActivity
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.meet.features.InMeetingActivity
import config.Constants
import testing.tap
import testing.textView
import utils.format
import remote.UserRemoteSource
import resource.Resource
import service.CalendarFilterService
import testing.AppTestRule
import java.util.Calendar
import java.util.Date

/** Group classes through the calendar repository, as the class screens and the home screen join it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClassesTest {
    @get:Rule
    val app = AppTestRule()

    private lateinit var userId: String
    private lateinit var repository: CalendarEventRepository
    /**
     * tomorrow is fixed once per test instance; tomorrowDay turns it into the partition day on
     * each read, and that day is the suffix of occurrence ids such as spin-am-<day>.
     */
    private val tomorrow: Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time
    private val tomorrowDay get() = tomorrow.toPartitionDate()

    @Before
    fun signIn() {
        userId = app.signIn("anna@example.com", "secret1")
        repository = CalendarEventRepository(app.context)
    }

    /**
     * This await accepts any LiveData: a value that is not a Resource is taken at once, and a
     * Resource only once it is not LOADING.
     */
    private fun <T> LiveData<T>.await(): T {
        var last: T? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf { it !is Resource<*> || it.status != Resource.Status.LOADING } }
    }

    /**
     * The occurrence id joins the schedule id and the day with a dash; for example, spin-am with
     * tomorrowDay gives "spin-am-" followed by that day.
     */
    private fun event(id: String, day: Int = tomorrowDay): CalendarEvent =
        repository.getCalendarEvent("fac-1", "$id-$day", day, forceFetch = true).await().data!!

    /**
     * The same call books, cancels, joins or leaves the waiting list depending on the event's
     * state, as the tests below show.
     */
    private fun act(event: CalendarEvent, waitingList: Boolean = false): CalendarEventResult =
        repository.performAction(event, waitingList, "", false).await().data!!

    /** A class at facility 1 that starts in 10 minutes (its check-in is open), cancellable until [cancellationMinutes] before. */
    private fun classStartingSoon(id: String, cancellationMinutes: Int = 0): CalendarEvent {
        // The start is now plus 10 minutes. Only its hour and minute go into the schedule, so near
        // midnight the class falls on the next day; that is why its day comes from start and not
        // from tomorrowDay.
        val start = Calendar.getInstance().apply { add(Calendar.MINUTE, 10) }
        app.backend.classes.schedules += ClassesState.Schedule(
            id, "fac-1", "class-boxing", "st-luca", "Ring", start[Calendar.HOUR_OF_DAY], start[Calendar.MINUTE],
            10, false, cancellationMinutes, 30, emptyList()
        )
        return event(id, start.time.toPartitionDate())
    }

    @Test
    fun searchClassesByDayAndFilter() {
        val day = repository.getCalendarEventsForDate("fac-1", tomorrow, true).await().data!!
        assertEquals(listOf("Spinning", "Yoga Flow", "Boxing", "Live yoga", "Reformer Pilates", "Live HIIT"), day.map { it.title })
        // Three fields are compared in one list: the first class's trainer, and Boxing's booked
        // count equal to its capacity (2 of 2), which makes Boxing full for the waiting-list
        // tests.
        assertEquals(listOf("Anna Verdi", 2, 2), listOf(day[0].staffName, day[2].bookedCount, day[2].maxCapacity))

        val filter = CalendarEventFilter().apply {
            // The filter covers two facilities but only spinning, so the search returns one
            // spinning class from each.
            setFacilityIds(listOf("fac-1", "fac-2")); eventTypeIds = listOf("class-spinning"); name = "Bikes"; isApplied = true
        }
        val filters = CalendarFilterRepository(FiltersStorage(app.context), CalendarFilterService())
        filters.addFilter(filter).await()
        // The search below uses the filter read back from storage, not the object built above.
        val saved = filters.getLastAppliedFilter2("fac-1", "All classes").await().data!!
        val spinning = repository.getCalendarEventsForFilter(saved, tomorrow, true).await().data!!
        assertEquals(listOf("fac-1" to "Bike room", "fac-2" to "Hall"), spinning.map { it.facilityId to it.room })
        // The days strip counts the stored classes per day.
        val days = repository.getCalendarDays(arrayOf("fac-1"), 0, 1).await().data!!
        // The 6 equals the six classes listed for tomorrow at the start of this test.
        assertEquals(listOf(0, 6), days.map { it.eventCount })
    }

    @Test
    fun bookAClassThenCancelIt() {
        val spinning = event("spin-am")
        val booked = act(spinning)
        assertTrue(booked is CalendarEventResult.BookedCancellable)
        assertEquals(CalendarEvent.UserStatus.Booked, booked.event.userStatus)
        // occurrence returns the backend's live record, so held.booked also reflects the
        // cancellation checked below.
        val held = app.backend.classes.occurrence("spin-am-$tomorrowDay")!!
        assertEquals(listOf(userId), held.booked)

        // Acting on the booked event, not the original one, is what turns the same call into a
        // cancellation.
        val cancelled = act(booked.event)
        assertTrue(cancelled is CalendarEventResult.Cancelled)
        assertEquals(CalendarEvent.UserStatus.NotParticipant, cancelled.event.userStatus)
        assertTrue(held.booked.isEmpty())
    }

    @Test
    fun aFullClassOffersTheWaitingListThenLeavesIt() {
        val boxing = event("boxing-pm")
        // Boxing is full (2 of 2), so the action offered is joining the waiting list.
        assertTrue(boxing.getAction(false, false) is CalendarEvent.CalendarEventAction.JoinWaitlist)
        val waiting = act(boxing)
        assertTrue(waiting is CalendarEventResult.AddedToWaitingList)
        val held = app.backend.classes.occurrence("boxing-pm-$tomorrowDay")!!
        assertEquals(listOf(userId), held.waiting)

        val left = act(waiting.event)
        assertTrue(left is CalendarEventResult.LeftWaitingList)
        assertTrue(held.waiting.isEmpty())
    }

    @Test
    fun aFreedSeatMovesTheWaitingListUp() {
        val held = app.backend.classes.occurrence("boxing-pm-$tomorrowDay")!!
        act(event("boxing-pm"))
        // Removing a booked member frees a seat, and promote fills it from the waiting list in
        // order, so user-2 (queued first) is booked and then the signed-in user.
        held.booked.remove("member-7")
        app.backend.classes.promote(held)
        assertEquals(listOf("user-2", userId), held.booked)
        // A new fetch shows the promotion in the user's own status.
        assertEquals(CalendarEvent.UserStatus.Booked, event("boxing-pm").userStatus)
    }

    @Test
    fun bookingWhileTheCheckInIsOpenChecksIn() {
        val soon = classStartingSoon("soon")
        // With the class 10 minutes away, booking directly through bookEvent also checks the user
        // in.
        val result = repository.bookEvent(soon, false).await().data!!
        assertTrue(result is CalendarEventResult.CheckedIn)
        assertEquals(CalendarEvent.UserStatus.CheckedIn, result.event.userStatus)
        assertEquals(listOf(userId), app.backend.classes.occurrence(soon.id)!!.checkedIn)
    }

    @Test
    fun aLateCancellationIsRefusedThenPenalisedAndThePenaltyBlocksTheCheckIn() {
        // other is booked first and left booked, so the penalty from the late cancellation shows
        // on it.
        val other = act(classStartingSoon("other")).event
        // Cancelling needs 60 minutes' notice and only 10 remain, so the booking is
        // non-cancellable from the start.
        val late = act(classStartingSoon("late", cancellationMinutes = 60))
        assertTrue(late is CalendarEventResult.BookedNonCancellable)
        // Past the deadline: refused unless the user accepts a late cancellation, which costs a penalty.
        assertTrue(repository.cancelBooking(late.event).await().data is CalendarEventResult.TooLate)
        assertTrue(repository.unbook(late.event, true, null, false).await().data is CalendarEventResult.Cancelled)

        // other is fetched again by its own partition date to pick up the user's penalty status.
        val penalised = event("other", other.partitionDate)
        assertEquals(CalendarEvent.BookingUserStatus.InPenalty, penalised.bookingUserStatus)
        assertTrue(act(penalised) is CalendarEventResult.Unavailable)
        assertTrue(app.backend.classes.occurrence(other.id)!!.checkedIn.isEmpty())
    }

    @Test
    fun aClassOutsideTheMembershipIsRefused() {
        val result = act(event("pilates-eve"))
        assertTrue(result is CalendarEventResult.NoPrivilege)
        // The refusal leaves no booking on the backend.
        assertTrue(app.backend.classes.occurrence("pilates-eve-$tomorrowDay")!!.booked.isEmpty())
    }

    @Test
    fun aPayPerClassClassStopsAtThePurchaseUntilPaid() {
        val yoga = event("yoga-noon")
        assertTrue(repository.getPaymentInfo(yoga).await()!!.data is CalendarEventResult.PaymentRequired)
        // Without payment, the booking action is refused as NoPermission.
        assertTrue(act(yoga) is CalendarEventResult.NoPermission)
        // On the screen, opened by the link the purchase returns to, booking offers the products to buy.
        val screen = app.launch(ClassesActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("lorlalia://app/classes/fac-1/${yoga.eventId}/$tomorrowDay")))
        app.tap(screen, "Book", exact = true)
        // The purchase dialog is a fragment found by its tag once the Book tap has shown it.
        val dialog = app.waitFor { screen.supportFragmentManager.findFragmentByTag("ProductPurchasableDialogFragment") }
        // The products that cover the class are offered.
        app.waitFor { dialog.view?.textView("Trial class") }
        // The payment provider reports the trial class paid (test code only).
        app.backend.markPaymentSucceeded("pay-seed-1")
        // The booking passes the payment id that was marked succeeded above.
        val booked = repository.bookWithPayment(yoga, false, "pay-seed-1", false).await().data!!
        assertTrue(booked is CalendarEventResult.BookedCancellable)
        assertEquals(0, app.backend.paymentsState.purchases.getValue("pur-unpaid").creditsLeft)
    }

    @Test
    fun reminderAndClassPass() {
        val booked = act(event("spin-am")).event
        // setReminder toggles: the first call gives Joined and stores hasReminder, and a second
        // call on the stored event gives NotJoined.
        assertTrue(repository.setReminder(booked).await().data is CalendarEventResult.Joined)
        assertTrue(repository.calendarEventStorage.getCalendarEvent(booked.id)!!.hasReminder)
        assertTrue(repository.setReminder(repository.calendarEventStorage.getCalendarEvent(booked.id)!!).await().data is CalendarEventResult.NotJoined)

        val pass = DefaultCalendarEvent().getCalendarEventPass(booked).await().data!!
        // The pass is a chart URL whose chl value is pass:<occurrence id>:<user id>, with each
        // colon percent-encoded as %3A.
        assertEquals("https://chart.googleapis.com/chart?chs=300x300&cht=qr&chl=pass%3Aspin-am-$tomorrowDay%3A$userId", pass)
    }

    @Test
    fun bookCancelAndJoinAWaitingListOnTheClassesScreenFromHome() {
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val home = app.launch(HomeActivity::class.java)
        // Clicking home's classes menu entry starts the classes screen, which is launched from the
        // intent home started.
        shadowOf(home).clickMenuItem(R.string.home_entry_classes)
        val classes = app.launch(ClassesActivity::class.java, app.nextStarted(home))
        // Next day moves the list to tomorrow; the date heading in the EEEE d MMMM pattern
        // confirms it.
        app.tap(classes, "Next day")
        app.waitFor { classes.textView(tomorrow.format("EEEE d MMMM")) }
        app.tap(classes, "Spinning ·")
        // Tapping a row starts a detail screen, launched here from the intent the list started.
        val spinning = app.launch(ClassesActivity::class.java, app.nextStarted(classes))
        app.tap(spinning, "Book", exact = true)
        val held = app.backend.classes.occurrence("spin-am-$tomorrowDay")!!
        // The exact match keeps "Booked" from matching longer texts that contain it.
        app.waitFor { spinning.textView("Booked", exact = true) }
        assertEquals(listOf(userId), held.booked)
        // Home's upcoming classes and its next-class tile show it at once.
        val upcoming = home.findViewById<View>(R.id.mymovement_sections)
        app.waitFor { upcoming.textView("Spinning") }
        app.waitFor { home.findViewById<View>(R.id.mymovement_tiles).findViewWithTag<View>("nextClasses")?.textView("Spinning") }
        app.tap(spinning, "Cancel booking")
        app.waitFor { spinning.textView("Booking cancelled") }
        assertTrue(held.booked.isEmpty())

        // The classes screen is still on tomorrow and Boxing is full there, so its detail screen
        // offers the waiting list.
        app.tap(classes, "Boxing ·")
        val boxing = app.launch(ClassesActivity::class.java, app.nextStarted(classes))
        app.tap(boxing, "Join the waiting list")
        app.waitFor { boxing.textView("You are on the waiting list") }
        app.waitFor { boxing.textView("Your place: On the waiting list") }
        assertEquals(listOf(userId), app.backend.classes.occurrence("boxing-pm-$tomorrowDay")!!.waiting)
    }

    @Test
    fun aSeededLiveClassIsBookedAndJoinedFromTheClassesScreenWhoseArrowLeadsBack() {
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val classes = app.launch(ClassesActivity::class.java)
        // Tomorrow's, which is not over whatever the hour of the run.
        app.tap(classes, "Next day")
        app.waitFor { classes.textView(tomorrow.format("EEEE d MMMM")) }
        app.tap(classes, "Live yoga ·")
        val live = app.launch(ClassesActivity::class.java, app.nextStarted(classes))
        app.tap(live, "Book", exact = true)
        app.waitFor { live.textView("Booked", exact = true) }
        // The meet backend records the booking as the user id and the class name joined by a
        // slash.
        assertTrue("$userId/live-yoga" in app.backend.meet.booked)
        // Home lists it with the classes booked.
        val home = app.launch(HomeActivity::class.java)
        app.waitFor { home.findViewById<View>(R.id.mymovement_sections).textView("Live yoga") }
        app.tap(live, "Cancel booking")
        app.waitFor { live.textView("Booking cancelled") }
        assertTrue(app.backend.meet.booked.isEmpty())
        // The join control stays available after cancelling and starts the meeting screen with
        // meeting id meet-yoga.
        app.tap(live, "Join the live session")
        val meeting = app.nextStarted(live)
        assertEquals(InMeetingActivity::class.java.name to "meet-yoga", meeting.component?.className to meeting.getStringExtra("MEETING_ID"))
        // Clicking the home (up) item finishes the class screen.
        shadowOf(live).clickMenuItem(android.R.id.home)
        assertTrue(live.isFinishing)

        // The paid one offers the product that covers it; choosing it opens the checkout, unpaid (at the facility the
        // app chose after the sign-in).
        UserRemoteSource(app.context, AppDispatchers).selectFacility("fac-1")
        app.tap(classes, "Live HIIT ·")
        val hiit = app.launch(ClassesActivity::class.java, app.nextStarted(classes))
        app.tap(hiit, "Book", exact = true)
        val dialog = app.waitFor { hiit.supportFragmentManager.findFragmentByTag("ProductPurchasableDialogFragment") }
        app.waitFor { dialog.view?.textView("Live HIIT class") }.performClick()
        // Choosing the product starts a VIEW intent for checkout, and the backend then holds one
        // purchase of prod-live-hiit, still unpaid.
        assertEquals(Intent.ACTION_VIEW, app.nextStarted(hiit).action)
        assertEquals(listOf("unpaid"), app.backend.paymentsState.purchases.values.filter { it.productId == "prod-live-hiit" }.map { it.status })
    }
}
