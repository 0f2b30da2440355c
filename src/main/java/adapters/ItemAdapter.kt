/*
 * Extends FastItemAdapter with shortcuts: addItems appends rows, and onClick or setOnClickListener
 * install a row-click listener that receives the click arguments and returns its own Boolean
 * result.
 */
package adapters

import android.view.View
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

/** A list adapter of items, with a row-click listener. */
class ItemAdapter<Item : IItem<*, *>> : FastItemAdapter<Item>() {

    fun addItems(items: List<Item>) = add(items)

    /**
     * Returns this adapter, so the call can be chained after construction.
     */
    fun onClick(listener: (View?, IAdapter<Item>, Item, Int) -> Boolean) = apply {
        withOnClickListener { v, adapter, item, position -> listener(v, adapter, item, position) }
    }

    fun setOnClickListener(listener: (View?, IAdapter<Item>, Item, Int) -> Boolean) = onClick(listener)
}
