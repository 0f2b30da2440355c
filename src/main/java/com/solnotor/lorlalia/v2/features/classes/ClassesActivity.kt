/*
 * Builds its views in code and drives them from CalendarEventViewModel and its repository. Every
 * request goes through load, which detaches the previous LiveData so only the latest request
 * redraws the column. Without an event, the screen shows one day's classes with previous and next
 * buttons. With an event, given by extras or by a deep link, it shows that class, and each action
 * or reminder change redraws it from the event the repository returns. A payment refusal opens the
 * purchase dialog with a return link that reopens the same class.
 */
package com.solnotor.lorlalia.v2.features.classes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.localchanges.LocalChangesManager
import base.startMeeting
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent.CalendarEventAction
import com.solnotor.lorlalia.v2.features.classes.shared.data.DefaultCalendarEvent
import com.solnotor.lorlalia.v2.features.shared.PlainScreenActivity
import com.solnotor.lorlalia.v2.features.upselling.ProductPurchasableDialogFragment
import com.squareup.picasso.Picasso
import config.Constants
import mapper.ExecutionModeMapper
import resource.Resource
import tp.CalendarEventViewModel
import utils.format
import java.util.Calendar
import java.util.Date

/**
 * Group classes: the selected facility's classes of a day, or one class with the action the repository allows
 * (book, waiting list, check-in, cancel), its reminder, its pass and, for a live session, "join".
 */
class ClassesActivity : PlainScreenActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(CalendarEventViewModel::class.java) }
    /**
     * The LiveData that load observes now, kept so the next load can detach it.
     */
    private var shown: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.common_classes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The return link after paying names the class as /classes/{facility}/{event}/{date}.
        val link = intent.data?.pathSegments?.takeIf { it.size == 4 }
        val eventId = link?.get(2) ?: intent.getStringExtra(EXTRA_EVENT_ID)
        val facilityId = link?.get(1) ?: intent.getStringExtra(EXTRA_FACILITY_ID).orEmpty()
        // With no event id the screen opens on today's classes. Otherwise it loads the one event,
        // and a date segment that is not a number falls back to the extra, then to 0.
        if (eventId == null) showDay(Date())
        else load(viewModel.loadEvent(this, facilityId, eventId, link?.get(3)?.toIntOrNull() ?: intent.getIntExtra(EXTRA_DATE, 0), true)) { show(it, null) }
    }

    /**
     * Up ends this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Observes [data] in place of what the screen showed before; [show] gets each successful value. */
    private fun <T> load(data: LiveData<Resource<T>>, show: (T) -> Unit) {
        // Without this, answers to an older request, such as the day left behind, could still
        // redraw the column after a newer one.
        shown?.removeObservers(this)
        shown = data
        // Loading states draw nothing; an error appends its message below what is already shown.
        data.observe(this) { resource ->
            when (resource?.status) {
                Resource.Status.SUCCESS -> resource.data?.let(show)
                Resource.Status.ERROR -> line(resource.message.orEmpty())
                else -> Unit
            }
        }
    }

    private fun showDay(day: Date) {
        // The column is cleared only when the new day's answer succeeds, so the old day stays on
        // screen while it loads.
        load(viewModel.loadEventsForDate(this, Constants.SELECTED_FACILITY_ID, day, true)) { events ->
            column.removeAllViews()
            heading(day.format("EEEE d MMMM"))
            // Each tap starts a new load; plusDays carries across month and year ends.
            button(getString(R.string.classes_previous_day)) { showDay(day.plusDays(-1)) }
            button(getString(R.string.classes_next_day)) { showDay(day.plusDays(1)) }
            if (events.isEmpty()) line(getString(R.string.classes_none))
            // Tapping a class opens a new screen on it rather than redrawing this one.
            events.forEach { event -> line(summary(event)) { startActivity(intent(this, event)) } }
        }
    }

    /**
     * For example "18:00  Yoga · staff · 12/20"; a class without a capacity shows "12/-".
     */
    private fun summary(event: CalendarEvent) =
        "${event.startDate.format("HH:mm")}  ${event.title} · ${event.staffName} · ${event.bookedCount}/${event.maxCapacity ?: "-"}"

    /**
     * Rebuilds the whole column from this event. When a message is given, it is the outcome of the
     * last action.
     */
    private fun show(event: CalendarEvent, message: String?) {
        column.removeAllViews()
        heading(event.title)
        line(summary(event))
        line(getString(R.string.classes_status, getString(place(event.userStatus)), event.waitingListCount))
        message?.let { line(it) }
        val action = event.getAction(false, false)
        // The label follows the action the event allows, while act leaves it to the repository to
        // decide what to perform.
        button(getString(label(action))) { act(event) }
        button(getString(if (event.hasReminder) R.string.classes_reminder_off else R.string.classes_reminder_on)) {
            // The repository's answer redraws the class from the event it returns, with a line
            // from message(), such as the reminder being set or cleared.
            load(viewModel.getCalendarEventRepository(this).setReminder(event)) { show(it.event, getString(message(it))) }
        }
        if (event.hasMeeting) button(getString(R.string.classes_join_live)) { startMeeting(event, false) }
        // The pass is shown only to users who are booked or checked in. Its view is added first,
        // and the image is loaded into it when the URL arrives.
        if (event.userStatus == CalendarEvent.UserStatus.Booked || event.userStatus == CalendarEvent.UserStatus.CheckedIn) {
            heading(getString(R.string.classes_pass))
            val pass = ImageView(this).also(column::addView)
            DefaultCalendarEvent().getCalendarEventPass(event).observe(this) { url ->
                url.data?.let { Picasso.get().load(it).into(pass) }
            }
        }
    }

    /**
     * Redraws with the returned event and its outcome; an Error result appends its own message
     * after a space.
     */
    private fun act(event: CalendarEvent) =
        load(viewModel.getCalendarEventRepository(this).performAction(event, false, "", false)) { result ->
            show(result.event, getString(message(result)) + ((result as? CalendarEventResult.Error)?.message?.let { " $it" } ?: ""))
            // A NoPermission result also offers the products that would let the user take part.
            if (result is CalendarEventResult.NoPermission) showPurchaseDialog(result.event)
            // Home's upcoming classes and next-class tile reload on a booking or waiting-list change.
            if (result.event.userStatus != event.userStatus) LocalChangesManager.sendChanges("ACTION_BOOK_REMIND_CLASS")
        }

    /** The pay-per-class gate: the products that let the user take part, as the services' booking shows them. */
    private fun showPurchaseDialog(event: CalendarEvent) {
        // The last argument is the return link used after paying. Its four path segments match
        // what onCreate parses, so the class reopens on its facility, event and partition date.
        ProductPurchasableDialogFragment.newInstance(
            "filter_none",
            ProductPurchasableDialogFragment.InfoBundle(
                ExecutionModeMapper.toExecutionMode(event.paymentType), event.eventTypeId, EntityType.Class,
                "lorlalia://app/classes/${event.facilityId}/${event.eventId}/${event.partitionDate}"
            )
        ).show(supportFragmentManager, "ProductPurchasableDialogFragment")
    }

    /**
     * The when has no else, so it covers every action. ToggleBooking is matched with is, as a type
     * rather than a single value.
     */
    private fun label(action: CalendarEventAction) = when (action) {
        CalendarEventAction.Book, CalendarEventAction.Join -> R.string.classes_book
        CalendarEventAction.CheckIn, CalendarEventAction.WaitlistCheckIn -> R.string.classes_check_in
        CalendarEventAction.CancelBooking -> R.string.classes_cancel
        CalendarEventAction.JoinWaitlist -> R.string.classes_join_waiting_list
        CalendarEventAction.LeaveWaitlist, CalendarEventAction.CancelWaitlist, CalendarEventAction.CancelEntry -> R.string.classes_leave_waiting_list
        is CalendarEventAction.ToggleBooking -> R.string.classes_book
        CalendarEventAction.Unavailable -> R.string.classes_unavailable
        CalendarEventAction.Closed -> R.string.classes_closed
    }

    /**
     * Covers every user status; the label goes into the status line next to the waiting-list
     * count.
     */
    private fun place(status: CalendarEvent.UserStatus) = when (status) {
        CalendarEvent.UserStatus.NotParticipant -> R.string.classes_not_booked
        CalendarEvent.UserStatus.Booked -> R.string.classes_booked
        CalendarEvent.UserStatus.CheckedIn -> R.string.classes_checked_in
        CalendarEvent.UserStatus.WaitingList -> R.string.classes_waiting_list
    }

    /**
     * Results not listed, such as Error, fall to "not possible".
     */
    private fun message(result: CalendarEventResult) = when (result) {
        is CalendarEventResult.Booked, is CalendarEventResult.BookedCancellable, is CalendarEventResult.BookedNonCancellable -> R.string.classes_booked
        is CalendarEventResult.AddedToWaitingList -> R.string.classes_on_waiting_list
        is CalendarEventResult.CheckedIn -> R.string.classes_checked_in
        is CalendarEventResult.Cancelled -> R.string.classes_cancelled
        is CalendarEventResult.LeftWaitingList -> R.string.classes_left_waiting_list
        is CalendarEventResult.TooLate -> R.string.classes_too_late
        is CalendarEventResult.NoPrivilege -> R.string.classes_no_privilege
        is CalendarEventResult.NoPermission, is CalendarEventResult.PaymentRequired -> R.string.classes_payment_required
        is CalendarEventResult.PlaceNotAvailable -> R.string.classes_no_place
        is CalendarEventResult.Joined -> R.string.classes_reminder_set
        is CalendarEventResult.NotJoined -> R.string.classes_reminder_cleared
        else -> R.string.classes_not_possible
    }

    /**
     * Adds the days in the phone's calendar, so −1 from the first of a month gives the last day of
     * the month before.
     */
    private fun Date.plusDays(days: Int): Date = Calendar.getInstance().apply { time = this@plusDays; add(Calendar.DAY_OF_MONTH, days) }.time

    /**
     * The extras carry the same three values as the return link's path.
     */
    companion object {
        private const val EXTRA_FACILITY_ID = "facilityId"
        private const val EXTRA_EVENT_ID = "eventId"
        private const val EXTRA_DATE = "partitionDate"

        /** The classes screen on one class. */
        @JvmStatic
        fun intent(context: Context, event: CalendarEvent): Intent = Intent(context, ClassesActivity::class.java)
            .putExtra(EXTRA_FACILITY_ID, event.facilityId).putExtra(EXTRA_EVENT_ID, event.eventId).putExtra(EXTRA_DATE, event.partitionDate)
    }
}
