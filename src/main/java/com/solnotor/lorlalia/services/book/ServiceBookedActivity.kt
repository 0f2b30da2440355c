/*
 * Shows one booked calendar event of a service and lets the user cancel it or, when it has a
 * meeting, join it. The activity reads a facility id, an event id and a partition date from a deep
 * link, from intent extras or from saved state. If any of them is missing it finishes with an
 * error; otherwise it loads the event through ServiceViewModel, and populateEvent fills the views
 * and starts further loads of staff, service and meeting data. The loaded event is kept in a field
 * that the click handlers, the dialog callback, the broadcast receiver and the options menu all
 * read, so those actions do nothing useful until it has loaded. Cancelling goes through a
 * confirmation dialog whose positive callback unbooks, removes the device calendar entry and
 * finishes.
 */
package com.solnotor.lorlalia.services.book

import analytics.Analytics as AnalyticsManager
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appbar.ColorAppBarLayout
import base.BaseActivity
import base.startMeeting
import resource.ResultCallback
import app.localchanges.LocalChangesManager
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Meeting
import com.solnotor.lorlalia.services.calendar.CalendarStaffAvailabilityActivity
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.features.device.calendar.DeviceCalendarUtils
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.shared.flashbar.Flashbar
import com.solnotor.lorlalia.v2.utils.ImagePaletteCallback
import com.solnotor.sdk.theme.widget.SolnotorButton
import app.service.binding.ServiceBookedBinding as ActivityServiceBookedBinding
import dialog.MessageDialog
import utils.tintedHomeIndicator
import app.api.observeOnceWithOwner
import app.api.observeResultOnce
import permission.requestCalendarPermissions
import app.api.dataOrNull
import app.api.errorMessage
import model.Service as ServiceInfo
import model.Staff
import utils.loadDrawable
import utils.loadUrl
import utils.loadWithPalette
import utils.showErrorMessage
import utils.themeIconColor
import utils.themePrimaryColor
import utils.formatDate
import utils.getColorCompat
import utils.hide
import utils.logError
import utils.show
import utils.tint
import services.ServiceViewModel
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.solnotor.lorlalia.fninefitnesstraining.services.R as ServicesR

/**
 * Implements MessageDialog.Listener so the confirmation dialog opened with the tag "unbook"
 * reports back through onPositiveClick.
 */
class ServiceBookedActivity : BaseActivity(), MessageDialog.Listener {
    /**
     * Built on first access, and ViewModelProvider scopes it to this activity so it survives
     * configuration changes.
     */
    private val viewModel: ServiceViewModel by lazy { ViewModelProvider(this).get(ServiceViewModel::class.java) }
    private lateinit var colorAppBarLayout: ColorAppBarLayout
    /**
     * When true, the first populateEvent shows the booking confirmation and then clears the flag.
     * The flag is saved in onSaveInstanceState, so a recreated activity does not show the
     * confirmation twice.
     */
    private var showBooked: Boolean = false
    private var event: CalendarEvent? = null
    /**
     * Set only after loadMeeting succeeds; onRescheduleClick uses it to choose between starting
     * the meeting and opening staff availability.
     */
    private var meeting: Meeting? = null
    private lateinit var binding: ActivityServiceBookedBinding

    /**
     * True when an image URL came with the intent and is already loading, so populateEvent skips
     * loading event.imageUrl.
     */
    private var hasImage: Boolean = false
    private var facilityId: String = ""
    private var eventId: String = ""
    /**
     * Zero means no partition date was found, which onCreate treats as invalid input.
     */
    private var partitionDate = 0

    companion object {
        /**
         * The extra keys here must match the ones read back in onCreate. The image and
         * showBookedStatus arguments are optional, and an empty image means populateEvent loads
         * the event's own image instead.
         */
        fun createIntent(context: Context, facilityId: String, eventId: String, partitionDate: Int, image: String = "", showBookedStatus: Boolean = false): Intent {
            return Intent(context, ServiceBookedActivity::class.java)
                .putExtra("facilityId", facilityId)
                .putExtra("eventId", eventId)
                .putExtra("partitionDate", partitionDate)
                .putExtra("image", image)
                .putExtra("showBooked", showBookedStatus)
        }
    }

    /**
     * Bound to the serviceBook button. It only opens the confirmation dialog; the actual unbook
     * happens in onPositiveClick when the dialog returns the "unbook" tag.
     */
    private fun onCancelClick(it: View) {
        AnalyticsManager.getInstance().logEvent("serviceRescheduleAndroid");
        val dialogTitle = getString(R.string.delete_session_title)
        val dialogDescription: String = getString(R.string.delete_session_description)
        val positive: String = getString(R.string.dialog_cancel_delete)
        showMessageDialog("unbook", dialogTitle, dialogDescription, positive, getString(R.string.dialog_cancel_button), null, Bundle.EMPTY)
    }

    /**
     * Does nothing before the event loads. Once a meeting has been fetched, the button acts as
     * join and starts the meeting; otherwise it opens staff availability for the same facility,
     * service, staff and start date, passing the event id along.
     */
    private fun onRescheduleClick(view: View) {
        AnalyticsManager.getInstance().logEvent("serviceDeleteAndroid")
        event?.let {
            if(meeting != null){
                startMeeting(it, true)
            } else {
                startActivity(CalendarStaffAvailabilityActivity.createIntent(this, it.facilityId, it.serviceId, it.staffId, it.startDate, it.id))
            }
        }
    }

    /**
     * Called only after unBook reported true for a non-null event. It hides both action buttons,
     * returns RESULT_OK to the caller, notifies listeners of the change, removes the event from
     * the device calendar and shows a confirmation bar for 2.5 seconds.
     */
    private fun manageUnBookSuccess() {
        viewModel.getEventStatus(this, event!!)
        binding.serviceBook.apply {
            hideProgress()
            hide()
        }
        binding.serviceReschedule.hide()
        setResult(Activity.RESULT_OK)
        LocalChangesManager.sendChanges("ACTION_BOOK_REMIND_SERVICE")
        DeviceCalendarUtils.removeEvent(this, event!!)
        Flashbar.Builder(this)
                .title(R.string.service_confirmed_unbooking)
                .message(event!!.title + " - " + android.text.format.DateFormat.getTimeFormat(this).format(event!!.startDate))
                .icon(R.drawable.ic_check_light)
                .duration(2500L)
                .gravity(Flashbar.Gravity.TOP)
                .dismissListener(object : Flashbar.OnBarDismissListener() {
                    // The activity finishes only when the bar is dismissed, so the confirmation
                    // stays visible first.
                    override fun onDismissed(bar: Flashbar, dismissEvent: Flashbar.DismissEvent) {
                        finish()
                    }

                }).show()
    }

    /**
     * Back is ignored while the unbook request is in progress, so the screen cannot close before
     * the result arrives.
     */
    override fun onBackPressed() {
        if (!binding.serviceBook.isInProgress())
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityServiceBookedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val fade = Fade()
        // A 500 ms fade. When an image URL is passed, this transition is postponed until the image
        // loads or fails.
        fade.setDuration(500)
        window.enterTransition = fade

        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.setTitle("")
        binding.collapsingToolbar.title = ""

        val textColors = themePrimaryColor()
        colorAppBarLayout = ColorAppBarLayout(this, textColors, toolbar = binding.toolbar)
        binding.appBar.addOnOffsetChangedListener(colorAppBarLayout)

        // A fresh start reads the ids from the deep link or the extras; a recreation reads the
        // values written in onSaveInstanceState.
        if(savedInstanceState == null) {
            if (Intent.ACTION_VIEW == intent.action) {
                // Deep link: path segments 2, 3 and 4 hold facility id, event id and partition date
                try {
                    val segments = intent.data!!.pathSegments
                    // Shorter paths leave the ids empty, so the guard below finishes with an
                    // error. For example, segments [a, b, "f1", "e9", "7"] give facilityId "f1",
                    // eventId "e9" and partitionDate 7. A non-numeric date segment throws and ends
                    // in finishWithError.
                    if (segments.size >= 5) {
                        facilityId = segments[2]
                        eventId = segments[3]
                        partitionDate = Integer.parseInt(segments[4])
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    finishWithError()
                }

            } else {
                val bundle = intent.extras
                if (bundle != null) {
                    facilityId = bundle.getString("facilityId", "")
                    eventId = bundle.getString("eventId", "")
                    partitionDate = bundle.getInt("partitionDate", 0)
                    val url = bundle.getString("image", "")
                    showBooked = bundle.getBoolean("showBooked")
                    if (url.isNotBlank()) {
                        hasImage = true
                        // Resumed by ServiceImageTransitionCallback when the image loads or fails,
                        // so the fade starts with the image in place.
                        supportPostponeEnterTransition()
                        binding.serviceImage.loadWithPalette(url, ServiceImageTransitionCallback(this, binding.serviceImage))
                    }
                }
            }
        } else {
            facilityId = savedInstanceState.getString("facilityId", "")
            eventId = savedInstanceState.getString("eventId", "")
            partitionDate = savedInstanceState.getInt("partitionDate", 0)
            showBooked = savedInstanceState.getBoolean("showBooked", false)
        }


        // One guard covers all three sources. An empty id or a zero date finishes with an error
        // before any click listener is wired or any data is requested.
        if (facilityId.isEmpty() || eventId.isEmpty() || partitionDate == 0) {
            finishWithError()
            return
        }

        binding.let { binding ->
            binding.serviceBook.setOnClickListener {
                this.onCancelClick(it)
            }

            // An alpha of 100 out of 255, about 39% opacity, used for both the normal and the
            // pressed stroke.
            val color_40 = ColorUtils.setAlphaComponent(getColorCompat(R.color.tg_theme_button_corner_color), 100)

            binding.serviceReschedule.setCustomizations(
                    SolnotorButton.customizations()
                            .strokeColor(color_40)
                            .pressedStrokeColor(color_40))

            binding.serviceReschedule.setOnClickListener {
                onRescheduleClick(it)
            }

            // The refresh layout only shows loading progress driven by loadEvent; the user cannot
            // pull to refresh.
            binding.swipeRefresh.isEnabled = false


        }
        loadEvent(facilityId, eventId, partitionDate)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(ServicesR.menu.activity_service_booking, menu)
        val item = menu.findItem(ServicesR.id.action_rules)
        // Tints the rules icon with the theme icon colour.
        item?.let { it.tint(themeIconColor()) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Minutes between the cancellation deadline and the start, with a missing event or date
        // counted as 0. For example, a start of 10:00 and a deadline of 08:00 differ by 7,200,000
        // ms, giving 120. The same value is passed for both arguments of the rules screen.
        val minutes = TimeUnit.MINUTES.convert((event?.startDate?.time
                ?: 0L) - (event?.cancellationDeadline?.time
                ?: 0L), TimeUnit.MILLISECONDS).toInt()
        if (item.itemId == ServicesR.id.action_rules) {
            startActivity(ServiceBookingRulesActivity.createIntent(this, minutes, minutes))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadEvent(facilityId: String, eventId: String, partitionDate: Int) {
        // Observed once. On error the activity finishes; on success the spinner stops and
        // populateEvent runs. The trailing true is passed to the ViewModel unchanged.
        viewModel.getCalendarEvent(this, facilityId, eventId, partitionDate, true).observeResultOnce(this, object : ResultCallback<CalendarEvent>() {
            override fun onLoading() {
                binding.swipeRefresh.isRefreshing = true
            }

            override fun onError(data: CalendarEvent?, message: String) {
                this@ServiceBookedActivity.finishWithError()
            }

            override fun onSuccess(data: CalendarEvent) {
                binding.swipeRefresh.isRefreshing = false
                populateEvent(data)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed and removed in onPause, so meeting-start broadcasts reach
        // this screen only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, IntentFilter("VideoChatPreStart"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver)
        super.onPause()
    }

    /**
     * Reloads the meeting when a "VideoChatPreStart" broadcast names this event. Both the id and
     * the partition date must match, and nothing matches before the event has loaded.
     */
    private val eventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { intent ->
                if (intent.action == "VideoChatPreStart") {
                    val partitionDate = intent.getIntExtra("partitionDate", 0)
                    val eventId = intent.getStringExtra("id") ?: ""
                    if (eventId == event?.id && partitionDate == event?.partitionDate) {
                        loadMeeting()
                    }
                }
            }
        }
    }

    private fun addToDeviceCalendar(calendarEvent: CalendarEvent) {
        // The event is added only if every requested permission is granted; shouldAskForSettings
        // is not used.
        requestCalendarPermissions { allGranted, shouldAskForSettings ->
            if (allGranted) {
                DeviceCalendarUtils.addEvent(this, calendarEvent)
            }
        }
    }

    /**
     * Runs after each successful event load. It stores the event for the other handlers, fills the
     * header texts, and starts three independent loads: the staff image, the service description
     * and, when the event has one, the meeting.
     */
    private fun populateEvent(event: CalendarEvent) {
        this@ServiceBookedActivity.event = event
        Log.d("ServiceBooked", event.toString())
        supportActionBar?.setTitle(event.title)
        if (event.isLiveStreaming) {
            val liveStreamView: View = findViewById<View>(R.id.event_live_streaming)
            liveStreamView.visibility = View.VISIBLE
            binding.serviceFacilityRoom.visibility = View.GONE
        } else {
            // Joins the facility name and the room with a bullet, for example "Gym • Studio 2".
            // Without a facility, only the room is shown.
            binding.serviceFacilityRoom.text = (event.facility?.let { it.name + " • " } ?: "") + event.room
        }
        binding.serviceName.text = event.title
        binding.serviceStaffName.text = event.staffName
        // Uses the pattern "EE dd MMM" (weekday, day, month), uppercased with the device locale.
        binding.serviceDate.text = event.startDate.formatDate("EE dd MMM").uppercase(Locale.getDefault())
        val timeFormat = android.text.format.DateFormat.getTimeFormat(this)
        binding.serviceStartEndHour.text = timeFormat.format(event.startDate) + " • " + timeFormat.format(event.endDate)

        if(!hasImage) {
            if (event.imageUrl.isBlank()) {
                binding.serviceImage.loadDrawable(R.drawable.place_holder_card_image)
            } else {
                binding.serviceImage.loadWithPalette(event.imageUrl, ServiceImageCallback(this, binding.serviceImage))
            }
        }

        // Cleared before showing, so a later reload or a saved state does not repeat the
        // confirmation.
        if(showBooked){
            showBooked = false
            showBookedConfirmation()
        }

        viewModel.getStaff(this, event.staffId).observeResultOnce(this, object : ResultCallback<Staff>() {
            override fun onSuccess(data: Staff) {
                val imageUrl = data.imageUrl
                if (!imageUrl.isBlank()) {
                    binding.serviceStaffImage.loadUrl(imageUrl)
                }
            }
        })

        // An error that still carries data is handled exactly like success. Without data, the
        // description title and text are hidden.
        viewModel.getService(this, event.facilityId, event.serviceId).observeResultOnce(this, object : ResultCallback<ServiceInfo>() {
            override fun onError(data: ServiceInfo?, message: String) {
                data?.let {
                    this.onSuccess(data)
                } ?: kotlin.run {
                    binding.serviceDescriptionTitle.hide()
                    binding.serviceDescription.hide()
                }
            }

            override fun onSuccess(data: ServiceInfo) {
                // A new layout listener is added on each service load; it removes itself after its
                // first layout pass.
                binding.serviceBookingFooter.viewTreeObserver.addOnGlobalLayoutListener(FooterLayoutListener(binding.serviceBookingFooter, this@ServiceBookedActivity))
                data.description.let {
                    if(!it.isBlank()){
                        binding.serviceDescription.text = it
                        binding.serviceDescriptionTitle.show()
                        binding.serviceDescription.show()
                    } else {
                        binding.serviceDescriptionTitle.hide()
                        binding.serviceDescription.hide()
                    }
                }
            }
        })

        // Once the deadline has passed, both the cancel and reschedule buttons are hidden and a
        // notice replaces them. The meeting check below runs afterwards and can show the join
        // button again.
        event.cancellationDeadline?.let {
            val now = Calendar.getInstance().time
            if (now > it) {
                binding.serviceBook.hide()
                binding.serviceReschedule.hide()
                binding.serviceFooterInfo.visibility = View.VISIBLE
                binding.serviceFooterInfo.setText(R.string.service_cancellation_not_allowed)
            }
        }
        val hasMeeting: Boolean = (event.hasMeeting)
        if(hasMeeting){
            // Shows a disabled join button with the waiting notice until loadMeeting succeeds and
            // enables it.
            updateJoinButton(false)
            loadMeeting()
        }
    }

    private fun loadMeeting(){
        // With no event loaded, an empty meeting id is requested. Only success is handled, so on
        // failure the join button stays disabled.
        viewModel.getMeeting(this, event?.meetingId ?: "").observeResultOnce(this, object : ResultCallback<Meeting>(){
            override fun onSuccess(data: Meeting) {
                this@ServiceBookedActivity.meeting = data
                updateJoinButton(true)
            }
        })
    }

    /**
     * Always hides the cancel button and relabels the reschedule button as join, so once meeting
     * is set, clicks take the meeting branch of onRescheduleClick. The footer notice is visible
     * only while joining is not yet possible.
     */
    private fun updateJoinButton(canJoin: Boolean) {
        binding.serviceReschedule.isEnabled = canJoin
        binding.serviceReschedule.setText(R.string.class_join_now)
        binding.serviceReschedule.show()
        binding.serviceFooterInfo.visibility = if(!canJoin) View.VISIBLE else View.GONE
        binding.serviceFooterInfo.setText(R.string.live_stream_waiting)
        binding.serviceBook.hide()
    }

    /**
     * Only the "unbook" tag set in onCancelClick triggers work, and a null event makes it a no-op.
     * Progress is hidden on every result. Only data equal to true counts as success; any other
     * result shows its error message, or a generic one when that message is null or blank.
     */
    override fun onPositiveClick(tagID: String, bundle: Bundle) {
        val condition = "unbook" == tagID
        when {
            condition -> event?.let {
                binding.serviceBook.showProgress()
                viewModel.unBook(this, it).observeOnceWithOwner(this) { result ->
                    binding.serviceBook.hideProgress()
                    when {
                        result.dataOrNull() == true -> manageUnBookSuccess()
                        else -> {
                            val msg = result.errorMessage()?.takeIf { !it.isBlank() } ?: getString(R.string.common_generic_error)
                            showErrorMessage(msg)
                        }
                    }
                }

            }
            else -> logError("MessageDialog return error :: tagId is not 'unbook' :: current flow interrupted")
        }

    }

    /**
     * The dialog's other outcomes need no action; the booking stays unchanged.
     */
    override fun onNegativeClick(tagID: String, bundle: Bundle) {

    }

    override fun onDismiss(tagId: String, bundle: Bundle) {

    }

    override fun onNeutralClick(tagID: String, bundle: Bundle) {

    }

    /**
     * After the system permission dialog, the event is added to the device calendar if calendar
     * permission is now held.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (DeviceCalendarUtils.hasPermission(this)) {
            addToDeviceCalendar(event!!)
        }
    }

    /**
     * Palette callback for images loaded after the event arrives. Dark images get a white up arrow
     * and light ones a black arrow, and the app bar is told which case applies.
     */
    internal class ServiceImageCallback(private val activity: ServiceBookedActivity, imageView: ImageView) : ImagePaletteCallback(imageView) {
        override fun onPaletteReady(darkColors: Boolean) {
            activity.colorAppBarLayout.setImageDark(darkColors)
            activity.supportActionBar?.setHomeAsUpIndicator(activity.tintedHomeIndicator(if (darkColors) Color.WHITE else Color.BLACK))
        }
    }

    /**
     * Used for the image passed in the intent. Besides the palette handling, it resumes the enter
     * transition postponed in onCreate on both load and failure, so the screen is not left waiting
     * for the image.
     */
    internal class ServiceImageTransitionCallback(private val activity: ServiceBookedActivity, imageView: ImageView) : ImagePaletteCallback(imageView) {

        override fun onPaletteReady(darkColors: Boolean) {
            activity.colorAppBarLayout.setImageDark(darkColors)
            activity.supportActionBar?.setHomeAsUpIndicator(activity.tintedHomeIndicator(if (darkColors) Color.WHITE else Color.BLACK))
        }

        override fun onLoaded() {
            activity.supportStartPostponedEnterTransition()
        }

        override fun onFailed() {
            super.onFailed()
            activity.supportStartPostponedEnterTransition()
        }
    }

    /**
     * Sends the same local change as unbooking and shows a 2.5 second bar whose action starts
     * HomeActivity with "MyMovement". It then asks for calendar permission and adds the event to
     * the device calendar.
     */
    private fun showBookedConfirmation() {
        if (event == null) return
        LocalChangesManager.sendChanges("ACTION_BOOK_REMIND_SERVICE")
        val flashbar =  Flashbar.Builder(this)
                .title(R.string.service_confirmed_booking)
                .message(event!!.staffName + " - " + android.text.format.DateFormat.getTimeFormat(this).format(event!!.startDate))
                .icon(R.drawable.ic_check_light)
                .duration(2500L)
                .gravity(Flashbar.Gravity.TOP)
        flashbar.positiveActionText(getString(R.string.mymovement_upcoming))

        flashbar.positiveActionTapListener(object : Flashbar.OnActionTapListener {
            override fun onActionTapped(bar: Flashbar) {
                HomeActivity.start(this@ServiceBookedActivity, "MyMovement")
            }
        })
        flashbar.show()
        addToDeviceCalendar(event!!)
    }

    /**
     * Saves the values that onCreate restores. The image URL is not saved, so after recreation
     * hasImage stays false and the event's own image is loaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putBoolean("showBooked", showBooked)
            putString("facilityId", facilityId)
            putString("eventId", eventId)
            putInt("partitionDate", partitionDate)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Pads the bottom of the container by the footer's measured height so the footer does not
     * cover the last content.
     */
    class FooterLayoutListener(private val view: View, private val activity: ServiceBookedActivity): ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so each registration runs only once, even though later layout passes
            // keep happening.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val height = view.measuredHeight
            activity.binding.run {
                container.setPaddingRelative(0, 0, 0, height)
            }
        }
    }
}
