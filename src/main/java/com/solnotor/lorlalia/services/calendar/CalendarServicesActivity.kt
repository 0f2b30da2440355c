/*
 * Shows a service's availability as a day-by-day pager with one tab per day. The facility profile
 * and the day list are loaded together, and once both arrive the pager and its custom tab views
 * are built and the pager jumps to today. Each page shows either the services for its date or,
 * once a staff member is picked through checkAvailability, that staff member's availability; the
 * adapter pushes the staff id to every live page, and back press clears it before leaving. When
 * the view model reports a chosen availability, the booking screen opens. The screen finishes at
 * once unless both the facilityId and serviceId extras are present and non-blank.
 */
package com.solnotor.lorlalia.services.calendar

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.transition.Fade
import android.transition.Slide
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.services.R as ServicesR
import com.solnotor.lorlalia.services.book.ServiceBookingActivity
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.features.shared.widget.DayView
import app.calendar.services.CalendarServicesFragment
import app.calendar.services.CalendarStaffAvailabilityFragment
import app.service.binding.CalendarServicesBinding
import app.api.observeUntilSettled
import app.api.zipResources
import services.ServiceViewModel
import services.ServiceViewModel.StaffAvailabilitySelected
import analytics.Analytics
import span.AvatarSpan
import avatar.StaffAvatarDrawable
import base.BaseActivity
import base.BaseVideoFragment
import mapper.Converters
import config.Constants
import resource.ResultCallback
import model.Day
import model.Staff
import java.util.Date
import java.util.Locale
import utils.DateUtils2
import utils.PermissionUtils
import utils.ViewUtils

class CalendarServicesActivity : BaseActivity(), CalendarServicesFragment.OnCalendarServicesListener {

    /**
     * Stays null until the profile and days have loaded, so back press and checkAvailability do no
     * staff handling before then.
     */
    private var pagerAdapter: DayPagerAdapter? = null
    /**
     * Remembers the highlighted tab so the listener can unhighlight it when another tab is picked.
     */
    private var selectedTab: TabLayout.Tab? = null

    private val viewModel by lazy { ViewModelProvider(this).get(ServiceViewModel::class.java) }

    private lateinit var binding: CalendarServicesBinding

    /**
     * Overwritten in onCreate from the intent, which may give null; onCreate finishes on null or
     * blank, so the later non-null assertions hold.
     */
    private var serviceId: String? = ""
    private var facilityId: String? = ""

    /**
     * Requires a tab carrying a DayView; a null tab or one without a custom view makes the cast
     * throw.
     */
    private fun selectDayTab(tab: TabLayout.Tab?) {
        selectedTab = tab
        val tabContent = tab?.customView as DayView
        tabContent.setDaySelected(true)
        val selectedDate = tabContent.day.date
        // Upper-cases the first character and lower-cases the rest, so formatted text "monday, 05
        // March" becomes "Monday, 05 march".
        val title = DateUtils2.formatDate(selectedDate, "EEEE, dd MMMM").let { "${it.substring(0, 1).uppercase(Locale.getDefault())}${it.substring(1).lowercase(Locale.getDefault())}" }
        binding.title.text = title
    }

    /**
     * The adapter is assigned first because setupWithViewPager builds one tab per page from it;
     * only then do the getTabAt calls below find tabs to decorate.
     */
    private fun setupDayPager(profile: FacilityPublicProfile, days: List<Day>) {
        pagerAdapter = DayPagerAdapter(supportFragmentManager).apply {
            facilityId = this@CalendarServicesActivity.facilityId!!
            serviceId = this@CalendarServicesActivity.serviceId!!
            this.days = days
            facility = profile
        }.also { adapter ->
            binding.viewPager.adapter = adapter
        }

        // Cleared because the tabs were rebuilt for the new adapter, so the old reference no
        // longer points at a shown tab.
        selectedTab = null
        days.forEachIndexed { index, day ->
            val tabContent = DayView(this@CalendarServicesActivity)
            tabContent.day = day
            binding.tabs.getTabAt(index)?.customView = tabContent
            // For a later index, moving the pager selects that tab, and onTabSelected highlights
            // it.
            if (DateUtils.isToday(day.date.time)) {
                if (index == 0) {
                    // the first tab is already selected, so it gets no tab-selected event
                    selectDayTab(binding.tabs.getTabAt(index))
                }
                binding.viewPager.setCurrentItem(index, true)
            }

        }
    }

    /**
     * If PermissionUtils reports a permission as required, facilities are fetched, converted and
     * handed to updateFacilities; otherwise chain facilities are requested only when a chain is
     * selected.
     */
    private fun loadFacilities() {
        val viewModel = viewModel
        if (PermissionUtils.isPermissionRequired(this)) {
            viewModel.getFacilities(this).observe(this, object : ResultCallback<List<FacilityItem>>() {
                override fun onSuccess(data: List<FacilityItem>) {
                    viewModel.updateFacilities(this@CalendarServicesActivity, data.map { Converters.convert(it) })
                }
            })
        } else {
            if (Constants.hasSelectedChain()) {
                val selectedChainId = Constants.SELECTED_FACILITY_CHAIN_ID
                viewModel.getChainFacilities(this, selectedChainId).observe(this) {
                }
            }
        }
    }

    /**
     * Back works in two levels: with a staff member selected, for example staffId "42", it
     * restores the title and sets the id to "", which returns every live page to its services
     * list; only a second back leaves the screen.
     */
    override fun onBackPressed() {
        pagerAdapter?.let {
            if (!it.staffId.isBlank()) {
                supportActionBar?.setTitle(R.string.service_select_staff)
                pagerAdapter?.selectStaff("")
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CalendarServicesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        facilityId = intent.getStringExtra("facilityId")
        serviceId = intent.getStringExtra("serviceId")
        // Both ids are needed by the adapter and every page, so the screen stops here without
        // either.
        if (serviceId.isNullOrBlank() || facilityId.isNullOrBlank()) {
            Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        with(window) {
            enterTransition = Fade().apply {
                duration = 500
            }
            returnTransition = Slide().apply {
                duration = 500
            }
        }

        setupToolbar(binding.toolbar, true, true, true)
        // Tabs mirror the pager pages; they get their DayView only later, in setupDayPager.
        binding.tabs.setupWithViewPager(binding.viewPager)
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs created before setupDayPager decorates them have no custom view, so their
                // selection events are ignored.
                if (tab.customView != null) {
                    selectedTab?.let {
                        (it.customView as DayView).setDaySelected(false)
                    }
                    selectDayTab(tab)
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}

        })

        // Each non-null selection logs an event and opens the booking screen with the chosen
        // facility, service, staff, date and live flag.
        viewModel.getSelectedAvailability().observe(this, Observer<StaffAvailabilitySelected?> { selected ->
            selected?.let {
                Analytics.instance.logEvent("serviceBookFromDetail")
                startActivity(ServiceBookingActivity.newIntent(this, selected.facilityId, selected.serviceId, selected.staffId, selected.date, null, null, selected.isLive))
            }
        })


        viewModel.let { viewModel ->
            val facilityInfo = viewModel.getFacilityProfile(this, facilityId ?: "")
            val availabilities = viewModel.getServices(this)

            // The profile and the days are combined, so the pager is built only once both have
            // loaded; while loading, the content is hidden behind the loading view.
            observeUntilSettled(
                    (facilityInfo zipResources availabilities),
                    this,
                    object : ResultCallback<Pair<FacilityPublicProfile, List<Day>>>() {

                        override fun onLoading() {
                            ViewUtils.hide(binding.content)
                            ViewUtils.show(binding.loadingView)
                        }

                        override fun onSuccess(data: Pair<FacilityPublicProfile, List<Day>>) {
                            ViewUtils.show(binding.content)
                            ViewUtils.hide(binding.loadingView)
                            setupDayPager(data.first, data.second)
                        }
                    })
        }

        loadFacilities()
    }

    /**
     * Called from a day's services list: switches every live page to this staff member's
     * availability and shows the avatar and name as the toolbar title.
     */
    override fun checkAvailability(staff: Staff, date: Date) {
        pagerAdapter?.selectStaff(staff.id)
        // Both bounds use the same 24dp dimension, so the avatar is drawn square.
        val size = PermissionUtils.dimenPx(this, R.dimen.icon_size_24dp)
        val width = PermissionUtils.dimenPx(this, R.dimen.icon_size_24dp)
        val drawable = StaffAvatarDrawable(this, staff.avatar, Color.WHITE, PermissionUtils.dimenPx(this, R.dimen.element_spacing_1dp))
        drawable.setBounds(0, 0, size, width)

        // The span covers index 0 only, so the first space is drawn as the avatar and the second
        // remains as a gap before the name.
        val ss = SpannableStringBuilder("  ${staff.name}")
        val span = AvatarSpan(drawable)
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        supportActionBar?.title = ss
    }

    companion object {

        /**
         * The extra keys match the ones onCreate reads.
         */
        fun build(context: Context, facilityId: String, serviceId: String): Intent {
            return Intent(context, CalendarServicesActivity::class.java)
                    .putExtra("facilityId", facilityId)
                    .putExtra("serviceId", serviceId)
        }
    }

    /**
     * Besides the paging, it keeps a map of live pages by position so that selectStaff can reach
     * them; destroyItem drops entries as pages are released.
     */
    private class DayPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        private val fragments = HashMap<Int, DayFragment>()

        /**
         * Blank means no staff is selected; it changes only through selectStaff.
         */
        var staffId = ""
            private set
        var facilityId = ""
        var serviceId = ""
        var days: List<Day> = ArrayList()
        /**
         * Must be set before the first getItem call; setupDayPager sets it before assigning the
         * adapter to the pager.
         */
        lateinit var facility: FacilityPublicProfile

        /**
         * Stores the id so pages created later get it through getItem, and updates the pages that
         * already exist.
         */
        fun selectStaff(staffId: String) {
            this@DayPagerAdapter.staffId = staffId
            fragments.values.forEach { fragment -> fragment.updateStaff(staffId) }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments.remove(position)
        }

        override fun getCount(): Int = days.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages restored by the fragment manager skip getItem, so they are held here as well.
            return super.instantiateItem(container, position).also {
                (it as? DayFragment)?.let { fragment -> fragments[position] = fragment }
            }
        }

        override fun getItem(position: Int): DayFragment {
            // The page is recorded at creation so a staff change made before it is destroyed still
            // reaches it.
            return DayFragment.create(facilityId, serviceId, staffId, days[position].date, facility.hasOldServicesBooking()).also {
                fragments[position] = it
            }
        }

        /**
         * Holds one date's content in a bare FrameLayout and swaps a child fragment into it
         * depending on whether a staff member is selected.
         */
        class DayFragment : BaseVideoFragment() {

            private var date: Date? = null
            private var facilityId: String = ""
            private var serviceId: String = ""
            private var staffId = ""
            private var hasOldServicesBooking = false

            /**
             * Requires date to be set; create always stores it, so pages built by the adapter have
             * one.
             */
            private fun showDayContent() {
                val transaction = childFragmentManager.beginTransaction()
                if (!staffId.isBlank()) {
                    transaction.replace(ServicesR.id.pt_day_fragment,
                            CalendarStaffAvailabilityFragment.newInstance(
                                    facilityId,
                                    serviceId,
                                    staffId,
                                    date!!,
                                    hasOldServicesBooking
                            )
                    )
                } else {
                    transaction.replace(
                            ServicesR.id.pt_day_fragment,
                            CalendarServicesFragment.newInstance(facilityId, serviceId, date!!)
                    )
                }

                // commit is asynchronous, so the new child appears after the transaction runs, not
                // on return.
                transaction.commit()
            }

            /**
             * Called by the adapter for every live page when the staff selection changes.
             */
            fun updateStaff(staffId: String) {
                this.staffId = staffId
                showDayContent()
            }

            /**
             * Arguments are read here, with the keys used by create; a missing date key leaves
             * date null.
             */
            override fun onActivityCreated(savedInstanceState: Bundle?) {
                super.onActivityCreated(savedInstanceState)
                with(arguments) {
                    if (this != null) {
                        date = if (containsKey("date")) Date(getLong("date")) else null
                        facilityId = getString("facilityId", "")
                        serviceId = getString("serviceId", "")
                        staffId = getString("staffId", "")
                        hasOldServicesBooking = getBoolean("has_old_services_booking", false)
                    }
                }
                showDayContent()
            }

            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
                val frameLayout = FrameLayout(requireContext())
                // The id gives showDayContent's replace a container for the child fragment.
                frameLayout.id = ServicesR.id.pt_day_fragment
                frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return frameLayout
            }

            companion object {

                /**
                 * Everything is passed through arguments so the page can rebuild its state when
                 * the fragment manager restores it.
                 */
                fun create(facilityId: String, serviceId: String, staffId: String, date: Date, hasOldServicesBooking: Boolean): DayFragment {
                    val fragment = DayFragment()

                    val arguments = Bundle()
                    arguments.putString("staffId", staffId)
                    arguments.putLong("date", date.time)
                    arguments.putString("facilityId", facilityId)
                    arguments.putString("serviceId", serviceId)
                    arguments.putBoolean("has_old_services_booking", hasOldServicesBooking)
                    fragment.arguments = arguments
                    return fragment
                }
            }
        }

    }

}
