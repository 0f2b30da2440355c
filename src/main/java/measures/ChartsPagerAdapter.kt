package measures

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.measures.MeasureChartFragment
import java.util.Date

/** One chart page per interval start date (a month or a year), oldest first. */
class ChartsPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var dates: List<Date> = emptyList()

    override fun getCount(): Int = dates.size

    override fun getItem(position: Int): Fragment = MeasureChartFragment.newInstance(dates[position])

    // Pages are rebuilt when the dates change, so a page never shows another interval's chart.
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
