/*
 * Wraps a Category as a FastAdapter list item that shows a square tile with the category's picture
 * and name. The companion builds items with a stable identifier, and the nested ViewHolder sizes
 * and fills the tile each time FastAdapter binds it.
 */
package app.vod2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.events.model.Category
import com.mikepenz.fastadapter.items.AbstractItem as ItemAdapterBase
import com.mikepenz.fastadapter.FastAdapter as ItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import utils.ViewUtils
import image.ImageLoader

class CategoryItem(
    val category: Category,
    val size: Int
) : ItemAdapterBase<CategoryItem, CategoryItem.ViewHolder>() {

    companion object {
        /**
         * The identifier is the hash of the category id, so items rebuilt from the same category
         * keep the same identifier across list refreshes.
         */
        fun create(vod: Category, size: Int): CategoryItem {
            return CategoryItem(
                category = vod,
                size = size
            ).withIdentifier(vod.id.hashCode().toLong()) as CategoryItem
        }

        fun createItems(list: List<Category>, size: Int): List<CategoryItem> {
            return list.map { create(it, size) }
        }
    }

    override fun getViewHolder(view: View) = ViewHolder(view)

    override fun getType() = R.id.fastadapter_categoryitem_id

    override fun getLayoutRes() = R.layout.item_aggreator_category_item

    class ViewHolder(view: View) : ItemAdapter.ViewHolder<CategoryItem>(view) {

        private val categoryImageView: ImageView = itemView.findViewById(R.id.categoryImage)
        private val categoryTypeView: TextView = itemView.findViewById(R.id.categoryType)

        override fun bindView(item: CategoryItem, payloads: List<Any>) {
            // Width and height both come from size, so the tile is always square; for example, a
            // size of 300 gives a 300 by 300 pixel cell.
            itemView.layoutParams = ViewGroup.LayoutParams(item.size, item.size)

            val pictureUrl = item.category.pictureUrl
            // A blank URL skips the image request entirely.
            if (pictureUrl.isNotBlank()) {
                ImageLoader.loadImage(
                    categoryImageView,
                    pictureUrl,
                    listOf(RoundedCornersTransformation(
                        ViewUtils.dpToPx(categoryImageView, 4),
                        0
                    )))
            }

            categoryTypeView.text = item.category.name
        }

        override fun unbindView(item: CategoryItem) {

        }
    }
}
