/*
 * Renders a content box as a vertical list of aggregator rows, and lets the host supply each row's
 * content through callbacks. setContentBox keeps only the Vod, Event and Category aggregators,
 * sorts them by position and hands them to AggregatorAdapter. That adapter builds one holder kind
 * per content type. Each holder, when bound, passes its aggregator id and itself to
 * fetchAggregatorEntities, and fills in only when bindEntities is later called on it with that
 * same id. Vod and category rows that receive an empty list are removed. The lookup lists
 * (trainers, categories, bookmarks, downloads, completions) are read only at bind time, so set
 * them before setContentBox or before rows rebind.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Transformation
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import com.solnotor.lorlalia.vod.data.local.model.Aggregator.ContentType
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout
import decoration.ItemSpacingDecoration
import decoration.SpacingDecoration
import utils.dpToPx
import utils.hide
import vj.invisible
import utils.show
import icon.IconModule
import image.ImageLoader
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import app.api.observeOnce
import app.cms.mapping.isFixedAggregator
import app.events.model.Category
import app.events.model.ContentBox
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import com.solnotor.sdk.theme.applyTextStyle

/**
 * Themed frame layout that owns a single RecyclerView; all row state lives in aggregatorAdapter.
 */
class ContentBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SolnotorFrameLayout(context, attrs, defStyleAttr) {
    // Backing properties for aggregator adapter
    private val aggregatorAdapter = AggregatorAdapter()
    /**
     * Returns the adapter's own list, so it reflects rows dropped later by removeAggregator, not
     * only what setContentBox received.
     */
    val aggregators: List<Aggregator> get() = aggregatorAdapter.items
    // Callbacks
    var onAggregatorClicked: ((Aggregator) -> Unit)? = null
    /**
     * Called on every row bind with the aggregator id and the requesting holder; if it is null,
     * rows keep their cleared, empty content.
     */
    var fetchAggregatorEntities: ((String, AggregatorAdapter.AggregatorViewHolder) -> Unit)? = null
    var onEventClicked: ((View, Event, Trainer?, List<Category>) -> Unit)? = null
    /**
     * The first argument is the tapped item's holder, so the receiver can call bindVod on it to
     * re-render that item.
     */
    var onVodClicked: ((VodItemCallback, View, Vod, Trainer?, List<Category>) -> Unit)? = null
    var onCategoryClicked: ((View, Category) -> Unit)? = null
    /**
     * The returned LiveData, when it delivers, makes the tapped item rebind from the current
     * lists; returning null leaves the item as bound.
     */
    var onVodBookmarkClicked: ((Vod, Boolean, IconLoadingWrapperView) -> LiveData<Boolean>?)? = null

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Assigning these lists does not notify the adapter; visible rows keep their old rendering
     * until they are bound again.
     */
    var trainers: List<Trainer> = emptyList()
    var categories: List<Category> = emptyList()
    var vodsBookmark: List<VodBookmark> = emptyList()
    var vodsDownloaded: List<VodDownloaded> = emptyList()
    var vodsCompleted: List<VodCompleted> = emptyList()

    init {
        // Create recycler view and configure it
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = aggregatorAdapter
        // Vertical spacing of element_spacing between rows, with setIncludeEdge(true) so the list
        // edges get spacing as well.
        recyclerView.addItemDecoration(
            SpacingDecoration(
                context.resources.getDimensionPixelSize(R.dimen.element_spacing),
                horizontal = false,
                vertical = true
            ).setIncludeEdge(true)
        )
        addView(recyclerView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        applyTextStyle(type = SolnotorTheme.Type.Background)
    }

    /**
     * Replaces every row at once; the items setter calls notifyDataSetChanged.
     */
    fun setContentBox(contentBox: ContentBox) {
        // For input positions Vod 3, Event 1 and one aggregator of another type at 2, the result
        // is [Event 1, Vod 3]; sortedWith is stable, so equal positions keep their input order.
        aggregatorAdapter.items = contentBox.aggregators.filter {
            it.type == ContentType.Vod || it.type == ContentType.Event || it.type == ContentType.Category
        }.sortedWith(AggregatorSortComparator()).toMutableList()
    }

    //region comparator and callback definitions
    private class AggregatorSortComparator : Comparator<Aggregator> {
        /**
         * Ascending order by position, compared with compareValues.
         */
        override fun compare(first: Aggregator, second: Aggregator): Int {
            return compareValues(first.position, second.position)
        }
    }

    /**
     * Lets a click receiver re-render one vod item; VodItemViewHolder implements it.
     */
    interface VodItemCallback {
        fun bindVod(item: Vod)
    }
    //endregion

    //region Adapter definition
    /**
     * This adapter is responsible of aggregator item, it shows aggregators based on aggregator type.
     */
    inner class AggregatorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Backing property
        private var aggregators: MutableList<Aggregator> = mutableListOf()
        /**
         * The setter keeps the given list instance, so removeAggregator later mutates that same
         * list; setContentBox passes a fresh copy from toMutableList.
         */
        var items: MutableList<Aggregator>
            get() = aggregators
            set(value) {
                aggregators = value
                notifyDataSetChanged()
            }

        /**
         * Removes the item from UI if it has zero entity
         */
        fun removeAggregator(id: String) {
            // Only the first row with this id is removed; an id that is not present, for example
            // one already removed, is ignored.
            val index = aggregators.indexOfFirst { it.id == id }
            if (index > -1) {
                aggregators.removeAt(index)
                // notifyItemRemoved makes RecyclerView shift the later rows up.
                notifyItemRemoved(index)
            }
        }

        /**
         * Returns item count to inflate
         */
        override fun getItemCount(): Int {
            return aggregators.size
        }

        /**
         * Computes type of item according to data or content type
         */
        override fun getItemViewType(position: Int): Int {
            // The view type is the ordinal of the aggregator's ContentType; onCreateViewHolder
            // maps it back to a holder kind.
            return aggregators[position].type.ordinal
        }

        /**
         * Binds item to the holder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as AggregatorViewHolder).bindAggregator(aggregators[position])
        }

        /**
         * Creates the holder matching the aggregator's content type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any ordinal other than Event or Vod gets the category holder, including a type
            // placed straight into items that setContentBox would have filtered out.
            return if (viewType == ContentType.Event.ordinal) {
                EventAggregatorViewHolder(parent)
            } else if (viewType == ContentType.Vod.ordinal) {
                VodAggregatorViewHolder(parent)
            } else {
                CategoryAggregatorViewHolder(parent)
            }
        }

        /**
         * Holders are reused across aggregators, so every implementation must reset its view in
         * bindAggregator before results for the new id arrive.
         */
        abstract inner class AggregatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            abstract fun bindAggregator(aggregator: Aggregator)
            abstract fun bindEntities(id: String, entities: Triple<List<Vod>, List<Event>, List<Category>>)
        }

        /**
         * Holder for category aggregators: a title, an optional see-all action and a horizontal list of categories.
         */
        inner class CategoryAggregatorViewHolder(parent: ViewGroup) : AggregatorViewHolder(
            layoutInflater.inflate(
                R.layout.item_aggreator_category,
                parent, false
            )
        ) {
            private val titleView: TextView = itemView.findViewById(R.id.categoryTitle)
            private val seeAllView: View = itemView.findViewById(R.id.categorySeeAll)
            private val categoryAdapter = CategoryListAdapter()
            /**
             * Id of the aggregator this holder currently shows; bindEntities compares against it
             * to ignore results meant for an earlier binding.
             */
            private var boundAggregatorId: String? = null

            /**
             * Binds entity to the holder.
             */
            override fun bindEntities(id: String, entities: Triple<List<Vod>, List<Event>, List<Category>>) {
                // Results that arrive after the holder was rebound to another aggregator are not
                // displayed.
                if (id == boundAggregatorId) {
                    categoryAdapter.setCategories(entities.third)
                }
                // Removal goes by id, not by holder, so an empty result removes its row even when
                // this holder has since moved to another aggregator.
                if (entities.third.isEmpty()) {
                    removeAggregator(id)
                }
            }

            override fun bindAggregator(aggregator: Aggregator) {
                // Clears the previous aggregator's categories so they are not shown while the new
                // fetch is pending.
                categoryAdapter.setCategories(emptyList())
                boundAggregatorId = aggregator.id
                titleView.text = aggregator.label
                fetchAggregatorEntities?.invoke(aggregator.id, this)

                // Only aggregators tagged "seeall" show the action; the listener is cleared in the
                // other branch because a reused holder may still carry one from an earlier
                // binding.
                if (aggregator.tags.contains("seeall")) {
                    seeAllView.show()
                    seeAllView.setOnClickListener {
                        onAggregatorClicked?.invoke(aggregator)
                    }
                } else {
                    seeAllView.hide()
                    seeAllView.setOnClickListener(null)
                }
            }

            init {
                val recyclerView: RecyclerView = itemView.findViewById(R.id.categoryRecyclerView)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = categoryAdapter
                // element_spacing before every item, including the first, and none after the last.
                recyclerView.addItemDecoration(
                    ItemSpacingDecoration(
                        recyclerView.context.resources.getDimensionPixelSize(R.dimen.element_spacing),
                        includeStart = true,
                        includeEnd = false
                    ).apply { setIncludeEdge(true) }
                )
            }

            private inner class CategoryListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                private var categories: List<Category> = emptyList()

                /**
                 * Replaces the whole list and redraws every item.
                 */
                fun setCategories(categories: List<Category>) {
                    this@CategoryListAdapter.categories = categories
                    notifyDataSetChanged()
                }

                override fun getItemCount(): Int = categories.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return CategoryItemViewHolder(parent)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder as CategoryItemViewHolder).bindCategory(categories[position])
                }

                private inner class CategoryItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
                    layoutInflater.inflate(R.layout.item_aggreator_category_item, parent, false)
                ) {
                    private val imageView: ImageView = itemView.findViewById(R.id.categoryImage)
                    private val typeView: TextView = itemView.findViewById(R.id.categoryType)

                    fun bindCategory(category: Category) {
                        // A blank picture URL skips the image load.
                        if (category.pictureUrl.isNotBlank()) {
                            ImageLoader.load(
                                imageView,
                                category.pictureUrl,
                                listOf<Transformation>(RoundedCornersTransformation(imageView.dpToPx(4), 0))
                            )
                        }
                        typeView.text = category.name

                        // Add OnClickListener logic
                        itemView.setOnClickListener {
                            // Reports the tapped item view together with its category.
                            onCategoryClicked?.invoke(itemView, category)
                        }
                    }
                }
            }
        }

        /**
         * A class for events. The first bookable event of the aggregator is shown in an "EventView".
         */
        inner class EventAggregatorViewHolder(parent: ViewGroup) : AggregatorViewHolder(
            layoutInflater.inflate(R.layout.item_aggreator_event, parent, false)
        ) {
            private val titleView: TextView = itemView.findViewById(R.id.aggregator_title)
            private val iconView: View = itemView.findViewById(R.id.aggregator_icon)
            private val eventView: EventView = itemView.findViewById(R.id.event)
            private var boundAggregatorId: String? = null

            /**
             * With exactly one event, that event is used even if it is not bookable.
             */
            override fun bindEntities(id: String, entities: Triple<List<Vod>, List<Event>, List<Category>>) {
                val event: Event? = if (entities.second.size == 1) {
                    entities.second.single()
                } else {
                    // With several events, they are sorted by plannedStartPartitionDate and the
                    // earliest one for which isBookable(categories) is true is used. For events on
                    // dates 10 (not bookable), 11 (bookable) and 12 (bookable), the one on date 11
                    // is shown; an empty list gives null.
                    entities.second.sortedWith(EventSortComparator()).find { it.isBookable(categories) }
                }
                // Unlike the vod and category holders, a null event leaves the row in place with
                // the event view still hidden.
                if (event != null && id == boundAggregatorId) {
                    // Trainer is matched by userId against the event's trainerId; it is null when
                    // no trainer matches.
                    val trainer = trainers.find { it.userId == event.trainerId }
                    eventView.bindEvent(event, trainer, categories)
                    eventView.setOnClickListener {
                        onEventClicked?.invoke(itemView, event, trainer, categories)
                    }
                    eventView.show()
                }
            }

            override fun bindAggregator(aggregator: Aggregator) {
                // Hidden until bindEntities supplies an event for this aggregator.
                eventView.invisible()
                boundAggregatorId = aggregator.id
                titleView.text = aggregator.label
                iconView.setOnClickListener {
                    onAggregatorClicked?.invoke(aggregator)
                }
                // Drops the previous aggregator's event click so a reused holder cannot report an
                // old event.
                eventView.setOnClickListener(null)
                fetchAggregatorEntities?.invoke(aggregator.id, this)
            }

            private inner class EventSortComparator : Comparator<Event> {
                override fun compare(first: Event, second: Event): Int {
                    // Ascending by plannedStartPartitionDate, so the earliest planned event comes
                    // first.
                    return compareValues(first.plannedStartPartitionDate, second.plannedStartPartitionDate)
                }
            }
        }

        /**
         * A class for vods
        */
        inner class VodAggregatorViewHolder(parent: ViewGroup) : AggregatorViewHolder(
            layoutInflater.inflate(R.layout.item_aggreator_vod, parent, false)
        ) {
            private val titleView: TextView = itemView.findViewById(R.id.vod_title)
            private val seeAllView: View = itemView.findViewById(R.id.vod_see_all)
            private val entityAdapter = VodEntityAdapter()
            private var boundAggregatorId: String? = null

            /**
             * Same staleness guard and empty-result removal as the category holder, applied to the
             * vod list.
             */
            override fun bindEntities(id: String, entities: Triple<List<Vod>, List<Event>, List<Category>>) {
                if (id == boundAggregatorId) {
                    entityAdapter.setEntities(entities.first)
                }
                if (entities.first.isEmpty()) {
                    removeAggregator(id)
                }
            }

            override fun bindAggregator(aggregator: Aggregator) {
                // Clears the previous aggregator's vods before the new fetch is requested.
                entityAdapter.setEntities(emptyList())
                boundAggregatorId = aggregator.id
                titleView.text = aggregator.label
                fetchAggregatorEntities?.invoke(aggregator.id, this)

                // Shows the see-all action for "seeall"-tagged aggregators and clears the listener
                // otherwise.
                if (aggregator.tags.contains("seeall")) {
                    seeAllView.show()
                    seeAllView.setOnClickListener {
                        onAggregatorClicked?.invoke(aggregator)
                    }
                } else {
                    seeAllView.hide()
                    seeAllView.setOnClickListener(null)
                }
            }

            init {
                val recyclerView: RecyclerView = itemView.findViewById(R.id.vod_recycler_view)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = entityAdapter
                recyclerView.addItemDecoration(
                    ItemSpacingDecoration(
                        recyclerView.context.resources.getDimensionPixelSize(R.dimen.element_spacing),
                        includeStart = true,
                        includeEnd = false
                    ).apply { setIncludeEdge(true) }
                )
            }

            private inner class VodEntityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                private var entities: List<Vod> = emptyList()

                fun setEntities(entities: List<Vod>) {
                    this@VodEntityAdapter.entities = entities
                    notifyDataSetChanged()
                }

                override fun getItemCount(): Int = entities.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return VodItemViewHolder(parent)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder as VodItemViewHolder).bindVod(entities[position])
                }

                /**
                 * Releases any pending bookmark observer when an item scrolls away and its holder
                 * is recycled.
                 */
                override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                    (holder as VodItemViewHolder).unbindVod()
                }

                private inner class VodItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
                    layoutInflater.inflate(R.layout.item_aggreator_vod_item, parent, false)
                ), VodItemCallback {
                    private val imageView: ImageView = itemView.findViewById(R.id.vod_image)
                    private val downloadIcon: ImageView = itemView.findViewById(R.id.vod_download_icon)
                    private val bookmarkIcon: IconLoadingWrapperView = itemView.findViewById(R.id.vod_marked_icon_wrapper)
                    private val doneIcon: ImageView = itemView.findViewById(R.id.vod_done_icon)
                    private val durationView: TextView = itemView.findViewById(R.id.vod_duration)
                    private val typeView: TextView = itemView.findViewById(R.id.vod_type)
                    private val trainerView: TextView = itemView.findViewById(R.id.vod_trainer)
                    private val dividerView: View = itemView.findViewById(R.id.vod_divider)
                    private val musicView: TextView = itemView.findViewById(R.id.vod_music)
                    private val logoView: ImageView = itemView.findViewById(R.id.solnotorLogo)

                    /**
                     * Bookmark result still awaited by this item; kept so unbindVod can remove its
                     * observers.
                     */
                    private var bookmarkLiveData: LiveData<Boolean>? = null

                    override fun bindVod(item: Vod) {
                        if (item.firstImageThumbnailUrl.isNotBlank()) {
                            ImageLoader.load(
                                imageView,
                                item.firstImageThumbnailUrl,
                                listOf<Transformation>(RoundedCornersTransformation(imageView.dpToPx(4), 0))
                            )
                        }

                        // Local alias for the outer view's categories list, used throughout this
                        // bind.
                        val categories = categories

                        // When isFixedAggregator() is true, the type label is the first
                        // "ProgramType" category in the whole categories list, not one of the
                        // vod's own, and the divider and music text are hidden; otherwise the vod
                        // title is shown.
                        if (item.isFixedAggregator()) {
                            typeView.text = categories.firstOrNull { it.type == "ProgramType" }?.name ?: ""
                            dividerView.hide()
                            musicView.hide()
                        } else {
                            typeView.text = item.title
                            dividerView.show()
                            musicView.show()
                        }

                        // Both texts are reset first because the holder is reused. For a vod with
                        // categories "Duration" 20 and "ProgramType" Yoga, the duration is
                        // format_min applied to 20 and the music text is Yoga. A later matching
                        // category of the same type overwrites an earlier one.
                        durationView.text = ""
                        musicView.text = ""
                        categories.filter { item.categoriesId.contains(it.id) }.forEach { category ->
                            when (category.type) {
                                "Duration" -> {
                                    durationView.text = durationView.context.getString(R.string.format_min, category.name)
                                }
                                "ProgramType" -> musicView.text = category.name
                            }
                        }

                        // Computed once per bind; the click listener captures this value, so a tap
                        // reports the state from the last bind until the item is rebound.
                        val favorite = vodsBookmark.any { it.id == item.id }
                        val completed = vodsCompleted.any { it.vodId == item.id }
                        // status 3 marks a finished download
                        val downloaded = vodsDownloaded.any { it.vodId == item.id && it.status == 3 }
                        if (favorite) {
                            bookmarkIcon.setModule(IconModule(R.drawable.ic_revo_bookmarked))
                        } else {
                            bookmarkIcon.setModule(IconModule(R.drawable.ic_revo_bookmark))
                        }
                        // Returns the wrapper to "state_idle", since a reused holder may still be
                        // in another state from an earlier click.
                        bookmarkIcon.setState("state_idle")
                        bookmarkIcon.setOnClickListener {
                            // Passes the current favorite flag and the icon wrapper, so the
                            // callback can change the wrapper's state while the request runs.
                            val liveData = onVodBookmarkClicked?.invoke(item, favorite, bookmarkIcon)
                            if (liveData != null) {
                                // Observes with the hosting context as the lifecycle owner; on
                                // delivery it rebinds this item from the current lists and clears
                                // the pending reference.
                                liveData.observeOnce(context as LifecycleOwner) {
                                    bindVod(item)
                                    bookmarkLiveData = null
                                }
                            }
                            // Stored after the observer is attached, so a recycle before the
                            // result arrives can remove it in unbindVod.
                            bookmarkLiveData = liveData
                        }
                        if (completed) {
                            doneIcon.show()
                        } else {
                            doneIcon.hide()
                        }
                        downloadIcon.setImageResource(if (downloaded) R.drawable.ic_revo_downloaded else R.drawable.ic_revo_download)
                        downloadIcon.hide()

                        // Trainer is matched by userId against the vod's trainerId; the name is
                        // blank when none matches.
                        val trainer = trainers.find { it.userId == item.trainerId }
                        trainerView.text = trainer?.name ?: ""

                        itemView.setOnClickListener {
                            // Passes this holder as the VodItemCallback, so the receiver can
                            // rebind just this item.
                            onVodClicked?.invoke(this, itemView, item, trainer, this@ContentBoxView.categories)
                        }

                        // The logo is shown only when the vod's tag contains "solnotor".
                        if (item.tag.contains("solnotor")) {
                            logoView.show()
                        } else {
                            logoView.hide()
                        }
                    }

                    /**
                     * Removes observers from any bookmark LiveData still pending for this item;
                     * does nothing when none is pending.
                     */
                    fun unbindVod() {
                        bookmarkLiveData?.removeObservers(context as LifecycleOwner)
                    }
                }
            }
        }
    }
    //endregion
}
