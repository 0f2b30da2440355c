/*
 * Lists notifications in the plain screen's column and opens what each one points at. The view
 * model exposes result fields (calendar event, read id, marked id, record kind) that are observed
 * once in onCreate. open() only starts a loader, and whichever field that loader fills starts the
 * matching screen. Mark-read and delete update the row at once after asking the view model,
 * without waiting for a result.
 */
package com.solnotor.lorlalia.v2.features.notifications

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.notifications.NotificationsViewModel
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.challenges.ChallengesActivity
import com.solnotor.lorlalia.v2.features.classes.ClassesActivity
import com.solnotor.lorlalia.v2.features.shared.PlainScreenActivity
import com.solnotor.lorlalia.v2.features.user.records.RecordsActivity
import items.NotificationItem
import resource.Resource
import utils.format
import java.util.Date

/** The notifications inbox: each notification, to read, delete or open (a class, a challenge, a record). */
class NotificationsActivity : PlainScreenActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(NotificationsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notifications_title)
        viewModel.calendarEvent.observe(this) { it.data?.let { event -> startActivity(ClassesActivity.intent(this, event)) } }
        // readId and markedId both open the challenge screen with the id they carry.
        viewModel.readId.observe(this) { it.data?.let { id -> startActivity(ChallengesActivity.intent(this, id)) } }
        viewModel.markedId.observe(this) { it.data?.let { id -> startActivity(ChallengesActivity.intent(this, id)) } }
        // Only whether a record kind arrived matters; the records screen opens without it.
        viewModel.recordKind.observe(this) { if (it.data != null) startActivity(RecordsActivity.createIntent(this)) }
        viewModel.notifications.observe(this) { resource ->
            if (resource.status == Resource.Status.ERROR) line(resource.message.orEmpty())
            // An error adds its message line and stops; loading changes nothing; success clears
            // the column and refills it.
            if (resource.status != Resource.Status.SUCCESS) return@observe
            column.removeAllViews()
            // A null or empty list shows a single none line.
            if (resource.data.isNullOrEmpty()) line(getString(R.string.notifications_none))
            resource.data.orEmpty().forEach(::item)
        }
        // The refresh starts after every observer is in place, so its first result is shown.
        viewModel.refreshUnreadNotifications(this, true)
    }

    private fun item(item: NotificationItem) {
        val box = section()
        // Uses the pattern "d MMM HH:mm", then the title; unread items get the new marker, and the
        // message follows on its own line.
        fun text(read: Boolean) = "${Date(item.time).format("d MMM HH:mm")}  ${item.title.orEmpty()}" +
            (if (read) "" else " · ${getString(R.string.notifications_new)}") + "\n${item.message.orEmpty()}"
        val title = line(text(item.read), box) { open(item) }
        button(getString(R.string.notifications_mark_read), box) {
            viewModel.setNotificationAsRead(this, item.id, item.sourceType)
            // The title is redrawn as read at once, whatever the outcome of the request.
            title.text = text(true)
        }
        button(getString(R.string.notifications_delete), box) {
            viewModel.setNotificationAsDeleted(this, item.id, false, item.sourceType)
            // The row leaves the column at once, without waiting for the delete to finish.
            column.removeView(box)
        }
    }

    /** Opens what the notification points at, as its payload names it. */
    private fun open(item: NotificationItem) {
        // A notification without a payload opens nothing, and types other than the three listed
        // are ignored.
        val payload = item.payload ?: return
        when (item.type) {
            "Class" -> start(viewModel.loadCalendarEvent(this, payload))
            "Challenge" -> { start(viewModel.loadStatusDetail(this, payload)); start(viewModel.loadMarkedNotification(this, payload)) }
            "Record" -> start(viewModel.loadFacilityById(this, payload))
        }
    }

    /** The view model's loaders work while observed; their results come through its fields, observed above. */
    private fun start(loader: LiveData<*>) = loader.observe(this) { }
}
