/*
 * Pager adapter for the records screen. It has three tabs, each a records fragment built from a
 * kind key, with a localized title. Only the current page is resumed.
 */
package xt

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.user.records.RecordsFragment

/** The records screen's pages: one tab per kind of record (distance, duration, calories). */
class VodRemoteService(private val context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each pair holds the key given to the fragment and the title resource; list order is tab
     * order.
     */
    private val kinds = listOf(
        "Distance" to R.string.records_distance,
        "Duration" to R.string.records_duration,
        "Calories" to R.string.records_calories
    )

    override fun getCount(): Int = kinds.size

    override fun getItem(position: Int): Fragment = RecordsFragment.newInstance(kinds[position].first)

    override fun getPageTitle(position: Int): CharSequence = context.getString(kinds[position].second)
}
