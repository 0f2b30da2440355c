/*
 * Wraps an event or a live session, with its trainer and categories, as a FastAdapter list item
 * whose view is an EventView. The companion pairs each session with its trainer, and the
 * ViewHolder passes the data to whichever EventView binding method fits the field that is set.
 */
package app.vod2

import android.view.View
import app.events.model.Category
import app.events.model.Event
import app.events.model.LiveSession
import app.events.model.Trainer
import com.mikepenz.fastadapter.items.AbstractItem as ItemAdapterBase
import com.mikepenz.fastadapter.FastAdapter as ItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.vod.features.shared.EventView

class EventItem(
    var event: Event? = null,
    var searchEvent: LiveSession? = null,
    val trainer: Trainer?,
    val categories: List<Category>
) : ItemAdapterBase<EventItem, EventItem.ViewHolder>() {

    companion object {
        fun create(event: LiveSession, trainer: Trainer?, categories: List<Category>): EventItem {
            return EventItem(
                searchEvent = event,
                trainer = trainer,
                categories = categories
            ).withIdentifier(event.id.hashCode().toLong()) as EventItem
        }

        /**
         * Each session takes the first trainer whose userId equals its trainerId, or null if none
         * matches; the full category list goes to every item.
         */
        fun createItems(list: List<LiveSession>, trainer: List<Trainer>, categories: List<Category>): List<EventItem> {
            return list.map { session ->
                create(session, trainer.firstOrNull { it.userId == session.trainerId }, categories)
            }
        }
    }

    override fun getViewHolder(view: View) = ViewHolder(view)

    override fun getType() = R.id.fastadapter_revolutioneventitem_id

    override fun getLayoutRes() = R.layout.item_vod_event

    class ViewHolder(view: View) : ItemAdapter.ViewHolder<EventItem>(view) {

        override fun bindView(item: EventItem, payloads: List<Any>) {
            // The root view of item_vod_event must be an EventView, or this cast throws.
            val eventView = itemView as EventView
            // event takes precedence when both are set; when neither is set, nothing is bound.
            if (item.event != null) {
                eventView.bindEvent(item.event!!, item.trainer, item.categories)
            } else if (item.searchEvent != null) {
                eventView.bindItem(item.searchEvent!!, item.trainer, item.categories)
            }
        }

        override fun unbindView(item: EventItem) {

        }
    }
}
