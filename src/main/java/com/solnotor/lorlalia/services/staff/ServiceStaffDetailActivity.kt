/*
 * Shows one staff member of a facility service and sets up the bottom button either to open
 * booking or to contact the facility. onCreate takes the three ids from a deep-link path or from
 * intent extras, leaves through badAction if any is blank, builds the view and then calls
 * loadStaffDetail. That method asks the view model for the service and the staff record, zips the
 * two results and observes the combined result with observeOnce. Only when both parts are present
 * does it fill the trainer views and pick the button behaviour; otherwise it calls showLoadError.
 * For a service that is not bookable, a second lookup of the facility profile decides what the
 * contact button shows.
 */
package com.solnotor.lorlalia.services.staff

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import com.solnotor.lorlalia.dialogs.MwLoadingDialogFullscreen
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.calendar.CalendarStaffAvailabilityActivity
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.utils.extension.startFacilityContactDialog
import decoration.HorizontalSpacingDecoration
import decoration.VerticalSpacingDecoration
import utils.dpToPx
import base.BaseActivity
import services.ServiceViewModel
import app.service.binding.ServiceStaffDetailBinding
import model.Service as Service2
import model.Staff
import result.ApiResult
import utils.getDimensionPixelSize
import utils.hide
import utils.imagePlaceholder
import utils.show
import utils.showMessageDialog
import app.api.asResultLiveData
import app.api.getDataOrNull
import app.api.observeOnce
import app.api.zipResources
import xl.TrainerExpertiseAdapter
import xl.TrainerImageCarouselAdapter
import xl.TrainerSkillAdapter
import utils.loadImageResource
import utils.loadImageUrl

class ServiceStaffDetailActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys set here must match the ones read in onCreate's non-deep-link branch, or
         * the activity fails on launch.
         */
        fun createIntent(
            context: Context,
            facilityId: String,
            serviceId: String,
            staffId: String
        ): Intent {
            return Intent(context, ServiceStaffDetailActivity::class.java)
                .putExtra("facilityId", facilityId)
                .putExtra("serviceId", serviceId)
                .putExtra("staffId", staffId)
        }
    }

    /**
     * Set in onCreate before anything else runs; loading and the booking intent both read them
     * later.
     */
    private lateinit var serviceId: String
    private lateinit var facilityId: String
    private lateinit var staffId: String

    /**
     * Renames the generated getter so that it does not clash on the JVM with the explicit
     * getViewModel() method declared below.
     */
    @get:JvmName("lazyViewModel")
    private val viewModel by lazy {
        ViewModelProvider(this).get(ServiceViewModel::class.java)
    }

    private lateinit var binding: ServiceStaffDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: for a path of /x/f1/s2/t3 the ids become f1, s2 and t3; a path that is too
        // short yields "" for each missing id, and the blank check below catches that.
        if (Intent.ACTION_VIEW == intent.action) {
            // Deep link: path segments 1..3 carry facility, service and staff ids
            val pathSegments = intent.data?.pathSegments ?: emptyList()
            facilityId = pathSegments.getOrNull(1) ?: ""
            serviceId = pathSegments.getOrNull(2) ?: ""
            staffId = pathSegments.getOrNull(3) ?: ""
        } else {
            // An explicit launch expects all three extras; if one is absent, !! throws before the
            // blank check is reached.
            facilityId = intent.getStringExtra("facilityId")!!
            serviceId = intent.getStringExtra("serviceId")!!
            staffId = intent.getStringExtra("staffId")!!
        }

        // This check runs before inflation, so after a bad launch binding is never initialised and
        // nothing after the return may touch it.
        if (facilityId.isBlank() || serviceId.isBlank() || staffId.isBlank()) {
            badAction(true)
            return
        }

        binding = ServiceStaffDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.title = ""
        binding.collapsingToolbar.title = ""
        window?.statusBarColor = Color.TRANSPARENT
        binding.toolbar.setBackgroundColor(Color.TRANSPARENT)

        loadStaffDetail()
    }

    private fun loadStaffDetail() {
        // The dialog is hidden inside the observer on both the success path and the error path.
        MwLoadingDialogFullscreen.show(this)
        val service = getViewModel().getService(this, facilityId, serviceId, true)
        val staff = getViewModel().getServiceStaff(this, facilityId, serviceId, staffId, true)
        // The zipped data is a pair with the service first and the staff second.
        val zipped = service.zipResources(staff)
        zipped.asResultLiveData().observeOnce(this) { result ->
            MwLoadingDialogFullscreen.hide(this)
            val zip = result.getDataOrNull()
            val service = zip?.first
            val staff = zip?.second
            // If either half is null, including when the whole result has no data, the error is
            // shown instead of a partly filled screen.
            if (service != null && staff != null) {
                bindTrainerData(staff)
                setupBookingButton(service)
            } else {
                showLoadError()
            }
        }
    }

    private fun setupBookingButton(service: Service2) {
        // A bookable service hides the info note and sends the button to the availability
        // calendar.
        if (service.isBookable) {
            // toggle info message
            binding.trainerDetailInfoNoteContainer.root.hide()
            // setup button
            val submitButton = binding.submitButton
            submitButton.text = getString(R.string.common_check_availability)
            submitButton.setOnClickListener { view -> onBookingClick(view, service) }
        } else {
            // toggle info message
            binding.trainerDetailInfoNoteContainer.root.show()
            // setup button
            val submitButton = binding.submitButton
            submitButton.text = getString(R.string.club_info_start_call)
            // The button text changes at once, but this method attaches the click listener only
            // when the profile result arrives. A failed result is passed on as well, and it then
            // leads to the on-site booking message.
            getViewModel().getFacilityPublicProfile(this).asResultLiveData()
                .observeOnce(this) { facilityResult ->
                    submitButton.setOnClickListener { view ->
                        onFacilityContactClick(view, facilityResult, service)
                    }
                }
        }
    }

    private fun onFacilityContactClick(
        view: View,
        facilityResult: ApiResult<FacilityPublicProfile>,
        service: Service2
    ) {
        // getDataOrNull returns null on error, and as? gives null for any other type; either case
        // leaves both numbers null.
        val profile = facilityResult.getDataOrNull() as? FacilityPublicProfile
        // The title used in both dialogs is the service's name.
        val facilityName = service.name
        val mobile = profile?.chatPhoneNumber
        val phone = profile?.phoneNumber
        // Example: chatPhoneNumber "" and phoneNumber "123" open the contact dialog with a null
        // mobile and phone "123". Blank numbers are always passed as null.
        if (mobile.isNullOrBlank() && phone.isNullOrBlank()) {
            showMessageDialog(
                facilityName,
                getString(R.string.service_on_site_booking),
                getString(R.string.common_ok)
            )
        } else {
            startFacilityContactDialog(
                facilityName,
                if (mobile.isNullOrBlank()) null else mobile,
                if (phone.isNullOrBlank()) null else phone
            )
        }
    }

    private fun onBookingClick(view: View, service: Service2) {
        // Logs the service name, then opens the availability screen with the same three ids.
        Analytics.getInstance()
            .trackEvent("serviceBookFromDetail", mapOf("name" to service.name))
        startActivity(
            CalendarStaffAvailabilityActivity.createIntent(
                this,
                facilityId,
                serviceId,
                staffId
            )
        )
    }

    /**
     * Fills the text, the header image and the three lists from one Staff record; it runs once for
     * each successful load.
     */
    private fun bindTrainerData(staff: Staff) {
        binding.trainerDetailName.text = staff.name
        binding.trainerDetailDescription.text = staff.description
        with(binding.trainerDetailAboutMeTitle) {
            // isEmpty, not isBlank, so about-me text made only of spaces still shows the title.
            if (staff.aboutMe.isEmpty()) hide()
            else show()
        }
        binding.trainerDetailAboutMeLabel.text = staff.aboutMe

        // A non-blank URL is loaded with a placeholder and a 500dp size argument; otherwise the
        // bundled placeholder drawable is shown.
        if (staff.imageUrl.isNotBlank()) {
            binding.staffDetailImage.loadImageUrl(
                staff.imageUrl,
                imagePlaceholder(),
                dpToPx(500)
            )
        } else {
            binding.staffDetailImage.loadImageResource(
                R.drawable.tg_user_profile_user_place_holder
            )
        }

        bindSkillList(staff.skills)
        bindImageCarousel(staff.images)
        bindExpertiseList(staff.expertises)
    }

    /**
     * Gets staff.expertises. The adapter and the decoration are always set up, and the title and
     * the list are then hidden together when the list is empty.
     */
    private fun bindExpertiseList(courseList: List<String>) {
        with(binding.trainerDetailExpertiseTitle) {
            if (courseList.isEmpty()) {
                hide()
            } else {
                show()
            }
        }

        val recyclerView: RecyclerView = binding.trainerDetailExpertiseRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        val adapter = TrainerExpertiseAdapter()
        adapter.setItems(courseList)
        recyclerView.adapter = adapter

        // Add spacing decoration
        val spacingExpertise: Int =
            recyclerView.getDimensionPixelSize(R.dimen.element_spacing_12dp)
        // Expertise rows use 12dp spacing, while skill rows use 8dp.
        recyclerView.addItemDecoration(
            VerticalSpacingDecoration(spacingExpertise, false, true)
        )
        if (courseList.isEmpty()) {
            recyclerView.hide()
        } else {
            recyclerView.show()
        }
    }

    private fun bindImageCarousel(imageList: List<String>) {
        val recyclerView = binding.trainerDetailImageCarouselRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        val adapter = TrainerImageCarouselAdapter()
        adapter.setItems(imageList)
        recyclerView.adapter = adapter
        // Adds three decorations: 8dp between images, plus 20dp decorations limited to the first
        // item and to the last item.
        recyclerView.setHasFixedSize(true)
        val spacingImages: Int = recyclerView.getDimensionPixelSize(R.dimen.element_spacing_8dp)
        recyclerView.addItemDecoration(
            HorizontalSpacingDecoration(spacingImages, false, true)
        )
        // First item margin
        val spacingHorizontal: Int =
            recyclerView.getDimensionPixelSize(R.dimen.element_spacing_20dp)
        recyclerView.addItemDecoration(
            HorizontalSpacingDecoration(spacingHorizontal, true, false).firstItemOnly(
                true
            )
        )
        // Last item margin
        recyclerView.addItemDecoration(
            HorizontalSpacingDecoration(spacingHorizontal, false, true).lastItemOnly(
                true
            )
        )

        if (imageList.isEmpty()) {
            recyclerView.hide()
        } else {
            recyclerView.show()
        }
    }

    /**
     * Same pattern as bindExpertiseList, with 8dp spacing and the staff skills.
     */
    private fun bindSkillList(skillList: List<String>) {

        with(binding.trainerDetailSkillTitle) {
            if (skillList.isEmpty()) {
                hide()
            } else {
                show()
            }
        }

        val recyclerView: RecyclerView = binding.trainerDetailSkillRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        val adapter = TrainerSkillAdapter()
        adapter.setItems(skillList)
        recyclerView.adapter = adapter
        // Add spacing decoration
        val spacingExpertise: Int =
            recyclerView.getDimensionPixelSize(R.dimen.element_spacing_8dp)
        recyclerView.addItemDecoration(
            VerticalSpacingDecoration(spacingExpertise, false, true)
        )
        if (skillList.isEmpty()) {
            recyclerView.hide()
        } else {
            recyclerView.show()
        }
    }

    /**
     * The first call creates the activity-scoped view model through the lazy property; later calls
     * return the same instance.
     */
    private fun getViewModel(): ServiceViewModel {
        return viewModel
    }
}
