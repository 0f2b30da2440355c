package ui.diff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** Works out the changes with [callback], runs [update] (which swaps the adapter's items) and tells the adapter. */
fun applyDiff(adapter: RecyclerView.Adapter<*>, callback: DiffUtil.Callback, update: () -> Unit) {
    val result = DiffUtil.calculateDiff(callback)
    update()
    result.dispatchUpdatesTo(adapter)
}
