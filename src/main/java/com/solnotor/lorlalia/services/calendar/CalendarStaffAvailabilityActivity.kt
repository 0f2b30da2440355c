/*
 * Shows one staff member's availability for a service as a swipeable pager of days, and opens the
 * booking screen when a slot is picked. onCreate reads the ids from the intent and loads the
 * facility profile together with the staff record. It then puts the staff name and avatar in the
 * toolbar and loads the list of days, and each day becomes a pager page plus a tab with a DayView.
 * Selecting a tab marks that day and updates the date title. The view model's selected
 * availability starts the booking screen, passing along the old date and event id from the intent.
 */
package com.solnotor.lorlalia.services.calendar

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.transition.Fade
import android.transition.Slide
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.calendar.services.CalendarStaffAvailabilityFragment
import avatar.StaffAvatarDrawable
import base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.book.ServiceBookingActivity
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.features.shared.widget.DayView
import app.service.binding.CalendarStaffAvailabilityBinding as ActivityCalendarStaffAvailabilityBinding
import app.api.observeUntilSettled
import app.api.zipResources
import model.Day
import model.Staff
import resource.ResultCallback
import span.AvatarSpan
import utils.formatDate
import utils.getDimenPx
import utils.hide
import utils.show
import services.ServiceViewModel
import java.util.Date
import java.util.Locale

class CalendarStaffAvailabilityActivity : BaseActivity() {

    /**
     * A missing oldDate is stored as 0L, which onCreate reads back as null because only positive
     * values become a Date.
     */
    companion object IntentBuilder {
        fun createIntent(
            context: Context,
            facilityId: String,
            serviceId: String,
            staffId: String,
            oldDate: Date? = null,
            oldCalendarEventId: String? = null
        ): Intent {
            return Intent(context, CalendarStaffAvailabilityActivity::class.java)
                .putExtra("facilityId", facilityId)
                .putExtra("serviceId", serviceId)
                .putExtra("staffId", staffId)
                .putExtra("oldDate", oldDate?.time ?: 0L)
                .putExtra("oldId", oldCalendarEventId)
        }
    }

    /**
     * Scoped to this activity and created on first access.
     */
    private val viewModel: ServiceViewModel by lazy {
        ViewModelProvider(this).get(ServiceViewModel::class.java)
    }

    private lateinit var binding: ActivityCalendarStaffAvailabilityBinding
    private lateinit var pagerAdapter: DayPagerAdapter
    private lateinit var facilityId: String
    private lateinit var staffId: String
    private lateinit var serviceId: String
    private var oldDate: Date? = null
    private var oldEventId: String? = null
    private var selectedTab: TabLayout.Tab? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCalendarStaffAvailabilityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar)

        // The !! throws if an extra is absent; present but blank values are caught by the check
        // below instead.
        facilityId = intent.getStringExtra("facilityId")!!
        serviceId = intent.getStringExtra("serviceId")!!
        staffId = intent.getStringExtra("staffId")!!
        // For example, 0 becomes null, while a positive millisecond value becomes a Date.
        oldDate = intent.getLongExtra("oldDate", 0).takeIf { it > 0 }?.let { Date(it) }
        oldEventId = intent.getStringExtra("oldId")

        // Returning here skips the transitions, tab listener, observers and loading.
        if (serviceId.isBlank() || facilityId.isBlank() || staffId.isBlank()) {
            showError()
            return
        }
        window.enterTransition = Fade().apply { duration = 500 }
        window.returnTransition = Slide().apply { duration = 500 }
        applyWindowInsets(binding.appBar, true, true, true)

        // Tabs are generated from the pager's adapter, which setupPager assigns later along with
        // each tab's custom DayView.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Only tabs that already have a DayView are handled; the previously selected day
                // is cleared before the new one is marked.
                if(tab.customView != null) {
                    if(selectedTab != null)  (selectedTab!!.customView as DayView).setDaySelected(false)
                    selectDay(tab)
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) { }
            override fun onTabReselected(tab: TabLayout.Tab) { }
        })

        // Each non-null availability emitted here launches a new booking activity.
        viewModel.getSelectedAvailability().observe(this) { availability ->
            if(availability != null) {
                startActivity(
                    ServiceBookingActivity.newIntent(this,
                        availability.facilityId,
                        availability.serviceId,
                        availability.staffId,
                        availability.date,
                        oldDate,
                        oldEventId,
                        availability.isLive
                    )
                )
            }
        }

        loadFacility()
    }

    private fun loadFacility() {
        // The facility profile and staff availability are combined into one Pair, so onSuccess
        // receives both together.
        observeUntilSettled(
            viewModel.getFacilityProfile(this, facilityId).zipResources(viewModel.getStaffAvailability(this, facilityId, serviceId, staffId)),
            this,
            callback = object : ResultCallback<Pair<FacilityPublicProfile, Staff>>() {
                override fun onSuccess(data: Pair<FacilityPublicProfile, Staff>) {
                    showHeader(data.first, data.second)
                }
                override fun onLoading() {
                    binding.content.hide()
                    binding.loadingView.show()
                }
                // Any partial data passed to onError is ignored.
                override fun onError(data: Pair<FacilityPublicProfile, Staff>?, message: String) = showError(true)
            }
        )
    }

    private fun showHeader(facility: FacilityPublicProfile, staff: Staff) {
        val avatarSize = getDimenPx(R.dimen.icon_size_24dp)
        // The drawable is given square bounds from the 24dp dimension so it has a size to draw at
        // inside the title.
        val avatar: Drawable = StaffAvatarDrawable(this, staff.avatarUrl(), Color.WHITE, getDimenPx(R.dimen.element_spacing_1dp))
        avatar.setBounds(
            0,
            0,
            avatarSize,
            avatarSize
        )
        // The first of the two leading spaces is covered by the avatar span (range 0 to 1), and
        // the second separates the avatar from the name.
        supportActionBar?.setTitle(SpannableStringBuilder("  ${staff.name()}").apply {
            setSpan(AvatarSpan(avatar), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        // The loading view stays up until the list of days arrives; only then is the content shown
        // and the pager built.
        viewModel.getServices(this).observe(this, object : ResultCallback<List<Day>>() {
            override fun onSuccess(data: List<Day>) {
                binding.loadingView.hide()
                binding.content.show()
                setupPager(facility, data)
            }
            override fun onLoading() {
                binding.content.hide()
                binding.loadingView.show()
            }
        })
    }

    private fun setupPager(facility: FacilityPublicProfile, days: List<Day>) {
        // The ids and facility are set before the adapter is attached because getItem reads them
        // when building pages.
        pagerAdapter = DayPagerAdapter(supportFragmentManager).apply {
            facilityId = this@CalendarStaffAvailabilityActivity.facilityId
            serviceId = this@CalendarStaffAvailabilityActivity.serviceId
            staffId = this@CalendarStaffAvailabilityActivity.staffId
            this.days = days
            this.facility = facility
        }
        binding.viewPager.adapter = pagerAdapter
        // Cleared because the tabs and their DayViews are recreated for the new adapter.
        selectedTab = null
        days.forEachIndexed { index, day ->
            val dayView = DayView(this)
            dayView.day = day
            val tab = binding.tabLayout.getTabAt(index)
            tab?.customView = dayView
            // Jump to today's tab
            if(DateUtils.isToday(day.date.time)) {
                if(index == 0) selectDay(binding.tabLayout.getTabAt(index))
                binding.viewPager.setCurrentItem(index, true)
            }
        }
    }

    private fun selectDay(tab: TabLayout.Tab?) {
        selectedTab = tab
        // The cast throws if the tab is null or has no DayView, so callers must pass a tab set up
        // in setupPager.
        val dayView = tab?.customView as DayView
        dayView.setDaySelected(true)
        val date = dayView.day.date
        // The first character is uppercased and the rest lowercased, e.g. "MONDAY, 05 MARCH"
        // becomes "Monday, 05 march".
        binding.dateTitle.text = date.formatDate("EEEE, dd MMMM").let { "${it.substring(0, 1).uppercase()}${it.substring(1).lowercase(Locale.getDefault())}" }
    }

    /**
     * Pages are created on demand from the fields below; facility is lateinit, so getItem fails if
     * it runs before facility is assigned.
     */
    private class DayPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        var facilityId = ""
        var serviceId = ""
        var staffId = ""
        var days: List<Day> = ArrayList()
        lateinit var facility: FacilityPublicProfile

        override fun getCount(): Int = days.size

        override fun getItem(position: Int): Fragment {
            // Each page receives the shared ids plus the date of the day at its position.
            return CalendarStaffAvailabilityFragment.newInstance(facilityId, serviceId, staffId, days[position].date, facility.hasOldServicesBooking())
        }
    }

}
