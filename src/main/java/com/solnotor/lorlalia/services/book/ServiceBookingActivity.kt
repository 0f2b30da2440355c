/*
 * Shows a confirmation screen for one service slot, made of a facility, a service, a staff member
 * and a start time, and books that slot when the user confirms. onCreate reads the slot from
 * intent extras, or from a return deep link's query. loadScreen then fetches the service, the
 * staff member and the participants through ServiceViewModel, and reveals the content once both
 * service and staff have arrived. Confirming runs submitBooking, which for a move first cancels
 * the old event through rebookEvent. A permission check then chooses between booking at once, an
 * upselling sheet whose result leads back to bookService, and a purchase dialog on HTTP 403; a
 * successful booking opens ServiceBookedActivity.
 */
package com.solnotor.lorlalia.services.book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import result.ApiResult
import app.api.getError
import base.BaseActivity
import resource.ResultCallback
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.services.R as SR
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.Users
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.services.book.data.ServiceBookingInterface
import com.solnotor.lorlalia.v2.features.upselling.ProductPurchasableDialogFragment
import com.solnotor.lorlalia.v2.features.upselling.UpsellingCheckBottomSheetDialogFragment
import app.service.binding.ServiceBookingBinding as ActivityServiceBookingBinding
import decoration.SpaceItemDecoration
import deeplink.ServiceBookingDeepLink
import utils.dpToPx
import errors.ErrorMessageProvider
import utils.getPrimaryColor
import utils.orDefault
import utils.showToast
import utils.loadDrawable
import utils.loadImage
import utils.loadUrl
import app.api.observeOnceWithOwner
import model.Service
import model.Staff
import modules.ModuleProvider
import payment.ExecutionModes
import permissions.isUpsellingRequired
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.getHttpException
import app.api.getOrThrow
import app.api.isSuccess
import app.api.observeResult
import services.ServiceViewModel
import utils.gone
import utils.setIconColor
import utils.toFormattedString
import utils.toIsoString
import dates.toPartitionDate
import utils.visible
import java.util.Date

class ServiceBookingActivity : BaseActivity() {
    companion object {
        /**
         * A null oldDate is encoded as 0L, which onCreate reads back as null because only positive
         * values become dates; date travels as epoch millis in the same way.
         */
        fun newIntent(
            context: Context,
            facilityId: String,
            serviceId: String,
            staffId: String,
            date: Date,
            oldDate: Date?,
            oldCalendarEventId: String?,
            isLive: Boolean
        ): Intent {
            return Intent(context, ServiceBookingActivity::class.java).putExtra("facilityId", facilityId)
                .putExtra("serviceId", serviceId).putExtra("staffId", staffId).putExtra("date", date.time)
                .putExtra("oldDate", oldDate?.time ?: 0L).putExtra("oldId", oldCalendarEventId)
                .putExtra("isLive", isLive)
        }
    }

    private lateinit var binding: ActivityServiceBookingBinding

    /**
     * Set from intent extras in onCreate; if any of them is blank, onCreate closes the screen
     * before anything loads.
     */
    private lateinit var facilityId: String
    private lateinit var serviceId: String
    private lateinit var staffId: String
    private var isLive = false

    /**
     * Non-null means this booking moves the event oldCalendarEventId; it makes submitBooking
     * cancel first, and it is cleared once that cancel succeeds.
     */
    private var oldDate: Date? = null
    private var oldCalendarEventId: String? = null
    /**
     * Assigned only when the date extra is positive; onCreate returns early otherwise, so later
     * methods can read it.
     */
    private lateinit var date: Date

    /**
     * Null until its fetch in loadScreen succeeds; bindServiceDetails waits for both this and
     * staff.
     */
    private var service: Service? = null
    private var staff: Staff? = null

    private val viewModel by lazy { ViewModelProvider(this).get(ServiceViewModel::class.java) }
    /**
     * Non-null only when the intent carried a non-blank paymentId extra, and it is passed to every
     * book call.
     */
    private var paymentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityServiceBookingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The return link after paying (ServiceBookingDeepLink) carries the extras in its query.
        intent.data?.let { intent.putExtras(ServiceBookingDeepLink.extras(it)) }

        // run yields its last expression, which is the booking Date, or null when the date extra
        // is missing or not positive; in that case date stays unassigned.
        val bookingDate = intent.run {
            facilityId = getStringExtra("facilityId")!!
            serviceId = getStringExtra("serviceId")!!
            staffId = getStringExtra("staffId")!!
            isLive = getBooleanExtra("isLive", false)
            // A stored 0L, which is newIntent's encoding of null, or any other non-positive value
            // leaves oldDate null, so the screen books fresh.
            getLongExtra("oldDate", 0L).takeIf { it > 0L }?.let { Date(it) }.let { oldDate = it }
            oldCalendarEventId = getStringExtra("oldId")
            getLongExtra("date", 0L).takeIf { it > 0L }?.let { Date(it) }?.also { date = it }
        }

        // Returns before anything reads date or the ids, since date is only initialised when
        // bookingDate is non-null.
        if (serviceId.isBlank() || facilityId.isBlank() || staffId.isBlank() || bookingDate == null) {
            closeScreen(true)
            return
        }

        setSupportActionBar(binding.toolbar, true, true, true)

        // Assigned before loadScreen, whose callbacks read it in bindServiceDetails.
        bookingInterface = ModuleProvider.getServiceBookingInterface(this)

        binding.serviceBook.setOnClickListener {
            submitBooking(false)
        }

        loadScreen()

        // A paymentId means the user came back from paying, so the booking is sent automatically
        // after 500 ms. This happens only on first creation, so a recreated activity with saved
        // state does not book a second time.
        paymentId = intent.getStringExtra("paymentId")?.takeIf { it.isNotBlank() }?.also {
            if (savedInstanceState == null) Handler(Looper.getMainLooper()).postDelayed({
                bookService()
            }, 500L)
        }

        // The upselling sheet posts this result key when the user goes on, and the booking then
        // proceeds without checking permission again.
        supportFragmentManager.setFragmentResultListener(
            "UpsellingCheckBottomSheetDialogFragment::result_action_key_next_step",
            this
        ) { _, _ -> bookService() }
    }

    // Cancel the event being moved, then go on with the new booking
    private fun rebookEvent(date: Date, eventId: String) {
        binding.serviceBook.showLoading()

        // Describes the old event by its id and old start date; the other fields come from the new
        // booking, so a move keeps the same facility, service and staff.
        val event =
            CalendarEvent().also {
                it.id = eventId
                it.facilityId = facilityId
                it.serviceId = serviceId
                it.staffId = staffId
                it.startDate = date
            }

        viewModel.unBook(this, event).observeOnceWithOwner(this) {
            // Only an explicit true counts as cancelled. Clearing oldDate before
            // submitBooking(true) keeps a later tap from cancelling again, and it drops the old
            // slot from any purchase deep link.
            if (it.getDataOrNull() == true) {
                oldDate = null
                submitBooking(true)
            } else {
                binding.serviceBook.hideLoading()
                val message = it.getErrorMessage()
                showToast(this, if (message.isNullOrBlank()) getString(R.string.common_generic_error) else message)
            }
        }
    }

    private fun submitBooking(override: Boolean) {
        // override is true only when rebookEvent has already cancelled the old event.
        if (oldDate != null && !override) {
            rebookEvent(oldDate!!, oldCalendarEventId ?: "")
            return
        }
        // When a check is required, the permission info for this service and date decides the next
        // step in handlePermission; otherwise the slot is booked at once. A service that has not
        // loaded sends an empty id.
        viewModel.isPermissionRequired(this).observeOnceWithOwner(this) { checkRequired ->
            if (checkRequired) viewModel.getPermissionInfo(
                this, service?.id.orEmpty(), isLive, null, date
            ).observeOnceWithOwner(this) {
                binding.serviceBook.hideLoading()
                handlePermission(it)
            }
            else bookService()
        }
    }

    private fun bookService() {
        binding.serviceBook.showLoading()

        viewModel
            .book(
                this, facilityId, serviceId, staffId, date, isLive, paymentId
            )
            .observeOnceWithOwner(this) {
                binding.serviceBook.hideLoading()
                // A returned event id means success; any other result shows the server message, or
                // the generic error when that message is null or blank.
                it.getDataOrNull()?.also { eventId ->
                    // Show the booked service screen
                    openBookedActivity(eventId)
                } ?: showToast(
                    this, it.getErrorMessage().takeUnless { message -> message.isNullOrBlank() } ?: getString(R.string.common_generic_error)
                )
            }

    }

    // Start screen to show service
    private fun openBookedActivity(eventId: String) {
        // Request code 119 is matched in onActivityResult.
        startActivityForResult(
            ServiceBookedActivity.createIntent(
                this,
                facilityId,
                eventId,
                date.toPartitionDate(),
                showBookedStatus = true
            ), 119
        )
    }

    private fun handlePermission(result: ApiResult<PermissionInfo>) {
        if (result.isSuccess()) {
            // Only the upselling case stops the booking here; a success with permission and a
            // success without an upselling need both go straight to bookService. Missing credits
            // are shown as 0.
            if (result.getDataOrNull()?.hasPermission.orDefault()) bookService()
            else if (result.getDataOrNull()?.isUpsellingRequired().orDefault()) UpsellingCheckBottomSheetDialogFragment.newInstance(
                UpsellingCheckBottomSheetDialogFragment.BundleInfo(
                    result.getOrThrow().productName.orEmpty(), result.getOrThrow().credits ?: 0, getString(R.string.service_confirm_booking)
                )
            ).show(supportFragmentManager, "UpsellingCheckBottomSheetDialogFragment")
            else bookService()
        } else {
            // HTTP 403 opens a purchase dialog instead of the error toast; every other failure
            // shows the mapped error message.
            result.getHttpException()?.takeIf { it.code() == 403 }?.run {
                showPurchaseDialog()
                return
            }
            showToast(this, ErrorMessageProvider.getMessage(this, result.getError()))
        }
    }

    private fun showPurchaseDialog() {
        // The deep link carries every current booking parameter, including oldDate and
        // oldCalendarEventId, so that onCreate can rebuild this screen after the purchase.
        ProductPurchasableDialogFragment.newInstance(
            "filter_none",
            ProductPurchasableDialogFragment.InfoBundle(
                ExecutionModes.fromLive(isLive), service?.id.orEmpty(), EntityType.Service, ServiceBookingDeepLink.build(
                    getString(R.string.client_version_name), facilityId, serviceId, staffId, date, oldDate, oldCalendarEventId, isLive
                )
            )
        ).show(supportFragmentManager, "ProductPurchasableDialogFragment")
    }

    private fun loadScreen() {
        binding.content.gone()
        binding.loadingView.visible()

        findViewById<View>(SR.id.liveStreaming).visibility = if (isLive) View.VISIBLE else View.GONE

        // Only true values of the trigger show the footer
        val showEventBookingTrigger = viewModel.getBookingTrigger()
        // A false value never hides the footer; once either this trigger or bindServiceDetails
        // shows it, it stays visible.
        MediatorLiveData<Boolean>().apply {
            addSource(showEventBookingTrigger) {
                if (it == true) value = it
            }
        }.observe(this) {
            showFooter()
        }

        // Service and staff load in parallel, and each success stores its data and tries to bind.
        // The view therefore fills once the later of the two arrives, while an error in either one
        // closes the screen.
        viewModel.getService(this, facilityId, serviceId).observeResult(this, object : ResultCallback<Service>() {
            override fun onError(data: Service?, message: String) {
                closeScreen(true)
            }

            override fun onSuccess(data: Service) {
                service = data
                bindServiceDetails()
            }
        })

        viewModel.getStaffService(this, facilityId, serviceId, staffId)
            .observeResult(this, object : ResultCallback<Staff>() {
                override fun onError(data: Staff?, message: String) {
                    closeScreen(true)
                }

                override fun onSuccess(data: Staff) {
                    staff = data
                    bindServiceDetails()
                }
            })

        // Participants are optional: the row stays hidden unless the list is non-empty and the
        // maximum is positive, so a failed load simply shows nothing.
        viewModel.getParticipants(this, serviceId, staffId, date).observeOnceWithOwner(this) {
            val totalParticipants = it.getDataOrNull()?.maxParticipants ?: 0
            val users = it.getDataOrNull()?.users ?: emptyList()

            if (users.isNotEmpty() && totalParticipants > 0) showParticipants(
                totalParticipants, users
            )
        }
    }

    private fun showParticipants(totalParticipants: Int, participants: List<Users>) {
        // Shows taken places against the maximum, for example 3 users and 8 places reads 3/8.
        binding.serviceParticipantsNumber.text = "${participants.size}/${totalParticipants}"
        binding.serviceParticipantsList.setLayoutManager(
            LinearLayoutManager(
                this, RecyclerView.HORIZONTAL, false
            )
        )
        val spaceDecoration = SpaceItemDecoration(dpToPx(16), true, false).includeEdge(true)
        binding.serviceParticipantsList.addItemDecoration(spaceDecoration)
        val adapter = ParticipantsAdapter(layoutInflater)
        adapter.setParticipants(participants)
        binding.serviceParticipantsList.setAdapter(adapter)
        binding.serviceParticipantsLayout.visible()
    }

    private fun bindServiceDetails() {
        // Runs on each service or staff success, but does nothing until both are set.
        service?.also { service ->
            staff?.also { staffData ->
                if (staffData.imageUrl.isNotBlank()) binding.serviceStaffImage.loadImage(
                    staffData.imageUrl, R.drawable.tg_user_profile_user_place_holder
                )
                binding.serviceBookingInfoTitleView.text = service.name
                binding.serviceBookingInfoSubtitleView.text = getString(R.string.eventdetail_with, staffData.fullName)
                binding.serviceDuration.text = getString(R.string.service_session_duration, service.duration)
                // The pattern gives the short weekday, a comma, the two-digit day, the full month
                // name and the four-digit year; the time line follows the device's 12/24-hour
                // setting.
                binding.serviceDate.text = date.toFormattedString("EEE',' dd MMMM yyyy")
                binding.serviceTime.text = android.text.format.DateFormat.getTimeFormat(this).format(date)

                // A fresh booking may get an extra fragment from the booking interface, and it
                // shows the confirm footer unless showConfirmButton() returns false; a null
                // interface counts as showing. A move always shows the footer.
                if (this@ServiceBookingActivity.oldDate == null) {
                    bookingInterface?.getOtherFragment(service)?.also {
                        showFragment(it, SR.id.service_other_container, false)
                    }
                    if (bookingInterface?.showConfirmButton() != false) showFooter()
                } else showFooter()
                binding.content.visible()
                binding.loadingView.gone()
            }
        }
    }

    private fun showFooter() {
        binding.serviceBookingFooter.visible()
    }

    /**
     * Null when ModuleProvider returns none; every use of it is null-safe.
     */
    private var bookingInterface: ServiceBookingInterface? = null

    private class ParticipantsAdapter(private val layoutInflater: LayoutInflater) :
        RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder>() {
        /**
         * Replaced wholesale by setParticipants, which redraws every row.
         */
        private var participants: List<Users> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
            val view = layoutInflater.inflate(SR.layout.item_service_participant, parent, false)
            return ParticipantViewHolder(view)
        }

        override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
            holder.bind(participants[position])
        }

        override fun getItemCount(): Int = participants.size

        fun setParticipants(newParticipants: List<Users>) {
            participants = newParticipants
            notifyDataSetChanged()
        }

        class ParticipantViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val participantImage: ImageView = itemView.findViewById(SR.id.participant_image)
            private val participantName: TextView = itemView.findViewById(SR.id.participant_name)

            fun bind(participant: Users) {
                participant.pictureUrl.let {
                    // A null or blank picture URL falls back to the placeholder drawable.
                    if (it.isNullOrBlank()) {
                        participantImage.loadDrawable(
                            R.drawable.tg_user_profile_user_place_holder
                        )
                    } else participantImage.loadUrl(it)
                }
                participantName.text = participant.displayName
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(SR.menu.activity_service_booking, menu)
        val item = menu.findItem(SR.id.action_rules)
        // Tints the rules icon with the primary color when the menu contains it.
        if (item != null) item.setIconColor(getPrimaryColor(this))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Holds the service's ruleId, which is passed as both arguments; it is null while the
        // service has not loaded.
        val fasiilityId = service?.ruleId
        when (item.itemId) {
            SR.id.action_rules -> startActivity(
                ServiceBookingRulesActivity.createIntent(
                    this,
                    fasiilityId,
                    fasiilityId
                )
            )
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        ModuleProvider.clear()
        super.onDestroy()
    }

    /**
     * Any result code from request 119 leads to HomeActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 119: returning from the booked service screen
        if (requestCode == 119) HomeActivity.start(this)
    }

    override fun onBackPressed() {
        // Back is ignored while the book button shows loading, so the screen cannot be left in the
        // middle of a request.
        if (!binding.serviceBook.isLoading()) {
            super.onBackPressed()
        }
    }
}
