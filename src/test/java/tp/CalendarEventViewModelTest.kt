/*
 * Drives CalendarEventViewModel through its LiveData calls and checks two things: the value each
 * call emits, and the places that app.backend.classes records for the occurrence. Each test signs
 * in first. The await helper turns each asynchronous call into a blocking step, so a test reads
 * like a plain sequence of find, book, reload and cancel. The classes are found by title among
 * tomorrow's events for facility "fac-1". One test adds its own schedule so that its check-in
 * window is already open.
 */
package tp

import androidx.lifecycle.LiveData
import backend.ClassesState
import backend.classes
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import dates.toPartitionDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import java.util.Calendar
import java.util.Date

/** A class found, booked, checked into and cancelled through the class screens' view model, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CalendarEventViewModelTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Set by signIn before every test and compared with the user ids held in the occurrence's
     * lists.
     */
    private lateinit var userId: String
    private val viewModel = CalendarEventViewModel()
    /**
     * Exactly one day after now on the default calendar, with the time of day kept.
     */
    private val tomorrow: Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time

    @Before
    fun signIn() {
        userId = app.signIn("anna@example.com", "secret1")
    }

    /**
     * The observer is never removed, so it stays attached for the rest of the test.
     */
    private fun <T> LiveData<T>.await(): T {
        var last: T? = null
        observeForever { last = it }
        // A Resource that is still LOADING gives null and keeps the wait going. A value that is
        // not a Resource, such as the Boolean from isSmartFtpRequired, is taken as soon as it is
        // set.
        return app.waitFor { last?.takeIf { it !is Resource<*> || it.status != Resource.Status.LOADING } }
    }

    @Test
    fun findBookAndCancelAClass() {
        val day = viewModel.loadEventsForDate(app.context, "fac-1", tomorrow, true).await().data!!
        val spinning = day.first { it.title == "Spinning" }

        val booked = viewModel.bookEvent(app.context, spinning).await()!!.data!!
        assertTrue(booked is CalendarEventResult.BookedCancellable)
        // occurrence returns the object already held in the occurrences map, so held is live: the
        // cancel later empties this same booked list, which is what the check near the end reads.
        val held = app.backend.classes.occurrence(spinning.id)!!
        assertEquals(listOf(userId), held.booked)
        // The class detail reloads the event: it now shows the booking.
        val shown = viewModel.loadEvent(app.context, "fac-1", spinning.eventId, spinning.partitionDate, true).await().data!!
        assertEquals(CalendarEvent.UserStatus.Booked, shown.userStatus)

        // Cancels the reloaded event, whose userStatus is Booked, rather than the one first
        // listed.
        val cancelled = viewModel.cancelEvent(app.context, shown).await()!!.data!!
        assertTrue(cancelled is CalendarEventResult.Cancelled)
        assertTrue(held.booked.isEmpty())
    }

    @Test
    fun bookingOnceTheCheckInIsOpenChecksIn() {
        val start = Calendar.getInstance().apply { add(Calendar.MINUTE, 10) }
        // Capacity 10, no waiting list, a cancellation margin of 0 and check-in opening 30 minutes
        // early. For example, with the start at 10:10, check-in opens at 09:40, so at 10:00 a
        // booking is already inside the window.
        app.backend.classes.schedules += ClassesState.Schedule(
            "soon", "fac-1", "class-boxing", "st-luca", "Ring", start[Calendar.HOUR_OF_DAY], start[Calendar.MINUTE],
            10, false, 0, 30, emptyList()
        )
        // Taken from start rather than from today, so a start that crosses midnight still yields
        // the "soon-<day>" id that occurrence matches by its "soon-" prefix.
        val day = start.time.toPartitionDate()
        val soon = viewModel.loadEvent(app.context, "fac-1", "soon-$day", day, true).await().data!!

        val result = viewModel.bookEvent(app.context, soon).await()!!.data!!
        assertTrue(result is CalendarEventResult.CheckedIn)
        assertEquals(listOf(userId), app.backend.classes.occurrence(soon.id)!!.checkedIn)
    }

    @Test
    fun aSmartFtpClassAsksForTheFtpWhileTheUserHasNone() {
        val day = viewModel.loadEventsForDate(app.context, "fac-1", tomorrow, true).await().data!!
        assertEquals(true, viewModel.isSmartFtpRequired(app.context, day.first { it.title == "Spinning" }).await())
        assertEquals(false, viewModel.isSmartFtpRequired(app.context, day.first { it.title == "Boxing" }).await())
    }

    @Test
    fun aPayPerClassClassAsksForThePurchase() {
        val yoga = viewModel.loadEventsForDate(app.context, "fac-1", tomorrow, true).await().data!!.first { it.title == "Yoga Flow" }
        // With no purchase, the class's Book route refuses a payPerClass type, and the null
        // payment is expected to surface as NoPermission.
        assertTrue(viewModel.loadEventPaymentInfo(app.context, yoga).await()!!.data is CalendarEventResult.PaymentRequired)
        assertTrue(viewModel.bookWithPayment(app.context, yoga, null).await()!!.data is CalendarEventResult.NoPermission)
        // The refused booking must leave no seat taken.
        assertTrue(app.backend.classes.occurrence(yoga.id)!!.booked.isEmpty())
    }
}
