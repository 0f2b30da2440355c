/*
 * Shows a facility's content box and routes taps on it to the vod, event, category and aggregator
 * screens. onCreate checks the facilityId extra and wires the ContentBoxView callbacks. It then
 * observes getFacility, whose success calls applyCategoryFilter; that calls purchaseChannel and,
 * on its success, loadContentBox(false). loadContentBox zips six view-model sources and hands
 * their results to the view. Bookmark state lives in contentBox.vodsBookmark and is rewritten
 * after a bookmark call succeeds or VodActivity reports a change.
 */
package com.solnotor.lorlalia.vod.features

import analytics.Analytics
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseVideoActivity
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import com.solnotor.lorlalia.vod.features.aggregator.AggregatorActivity
import com.solnotor.lorlalia.vod.features.event.VodEventActivity
import com.solnotor.lorlalia.vod.features.event.VodEventsActivity
import com.solnotor.lorlalia.vod.features.shared.ContentBoxView
import com.solnotor.lorlalia.vod.features.vod.VodActivity
import com.solnotor.lorlalia.vod.features.vod.VodsActivity
import filter.FilterApplied
import app.api.zipAll
import app.localchanges.LocalChangesManager
import app.events.model.Category
import app.events.model.Channel
import app.events.model.ContentBox
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import resource.ResultCallback
import utils.hide
import utils.show
import app.filter.VodsFilterBottomSheet
import app.vod.VodViewModel

class VodContentBoxActivity : BaseVideoActivity() {

    /**
     * The view model is obtained through ViewModelProvider scoped to this activity on first
     * access, so the same instance survives configuration changes; viewModel below delegates to
     * this lazy.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this)[VodViewModel::class.java]
    }
    private val viewModel: VodViewModel by viewModelLazy

    /**
     * Cleared and refilled in place on each successful load, and handed to the filter sheet when
     * the filter button is tapped.
     */
    private val trainers = mutableListOf<Trainer>()

    /**
     * Holds at most one callback: set just before VodActivity is launched and cleared once its
     * result arrives, so a second launch before a result replaces the first callback.
     */
    private var pendingResultCallback: ((activityResult: VodActivity.ResultData?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_content_box)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar), true)
        intent.getStringExtra("tileTitle")?.let { tileTitle ->
            title = tileTitle
        }

        pendingResultCallback = null
        // The launcher is registered before the facilityId check so registration still happens
        // during onCreate when the screen returns early with an error.
        val resultLauncher =
            registerForActivityResult(VodActivity.VodResultContract()) { activityResult ->
                pendingResultCallback?.invoke(activityResult)
                pendingResultCallback = null
            }

        // orEmpty turns a missing extra into an empty string, so a missing, empty or
        // whitespace-only id all show the error and stop before any listener is wired.
        val facilityId = intent.getStringExtra("facilityId").orEmpty()
        if (facilityId.isBlank()) {
            showError(messageRes = com.solnotor.lorlalia.fninefitnesstraining.R.string.common_error)
            return
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is stopped at once because loadContentBox shows its own loading
            // view; passing true makes the trainers, categories and channels requests refresh.
            swipeRefreshLayout.isRefreshing = false
            loadContentBox(true)
        }

        val contentBox = findViewById<ContentBoxView>(R.id.contentBox)
        // Only the Vod, Event and Category types open a screen; any other aggregator type is
        // ignored.
        contentBox.onAggregatorClicked = { aggregator: Aggregator ->
            when (aggregator.type) {
                Aggregator.ContentType.Vod -> {
                    Analytics.getInstance().logEvent("tappedOnVodSection")
                    startActivity(VodsActivity.createAggregatorIntent(this@VodContentBoxActivity, aggregator))
                }

                Aggregator.ContentType.Event -> startActivity(
                    Intent(
                        this@VodContentBoxActivity,
                        VodEventsActivity::class.java
                    )
                )

                Aggregator.ContentType.Category -> {
                    Analytics.getInstance().logEvent("tappedOnCategorySection")
                    startActivity(
                        AggregatorActivity.createIntent(
                            this@VodContentBoxActivity,
                            aggregator
                        )
                    )
                }

                else -> Unit
            }
        }
        // The shared-element transition uses the event image view and its transition name, so the
        // item layout must contain event_image.
        contentBox.onEventClicked = { itemView: View, event: Event, trainer: Trainer?, categories: List<Category> ->
            val options = ActivityOptions.makeSceneTransitionAnimation(
                this@VodContentBoxActivity,
                itemView.findViewById<View>(R.id.event_image),
                ViewCompat.getTransitionName(itemView.findViewById<View>(R.id.event_image))
            ).toBundle()
            val eventIntent =
                VodEventActivity.createIntent(this@VodContentBoxActivity, event, trainer, categories)
            startActivity(eventIntent, options)
        }
        // contentManager is kept so the tapped vod can be rebound once VodActivity returns.
        contentBox.onVodClicked = { contentManager, itemView: View, vod: Vod, trainer: Trainer?, categories: List<Category> ->
            Analytics.getInstance().logEvent("tappedOnVodItem")
            val intent = VodActivity.createIntent(this@VodContentBoxActivity, vod, trainer, categories)
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this@VodContentBoxActivity,
                    itemView.findViewById(R.id.vod_image),
                    ViewCompat.getTransitionName(itemView.findViewById(R.id.vod_image) as View).orEmpty()
                )

            pendingResultCallback = { activityResult: VodActivity.ResultData? ->
                activityResult?.valueBookmarkStateChanged?.let { bookmarkStateChanged ->
                    val vodsBookmark = contentBox.vodsBookmark.toMutableList()
                    // A null result or null flag leaves the list untouched; true appends a
                    // bookmark for this vod, false removes every entry with its id. Example:
                    // bookmarks [A, B], tapped B, flag false gives [A]; tapped C, flag true gives
                    // [A, B, C].
                    if (bookmarkStateChanged) {
                        vodsBookmark.add(VodBookmark(vod.id))
                    } else {
                        vodsBookmark.removeAll { it.vodId == vod.id }
                    }
                    // A new list is assigned instead of mutating the old one, then only the tapped
                    // vod is rebound.
                    contentBox.vodsBookmark = vodsBookmark
                    contentManager.bindVod(vod)
                }
            }
            resultLauncher.launch(intent, options)
        }
        contentBox.onCategoryClicked = { _: View, category: Category ->
            Analytics.getInstance().logEvent("tappedOnCategoryItem")
            val intent = VodsActivity.createCategoryIntent(this@VodContentBoxActivity, category)
            startActivity(intent)
        }
        // Loads an aggregator's vods, events and categories and binds them to the requesting
        // holder; only onSuccess is overridden, so loading and error states leave the holder as it
        // was.
        contentBox.fetchAggregatorEntities = { aggregatorId, baseHolder ->
            viewModel.getEventDetails(this@VodContentBoxActivity, aggregatorId)
                .observe(this@VodContentBoxActivity, object : ResultCallback<Triple<List<Vod>, List<Event>, List<Category>>>() {
                    override fun onSuccess(data: Triple<List<Vod>, List<Event>, List<Category>>) {
                        baseHolder.bindEntities(aggregatorId, data)
                    }
                })
        }
        // isBookmarked picks remove or add. The returned LiveData is handed back at once and later
        // receives true on success or false on error.
        contentBox.onVodBookmarkClicked = { vod, isBookmarked, vodHolder ->
            val liveData = MutableLiveData<Boolean>()
            if (isBookmarked){
                viewModel.removeBookmark(
                    this@VodContentBoxActivity,
                    vod.id
                ).observe(
                    this@VodContentBoxActivity,
                    object : ResultCallback<Boolean>() {
                        override fun onLoading() {
                            // Both branches drive the holder through the same state names while
                            // the request runs or fails.
                            vodHolder.setState("state_loading")
                        }

                        override fun onError(data: Boolean?, msg: String) {
                            vodHolder.setState("state_error")
                            liveData.value = false
                        }

                        override fun onSuccess(data: Boolean) {
                            // remove bookmark from local model
                            LocalChangesManager.sendChanges("bookmarkVod")
                            // The local bookmark list changes only after the view model reports
                            // success, using a copy that is reassigned to the view.
                            val bookmarks = contentBox.vodsBookmark.toMutableList()
                            bookmarks.removeAll { it.vodId == vod.id }
                            contentBox.vodsBookmark = bookmarks

                            liveData.value = true
                        }
                    })
            } else {
                viewModel.addBookmark(this@VodContentBoxActivity, vod.id)
                    .observe(
                        this@VodContentBoxActivity,
                        object : ResultCallback<Boolean>() {
                            override fun onLoading() {
                                vodHolder.setState("state_loading")
                            }

                            override fun onError(data: Boolean?, msg: String) {
                                vodHolder.setState("state_error")
                                liveData.value = false
                            }

                            override fun onSuccess(data: Boolean) {
                                // adding bookmark to local model
                                LocalChangesManager.sendChanges("bookmarkVod")
                                // A bookmark for this vod is appended to a fresh copy of the list.
                                val bookmarks = contentBox.vodsBookmark.toMutableList()
                                bookmarks.add(VodBookmark(vod.id))
                                contentBox.vodsBookmark = bookmarks

                                liveData.value = true
                            }
                        })
            }

            liveData
        }
        // The filter sheet can be opened before any load completes, in which case it receives an
        // empty trainers list.
        findViewById<View>(R.id.filter).setOnClickListener {
            Analytics.getInstance().logEvent("viewContentBoxFilters")
            val filterDialog = VodsFilterBottomSheet().apply {
                // With isCancelable false, the sheet cannot be dismissed by back press or outside
                // taps.
                isCancelable = false
                trainers = this@VodContentBoxActivity.trainers
                // Opens the filtered vod list for the first Vod-type aggregator; if the content
                // box has none, choosing a filter does nothing.
                onClickFilter = { filter: FilterApplied ->
                    contentBox.aggregators.firstOrNull { it.type == Aggregator.ContentType.Vod }
                        ?.let { aggregator ->
                            Analytics.getInstance().logEvent("viewVodSectionFilters")

                            val intent = VodsActivity.createFilteredIntent(
                                this@VodContentBoxActivity,
                                aggregator,
                                filter,
                                this@VodContentBoxActivity.intent.getStringExtra("tileTitle")
                            )
                            startActivity(intent)
                        }
                }
            }
            filterDialog.show(
                supportFragmentManager,
                VodsFilterBottomSheet::class.java.name
            )
        }

        // Loading the facility is the first step of the load chain; a failure here shows the
        // common error and nothing further is loaded.
        viewModel.getFacility(
            this@VodContentBoxActivity,
            facilityId
        ).observe(this@VodContentBoxActivity, object : ResultCallback<Channel>() {

            // Swaps the content layout for the loading view while the facility request runs.
            override fun onLoading() {
                val loadingView = findViewById<View>(R.id.loadingView)
                loadingView.show()

                val initialView = findViewById<View>(R.id.contentBoxLayout)
                initialView.hide()
            }

            override fun onError(data: Channel?, msg: String) {
                showError(messageRes = com.solnotor.lorlalia.fninefitnesstraining.R.string.common_error)
            }

            override fun onSuccess(data: Channel) {
                // On success the facility is passed to applyCategoryFilter, which starts the
                // content load.
                applyCategoryFilter(data)
            }
        })
    }

    /**
     * isRefresh is forwarded only to trainers, categories and channels; the other three sources
     * are always requested the same way.
     */
    private fun loadContentBox(isRefresh: Boolean){
        val loadingView = findViewById<View>(R.id.loadingView)
        loadingView.show()

        val initialView = findViewById<View>(R.id.contentBoxLayout)
        // Loading view shown, content and cloud error hidden, before the combined request starts.
        initialView.hide()

        val cloudError = findViewById<View>(R.id.cloudError)
        cloudError.hide()

        val contentBox = findViewById<ContentBoxView>(R.id.contentBox)
        // zipAll yields one Array whose slots follow the argument order below, so onSuccess reads
        // results by index 0 to 5; changing this argument order requires changing those indices.
        // Downloaded vods are requested with status 3.
        zipAll(
            viewModel.getTrainers(this@VodContentBoxActivity, isRefresh),
            viewModel.getCategories(this@VodContentBoxActivity, isRefresh),
            viewModel.getVodSections(this@VodContentBoxActivity),
            viewModel.getDownloadedVodsByStatus(
                this@VodContentBoxActivity,
                3
            ),
            viewModel.getVodsCompleted(this@VodContentBoxActivity),
            viewModel.getChannels(this@VodContentBoxActivity, isRefresh)
        ).observe(this@VodContentBoxActivity, object: ResultCallback<Array<Any?>>() {
            // Hides both the content and the loading view so only the cloud error remains visible.
            private fun showCloudError() {
                initialView.hide()
                loadingView.hide()
                cloudError.show()
            }

            override fun onError(data: Array<Any?>?, msg: String) {
                showCloudError()
            }

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(data: Array<Any?>) {
                // Casts are unchecked, so each slot must hold a list of the listed type or a
                // ClassCastException follows.
                val trainers = data[0] as List<Trainer>
                this@VodContentBoxActivity.trainers.clear()
                this@VodContentBoxActivity.trainers.addAll(trainers)
                // The same trainers list is kept both on the view and in the activity field used
                // by the filter sheet.
                contentBox.trainers = trainers
                contentBox.categories = data[1] as List<Category>
                contentBox.vodsBookmark = data[2] as List<VodBookmark>
                contentBox.vodsDownloaded = data[3] as List<VodDownloaded>
                contentBox.vodsCompleted = data[4] as List<VodCompleted>
                (data[5] as List<ContentBox>).firstOrNull()?.let { contentBox2 ->
                    contentBox.setContentBox(contentBox2)
                    // Reached only when the channels result has at least one content box, and only
                    // the first is shown; an empty list falls through the elvis to showCloudError.
                    cloudError.hide()
                    loadingView.hide()
                    initialView.show()
                } ?: showCloudError()
            }
        })
    }

    /**
     * The Channel goes to purchaseChannel; only success continues to loadContentBox(false), so a
     * failure leaves the loading view from getFacility on screen.
     */
    private fun applyCategoryFilter(category: Channel) {
        viewModel.purchaseChannel(this@VodContentBoxActivity, category)
            .observe(this@VodContentBoxActivity, object : ResultCallback<Unit>() {
                override fun onSuccess(data: Unit) {
                    loadContentBox(false)
                }
            })
    }
}
