/*
 * Shows a paged, filterable list of videos for one category id, built with a FastAdapter. On view
 * creation it loads trainers and categories together, then downloaded, bookmarked and completed
 * lists, then the first page (0 to 10); scrolling asks for more pages through the paging listener.
 * Those three lists are cached in fields and used to build every page of rows. Bookmark,
 * completion and download broadcasts from LocalChangesManager re-read the matching list and flip
 * flags on rows already shown. Assigning a new filter while resumed clears the rows and resets the
 * pager.
 */
package vod.category

import analytics.Analytics
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseVideoFragment
import app.localchanges.LocalChange
import app.localchanges.LocalChangesManager
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
import app.vod.binding.FragmentVodVodsBinding
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import filter.FilterApplied
import decoration.SpacingDecoration
import app.filter.VodsFilterBottomSheet
import app.vod2.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.zipResources
import app.api.zipResources3
import app.events.model.Category
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import scroll.EndlessScrollListener as PagingScrollListener
import resource.Resource
import resource.ResultCallback
import autoclear.autoCleared
import theme.themeOf
import vj.dp
import utils.hide
import utils.log
import utils.show
import app.vod.VodViewModel
import kotlin.properties.Delegates

class VodsCategoryFragment : BaseVideoFragment() {

    /**
     * Created lazily on first use and scoped to this fragment, so it outlives view recreation.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(VodViewModel::class.java) }
    /**
     * Read with safe calls everywhere, so callbacks that arrive when it is unset do nothing.
     */
    private var fastItemAdapter by autoCleared<FastItemAdapter<VodItem>>()
    private var binding by autoCleared<FragmentVodVodsBinding>()
    /**
     * Trainer and category caches, replaced in onViewCreated and passed to VodItem.createList for
     * each page.
     */
    private val trainers = mutableListOf<Trainer>()
    private val categories = mutableListOf<Category>()
    /**
     * Bookmark, completion and download caches; onVodEvent replaces each one when its broadcast
     * arrives, so pages built later use the new state.
     */
    private val bookmarks = mutableListOf<VodBookmark>()
    private val completedVods = mutableListOf<VodCompleted>()
    private val downloadedVods = mutableListOf<VodDownloaded>()

    /**
     * Set from the fragment arguments in onViewCreated; newInstance is how the id is supplied.
     */
    private var categoryId: String = ""

    /**
     * The handler runs on every assignment, even of an equal value, but clears rows and resets
     * paging only when resumed; otherwise the new value is just stored and read by the next
     * loadVods call.
     */
    var filterApplied: FilterApplied
            by Delegates.observable(FilterApplied()) { _, _, _ ->
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    fastItemAdapter?.clear()
                    pagingListener?.reset()
                }
            }


    /**
     * A new listener is made for each loaded page, so each page batch has its own
     * bookmarkLiveData.
     */
    private fun createItemCallbacks(): VodItem.Listener = object : VodItem.Listener {

        // The latest add or remove request, kept so onItemUnbound can detach its observers.
        private var bookmarkLiveData: LiveData<Resource<Boolean>>? = null

        // Picks remove or add from the row's current isBookmarked. On success the row is not
        // changed here; BOOKMARK_VOD is broadcast, and this fragment observes that action, so
        // onVodEvent re-reads bookmarks and flips the flag.
        override fun onBookmarkClick(item: VodItem, bookmarkWrapper: IconLoadingWrapperView) {
            val bookmarkCallback = object : ResultCallback<Boolean>() {
                override fun onLoading() {
                    bookmarkWrapper.setState("state_loading")
                }

                override fun onError(data: Boolean?, message: String) {
                    bookmarkWrapper.setState("state_error")
                }

                override fun onSuccess(data: Boolean) {
                    LocalChangesManager.sendChanges(BOOKMARK_VOD)
                }
            }
            if (item.isBookmarked) {
                // Observed with the fragment as owner rather than the view lifecycle owner.
                bookmarkLiveData =
                    viewModel.removeBookmark(requireContext(), item.vod.id)
                        .apply { observe(this@VodsCategoryFragment, bookmarkCallback) }
            } else
                bookmarkLiveData = viewModel.addBookmark(requireContext(), item.vod.id).apply {
                    observe(this@VodsCategoryFragment, bookmarkCallback)
                }
        }

        // Detaches the pending bookmark request so its loading or error state stops driving the
        // wrapper of a view that was unbound.
        override fun onItemUnbound(itemView: View) {
            synchronized(this) {
                bookmarkLiveData?.removeObservers(this@VodsCategoryFragment)
                bookmarkLiveData = null
            }
        }

        // Passes the row's vod, trainer and categories, which createList resolved from the cached
        // lists.
        override fun onContentClick(item: VodItem, position: Int) {
            startActivity(
                VodActivity.createIntent(
                    requireActivity(),
                    item.vod,
                    item.trainer,
                    item.categories
                )
            )
        }
    }

    /**
     * Held in a field so one Observer instance handles every local change broadcast and routes it
     * to onVodEvent.
     */
    private val pagingObserver: Observer<LocalChange> =
        Observer { change -> onVodEvent(change) }
    /**
     * Null until onViewCreated creates it; filter changes call reset on it.
     */
    private var pagingListener: PagingScrollListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container; the fragment manager adds the returned root.
        binding = FragmentVodVodsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the observeChanges call in onViewCreated: same class key and the same three
        // actions.
        LocalChangesManager.unobserveChanges(
            this::class.java, *arrayOf(
                BOOKMARK_VOD,
                COMPLETED_VOD,
                DOWNLOADED_VOD
            )
        )
    }

    /**
     * A macro-category filter is dropped back to the default on each resume. Lifecycle may not yet
     * report RESUMED inside onResume, so the observable's own clear can be skipped; the explicit
     * clear and reset here make it happen.
     */
    override fun onResume() {
        super.onResume()
        if (filterApplied.hasMacroCategory()) {
            filterApplied = FilterApplied()
            fastItemAdapter?.clear()
            pagingListener?.reset()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed.
        LocalChangesManager.observeChanges(
            this::class.java, *arrayOf(
                BOOKMARK_VOD,
                COMPLETED_VOD,
                DOWNLOADED_VOD
            )
        ).observe(
            viewLifecycleOwner,
            pagingObserver
        )

        categoryId = arguments?.getString(KEY_ID) ?: ""

        fastItemAdapter = FastItemAdapter()
        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@VodsCategoryFragment.fastItemAdapter
            setHasFixedSize(true)
            val spacing = resources.getDimensionPixelSize(R.dimen.element_spacing)
            // Two decorations, both limited to the first item by setOnlyFirst(true): one uses the
            // element spacing dimension, the other 66 dp.
            addItemDecoration(
                SpacingDecoration(
                    spacing,
                    true,
                    false
                ).setOnlyFirst(true)
            )
            addItemDecoration(
                SpacingDecoration(
                    dp(66),
                    false,
                    false
                ).setOnlyFirst(true)
            )
            // onLoadMore posts to the RecyclerView queue, so loadNextPage runs after the current
            // scroll callback instead of inside it.
            pagingListener = object : PagingScrollListener() {
                override fun onLoadMore(page: Int) {
                    post { loadNextPage() }
                }
            }.apply {
                addOnScrollListener(this)
            }
        }

        // compoundDrawableTintList is only available from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            binding?.filter?.compoundDrawableTintList =
                ColorStateList.valueOf(themeOf(this).primaryColor)

        // Opens a non-cancelable sheet seeded with the cached trainers and current filter. Picking
        // a filter assigns filterApplied, which clears rows and resets paging while resumed, then
        // refreshes the button label.
        binding?.filter?.setOnClickListener {
            Analytics.getInstance().logEvent("viewFilters")
            VodsFilterBottomSheet().apply {
                isCancelable = false
                firstLoad = false
                trainers = this@VodsCategoryFragment.trainers
                filterState = this@VodsCategoryFragment.filterApplied
                onClickFilter = { filter ->
                    this@VodsCategoryFragment.filterApplied = filter

                    updateFilterButton(filter)
                }
            }.show(childFragmentManager, VodsFilterBottomSheet::class.java.name)
        }


        // Only the loading view is visible until the first page arrives; loadVods reveals the list
        // and filter button.
        binding?.loadingView?.show()
        binding?.recyclerView?.hide()
        binding?.filter?.hide()
        binding?.empty?.hide()

        // Trainers and categories are fetched together; only when both succeed are the caches
        // replaced and the next loading stage started.
        zipResources(
            viewModel.getTrainers(requireContext()),
            viewModel.getCategories(requireContext())
        ).observe(viewLifecycleOwner, object : ResultCallback<Pair<List<Trainer>, List<Category>>>() {
            override fun onSuccess(data: Pair<List<Trainer>, List<Category>>) {
                trainers.clear()
                trainers.addAll(data.first)
                categories.clear()
                categories.addAll(data.second)
                loadVodLists()
            }
        })
    }

    /**
     * With three active filters the label becomes the filter string, then " · 3"; null or zero
     * filters give the plain string.
     */
    private fun updateFilterButton(it: FilterApplied?) {
        binding?.filter?.text = if (it != null && it.countFilters() > 0)
            "${getString(R.string.filter)} · ${it.countFilters()}"
        else
            getString(R.string.filter)
    }

    /**
     * The list's own category id is always sent, while filter labels, trainer staff id and
     * language come from the current filterApplied.
     */
    private fun loadVods(from: Int, to: Int) {
        val listOfCategories = listOf(categoryId)
        log("loadVods: from: $from to: $to with cats $listOfCategories, otherCats ${filterApplied.getLabels()}, trainerId ${filterApplied.trainer?.staffId}, language ${filterApplied.language}")
        viewModel.getVods(
            requireContext(),
            listOfCategories,
            filterApplied.getLabels(),
            from,
            to,
            filterApplied.trainer?.staffId,
            filterApplied.language
        ).observe(viewLifecycleOwner, object : ResultCallback<List<Vod>>() {
            // New rows are appended, not replacing earlier pages. The empty view shows only when
            // the adapter is still empty and this page returned nothing, e.g. a first page of zero
            // vods.
            override fun onSuccess(data: List<Vod>) {
                binding?.loadingView?.hide()
                binding?.empty?.hide()
                binding?.recyclerView?.show()
                binding?.filter?.show()
                fastItemAdapter?.add(
                    VodItem.createList(data, trainers, categories, bookmarks, completedVods, downloadedVods, createItemCallbacks())
                )
                if (fastItemAdapter?.itemCount == 0 && data.isEmpty()) {
                    binding?.empty?.show()
                    binding?.recyclerView?.hide()
                }
            }

            // The loading view replaces the list only while no rows exist, so later pages load
            // without hiding rows already shown.
            override fun onLoading() {
                if (fastItemAdapter?.itemCount == 0) {
                    binding?.empty?.hide()
                    binding?.loadingView?.show()
                    binding?.recyclerView?.hide()
                }
            }
        })
    }

    /**
     * Downloads are requested with status 3, the same value onVodEvent uses. Either outcome goes
     * on to load the first page; on error the caches just stay as they were.
     */
    private fun loadVodLists() {
        zipResources3(viewModel.getDownloadedVodsByStatus(requireContext(), 3),
            viewModel.getBookmarks(requireContext()),
            viewModel.getCompletedVods(requireContext())).observe(viewLifecycleOwner, object : ResultCallback<Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>>() {
            override fun onSuccess(data: Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>) {

                downloadedVods.addAll(data.first)
                bookmarks.addAll(data.second)
                completedVods.addAll(data.third)
                loadVods(0, 10)
            }

            override fun onError(data: Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>?, message: String) {
                loadVods(0, 10)
            }
        })
    }

    // Requests the next page only while the loaded items fill whole pages of 10
    private fun loadNextPage() {
        // With 10 rows loaded the request is from 11 to 20; with 0 it is 0 to 10; with 15 no
        // request is made.
        val count = fastItemAdapter?.adapterItemCount ?: 0
        val to = count + 10
        if (count % 10 == 0) {
            loadVods(if (count > 0) count + 1 else count, to)
        }
    }

    /**
     * Each action re-fetches its own list, replaces the cache, then compares every row's flag with
     * the new list and notifies only rows whose flag changed. Observed with the fragment as owner,
     * not the view lifecycle owner.
     */
    private fun onVodEvent(it: LocalChange) {
        when (it.action) {
            COMPLETED_VOD -> viewModel.getCompletedVods(requireContext())
                .observe(this, object : ResultCallback<List<VodCompleted>>() {
                    override fun onSuccess(data: List<VodCompleted>) {
                        // Matching runs on the main thread; each changed row is then notified on
                        // Main by its index.
                        CoroutineScope(Dispatchers.Main).launch {
                            completedVods.clear()
                            completedVods.addAll(data)
                            val items = fastItemAdapter?.adapterItems ?: return@launch
                            items.forEachIndexed { index, item ->
                                val completed = data.firstOrNull { vod -> vod.vodId == item.vod.id } != null
                                if (completed != item.isCompleted) {
                                    item.isCompleted = completed
                                    withContext(Dispatchers.Main) {
                                        fastItemAdapter?.notifyAdapterItemChanged(index)
                                    }
                                }
                            }
                        }
                    }
                })
            // Bookmarks are matched by the record's id field, unlike completions and downloads,
            // which use vodId.
            BOOKMARK_VOD -> viewModel.getBookmarks(requireContext())
                .observe(this, object : ResultCallback<List<VodBookmark>>() {
                    override fun onSuccess(data: List<VodBookmark>) {
                        CoroutineScope(Dispatchers.Main).launch {
                            bookmarks.clear()
                            bookmarks.addAll(data)
                            val items = fastItemAdapter?.adapterItems ?: return@launch
                            items.forEachIndexed { index, item ->
                                val bookmarked = data.firstOrNull { vod -> vod.id == item.vod.id } != null
                                if (bookmarked != item.isBookmarked) {
                                    item.isBookmarked = bookmarked
                                    withContext(Dispatchers.Main) {
                                        fastItemAdapter?.notifyAdapterItemChanged(index)
                                    }
                                }
                            }
                        }
                    }
                })
            // Same status 3 query as loadVodLists, so the download flag is computed the same way
            // for new and existing rows.
            DOWNLOADED_VOD -> viewModel.getDownloadedVodsByStatus(requireContext(), 3)
                .observe(this, object : ResultCallback<List<VodDownloaded>>() {
                    override fun onSuccess(data: List<VodDownloaded>) {
                        CoroutineScope(Dispatchers.Main).launch {
                            downloadedVods.clear()
                            downloadedVods.addAll(data)
                            val items = fastItemAdapter?.adapterItems ?: return@launch
                            items.forEachIndexed { index, item ->
                                val downloaded = data.firstOrNull { vod -> vod.vodId == item.vod.id } != null
                                if (downloaded != item.isDownloaded) {
                                    item.isDownloaded = downloaded
                                    withContext(Dispatchers.Main) {
                                        fastItemAdapter?.notifyAdapterItemChanged(index)
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * The three action names are shared by observeChanges, unobserveChanges and sendChanges, so
     * they must stay identical in all three.
     */
    companion object {

        private const val KEY_ID = "id"
        private const val BOOKMARK_VOD = "bookmarkVod"
        private const val COMPLETED_VOD = "completedVod"
        private const val DOWNLOADED_VOD = "downloadedVod"

        /**
         * Stores the id under KEY_ID, which onViewCreated reads back into categoryId.
         */
        fun newInstance(id: String) = VodsCategoryFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ID, id)
            }
        }
    }
}
