/*
 * Builds FastAdapter rows that show a staff member's name, joined skills and photo, without click
 * handling. The companion creates items keyed by the staff id. The view holder fills its three
 * views on each bind. Photos load through loadSizedImage, and a blank URL falls back to the user
 * placeholder.
 */
package app.service.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.picasso.Picasso
import com.solnotor.lorlalia.fninefitnesstraining.services.R
import utils.loadSizedImage
import model.Staff
import com.mikepenz.fastadapter.FastAdapter

class StaffItem(
        val data: Staff,
        private val width: Int
) : AbstractItem<StaffItem, StaffItem.StaffItemViewHolder>() {

    override fun getType(): Int = R.id.fastadapter_servicestaffitem_id

    override fun getLayoutRes(): Int = R.layout.item_service_staff

    override fun getViewHolder(view: View): StaffItemViewHolder = StaffItemViewHolder(view)

    companion object StaffItemFactory {

        fun create(data: Staff, width: Int): StaffItem {
            // The identifier is the staff id's hash, so equal ids yield equal identifiers.
            return StaffItem(data, width).withIdentifier(data.id.hashCode().toLong())
        }

        // Every created item receives the same width, and it is -1 unless the caller passes
        // another value.
        fun createList(list: List<Staff>, width: Int = -1): List<StaffItem> {
            return list.map { create(it, width) }
        }
    }

    class StaffItemViewHolder(private val view: View) : FastAdapter.ViewHolder<StaffItem>(view) {

        private val titleView: TextView
        private val subtitleView: TextView
        private val imageView: ImageView

        init {
            titleView = view.findViewById(R.id.staff_title)
            subtitleView = view.findViewById(R.id.staff_subtitle)
            imageView = view.findViewById(R.id.staff_image) as ImageView
        }

        override fun bindView(item: StaffItem, payloads: List<Any>) {
            titleView.text = item.data.name
            subtitleView.text = item.data.joinSkills(", ")
            if (!item.data.imageUrl.isBlank()) {
                // Passes dimension resource ids, not pixel sizes, to loadSizedImage.
                imageView.loadSizedImage(item.data.imageUrl,
                        com.solnotor.lorlalia.fninefitnesstraining.R.dimen.service_staff_item_width,
                        com.solnotor.lorlalia.fninefitnesstraining.R.dimen.service_staff_item_height)
            } else {
                // Any pending load for this recycled view is cancelled before the placeholder is
                // set, so a late result cannot replace it.
                Picasso.get().cancelRequest(imageView)
                imageView.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.R.drawable.place_holder_user)
            }
        }

        override fun unbindView(item: StaffItem) {
        }
    }
}
