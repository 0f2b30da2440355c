/*
 * Joins sections into one RecyclerView adapter, one child adapter per section, in the order they
 * are given. Each child counts and binds its section's items: a Section.Row picks its own layout
 * and binds it, and any other item is shown as text in the platform's one-line list item.
 */
package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import adapter.Section

/** Builds one list adapter that shows the sections one after another; rows that are [Section.Row]s bind themselves. */
object AdapterFactory {
    private class SectionAdapter(val section: Section<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The section is given its adapter as soon as the adapter exists.
         */
        init { section.adapter = this }

        override fun getItemCount() = section.size

        /**
         * The view type is the layout resource id itself, which lets onCreateViewHolder inflate it
         * without looking it up.
         */
        override fun getItemViewType(position: Int) = (section[position] as? Section.Row)?.layoutRes ?: android.R.layout.simple_list_item_1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = section[position]) {
                is Section.Row -> item.bind(holder.itemView)
                else -> (holder.itemView.findViewById<View>(android.R.id.text1) as? android.widget.TextView)?.text = item.toString()
            }
        }
    }

    /**
     * ConcatAdapter isolates view types by default, so each section adapter still receives its own
     * layout ids.
     */
    fun create(vararg sections: Section<*>): ConcatAdapter = ConcatAdapter(sections.map { SectionAdapter(it) })
}
