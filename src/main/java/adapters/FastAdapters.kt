package adapters

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

/** A list adapter that shows [itemAdapter]'s items (more adapters can be added after it). */
fun <Item : IItem<*, *>> getFastAdapter(itemAdapter: ItemAdapter<Item>): FastAdapter<Item> = FastAdapter.with(itemAdapter)
