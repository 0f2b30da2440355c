/*
 * Keeps one selected position in a RecyclerView adapter and, once a ViewPager is linked, passes
 * each change of that position on to the pager.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

abstract class PagerRecyclerAdapter<VH: RecyclerView.ViewHolder>:
    RecyclerView.Adapter<VH>() {

    var viewPager: ViewPager? = null
    private var _recyclerView: RecyclerView? = null
    fun getRecyclerView() = _recyclerView

    /**
     * Setting the current value again does nothing. Any other value rebinds both the old and the
     * new row, then moves the pager there, animated when smoothScroll is true.
     */
    var selectedPosition: Int = 0
        set(value) {
            val oldPos = field
            field = value
            if(oldPos != value) {
                notifyItemChanged(oldPos)
                notifyItemChanged(value)
                viewPager?.setCurrentItem(field, smoothScroll)
            }
        }
    var smoothScroll = true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        _recyclerView = recyclerView
    }

}
