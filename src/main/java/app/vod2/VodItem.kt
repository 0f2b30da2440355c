/*
 * Builds list rows for video-on-demand entries in a FastAdapter list, each showing a thumbnail,
 * trainer, type, duration and status icons. The companion's createList joins each Vod with its
 * trainer and with bookmark, completed and downloaded records to set the item's flags, and create
 * gives each item an identifier. When a row is shown, ViewHolder.bindView copies the item's fields
 * and flags into the views and routes content clicks, swipe-delete and bookmark taps to the shared
 * Listener, which is also told when a row is unbound. The mutable flags are read only at bind
 * time, so a change appears once the row is bound again.
 */
package app.vod2

import com.mikepenz.fastadapter.FastAdapter as ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem as ItemAdapterBase
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.cms.mapping.isFixedAggregator
import app.events.model.Category
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
import icon.IconModule
import image.loadImage
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import utils.dpToPx
import utils.hide
import utils.logError
import utils.show

class VodItem(
    val vod: Vod, val trainer: Trainer?, val categories: List<Category>,
    isVodBookmark: Boolean, isVodCompleted: Boolean, isVodDownloaded: Boolean,
    private val listener: Listener?, val swipeViewBinderHelper: ViewBinderHelper?
) : ItemAdapterBase<VodItem, VodItem.ViewHolder>() {
    override fun getType(): Int = R.id.fastadapter_revolutionvoditem_id
    override fun getLayoutRes(): Int = com.solnotor.lorlalia.fninefitnesstraining.vod.R.layout.item_vod_vod

    var isBookmarked = isVodBookmark
        set(value) {
            field = value
        }

    var isCompleted = isVodCompleted
        set(value) {
            field = value
        }

    var isDownloaded = isVodDownloaded
        set(value) {
            field = value
        }

    var isDeleteButtonVisible = false
        set(value) {
            field = value
        }

    var isBookmarkVisible = true
        set(value) {
            field = value
        }

    override fun getViewHolder(view: View) = ViewHolder(view, listener)

    /**
     * onContentClick is the only method without a default body, so every implementer must supply
     * it while the other three are optional.
     */
    interface Listener {
        fun onSwipeAction(swipeRevealLayout: SwipeRevealLayout, item: VodItem, actionTag: String) {}
        fun onContentClick(item: VodItem, position: Int)
        fun onBookmarkClick(item: VodItem, bookmarkWrapper: IconLoadingWrapperView) {}
        fun onItemUnbound(itemView: View) {}
    }

    /**
     * All child views are looked up once when the holder is created, and the listener is the one
     * the item passed in getViewHolder.
     */
    class ViewHolder(view: View, private val listener: Listener?) : ItemAdapter.ViewHolder<VodItem>(view) {
        private val buttonContainerView = view.findViewById<View>(R.id.buttonContainerView)
        private val swipeRevealLayout = view.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayout)
        private val removeBookmarkButton = view.findViewById<View>(R.id.btnRemoveBookmarkView)
        private val itemContainer = view.findViewById<View>(R.id.revolution_vod)
        private val image: ImageView = view.findViewById(R.id.vod_image)
        private val downloadIcon: ImageView = view.findViewById(R.id.vod_download_icon)
        private val bookmarkWrapper: IconLoadingWrapperView = view.findViewById(R.id.vod_marked_icon_wrapper)
        private val doneIcon: ImageView = view.findViewById(R.id.vod_done_icon)
        private val durationText: TextView = view.findViewById(R.id.vod_duration)
        private val typeText: TextView = view.findViewById(R.id.vod_type)
        private val trainerText: TextView = view.findViewById(R.id.vod_trainer)
        private val musicText: TextView = view.findViewById(R.id.vod_music)
        private val divider: View = view.findViewById(R.id.vod_divider)
        private val logo: ImageView = view.findViewById(R.id.solnotorLogo)

        override fun bindView(item: VodItem, payloads: List<Any>) {
            trainerText.text = item.trainer?.name ?: ""
            item.vod.firstImageThumbnailUrl.let {
                if (it.isNotBlank()) {
                    // The corner radius is 4 dp converted to pixels for this view's screen
                    // density.
                    image.loadImage(it, listOf(RoundedCornersTransformation(image.dpToPx(4), 0)))
                }
            }
            // For fixed aggregators the type line shows the first "ProgramType" category in the
            // whole categories list, not only those linked to this vod, and the music line and
            // divider are hidden; otherwise the vod title is shown.
            if (item.vod.isFixedAggregator()) {
                typeText.text = item.categories.find { it.type == "ProgramType" }?.name ?: ""
                divider.hide()
                musicText.hide()
            } else {
                typeText.text = item.vod.title
                divider.show()
                musicText.show()
            }
            // Both texts are cleared first because holders are recycled, so a row whose vod has no
            // matching category shows empty text instead of a previous row's values.
            durationText.text = ""
            musicText.text = ""
            // Only categories whose id is in vod.categoriesId count; if two "Duration" categories
            // match, the later one in the list wins, so names 20 then 30 leave the format_min text
            // for 30.
            item.categories.filter { item.vod.categoriesId.contains(it.id) }.forEach {
                when (it.type) {
                    "Duration" -> durationText.text = durationText.context.getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.format_min, it.name)
                    "ProgramType" -> musicText.text = it.name
                    else -> {
                    }
                }
            }
            // adapterPosition is read when the click happens, not at bind time, so it gives the
            // row's current place in the adapter.
            itemContainer.setOnClickListener { listener?.onContentClick(item, adapterPosition) }
            if (item.isBookmarkVisible) {
                bookmarkWrapper.show()
            } else {
                bookmarkWrapper.hide()
            }

            // Drag is locked whenever the delete button is hidden, so a row can only be swiped
            // open when it has a delete action.
            swipeRevealLayout.setLockDrag(!item.isDeleteButtonVisible)
            if (item.isDeleteButtonVisible) {
                buttonContainerView.show()
                removeBookmarkButton.setOnClickListener {
                    listener?.onSwipeAction(swipeRevealLayout, item, "swipeable_btn_action_tag_delete")
                }
                // The helper binds the swipe layout under vod.id; if the helper is null an error
                // is logged and the button is still shown.
                item.swipeViewBinderHelper?.bind(swipeRevealLayout, item.vod.id) ?: logError("swipeViewBinderHelper is null even if isDeleteButtonVisible is true")
            } else {
                buttonContainerView.hide()
            }

            if (item.isBookmarked)
                bookmarkWrapper.setModule(IconModule(R.drawable.ic_revo_bookmarked))
            else
                bookmarkWrapper.setModule(IconModule(R.drawable.ic_revo_bookmark))
            // The wrapper is set back to idle on each bind so a recycled view does not carry over
            // another row's state.
            bookmarkWrapper.setState("state_idle")

            bookmarkWrapper.setOnClickListener {
                listener?.onBookmarkClick(item, bookmarkWrapper)
            }

            if (item.isCompleted) {
                doneIcon.show()
            } else {
                doneIcon.hide()
            }

            if (item.isDownloaded) {
                downloadIcon.setImageResource(R.drawable.ic_revo_downloaded)
            } else {
                downloadIcon.setImageResource(R.drawable.ic_revo_download)
            }
            downloadIcon.hide()

            // The logo is shown when the vod's tag contains "solnotor" anywhere in it.
            if (item.vod.tag.contains("solnotor")) {
                logo.show()
            } else {
                logo.hide()
            }
        }

        override fun unbindView(item: VodItem) {
            // Only the listener is told; click listeners set in bindView stay on the views until
            // the next bind replaces them.
            listener?.onItemUnbound(itemView)
        }
    }

    companion object {
        fun create(
            vod: Vod, trainer: Trainer?, categories: List<Category>,
            isVodBookmark: Boolean, isVodCompleted: Boolean, isVodDownloaded: Boolean,
            listener: Listener?, swipeViewBinderHelper: ViewBinderHelper?
        ): VodItem = VodItem(vod, trainer, categories, isVodBookmark, isVodCompleted, isVodDownloaded, listener, swipeViewBinderHelper).withIdentifier(vod.id.hashCode().toLong())

        fun createList(
            list: List<Vod>, trainer: List<Trainer>, categories: List<Category>,
            vodsBookmark: List<VodBookmark>, vodsCompleted: List<VodCompleted>, vodsDownloaded: List<VodDownloaded>,
            listener: Listener?
        ): List<VodItem> = list.map { item ->
            val swipeViewBinderHelper = ViewBinderHelper()
            // The trainer is the first whose userId equals the vod's trainerId, or null; bookmarks
            // match on id, completed and downloaded records on vodId, and a download counts only
            // when its status is 3.
            val vodTrainer = trainer.find { it.userId == item.trainerId }
            create(item, vodTrainer, categories,
                vodsBookmark.find { it.id == item.id } != null,
                vodsCompleted.find { it.vodId == item.id } != null,
                vodsDownloaded.find { it.vodId == item.id && it.status == 3 } != null, listener, swipeViewBinderHelper
            )
        }
    }
}
