/*
 * Links a ViewPager to a RecyclerView, so that each selected page scrolls the list to the same
 * position and marks that item as selected in the adapter.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

fun <VH : RecyclerView.ViewHolder> RecyclerView.connectViewPager(
    viewPager: ViewPager,
    adapter: PagerRecyclerAdapter<VH>?
) {
    // With a null adapter the list still scrolls, but nothing pushes list selections back to the
    // pager.
    adapter?.viewPager = viewPager
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            this@connectViewPager.smoothScrollToPosition(position)
            adapter?.selectedPosition = position
        }
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {}
        override fun onPageScrollStateChanged(state: Int) {}
    })
}
