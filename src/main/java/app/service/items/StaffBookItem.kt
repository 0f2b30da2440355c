/*
 * Builds FastAdapter rows for Staff that show name, joined skills and photo, and react to taps.
 * Each item carries a StaffBookListener supplied to the factory. The view holder wires two click
 * targets in bindView and removes them in unbindView. The whole row reports onItemClick, and its
 * book view reports onBookClick.
 */
package app.service.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.picasso.Picasso
import com.solnotor.lorlalia.fninefitnesstraining.services.R
import utils.loadImageUrl
import model.Staff
import com.mikepenz.fastadapter.FastAdapter

class StaffBookItem(
        val data: Staff,
        val listener: StaffBookListener
) : AbstractItem<StaffBookItem, StaffBookItem.StaffBookViewHolder>() {

    override fun getViewHolder(view: View): StaffBookViewHolder = StaffBookViewHolder(view)

    override fun getType(): Int = R.id.fastadapter_servicestaffbookitem_id

    override fun getLayoutRes(): Int = R.layout.item_service_staff_book

    companion object StaffBookItemFactory {

        fun create(data: Staff, listener: StaffBookListener): StaffBookItem {
            // Identifier comes from the staff id's hash, so staff with equal ids map to the same
            // identifier.
            return StaffBookItem(data, listener).withIdentifier(data.id.hashCode().toLong())
        }

        fun createList(list: List<Staff>, listener: StaffBookListener): List<StaffBookItem> {
            return list.map { create(it, listener) }
        }
    }

    class StaffBookViewHolder(private val view: View) : FastAdapter.ViewHolder<StaffBookItem>(view) {

        private val nameView: TextView
        private val skillsView: TextView
        private val imageView: ImageView
        private val bookView: View

        init {
            nameView = view.findViewById(R.id.staff_name)
            skillsView = view.findViewById(R.id.staff_skills)
            imageView = view.findViewById(R.id.staff_image) as ImageView
            bookView = view.findViewById(R.id.staff_book)
        }

        override fun bindView(item: StaffBookItem, payloads: List<Any>) {
            nameView.text = item.data.name
            skillsView.text = item.data.joinSkills(", ")
            // Blank or whitespace-only URLs skip loading and show the user placeholder.
            if (!item.data.imageUrl.isBlank()) {
                imageView.loadImageUrl(item.data.imageUrl)
            } else {
                // Cancelling first stops a pending load for an earlier bound staff member from
                // replacing the placeholder.
                Picasso.get().cancelRequest(imageView)
                imageView.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.R.drawable.place_holder_user)
            }
            // Each lambda captures the item bound now, so the row reports whichever staff member
            // it shows at this moment.
            bookView.setOnClickListener {
                item.listener.onBookClick(item.data)
            }
            view.setOnClickListener {
                item.listener.onItemClick(item.data)
            }
        }

        override fun unbindView(item: StaffBookItem) {
            // Clearing both listeners on unbind stops a recycled row from firing callbacks for its
            // previous item.
            bookView.setOnClickListener(null)
            view.setOnClickListener(null)
        }
    }

    /**
     * Implemented by the screen hosting the list; every item built by one createList call shares
     * the same listener.
     */
    interface StaffBookListener {
        fun onItemClick(staff: Staff)

        fun onBookClick(staff: Staff)
    }
}
