/*
 * Inserts title rows into the list of a wrapped adapter and maps each outer position back to the
 * wrapped adapter's own position. setSections stores the sections under their positions in the
 * combined list. isSectionPosition and toBasePosition read those keys to send each count, id, view
 * type, create and bind call either to a SectionViewHolder or to the wrapped adapter. Any change
 * reported by the wrapped adapter refreshes the whole list, and an empty wrapped adapter hides the
 * title rows as well.
 */
package app.adapters

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Arrays

/**
 * A [androidx.recyclerview.widget.RecyclerView.Adapter] which can display "sections" in a
 * [androidx.recyclerview.widget.RecyclerView]. This is done by wrapping a regular
 * [androidx.recyclerview.widget.RecyclerView.Adapter] implementation and intercepting on calls to
 * [onCreateViewHolder], [onBindViewHolder], [getItemCount], [getItemId] and [getItemViewType].
 *
 */
class SectionedAdapter(
    mContext: Context,
    mSectionResourceId: Int,
    mTextResourceId: Int,
    mBaseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SectionViewHolder(view: View, textResourceId: Int) : RecyclerView.ViewHolder(view) {
        /**
         * The cast fails if the inflated layout has no view with textResourceId, or if that view
         * is not a TextView.
         */
        val titleView: TextView = view.findViewById<View>(textResourceId) as TextView
    }

    private val context: Context = mContext
    private val sectionResourceId: Int = mSectionResourceId
    private val textResourceId: Int = mTextResourceId
    private val baseAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = mBaseAdapter
    /**
     * Becomes false when the wrapped adapter reports a change while it is empty; getItemCount then
     * returns 0.
     */
    private var sectionsEnabled: Boolean = true
    /**
     * Keys are sectionedPosition values, stored in ascending order because setSections appends
     * them in sorted order.
     */
    private val sections = SparseArray<Section>()

    init {
        // Every kind of change leads to a full notifyDataSetChanged rather than a ranged one,
        // since inserting or removing base items shifts the outer positions of the later rows.
        baseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                sectionsEnabled = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                sectionsEnabled = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                sectionsEnabled = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                sectionsEnabled = baseAdapter.itemCount > 0
                notifyDataSetChanged()
            }
        })
    }

    fun isSectionPosition(position: Int): Boolean {
        return sections[position] != null
    }

    fun toBasePosition(sectionedPosition: Int): Int {

        if (isSectionPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION
        }

        // decrement the sectioned position by the number of sections which come before
        val offset = (0 until sections.size()).takeWhile {
            sections.valueAt(it).sectionedPosition <= sectionedPosition
        }.count()

        return sectionedPosition - offset
    }

    fun setSections(sections: Array<Section>) {
        this.sections.clear()
        // Sorts the caller's array in place by firstPosition, so each index equals the number of
        // sections that come before it.
        Arrays.sort(sections) { o, o1 ->

            o.firstPosition.compareTo(o1.firstPosition)
        }
        sections.indices.forEach {
            // Each section is pushed down by the sections before it. For example, firstPositions 0
            // and 3 give sectioned positions 0 and 4.
            sections[it].sectionedPosition = sections[it].firstPosition + it
            this.sections.append(sections[it].sectionedPosition, sections[it])
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (sectionsEnabled) {
            baseAdapter.itemCount + sections.size()
        } else {
            0
        }
    }

    override fun getItemId(position: Int): Long {

        val result = if (isSectionPosition(position)) {
            // Section ids count down from Integer.MAX_VALUE by section index: the first is
            // 2147483647 and the second 2147483646.
            Integer.MAX_VALUE.toLong() - sections.indexOfKey(position)
        } else {
            baseAdapter.getItemId(toBasePosition(position))
        }
        return result
    }

    override fun getItemViewType(position: Int): Int {
        return if (isSectionPosition(position)) {
            // Type 0 is reserved for title rows, so the wrapped types are raised by one here and
            // lowered again in onCreateViewHolder.
            0
        } else {
            baseAdapter.getItemViewType(toBasePosition(position)) + 1
        }
    }

    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionPosition(position)) {
            // The cast holds because a title position has view type 0, and onCreateViewHolder
            // builds a SectionViewHolder for type 0.
            val holder = sectionViewHolder as SectionViewHolder
            holder.titleView.text = sections[position].title
        } else {
            baseAdapter.onBindViewHolder(sectionViewHolder, toBasePosition(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {

        return if (typeView == 0) {
            val view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false)
            SectionViewHolder(view, textResourceId)
        } else {
            baseAdapter.onCreateViewHolder(parent, typeView - 1)
        }
    }

    class Section(val firstPosition: Int, val title: CharSequence) {

        /**
         * Stays 0 until setSections assigns it.
         */
        var sectionedPosition: Int = 0
    }
}
