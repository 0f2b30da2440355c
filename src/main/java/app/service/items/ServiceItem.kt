/*
 * Turns each Service into a FastAdapter list row. The companion factory wraps services in items
 * whose identifier is derived from the service id. The nested view holder looks up its child views
 * once, then fills them on every bind. A blank image URL and a failed image load both end in
 * showPlaceholder, so a row never keeps the previous image in either case.
 */
package app.service.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.solnotor.lorlalia.fninefitnesstraining.services.R
import utils.loadImage
import model.Service
import utils.PermissionUtils
import com.mikepenz.fastadapter.FastAdapter
import java.util.Locale

class ServiceItem(val data: Service) : AbstractItem<ServiceItem, ServiceItem.ServiceItemViewHolder>() {

    /**
     * FastAdapter uses this id as the view type, so rows of this item share recycled view holders
     * only with each other.
     */
    override fun getType(): Int = R.id.fastadapter_serviceitem_id

    override fun getLayoutRes(): Int = R.layout.item_service

    override fun getViewHolder(view: View): ServiceItemViewHolder = ServiceItemViewHolder(view)

    companion object ServiceItemFactory {

        fun create(data: Service): ServiceItem {
            // Identifier is the id's hash widened to Long, so two services with equal ids get
            // equal identifiers, which FastAdapter uses to match items across updates.
            return ServiceItem(data).withIdentifier(data.id.hashCode().toLong())
        }

        fun createList(list: List<Service>): List<ServiceItem> {
            return list.map { create(it) }
        }
    }

    /**
     * Holds the row's child views and rebinds them for whichever ServiceItem the recycled row
     * currently shows.
     */
    class ServiceItemViewHolder(private val view: View) : FastAdapter.ViewHolder<ServiceItem>(view) {

        private val nameView: TextView
        private val descriptionView: TextView
        private val durationView: TextView
        private val imageView: ImageView

        init {
            nameView = view.findViewById(R.id.service_name)
            descriptionView = view.findViewById(R.id.service_description)
            durationView = view.findViewById(R.id.service_duration)
            imageView = view.findViewById(R.id.service_image) as ImageView
        }

        // Squares the image view and shows the placeholder drawable.
        private fun showPlaceholder() {
            imageView.layoutParams.height = imageView.layoutParams.width
            imageView.setImageResource(com.solnotor.lorlalia.fninefitnesstraining.R.drawable.placeholder)
        }

        override fun bindView(item: ServiceItem, payloads: List<Any>) {
            nameView.text = item.data.name
            descriptionView.text = item.data.description
            // Reads the format resource, inserts the duration as a string, then uppercases using
            // the default locale; with a format like "%s min" and duration 45 this yields "45
            // MIN".
            durationView.text = durationView.context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.format_minutes).format(Locale.getDefault(), item.data.duration.toString()).uppercase(Locale.getDefault())
            // isBlank sends empty and whitespace-only URLs to the placeholder branch instead of
            // the loader.
            if (!item.data.imageUrl.isBlank()) {
                imageView.loadImage(item.data.imageUrl,
                        PermissionUtils.getImageTransform(imageView.context),
                        0,
                        com.solnotor.lorlalia.fninefitnesstraining.R.drawable.placeholder,
                        object : Callback {
                            // On failure the placeholder is applied again via showPlaceholder,
                            // which also squares the view.
                            override fun onError(e: Exception?) {
                                showPlaceholder()
                            }

                            override fun onSuccess() {
                            }
                        })
            } else {
                // Cancels any Picasso load still pending for this recycled view, so it cannot
                // later overwrite the placeholder.
                Picasso.get().cancelRequest(imageView)
                showPlaceholder()
            }
        }

        override fun unbindView(item: ServiceItem) {
        }
    }
}
