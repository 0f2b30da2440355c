/*
 * Shows a paged list of VOD rows for one content id and keeps each row's bookmark, completed and
 * downloaded flags in step with local changes. On view creation it loads trainers and categories,
 * then the downloaded, section and completed lists, and only after that requests the first page
 * through downloadAggregatorItems. onDataLoaded turns each page into VodItem rows from these
 * cached lists, and an endless scroll listener asks for later pages. LocalChangesManager events
 * re-query one list and patch only the rows whose flag differs. Bookmark clicks and the
 * VodActivity result flow back through ItemBindingCallback.
 */
package app.aggregator

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.zipResources
import app.api.zipResources3
import app.events.model.Category
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import app.localchanges.LocalChange
import app.localchanges.LocalChangesManager
import app.vod2.VodItem
import autoclear.autoCleared
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import decoration.SpacingDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resource.Resource
import resource.ResultCallback
import scroll.EndlessScrollListener

class VodAggregatorFragment : BaseAggregatorFragment() {
    private var fastItemAdapter by autoCleared<FastItemAdapter<VodItem>>()
    /**
     * Stays empty until onViewCreated reads the "id" argument that newInstance stores; a missing
     * argument also leaves it empty.
     */
    private var contentId: String = ""
    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment is started; the launch itself happens in onContentClick.
     */
    private val resultLauncher =
        registerForActivityResult(VodActivity.VodResultContract()) { result ->
            onActivityResult(result)
        }
    /**
     * Set by onContentClick and consumed once by onActivityResult, so only the latest click's
     * callback is kept; a second click before a result replaces the first.
     */
    private var pendingResultCallback: ((VodActivity.ResultData?) -> Unit)? = null
    private var scrollListener: EndlessScrollListener? by autoCleared()

    /**
     * Caches read by onDataLoaded for every page, so they must be filled before the first page is
     * requested.
     */
    private val vodItems = mutableListOf<Trainer>()
    private val categoryItems = mutableListOf<Category>()
    private val bookmarkItems = mutableListOf<VodBookmark>()
    private val completedItems = mutableListOf<VodCompleted>()
    private val downloadedItems = mutableListOf<VodDownloaded>()

    private fun createItemCallback() = ItemBindingCallback()

    /**
     * Requests page 0 to 10 only after all three lists arrive, so the first rows already carry
     * correct downloaded, bookmark and completed flags; the lists are appended to the caches.
     */
    private fun LoadCollections() {
        zipResources3(
            viewModel.getDownloadedVodsByStatus(requireContext(), 3),
            viewModel.getVodSections(requireContext()),
            viewModel.getCompletedVods(requireContext()),
            ).observe(viewLifecycleOwner, object :
            ResultCallback<Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>>() {
            override fun onSuccess(data: Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>) {
                downloadedItems.addAll(data.first)
                bookmarkItems.addAll(data.second)
                completedItems.addAll(data.third)
                downloadAggregatorItems(contentId, 0, 10)
            }
        })
    }


    /**
     * Held as a field so the same observer instance is attached in onViewCreated.
     */
    private val eventObserver: Observer<LocalChange> = Observer<LocalChange> { change ->
        onSyncEvent(change)
    }

    /**
     * Keeps one LiveData per sync action so a repeated event can detach the query it replaces.
     */
    private val syncSources = mutableMapOf<String, LiveData<*>>()

    private fun <T> observeSync(action: String, source: LiveData<T>, observer: Observer<in T>) {
        // put returns the previous source for this action; its observers are removed, so two
        // "completedVod" events in a row leave only the second query updating rows.
        syncSources.put(action, source)?.removeObservers(viewLifecycleOwner)
        source.observe(viewLifecycleOwner, observer)
    }

    private fun onSyncEvent(change: LocalChange) {
        // Actions other than the three registered in onViewCreated fall through and are ignored.
        when (change.action) {
            "downloadedVod" -> {
                observeSync("downloadedVod", viewModel.getDownloadedVodsByStatus(requireContext(), 3), DownloadedObserver())
            }
            "completedVod" -> {
                observeSync("completedVod", viewModel.getCompletedVods(requireContext()), CompletedObserver())
            }
            "bookmarkVod" -> {
                observeSync("bookmarkVod", viewModel.getVodSections(requireContext()), BookmarkObserver())
            }
        }
    }

    private fun onActivityResult(result: VodActivity.ResultData?) {
        // A null result is still passed on; clearing afterwards stops a later result from reusing
        // a callback meant for an earlier click.
        pendingResultCallback?.invoke(result)
        pendingResultCallback = null
    }

    companion object {
        fun newInstance(id: String): VodAggregatorFragment {
            val fragment = VodAggregatorFragment()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reports false while the adapter is not set.
     */
    override fun hasItems() = (fastItemAdapter?.itemCount ?: 0) > 0

    override fun onDataLoaded(
        data: Triple<List<Vod>, List<Event>, List<Category>>
    ) {
        showItems()
        // Rows are appended, so each page extends the list rather than replacing it.
        fastItemAdapter?.apply {
            add(
                VodItem.Companion.createList(
                    data.first,
                    vodItems,
                    categoryItems,
                    bookmarkItems,
                    completedItems,
                    downloadedItems,
                    createItemCallback()
                )
            )

            // Because the add ran first, itemCount of 0 means neither this page nor any earlier
            // one produced a row.
            if (itemCount == 0 && data.first.isEmpty()) {
                showEmptyState()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Names the same three actions registered in onViewCreated.
        LocalChangesManager.unobserveChanges(
            VodAggregatorFragment::class.java,
            "bookmarkVod",
            "completedVod",
            "downloadedVod"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner, so events are delivered only while the view exists.
        LocalChangesManager.observeChanges(
            VodAggregatorFragment::class.java,
            "bookmarkVod", "completedVod", "downloadedVod"
        ).observe(viewLifecycleOwner, eventObserver)

        contentId = arguments?.getString("id") ?: ""

        fastItemAdapter = FastItemAdapter();
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = fastItemAdapter
        recyclerView.setHasFixedSize(true)

        val decorator = SpacingDecoration(
            recyclerView.resources.getDimensionPixelSize(
                com.solnotor.lorlalia.fninefitnesstraining.R.dimen.element_spacing
            ), true, false
        ).includeEdges(true)
        recyclerView.addItemDecoration(decorator)

        scrollListener = InfiniteScrollListener(recyclerView, this)
        recyclerView.addOnScrollListener(scrollListener!!)

        // Loading stays visible through the two load stages until onDataLoaded calls showItems.
        showLoading()

        zipResources(
            viewModel.getTrainers(requireContext()),
            viewModel.getCategories(requireContext())
        ).observe(viewLifecycleOwner, object :
            ResultCallback<Pair<List<Trainer>, List<Category>>>() {
            override fun onSuccess(data: Pair<List<Trainer>, List<Category>>) {
                // Trainers and categories replace the caches, then LoadCollections starts the
                // second stage.
                vodItems.clear()
                vodItems.addAll(data.first)
                categoryItems.clear()
                categoryItems.addAll(data.second)
                LoadCollections()
            }
        })
    }

    private class InfiniteScrollListener(
        private val recyclerView: RecyclerView,
        private val fragment: VodAggregatorFragment
    ) : EndlessScrollListener() {
        override fun onLoadMore(currentPage: Int) {
            // Posting defers the request until after the current scroll callback, since
            // RecyclerView does not allow adapter changes inside it.
            recyclerView.post {
                loadNextPage(fragment)
            }
        }

        /**
         * Requests the next window only when the row count is a multiple of ten; with 0 rows it
         * asks for 0 to 10, with 10 rows 11 to 20, and with 13 rows nothing, since a short page is
         * taken as the end.
         */
        private fun loadNextPage(fragment: VodAggregatorFragment) {
            val itemCount = fragment.fastItemAdapter?.adapterItemCount ?: 0
            val startIndex = itemCount + 1
            val endIndex = startIndex + 9
            if (itemCount % 10 == 0) {
                fragment.downloadAggregatorItems(
                    fragment.contentId,
                    if (itemCount > 0) startIndex else itemCount,
                    endIndex
                )
            }
        }
    }

    /**
     * createItemCallback makes a new instance for each page passed to onDataLoaded, so each page's
     * rows share their own pending map.
     */
    private inner class ItemBindingCallback : VodItem.Listener {
        /**
         * Keyed by wrapper view, so each wrapper has at most one bookmark request driving its
         * state.
         */
        private val pendingByWrapper =
            mutableMapOf<IconLoadingWrapperView, Pair<LiveData<Resource<Boolean>>, BookmarkLoadCallback>>()

        /**
         * Walks up the parent chain and stops at the first parent that is not a View, such as the
         * top of the hierarchy.
         */
        private fun isInside(view: View, root: View): Boolean {
            var current: Any? = view
            while (current is View) {
                if (current === root) return true
                current = current.parent
            }
            return false
        }
        /**
         * Adds or removes depending on the row's current flag; the flag itself is not changed here
         * but later, when BookmarkObserver reloads the bookmark list.
         */
        override fun onBookmarkClick(item: VodItem, bookmarkWrapper: IconLoadingWrapperView) {
            val itemObserver = BookmarkLoadCallback(bookmarkWrapper)
            val pending = if (item.isBookmarked) {
                viewModel.removeVodBookmark(requireContext(),item.vod.id)
            } else {
                viewModel.addVodBookmark(requireContext(),item.vod.id)
            }
            pending.observe(this@VodAggregatorFragment, itemObserver)
            // A previous request for the same wrapper is detached, so only the newest click can
            // change that wrapper's state.
            pendingByWrapper.put(bookmarkWrapper, pending to itemObserver)?.let { (old, oldObserver) ->
                old.removeObserver(oldObserver)
            }
        }

        /**
         * Drops the pending observer of the wrapper inside this view so a recycled view's wrapper
         * is not updated with a result started for an earlier item.
         */
        override fun onItemUnbound(itemView: View) {
            synchronized(this) {
                // The lambda returns inside, so removeAll drops exactly the entries whose observer
                // it just detached.
                pendingByWrapper.entries.removeAll { (wrapper, pending) ->
                    val inside = isInside(wrapper, itemView)
                    if (inside) pending.first.removeObserver(pending.second)
                    inside
                }
            }
        }

        override fun onContentClick(item: VodItem, position: Int) {
            // Captures the click position; the row is updated only if the result reports a
            // bookmark state.
            pendingResultCallback = { result ->
                result?.valueBookmarkStateChanged?.apply {
                    item.isBookmarked = this
                    fastItemAdapter!!.notifyAdapterItemChanged(position)
                }
            }
            val intent = VodActivity.createIntent(
                requireActivity(),
                item.vod,
                item.trainer,
                item.categories
            );
            resultLauncher.launch(intent)
        }
    }

    /**
     * Loading and error are shown on the wrapper directly; success instead broadcasts
     * "bookmarkVod", and BookmarkObserver then redraws the affected rows.
     */
    private inner class BookmarkLoadCallback(private val wrapper: IconLoadingWrapperView) :
        ResultCallback<Boolean>() {
        override fun onLoading() {
            wrapper.showState("state_loading")
        }

        override fun onError(
            data: Boolean?,
            message: String
        ) {
            wrapper.showState("state_error")
        }

        override fun onSuccess(data: Boolean) {
            onBookmarkChanged(data)
        }

        fun onBookmarkChanged(changed: Boolean) {
            LocalChangesManager.sendChanges("bookmarkVod")
        }
    }

    /**
     * Reacts to "completedVod" through onSyncEvent and patches rows in place rather than reloading
     * the list.
     */
    private inner class CompletedObserver : ResultCallback<List<VodCompleted>>() {
        override fun onSuccess(data: List<VodCompleted>) {
            CoroutineScope(Dispatchers.Main).launch {
                // Replacing the cache matters for pages loaded later, which onDataLoaded builds
                // from these lists.
                completedItems.clear()
                completedItems.addAll(data)
                fastItemAdapter?.adapterItems?.forEachIndexed { index, item ->
                    val isCompleted = item.isCompleted
                    // Matches on vodId; for example, a row for vod "a" with isCompleted false
                    // becomes true and is redrawn at its index when the data holds vodId "a".
                    val completedVod = data.find { it.vodId == item.vod.id }
                    val shouldBeCompleted = completedVod != null
                    if (shouldBeCompleted != isCompleted) {
                        item.isCompleted = shouldBeCompleted
                        // Adapter updates must happen on the main thread, where the comparison
                        // also runs.
                        withContext(Dispatchers.Main) {
                            fastItemAdapter?.notifyAdapterItemChanged(index);
                        }
                    }
                }
            }
        }
    }

    private inner class BookmarkObserver : ResultCallback<List<VodBookmark>>() {
        override fun onSuccess(data: List<VodBookmark>) {
            // Same replace-and-compare pattern as CompletedObserver, matching on VodBookmark.id instead
            // of vodId.
            CoroutineScope(Dispatchers.Main).launch {
                bookmarkItems.clear()
                bookmarkItems.addAll(data)
                fastItemAdapter?.adapterItems?.forEachIndexed { index, item ->
                    val isBookmarked = item.isBookmarked
                    val bookmarkedVod = data.find { it.id == item.vod.id }
                    val shouldBeBookmarked = bookmarkedVod != null
                    if (shouldBeBookmarked != isBookmarked) {
                        item.isBookmarked = shouldBeBookmarked
                        withContext(Dispatchers.Main) {
                            fastItemAdapter?.notifyAdapterItemChanged(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to "downloadedVod" with the same status 3 query as the first load, so only downloads
     * with that status count as downloaded.
     */
    private inner class DownloadedObserver : ResultCallback<List<VodDownloaded>>() {
        override fun onSuccess(data: List<VodDownloaded>) {
            CoroutineScope(Dispatchers.Main).launch {
                downloadedItems.clear()
                downloadedItems.addAll(data)
                fastItemAdapter?.adapterItems?.forEachIndexed { index, item ->
                    val isDownloaded = item.isDownloaded
                    // A row stays unchanged and is not redrawn when its flag already matches the
                    // presence of its vod id.
                    val downloadedVod = data.find { it.vodId == item.vod.id }
                    val shouldBeDownloaded = downloadedVod != null
                    if (shouldBeDownloaded != isDownloaded) {
                        item.isDownloaded = shouldBeDownloaded
                        withContext(Dispatchers.Main) {
                            fastItemAdapter?.notifyAdapterItemChanged(index);
                        }
                    }
                }
            }
        }
    }
}
