/*
 * Lists the user's bookmarked videos and lets them remove entries by swiping or drop them after
 * viewing one. onCreate inflates the layout, sets up the toolbar and list, then starts one
 * observation chain. The chain resolves the selected facility, then its purchase channel, then
 * loads bookmarks, trainers, categories, downloads and completions together. Each success rebuilds
 * the adapter's rows from those lists. pendingCallback carries per-click logic into the shared
 * result launcher.
 */
package com.solnotor.lorlalia.vod.features.vod

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import autoclear.autoCleared
import base.BaseVideoActivity
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import app.events.model.Category
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import config.Constants
import app.vod.binding.RevolutionsVodsBookmarkedBinding
import decoration.SpacingDecoration
import app.api.ignoreLoading
import app.api.switchMapResource
import app.api.zipAll
import resource.Resource
import resource.ResultCallback
import utils.ViewUtils
import app.vod2.VodItem
import app.vod.VodViewModel

class VodBookmarkedActivity : BaseVideoActivity() {

    companion object

    private val viewModel by lazy {
        ViewModelProvider(this).get(VodViewModel::class.java)
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * AndroidX result API requires; the callback runs once and is then cleared so a later result
     * can't reuse a stale click handler.
     */
    private val resultLauncher = registerForActivityResult(VodActivity.VodResultContract()) { result ->
        pendingCallback?.invoke(result)
        pendingCallback = null
    }

    private var pendingCallback: ((VodActivity.ResultData?) -> Unit)? = null

    private lateinit var binding: RevolutionsVodsBookmarkedBinding
    /**
     * Read through the autoCleared delegate and typed as nullable, so every use goes through ?.
     * and quietly does nothing when no adapter is held.
     */
    private var fastItemAdapter by autoCleared<FastItemAdapter<VodItem>>()

    private fun observeBookmarks() {
        ViewUtils.show(binding.loadingView)
        // Each switchMapResource passes the previous stage's data into the next request, so the
        // facility id feeds purchaseChannel and its result gates the combined load.
        viewModel
            .getFacility(this, Constants.SELECTED_FACILITY_ID)
            .ignoreLoading()
            .switchMapResource { viewModel.purchaseChannel(this, it) }
            .ignoreLoading()
            .switchMapResource {
                // The order of these five sources fixes the indices read in onSuccess: bookmarks,
                // trainers, categories, downloads, completions.
                zipAll(viewModel.getBookmarks(this).switchMap { resource ->
                        val vodIds = resource.data?.map { it.vodId } ?: emptyList()
                        // With no bookmarks, an immediate empty success replaces the lookup, so
                        // getVodsByIds is never called with an empty id list; otherwise all ids
                        // are fetched in one call, starting at 0 and taking vodIds.size.
                        if (vodIds.isEmpty()) MutableLiveData(Resource.success(emptyList<Vod>()))
                        else viewModel.getVodsByIds(this, vodIds, 0, vodIds.size)
                    },
                    viewModel.getTrainers(this), viewModel.getCategories(this),
                    viewModel.getDownloadedVodsByStatus(this, 3),
                    viewModel.getCompletedVods(this))
            }
            .observe(this, object : ResultCallback<Array<Any?>>() {

                override fun onSuccess(data: Array<Any?>) {
                    ViewUtils.hide(binding.loadingView)
                    // The casts trust the zipAll argument order above; reordering those sources
                    // without updating these indices fails with a ClassCastException here.
                    @Suppress("UNCHECKED_CAST")
                    val vods = data[0] as List<Vod>
                    @Suppress("UNCHECKED_CAST")
                    val trainers = data[1] as List<Trainer>
                    @Suppress("UNCHECKED_CAST")
                    val categories = data[2] as List<Category>
                    @Suppress("UNCHECKED_CAST")
                    val vodsDownloaded = data[3] as List<VodDownloaded>
                    @Suppress("UNCHECKED_CAST")
                    val vodsCompleted = data[4] as List<VodCompleted>

                    // Clearing first means a later emission replaces the rows instead of appending
                    // duplicates.
                    fastItemAdapter?.clear()

                    fastItemAdapter?.let { adapter ->
                        val vodItems = VodItem.createList(vods,
                            trainers,
                            categories,
                            emptyList(),
                            vodsCompleted,
                            vodsDownloaded,
                            object : VodItem.Listener {

                                override fun onContentClick(item: VodItem, position: Int) {
                                    // Stored before launching so the result callback acts on this
                                    // item; only a result whose bookmarkStateChanged is exactly
                                    // false removes the row, so a null result or null flag leaves
                                    // it in place.
                                    pendingCallback = {
                                        if (it?.bookmarkStateChanged == false) {
                                            // The position is looked up when the result arrives,
                                            // not taken from the click, because earlier removals
                                            // may have shifted rows.
                                            fastItemAdapter?.let { currentAdapter -> currentAdapter.remove(currentAdapter.getAdapterPosition(item)) }
                                            toggleEmptyState()
                                        }
                                    }
                                    resultLauncher.launch(VodActivity.createIntent(this@VodBookmarkedActivity, item.vod, item.trainer, item.categories))
                                }

                                override fun onSwipeAction(swipeRevealLayout: SwipeRevealLayout, item: VodItem, actionTag: String) {
                                    // Closing the revealed row first keeps it from staying open
                                    // while the removal request runs.
                                    swipeRevealLayout.close(true)
                                    viewModel.removeVodBookmark(this@VodBookmarkedActivity, item.vod.id)
                                        .observe(this@VodBookmarkedActivity, object : ResultCallback<Boolean>() {
                                            override fun onSuccess(removed: Boolean) {
                                                // the removal result doesn't matter
                                                fastItemAdapter?.let { currentAdapter -> currentAdapter.remove(currentAdapter.getAdapterPosition(item)) }
                                                toggleEmptyState()
                                            }
                                        })
                                }
                            })

                        // Rows on this screen hide the bookmark toggle and show the delete action
                        // instead.
                        vodItems.forEach {
                            it.isBookmarkVisible = false
                            it.isDeleteButtonVisible = true
                        }

                        adapter.add(vodItems)
                    }

                    toggleEmptyState()
                }

                // Any failure in the chain ends here, and no partial list is shown.
                override fun onError(data: Array<Any?>?, message: String) {
                    showError()
                }
            })
    }

    private fun setupToolbar() {
        binding.toolbar?.title = getString(R.string.bookmark_title)
        setSupportActionBar(binding.toolbar, true)
    }

    private fun initVodRecyclerView() {
        binding.recyclerView.let {
            it.layoutManager = LinearLayoutManager(this)
            fastItemAdapter = FastItemAdapter<VodItem>()
            it.adapter = fastItemAdapter
            it.setHasFixedSize(true)
            val spacing = it.resources.getDimensionPixelSize(R.dimen.element_spacing)
            // Spacing uses element_spacing between rows and at each row's end (the list's start padding matches), so
            // rows are evenly inset. A second decoration adds 66 dp more below the last row.
            it.addItemDecoration(SpacingDecoration(spacing, horizontal = true, vertical = true))
            val trailing = ViewUtils.dpToPx(it, 66)
            it.addItemDecoration(SpacingDecoration(trailing, horizontal = false, vertical = true).setLast(true))
        }
    }

    private fun toggleEmptyState() {
        // When the adapter is null, itemCount is null, so isEmpty is false and the list rather
        // than the empty view is shown.
        val isEmpty = fastItemAdapter?.itemCount == 0
        if (isEmpty) {
            ViewUtils.show(binding.empty)
            binding.recyclerView?.let { ViewUtils.hide(it) }
        } else {
            ViewUtils.hide(binding.empty)
            binding.recyclerView?.let { ViewUtils.show(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RevolutionsVodsBookmarkedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        initVodRecyclerView()
        // Must run after initVodRecyclerView because onSuccess writes into fastItemAdapter, and
        // after setContentView because it touches binding views.
        observeBookmarks()
    }
}
