/*
 * Shows a paged list of videos, ten at a time. It first loads trainers and categories together,
 * then the user's downloaded, bookmarked and completed videos, and only then asks for the first
 * page, filtered by the current filter and sort. The arguments give the sort and a JSON filter.
 * The filter sheet replaces that filter, clears the list and resets the scroll listener. Bookmark
 * taps send a local change, and this fragment observes that change to reload its bookmarks and
 * redraw only the rows whose state moved.
 */
package vod.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.zipResources
import app.api.zipResources3
import app.events.model.Category
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import app.filter.VodsFilterBottomSheet
import app.localchanges.LocalChange
import app.localchanges.LocalChangesManager
import app.vod.VodViewModel
import app.vod.binding.FragmentVodVodsBinding
import app.vod2.VodItem
import autoclear.autoCleared
import base.BaseFragment
import com.google.gson.Gson
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.ui.iconloading.IconLoadingWrapperView
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import decoration.SpacingDecoration
import filter.FilterApplied
import resource.ResultCallback
import scroll.EndlessScrollListener
import utils.hide
import utils.show

/**
 * The videos of a channel's video section, ten a page, in the order the section asks ([sort]: 1 most viewed,
 * 2 most recent, 0 as listed), narrowed by the filters chosen on the content box screen or in this list's filter
 * sheet.
 */
class VodsFragment : BaseFragment() {

    private val viewModel by lazy { ViewModelProvider(this).get(VodViewModel::class.java) }
    private var binding by autoCleared<FragmentVodVodsBinding>()
    private var fastItemAdapter by autoCleared<FastItemAdapter<VodItem>>()
    private var pagingListener: EndlessScrollListener? by autoCleared()
    /**
     * These lists are filled before the first page and handed to every page's items, so all pages
     * share them.
     */
    private val trainers = mutableListOf<Trainer>()
    private val categories = mutableListOf<Category>()
    private val bookmarks = mutableListOf<VodBookmark>()
    private val completedVods = mutableListOf<VodCompleted>()
    private val downloadedVods = mutableListOf<VodDownloaded>()
    /**
     * Replaced from the arguments in onViewCreated and by the filter sheet; each page request
     * reads it afresh.
     */
    private var filterApplied = FilterApplied()
    /**
     * 1 sends the views flag, 2 the published-on flag, and any other value sends neither.
     */
    private var sort = 0

    /**
     * Any bookmark change reloads the bookmark list, including one sent by this fragment's own
     * bookmark tap.
     */
    private val changeObserver = Observer<LocalChange> { change ->
        if (change.action == BOOKMARK_VOD) refreshBookmarks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVodVodsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to sort 0 and an empty filter.
        sort = arguments?.getInt(KEY_SORT) ?: 0
        filterApplied = arguments?.getString(KEY_FILTER)?.let { Gson().fromJson(it, FilterApplied::class.java) } ?: FilterApplied()
        // Bound to the view's lifecycle; onDestroyView removes the registration again.
        LocalChangesManager.observeChanges(VodsFragment::class.java, BOOKMARK_VOD).observe(viewLifecycleOwner, changeObserver)

        fastItemAdapter = FastItemAdapter()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = fastItemAdapter
            addItemDecoration(SpacingDecoration(resources.getDimensionPixelSize(R.dimen.element_spacing), false, true))
            pagingListener = object : EndlessScrollListener() {
                override fun onLoadMore(currentPage: Int) {
                    // Posting runs the load after the scroll callback returns, so the adapter is
                    // not changed during it.
                    post { loadNextPage() }
                }
            }.also { addOnScrollListener(it) }
        }
        // Shows the count of filters that came with the arguments before any data loads.
        updateFilterButton()
        binding.filter.setOnClickListener {
            VodsFilterBottomSheet().apply {
                // The sheet does not close on back or outside taps, only through its own controls.
                isCancelable = false
                // The trainer list may still be empty if the sheet opens before trainers finish
                // loading.
                trainers = this@VodsFragment.trainers
                filterState = this@VodsFragment.filterApplied
                // A new filter clears the items and resets paging; no page is requested directly
                // here.
                onClickFilter = { filter ->
                    this@VodsFragment.filterApplied = filter
                    updateFilterButton()
                    fastItemAdapter?.clear()
                    pagingListener?.reset()
                }
            }.show(childFragmentManager, VodsFilterBottomSheet::class.java.name)
        }

        // Only the spinner shows until the first page answers or a load fails.
        binding.loadingView.show()
        binding.recyclerView.hide()
        binding.empty.hide()
        // If trainers or categories fail, the empty view shows and no videos are requested.
        zipResources(viewModel.getTrainers(requireContext()), viewModel.getCategories(requireContext()))
            .observe(viewLifecycleOwner, object : ResultCallback<Pair<List<Trainer>, List<Category>>>() {
                override fun onSuccess(data: Pair<List<Trainer>, List<Category>>) {
                    trainers.clear()
                    trainers.addAll(data.first)
                    categories.clear()
                    categories.addAll(data.second)
                    // Videos are requested only now, because each item is built with trainers and
                    // categories.
                    loadVodLists()
                }

                override fun onError(data: Pair<List<Trainer>, List<Category>>?, message: String) {
                    binding.loadingView.hide()
                    binding.empty.show()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalChangesManager.unobserveChanges(VodsFragment::class.java, BOOKMARK_VOD)
    }

    private fun updateFilterButton() {
        val count = filterApplied.countFilters()
        binding.filter.text = if (count > 0) "${getString(R.string.filter)} · $count" else getString(R.string.filter)
    }

    private fun loadVodLists() {
        // Downloads with status 3, bookmarks and completed videos are loaded as one triple.
        zipResources3(
            viewModel.getDownloadedVodsByStatus(requireContext(), 3),
            viewModel.getBookmarks(requireContext()),
            viewModel.getCompletedVods(requireContext())
        ).observe(viewLifecycleOwner, object : ResultCallback<Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>>() {
            override fun onSuccess(data: Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>) {
                // These lists are appended to, and every later page reads them.
                downloadedVods.addAll(data.first)
                bookmarks.addAll(data.second)
                completedVods.addAll(data.third)
                loadVods(0, PAGE)
            }

            override fun onError(data: Triple<List<VodDownloaded>, List<VodBookmark>, List<VodCompleted>>?, message: String) {
                // If these user lists fail, the first page still loads, with the lists left as
                // they are.
                loadVods(0, PAGE)
            }
        })
    }

    private fun loadNextPage() {
        val count = fastItemAdapter?.adapterItemCount ?: 0
        // Only a full page leads to another request. With 10 items, 10 % 10 is 0, so it asks for
        // 11 to 20. With 13 items the last page was short and nothing more is asked. With 0 items
        // it asks for 0 to 10.
        if (count % PAGE == 0) loadVods(if (count > 0) count + 1 else count, count + PAGE)
    }

    private fun loadVods(from: Int, to: Int) {
        // The macro category and category ids go together, and any unset one is skipped.
        viewModel.getVods(
            requireContext(),
            listOfNotNull(filterApplied.macroCategory?.id, filterApplied.category?.id),
            filterApplied.getLabels(),
            from,
            to,
            filterApplied.trainer?.staffId,
            filterApplied.language,
            views = if (sort == 1) 1 else null,
            sortByPublishedOn = if (sort == 2) 1 else null
        ).observe(viewLifecycleOwner, object : ResultCallback<List<Vod>>() {
            override fun onSuccess(data: List<Vod>) {
                binding.loadingView.hide()
                // Each page is appended, built with the trainer, category and user-state lists as
                // they are now.
                fastItemAdapter?.add(VodItem.createList(data, trainers, categories, bookmarks, completedVods, downloadedVods, itemListener))
                // The empty view and the list swap depending on whether any item exists after this
                // page.
                val empty = (fastItemAdapter?.adapterItemCount ?: 0) == 0
                if (empty) binding.empty.show() else binding.empty.hide()
                if (empty) binding.recyclerView.hide() else binding.recyclerView.show()
            }

            // A failed page keeps what is already shown; the empty view appears only when nothing
            // has loaded.
            override fun onError(data: List<Vod>?, message: String) {
                binding.loadingView.hide()
                if ((fastItemAdapter?.adapterItemCount ?: 0) == 0) binding.empty.show()
            }
        })
    }

    private fun refreshBookmarks() {
        viewModel.getBookmarks(requireContext()).observe(viewLifecycleOwner, object : ResultCallback<List<VodBookmark>>() {
            override fun onSuccess(data: List<VodBookmark>) {
                bookmarks.clear()
                bookmarks.addAll(data)
                // Only rows whose bookmark state differs from the new list are updated and
                // redrawn, by their index.
                fastItemAdapter?.adapterItems?.forEachIndexed { index, item ->
                    val bookmarked = data.any { it.vodId == item.vod.id }
                    if (bookmarked != item.isBookmarked) {
                        item.isBookmarked = bookmarked
                        fastItemAdapter?.notifyAdapterItemChanged(index)
                    }
                }
            }
        })
    }

    private val itemListener = object : VodItem.Listener {
        override fun onContentClick(item: VodItem, position: Int) {
            startActivity(VodActivity.createIntent(requireActivity(), item.vod, item.trainer, item.categories))
        }

        override fun onBookmarkClick(item: VodItem, bookmarkWrapper: IconLoadingWrapperView) {
            // The item's current state picks the request: a bookmarked video is removed, any other
            // is added.
            val request = if (item.isBookmarked) viewModel.removeBookmark(requireContext(), item.vod.id)
            else viewModel.addBookmark(requireContext(), item.vod.id)
            request.observe(viewLifecycleOwner, object : ResultCallback<Boolean>() {
                override fun onLoading() = bookmarkWrapper.setState("state_loading")
                override fun onError(data: Boolean?, message: String) = bookmarkWrapper.setState("state_error")
                // On success no wrapper state is set here; the local change reloads the bookmarks,
                // which updates the row.
                override fun onSuccess(data: Boolean) = LocalChangesManager.sendChanges(BOOKMARK_VOD)
            })
        }
    }

    companion object {
        private const val KEY_SORT = "sort"
        private const val KEY_FILTER = "filter"
        private const val BOOKMARK_VOD = "bookmarkVod"
        /**
         * Page size; loadNextPage also uses it to tell a full last page from a short one.
         */
        private const val PAGE = 10

        /** [filter] is a [FilterApplied] as JSON (Gson), or null for none. */
        fun newInstance(sort: Int, filter: String?) = VodsFragment().apply {
            // A null filter is stored as null, which onViewCreated reads back as an empty
            // FilterApplied.
            arguments = Bundle().apply {
                putInt(KEY_SORT, sort)
                putString(KEY_FILTER, filter)
            }
        }
    }
}
