/*
 * Shows one service of a facility: the facility and service ids come either from a VIEW intent's
 * path segments or from the selected facility plus an intent extra, and the service is loaded
 * through ServiceViewModel. When the service arrives, bindService fills the text fields, passes
 * the service to the attached details interface, loads the staff list into a horizontal carousel,
 * and then configures the booking button. Bookable services open the calendar screen; other
 * services read the facility profile and offer phone contacts or an on-site booking notice.
 * ServiceDetailsInterfaces is attached in onCreate and detached in onDestroy.
 */
package com.solnotor.lorlalia.services.details

import adapterext.setItems
import adapters.ItemAdapter
import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.service.binding.ServiceDetailsBinding
import com.solnotor.lorlalia.dialogs.MwLoadingDialogFullscreen
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.calendar.CalendarServicesActivity
import com.solnotor.lorlalia.services.staff.ServiceStaffDetailActivity
import com.solnotor.lorlalia.services.staff.ServiceStaffListActivity
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.features.services.details.data.ServiceDetailsInterface
import com.solnotor.lorlalia.v2.utils.extension.showContact
import config.Constants
import decoration.SpaceSnapping
import utils.loadImage
import app.service.items.StaffItem
import app.api.asResultLiveData
import app.api.getDataOrNull
import app.api.observeOnce
import model.Service as Service2
import model.Staff
import plugins.ServiceDetailsInterfaces
import resource.ResultCallback
import utils.imagePlaceholder
import utils.getDimenPx
import utils.getDimensionPixelSize
import utils.hide
import utils.show
import utils.showDialog
import services.ServiceViewModel

class ServiceDetailsActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any other method reads it, both here and in facilityId.
     */
    private lateinit var serviceId: String
    private lateinit var facilityId: String
    private lateinit var binding: ServiceDetailsBinding
    private lateinit var serviceViewModel: ServiceViewModel
    /**
     * Only read through a safe call in bindService, so a null from attach just skips the
     * fetched-details callback.
     */
    private var detailsInterface: ServiceDetailsInterface? = null

    /**
     * One instance serves as the click handler, the RecyclerView adapter and the target of
     * setItems, so the staff list and its clicks stay tied together.
     */
    private val adapter = ItemAdapter<StaffItem>()

    companion object IntentBuilder {
        // The "serviceId" key must match the one read in onCreate's non-VIEW branch, which asserts
        // the extra is non-null.
        fun build(context: Context, serviceId: String): Intent {
            return Intent(context, ServiceDetailsActivity::class.java)
                .putExtra("serviceId", serviceId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ServiceDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Deep links carry facility and service ids as path segments
        if (Intent.ACTION_VIEW == intent.action) {
            // Example: segments [a, f1, s2] give facilityId f1 and serviceId s2, and segment 0 is
            // ignored; missing segments become "", which the blank check below catches.
            val pathSegments = intent.data?.pathSegments.orEmpty()
            facilityId = pathSegments.getOrNull(1) ?: ""
            serviceId = pathSegments.getOrNull(2) ?: ""
        } else {
            // Outside deep links the facility always comes from the globally selected one, and
            // only the service id travels in the intent.
            facilityId = Constants.SELECTED_FACILITY_ID
            // Requires the extra written by build; launching without it throws before the blank
            // check.
            serviceId = intent.getStringExtra("serviceId")!!
        }

        // Returning here skips toolbar setup, interface attachment and loading, so nothing below
        // runs with an empty id.
        if (facilityId.isBlank() || serviceId.isBlank()) {
            showErrorAndFinish(true)
            return
        }

        setupToolbar(binding.toolbar, showBack = true, showTitle = true, lightMode = true)
        // The title stays empty until bindService sets it to the service name.
        supportActionBar?.title = ""

        adapter.onClick { _, _, item, _ ->
            Analytics.getInstance().onClickTrack("seeStaffFromDetail")
            // item.data.id supplies the staff id, with the same facility and service ids this
            // screen uses.
            startActivity(
                ServiceStaffDetailActivity.createIntent(
                    this,
                    facilityId,
                    serviceId,
                    item.data.id
                )
            )
            true
        }
        binding.serviceStaff.apply {
            layoutManager = LinearLayoutManager(this@ServiceDetailsActivity, RecyclerView.HORIZONTAL, false)
            adapter = this@ServiceDetailsActivity.adapter
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // Three SpaceSnapping decorations are stacked here, one at 8dp and two at 20dp, the
            // latter marked with withFirst and withLast.
            addItemDecoration(
                SpaceSnapping(
                    getDimenPx(R.dimen.element_spacing_8dp),
                    false,
                    true,
                )
            )
            addItemDecoration(
                SpaceSnapping(
                    getDimenPx(R.dimen.element_spacing_20dp),
                    true,
                    false,
                )
                    .withFirst(true),
            )
            addItemDecoration(
                SpaceSnapping(
                    getDimenPx(R.dimen.element_spacing_20dp),
                    false,
                    true,
                )
                    .withLast(true),
            )
        }

        binding.serviceStaffTitleSeeAll.setOnClickListener {
            Analytics.getInstance().onClickTrack("seeAllTrainerFromDetail")
            startActivity(ServiceStaffListActivity.createIntent(this, facilityId, serviceId))
        }

        // Attached before loadService so that bindService can report the fetched service;
        // onDestroy undoes this.
        detailsInterface = ServiceDetailsInterfaces.attach(this)
        serviceViewModel = ViewModelProvider(this).get(ServiceViewModel::class.java)
        loadService()
    }

    override fun onDestroy() {
        ServiceDetailsInterfaces.detach()
        super.onDestroy()
    }

    private fun loadService() {
        // forceFetch is true, so opening the screen always asks for a fresh service.
        serviceViewModel.getService(this, facilityId, serviceId, forceFetch = true)
            .observeResult(this, object : ResultCallback<Service2>() {
                override fun onLoading() = MwLoadingDialogFullscreen.show(this@ServiceDetailsActivity)

                // The fullscreen loading dialog shown in onLoading is hidden only after the
                // service is bound.
                override fun onSuccess(data: Service2) {
                    bindService(data)
                    MwLoadingDialogFullscreen.hide(this@ServiceDetailsActivity)
                }
            })
    }

    /**
     * Both branches reuse the same button, changing only its text, its listener and whether the
     * info note is visible.
     */
    private fun setupBookingButton(service: Service2) = if (service.isBookable()) {
        binding.serviceDetailInfoNoteContainerView.root.hide()
        binding.serviceCheckAvailability.apply {
            text = getString(R.string.common_check_availability)
            setOnClickListener {
                Analytics.getInstance().trackEventWithParams("serviceBookFromDetail", mapOf("name" to service.name))
                startActivity(CalendarServicesActivity.build(this@ServiceDetailsActivity, facilityId, serviceId))
            }
        }
    } else {
        binding.serviceDetailInfoNoteContainerView.root.show()
        binding.serviceCheckAvailability.apply {
            // Start call button
            text = getString(R.string.club_info_start_call)
            // The click listener is set only when the facility profile result emits, and
            // observeOnce limits this to that first emission.
            serviceViewModel.getFacilityProfile(this@ServiceDetailsActivity, facilityId).asResultLiveData().observeOnce(this@ServiceDetailsActivity) { facilities ->
                setOnClickListener {
                    // takeIf turns a blank phone into null, so both numbers are either usable or
                    // null.
                    val bookingCall =
                        facilities.getDataOrNull<FacilityPublicProfile>()?.bookingPhone?.takeIf { it.isNotBlank() }
                    val supportCall =
                        facilities.getDataOrNull<FacilityPublicProfile>()?.supportPhone?.takeIf { it.isNotBlank() }
                    // Example: no booking phone and an empty support phone show the on-site
                    // booking dialog; if one number is present, showContact gets that number and
                    // null for the other.
                    if (bookingCall.isNullOrBlank() && supportCall.isNullOrBlank()) {
                        // Booking call not configured
                        this@ServiceDetailsActivity.showDialog(
                            service.name,
                            getString(R.string.service_on_site_booking),
                            getString(R.string.common_ok)
                        )
                    } else {
                        // Show contact Dialog
                        showContact(
                            context = this@ServiceDetailsActivity,
                            title = service.name,
                            bookingCall = bookingCall,
                            supportCall = supportCall,
                        )
                    }
                }
            }
        }
    }

    private fun bindService(service: Service2) {
        // A blank image URL leaves the image view as the layout defines it.
        if (service.image.isNotBlank()) {
            binding.serviceImage.loadImage(service.image, imagePlaceholder(this), 0)
        }
        supportActionBar?.title = service.name
        binding.serviceName.text = service.label
        binding.serviceDescription.text = service.description
        // The duration is formatted into the service_detail_duration string resource.
        binding.serviceDuration.text = getString(R.string.service_detail_duration, service.duration)
        detailsInterface?.onFetchedServiceDetails(service)
        // The staff list is requested only after the service has loaded, and each bindService call
        // registers another observer.
        serviceViewModel.getStaffList(this, facilityId, serviceId)
            .observeResult(this, object : ResultCallback<List<Staff>>() {
                // A message that still carries data is handled like a success, so the carousel
                // fills; a message with null data changes nothing.
                override fun onMessage(data: List<Staff>?, message: String) {
                    data?.let { data -> onSuccess(data) }
                }

                override fun onSuccess(data: List<Staff>) {
                    // Every staff item gets the same width, taken from the
                    // service_details_staff_item_width dimension.
                    adapter.setItems(StaffItem.createList(
                        list = data,
                        width = this@ServiceDetailsActivity.getDimensionPixelSize(R.dimen.service_details_staff_item_width)
                    ))
                    // The carousel is shown only once a staff list has arrived.
                    binding.serviceStaff.show()
                }
            })
        // The booking button is set up right away and does not wait for the staff list.
        setupBookingButton(service)
    }
}
