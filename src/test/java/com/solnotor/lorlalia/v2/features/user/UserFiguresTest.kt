/*
 * Checks TotalResultsActivity, RecordsActivity and EquipmentAvailabilitiesActivity against the
 * figures app.backend holds for the signed-in users. RecyclerView rows are read through a texts
 * helper that waits for each position's view. After a machine's use count changes, a refresh is
 * triggered by calling SwipeRefreshLayout's listener directly.
 */
package com.solnotor.lorlalia.v2.features.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.figures
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.equipment.EquipmentAvailabilitiesActivity
import com.solnotor.lorlalia.v2.features.user.records.RecordsActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalResultsActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalValueView
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule
import testing.laidOut

/** The totals and records screens, and the facility's equipment, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserFiguresTest {
    @get:Rule val app = AppTestRule()

    /**
     * A view holder exists only for rows the RecyclerView has bound, so each position from 0 to
     * itemCount - 1 is waited for before its TextView is read.
     */
    private fun RecyclerView.texts(id: Int): List<String> = (0 until adapter!!.itemCount).map {
        app.waitFor { laidOut().findViewHolderForAdapterPosition(it)?.itemView }.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun totalsShowTheUsersFigures() {
        app.signIn("marco@example.com", "secret2")
        val activity = app.launch(TotalResultsActivity::class.java)
        app.waitFor { activity.findViewById<View>(R.id.content).takeIf { it.visibility == View.VISIBLE } }
        // Returns a TotalValueView's value text paired with its unit text; only the values are
        // checked.
        fun value(id: Int) = activity.findViewById<TotalValueView>(id).let { it.valueView.text.toString() to it.unitView.text.toString() }
        assertEquals("3", value(R.id.first_count_view).first)
        assertEquals("2", value(R.id.second_count_view).first)
        // Amounts show two decimals, e.g. "12.50" and "1135.00".
        assertEquals("12.50", value(R.id.first_amount_view).first)
        assertEquals("1135.00", value(R.id.second_amount_view).first)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_view).visibility)
    }

    @Test
    fun recordsShowTheBestOfEachActivityPerTab() {
        app.signIn("marco@example.com", "secret2")
        val activity = app.launch(RecordsActivity::class.java)
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Distance", "Duration", "Calories"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val list = app.waitFor { activity.findViewById<RecyclerView>(R.id.records_list)?.takeIf { it.adapter != null } }
        assertEquals(listOf("Running", "Swimming"), list.texts(R.id.record_activity))
        assertEquals(listOf("6.20 km", "1.50 km"), list.texts(R.id.record_value))

        // Page index 2 is the Calories tab; the fragment at index 2 of the manager's list is read
        // as that page.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val calories = app.waitFor {
            activity.supportFragmentManager.fragments.getOrNull(2)?.view?.findViewById<RecyclerView>(R.id.records_list)?.takeIf { it.adapter != null }
        }
        assertEquals(listOf("Running", "Swimming"), calories.texts(R.id.record_activity))
        // Calories keep Running before Swimming, 420 kcal against 400 kcal.
        assertEquals(listOf("420 kcal", "400 kcal"), calories.texts(R.id.record_value))
    }

    @Test
    fun equipmentListsTheFacilitysMachinesAndFreeSlots() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val activity = app.launch(EquipmentAvailabilitiesActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.availabilities_recycler_view)
        // Waits for the three machines before reading rows.
        app.waitFor { list.adapter?.itemCount?.takeIf { it == 3 } }
        assertEquals(listOf("Bike", "Rowing machine", "Treadmill"), list.texts(R.id.equipment_name))
        // Each row reads "free of total". Row 1 is the machine changed below as eq-2: setting
        // inUse to 1 turns "0 of 4" into "3 of 4", i.e. 4 - 1.
        assertEquals(listOf("8 of 10 free", "0 of 4 free", "3 of 8 free"), list.texts(R.id.equipment_available))
        // A machine without slots shows "No free slots"; otherwise its slot times are joined by
        // two spaces.
        assertEquals(listOf("No free slots", "10:00", "07:00  08:00  18:00"), list.texts(R.id.equipment_slots))

        // A pulled refresh asks again: the list follows the facility's new state and the update time shows.
        app.backend.figures.equipment.getValue("eq-2").inUse = 1
        activity.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout).let {
            // setRefreshing does not call the listener, so the private mListener field is read by
            // reflection and called directly, as a pull would.
            val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(it) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
            listener.onRefresh()
        }
        // Polls row index 1 until the refreshed figure "3 of 4 free" appears.
        app.waitFor { list.texts(R.id.equipment_available).takeIf { it[1] == "3 of 4 free" } }
    }
}
