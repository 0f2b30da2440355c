package adapterext

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

/** Replaces the adapter's rows with [items]. */
fun <Item : IItem<*, *>> FastItemAdapter<Item>.setItems(items: List<Item>) = setNewList(items)
