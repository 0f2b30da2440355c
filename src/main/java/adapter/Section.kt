package adapter

import androidx.recyclerview.widget.RecyclerView

/** A part of a list screen's rows, shown through [recycler.AdapterFactory]; rows are bound by their own [bind]. */
class Section<T> {
    /** A row that knows its layout and how to fill its view. */
    interface Row {
        val layoutRes: Int
        fun bind(view: android.view.View)
    }

    internal val items = ArrayList<T>()
    internal var adapter: RecyclerView.Adapter<*>? = null

    val size: Int get() = items.size

    operator fun get(position: Int): T = items[position]

    fun clear() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }

    fun add(list: List<T>) {
        items.addAll(list)
        adapter?.notifyDataSetChanged()
    }
}
