/*
 * Exercises the 1:1 service screens and ServiceViewModel against the app's backend state. It
 * covers listing and opening services, booking, the two booking paths, cancelling, rescheduling,
 * rotation, online sessions, the cancellation deadline and purchase-gated bookings. Each test
 * starts signed in with fac-1 as the current facility, and tests that need another facility switch
 * it themselves before booking. Outcomes are checked by reading app.backend.services.bookings and
 * purchases directly, and LiveData results are awaited until they leave LOADING. Slot times mostly
 * come from tomorrowAt, so they fall on whole hours of the next local day.
 */
package com.solnotor.lorlalia.services

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import java.time.Duration
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.api.errorMessage
import app.api.getDataOrNull
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import backend.PaymentsState
import backend.ServicesState
import base.BaseViewModel
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import domain.SelectedFacility
import kotlinx.coroutines.runBlocking
import backend.markPaymentSucceeded
import backend.paymentsState
import backend.services
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.book.ServiceBookedActivity
import com.solnotor.lorlalia.services.book.ServiceBookingActivity
import com.solnotor.lorlalia.services.calendar.CalendarStaffAvailabilityActivity
import com.solnotor.lorlalia.services.details.ServiceDetailsActivity
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.sdk.theme.widget.SolnotorButton
import com.solnotor.sdk.theme.widget.SolnotorTextView
import config.Constants
import dates.toPartitionDate
import dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import services.ServiceViewModel
import testing.AppTestRule
import java.util.Calendar
import java.util.Date
import java.net.HttpURLConnection
import java.net.URL

/** Booking and managing a 1:1 service slot from the service screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Id returned by sign-in; bookings and purchases are matched against it.
     */
    private lateinit var userId: String

    @Before
    fun signIn() {
        userId = app.signIn("anna@example.com", "secret1")
        // Makes fac-1 the current facility for every test unless a test switches it.
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
    }

    /**
     * Gives tomorrow in local time at the given hour with minutes, seconds and milliseconds
     * cleared, so two calls with the same hour compare equal. tomorrowAt(0) serves as the day for
     * availability queries.
     */
    private fun tomorrowAt(hour: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * Observes for good and keeps the latest value, then polls until it is non-null and, when it
     * is a Resource, no longer LOADING; any other type returns on its first value.
     */
    private fun <T> LiveData<T>.await(): T {
        var last: T? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf { it !is resource.Resource<*> || it.status != resource.Resource.Status.LOADING } }
    }

    /**
     * Reads the text of a TextView on the given screen by id.
     */
    private fun text(activity: FragmentActivity, id: Int) = activity.findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun listServicesAndOpenOne() {
        // The list screen takes its facility from the facilityId extra.
        val list = app.launch(ServiceListActivity::class.java, Intent(app.context, ServiceListActivity::class.java).putExtra("facilityId", "fac-1"))
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until both services are listed before touching any row.
        app.waitFor { rows.adapter?.itemCount?.takeIf { it == 2 } }
        // Measuring and laying out the list makes the RecyclerView create view holders for its
        // rows, so position 0 can be found and clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click is expected to open the details of svc-pt, the first row.
        val opened = app.nextStarted(list)
        assertEquals(ServiceDetailsActivity::class.java.name, opened.component?.className)
        assertEquals("svc-pt", opened.getStringExtra("serviceId"))

        val details = app.launch(ServiceDetailsActivity::class.java, opened)
        app.waitFor { text(details, R.id.service_name).takeIf { it == "1:1 with a coach" } }
        val staff = details.findViewById<RecyclerView>(R.id.service_staff)
        // This service is expected to list two staff members.
        app.waitFor { staff.adapter?.itemCount?.takeIf { it == 2 } }
    }

    @Test
    fun bookASlot() {
        val slot = tomorrowAt(10)
        val booking = app.launch(
            ServiceBookingActivity::class.java,
            ServiceBookingActivity.newIntent(app.context, "fac-1", "svc-pt", "st-anna", slot, null, null, false)
        )
        // The footer showing is the sign the booking screen has loaded, so Book is pressed only
        // after it appears.
        app.waitFor { booking.findViewById<View>(R.id.service_booking_footer).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Personal training", text(booking, R.id.serviceBookingInfoTitleView))
        booking.findViewById<SolnotorButton>(R.id.service_book).performClick()

        val booked = app.nextStarted(booking)
        assertEquals(ServiceBookedActivity::class.java.name, booked.component?.className)
        // Exactly one booking must exist; via records which path created it, here the service
        // path.
        val held = app.backend.services.bookings.single()
        // Staff, user and path are compared in one list so a mismatch shows all three.
        assertEquals(listOf("st-anna", userId, "service"), listOf(held.staffId, held.userId, held.via))
        assertEquals(slot.time, held.start)
        // The confirmation screen gets the new booking's id as eventId.
        assertEquals(held.id, booked.getStringExtra("eventId"))
    }

    @Test
    fun aBookedSlotIsNoLongerOffered() {
        val vm = ServiceViewModel()
        val day = tomorrowAt(0)
        // Availability for the whole day is fetched with tomorrowAt(0); 14:00 must be free before
        // booking.
        val before = vm.getServiceAvailability(app.context, "fac-1", "svc-pt", day, "st-anna", false).await().data!!
        assertTrue(before.getAvailableSlots(day).contains(tomorrowAt(14)))

        vm.book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(14), false, null).await()
        val after = vm.getServiceAvailability(app.context, "fac-1", "svc-pt", day, "st-anna", false).await().data!!
        assertFalse(after.getAvailableSlots(day).contains(tomorrowAt(14)))
        // Booking takes away exactly that slot: if eight were free before, seven remain.
        assertEquals(before.getAvailableSlots(day).size - 1, after.getAvailableSlots(day).size)
        // A slot already taken can't be booked again.
        assertNull(vm.book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(14), false, null).await().getDataOrNull())
    }

    @Test
    fun theFacilityFlagPicksTheBookingPath() {
        val vm = ServiceViewModel()
        // With fac-2 current, the booking goes through the calendar path, which the backend
        // records as via calendar rather than service.
        Constants.setCurrentFacility("fac-2", "Riverside Club")
        val id = vm.book(app.context, "fac-2", "svc-swim", "st-anna", tomorrowAt(9), false, null).await().getDataOrNull()!!
        val held = app.backend.services.bookings.single()
        assertEquals(listOf(id, "calendar"), listOf(held.id, held.via))

        // unBook works from an event carrying the booking id with its facility, service, staff and
        // start. It reports true, and the backend drops the booking.
        val event = CalendarEvent().apply { this.id = id; facilityId = "fac-2"; serviceId = "svc-swim"; staffId = "st-anna"; startDate = tomorrowAt(9) }
        assertEquals(true, vm.unBook(app.context, event).await().getDataOrNull())
        assertTrue(app.backend.services.bookings.isEmpty())
    }

    /**
     * Opens the booked screen for a backend booking, passing its facility, id and start as a
     * partition date, and waits until the service name has loaded.
     */
    private fun openBooked(booking: ServicesState.Booking): ServiceBookedActivity {
        val activity = app.launch(
            ServiceBookedActivity::class.java,
            ServiceBookedActivity.createIntent(app.context, booking.facilityId, booking.id, Date(booking.start).toPartitionDate())
        )
        app.waitFor { text(activity, R.id.service_name).takeIf { it.isNotEmpty() } }
        return activity
    }

    @Test
    fun cancelABookedSlot() {
        ServiceViewModel().book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(11), false, null).await()
        val booked = openBooked(app.backend.services.bookings.single())
        assertEquals("Personal training", text(booked, R.id.service_name))
        // Service and staff names are loaded from the backend for the booked slot.
        assertEquals("Anna Verdi", text(booked, R.id.service_staff_name))

        // On the booked screen this button cancels and opens a confirmation dialog tagged unbook.
        booked.findViewById<SolnotorButton>(R.id.service_book).performClick()
        val dialog = app.waitFor { booked.supportFragmentManager.findFragmentByTag("unbook") as? MessageDialog }
        // The positive button only exists once the dialog is shown, so it is polled for before the
        // click.
        app.waitFor { (dialog.dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE) }.performClick()
        // The backend must drop the booking before the screen begins to close.
        app.waitFor { app.backend.services.bookings.isEmpty().takeIf { it } }
        // The screen closes once the confirmation notice has gone (2.5 s).
        app.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); booked.isFinishing.takeIf { it } }
    }

    @Test
    fun rescheduleUnbooksTheOldSlotAndBooksTheNewOne() {
        ServiceViewModel().book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(11), false, null).await()
        val old = app.backend.services.bookings.single()
        val booked = openBooked(old)
        val reschedule = booked.findViewById<SolnotorButton>(R.id.service_reschedule)
        // Reschedule becomes visible only after the booking loads; pressing it opens staff
        // availability with the old booking id.
        app.waitFor { reschedule.takeIf { it.visibility == View.VISIBLE } }.performClick()
        val availability = app.nextStarted(booked)
        assertEquals(CalendarStaffAvailabilityActivity::class.java.name, availability.component?.className)
        assertEquals(old.id, availability.getStringExtra("oldId"))
        val calendar = app.launch(CalendarStaffAvailabilityActivity::class.java, availability)
        // The toolbar is the screen's action bar: the trainer's name beside the back arrow.
        app.waitFor { calendar.supportActionBar?.title?.toString()?.takeIf { it.endsWith("Anna Verdi") } }
        // The action bar must show the back arrow.
        assertTrue(calendar.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)

        // The booking screen gets the new 14:00 slot together with the old start and the old id,
        // which makes the booking a move.
        val booking = app.launch(ServiceBookingActivity::class.java, ServiceBookingActivity.newIntent(
            app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(14), Date(old.start), old.id, false))
        app.waitFor { booking.findViewById<View>(R.id.service_booking_footer).takeIf { it.visibility == View.VISIBLE } }
        booking.findViewById<SolnotorButton>(R.id.service_book).performClick()
        // Polls until the only booking has a new id: the old slot was released and the new one
        // held.
        val moved = app.waitFor { app.backend.services.bookings.singleOrNull()?.takeIf { it.id != old.id } }
        // The moved booking starts at the new slot.
        assertEquals(tomorrowAt(14).time, moved.start)
    }

    @Test
    fun theCancellationDeadlineBlocksCancelAndReschedule() {
        // A booking that starts within the service's 120-minute cancellation window.
        val start = System.currentTimeMillis() + 30 * 60_000L
        // Added straight to the backend with via service; starting 30 minutes from now puts it
        // inside the 120-minute window.
        val booking = ServicesState.Booking("late-1", userId, "fac-1", "svc-pt", "st-anna", start, false, "service")
        app.backend.services.bookings += booking
        val booked = openBooked(booking)
        // Once the footer notice shows, both the cancel and the reschedule buttons must be hidden.
        app.waitFor { booked.findViewById<SolnotorTextView>(R.id.serviceFooterInfo).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, booked.findViewById<View>(R.id.service_book).visibility)
        assertEquals(View.GONE, booked.findViewById<View>(R.id.service_reschedule).visibility)
        assertEquals(app.context.getString(R.string.service_cancellation_not_allowed), text(booked, R.id.serviceFooterInfo))

        val event = CalendarEvent().apply { id = "late-1"; facilityId = "fac-1"; startDate = Date(start) }
        // The backend refuses the cancellation with the deadline message and keeps the booking.
        val refused = ServiceViewModel().unBook(app.context, event).await()
        assertEquals("The cancellation deadline has passed: this booking can no longer be cancelled.", refused.errorMessage())
        assertEquals(1, app.backend.services.bookings.size)
    }

    @Test
    fun theBookedPageSurvivesATurn() {
        ServiceViewModel().book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(11), false, null).await()
        val booking = app.backend.services.bookings.single()
        // buildActivity is used instead of launch so the test holds the controller and can
        // recreate the screen as a rotation would.
        val controller = Robolectric.buildActivity(
            ServiceBookedActivity::class.java,
            ServiceBookedActivity.createIntent(app.context, booking.facilityId, booking.id, Date(booking.start).toPartitionDate())
        ).setup()
        app.waitFor { text(controller.get(), R.id.service_name).takeIf { it.isNotEmpty() } }

        // recreate destroys and rebuilds the activity; the new instance must load the name again
        // and stay open.
        val turned = controller.recreate().get()
        app.waitFor { text(turned, R.id.service_name).takeIf { it == "Personal training" } }
        assertFalse(turned.isFinishing)
        // Runs the rest of the lifecycle so the activity is torn down before the test ends.
        controller.pause().stop().destroy()
    }

    @Test
    fun anOnlineSessionOffersJoin() {
        // The true argument books an online session. On the booked screen the reschedule button
        // then becomes an enabled Join now.
        ServiceViewModel().book(app.context, "fac-1", "svc-pt", "st-anna", tomorrowAt(15), true, null).await()
        val booked = openBooked(app.backend.services.bookings.single())
        val join = booked.findViewById<SolnotorButton>(R.id.service_reschedule)
        app.waitFor { join.takeIf { it.isEnabled && it.text == app.context.getString(R.string.class_join_now) } }
        join.performClick()
        // The meeting screen is checked by its class name as a string.
        assertEquals("com.solnotor.lorlalia.meet.features.InMeetingActivity", shadowOf(booked).nextStartedActivity.component?.className)
    }

    /**
     * Switches to fac-3, opens booking for svc-pilates at the slot and presses Book once the
     * footer shows. Callers then check which prompt the purchase rule brings up.
     */
    private fun openBooking(slot: Date): ServiceBookingActivity {
        Constants.setCurrentFacility("fac-3", "Hilltop Fitness")
        val booking = app.launch(
            ServiceBookingActivity::class.java,
            ServiceBookingActivity.newIntent(app.context, "fac-3", "svc-pilates", "st-anna", slot, null, null, false)
        )
        app.waitFor { booking.findViewById<View>(R.id.service_booking_footer).takeIf { it.visibility == View.VISIBLE } }
        booking.findViewById<SolnotorButton>(R.id.service_book).performClick()
        return booking
    }

    @Test
    fun aServiceThatNeedsAPurchaseOffersTheProductsAndTheCheckoutReturnsToTheBooking() {
        // A member of the facility, so its cart goes with the checkout.
        app.backend.users.getValue(userId).facilities += "fac-3"
        // Stores fac-3 as the selected facility and loads its public profile before the screen
        // opens; runBlocking waits for that suspend call.
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-3", "Hilltop Fitness"))
        runBlocking { BaseViewModel().getFacilityRepository(app.context).getSuspendSelectedFacilityPublicProfile(true) }
        val booking = openBooking(tomorrowAt(10))
        // Instead of booking, the screen shows the product dialog, which must list two products.
        val list = app.waitFor {
            booking.supportFragmentManager.findFragmentByTag("ProductPurchasableDialogFragment")?.view
                ?.findViewById<LinearLayout>(R.id.products_list)?.takeIf { it.childCount == 2 }
        }
        // Nothing is booked before a product is bought.
        assertTrue(app.backend.services.bookings.isEmpty())
        list.getChildAt(0).performClick()
        // Choosing the first product starts a page whose data is a web address.
        val page = app.nextStarted(booking).data.toString()
        // The new unpaid purchase of the 10-class pack for this user is picked out of the backend.
        val purchase = app.backend.paymentsState.purchases.values.single { it.userId == userId && it.productId == "prod-pack10" && !it.paid }
        // The provider reports the 10-class pack paid (test code only); its page sends the user back to the app.
        app.backend.markPaymentSucceeded(purchase.paymentId!!)
        // The page is fetched without following redirects so its Location header, the link back to
        // the app, can be read.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse((URL(page).openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")))
        // The link must resolve to the booking screen through the app's intent filters.
        assertEquals(ServiceBookingActivity::class.java.name, app.context.packageManager.resolveActivity(back, 0)!!.activityInfo.name)
        val returned = app.launch(ServiceBookingActivity::class.java, back)
        // Moves looper time in 100 ms steps until the returned screen starts another activity.
        val booked = app.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shadowOf(returned).nextStartedActivity }
        assertEquals(ServiceBookedActivity::class.java.name, booked.component?.className)
        assertEquals(tomorrowAt(10).time, app.backend.services.bookings.single().start)
        // One of the ten credits was spent: 10 - 1 = 9.
        assertEquals(9, purchase.creditsLeft)
    }

    @Test
    fun aServiceBookingNeedsAPaidPurchaseAndSpendsOneCredit() {
        Constants.setCurrentFacility("fac-3", "Hilltop Fitness")
        // A payment id the backend does not know yields no booking id and no booking.
        assertNull(ServiceViewModel().book(app.context, "fac-3", "svc-pilates", "st-anna", tomorrowAt(9), false, "pay-made-up").await().getDataOrNull())
        assertTrue(app.backend.services.bookings.isEmpty())
        // A paid 10-class pack (test code): the sheet asks to spend one credit, and the booking spends it.
        val pack = PaymentsState.Purchase("pur-pack", userId, "prod-pack10", "active", true, "pay-pack", null, null, 10)
        app.backend.paymentsState.purchases[pack.id] = pack
        val booking = openBooking(tomorrowAt(11))
        // With a paid pack, the screen shows the upselling sheet rather than the product dialog.
        val sheet = app.waitFor { booking.supportFragmentManager.findFragmentByTag("UpsellingCheckBottomSheetDialogFragment")?.view }
        assertEquals("This uses 1 credit of your product.", sheet.findViewById<TextView>(R.id.upselling_message).text.toString())
        sheet.findViewById<View>(R.id.upselling_confirm).performClick()
        assertEquals(ServiceBookedActivity::class.java.name, app.nextStarted(booking).component?.className)
        // Confirming spends one of the 10 credits, leaving 9.
        assertEquals(9, pack.creditsLeft)
    }
}
