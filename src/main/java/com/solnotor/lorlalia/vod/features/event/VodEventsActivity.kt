/*
 * Shows a seven-day schedule as tabs of days, each paging to a per-day events fragment. onCreate
 * first asks the view model to fetch the schedule from now to seven days ahead. Once that
 * finishes, successfully or not, observeEvents loads the calendar days, which rebuild the pager
 * adapter and give each tab a DayView. selectedTab tracks the highlighted tab so the tab listener
 * can clear the old highlight before setting the new one.
 */
package com.solnotor.lorlalia.vod.features.event

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.vod.features.shared.DayView
import app.vod.binding.ActivityVodEventsBinding
import app.vod.VodViewModel
import resource.ResultCallback
import app.revolution.events.RevolutionEventsFragment as DayEventsFragment
import base.BaseActivity
import utils.DateUtils2
import utils.ViewUtils
import java.util.Calendar

class VodEventsActivity : BaseActivity() {

    private val viewModel: VodViewModel by lazy { ViewModelProvider(this).get(VodViewModel::class.java) }

    private lateinit var binding: ActivityVodEventsBinding
    /**
     * Backing list for the pager: its size is the page count, and each entry's date builds that
     * page's fragment.
     */
    private var days: List<DayView.Day> = emptyList()

    /**
     * Tab whose DayView is currently drawn as selected; it is reset to null whenever the tabs are
     * rebuilt.
     */
    private var selectedTab: TabLayout.Tab? = null

    private fun observeEvents() {
        viewModel.getCalendarDays().observe(this, object : ResultCallback<List<DayView.Day>>() {

            override fun onLoading() {
                ViewUtils.hide(binding.content)
                ViewUtils.show(binding.loadingView)
            }

            override fun onSuccess(data: List<DayView.Day>) {
                days = data
                populateTabs()
                ViewUtils.hide(binding.loadingView)
                ViewUtils.show(binding.content)
            }
        })
    }

    private fun highlightTab(tab: TabLayout.Tab?) {
        selectedTab = tab
        val dayView = tab?.customView as? DayView
        dayView?.setDaySelected(true)
    }

    private fun populateTabs() {
        // A new adapter makes the TabLayout linked in onCreate recreate its tabs from getCount, so
        // the tabs exist before their views are assigned below.
        binding.viewPager.adapter = DayPagerAdapter(supportFragmentManager)

        selectedTab = null
        days.forEachIndexed { index, day ->
            val dayView = DayView(this)
            dayView.day = day
            val tab = binding.tabLayout.getTabAt(index)
            tab?.customView = dayView

            // A today tab at index 0 is highlighted directly, because the pager already sits on
            // page 0 and no selection event fires. For a later index, setCurrentItem selects that
            // tab and the listener highlights it. For example, if today is index 2, the pager
            // moves to 2, and the listener clears the null selection and highlights tab 2.
            if (DateUtils2.isToday(day.date)) {
                if (index == 0) {
                    highlightTab(binding.tabLayout.getTabAt(index))
                }

                binding.viewPager.setCurrentItem(index, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVodEventsBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setupToolbar(binding.toolbar, true)

        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.tabRippleColor = null
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs selected before populateTabs assigns their DayView have no custom view and
                // are ignored here.
                if (tab.customView != null) {
                    val dayView = selectedTab?.customView as? DayView
                    dayView?.setDaySelected(false)
                    highlightTab(tab)

                }
            }
        })

        // The window runs from now to the same time seven days later; e.g. a start on Monday at
        // 10:00 ends the next Monday at 10:00.
        val calendar = Calendar.getInstance()
        val startDate = calendar.time
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        val endDate = calendar.time

        viewModel.getScheduleBetween(this, startDate, endDate).observe(this, object : ResultCallback<Boolean>() {

            override fun onLoading() {
                ViewUtils.hide(binding.content)
                ViewUtils.show(binding.loadingView)
            }

            override fun onSuccess(data: Boolean) {
                observeEvents()
            }

            // A failed schedule fetch still goes on to observe the calendar days, so the tabs are
            // built from whatever the view model returns.
            override fun onError(data: Boolean?, message: String) {
                observeEvents()
            }
        })
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible day's fragment resumed; the
     * others stay at most started.
     */
    private inner class DayPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val fragments = SparseArray<DayEventsFragment>()

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            fragments.remove(position)
        }

        override fun getCount(): Int {
            return days.size
        }

        /**
         * POSITION_NONE tells the pager that no existing page can be kept, so every day fragment
         * is recreated whenever the adapter reports a change.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        override fun getItem(position: Int): DayEventsFragment {
            val fragment = DayEventsFragment.newInstance(days[position].date)
            fragments.put(position, fragment)
            return fragment
        }
    }
}
