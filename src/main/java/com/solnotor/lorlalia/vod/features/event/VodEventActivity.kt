/*
 * Shows one scheduled class or session: the id comes from a deep link or intent extras, and the
 * event, trainers and categories load together before bindEvent fills the header, category chips,
 * countdown, action button and description pager. The action button either books and unbooks the
 * event or, once the event has started, checks permissions and opens the player. currentEvent,
 * trainers and categories are kept so later callbacks can rebind. These are the booking result,
 * the upselling fragment result and the player's return.
 */
package com.solnotor.lorlalia.vod.features.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.upselling.UpsellingCheckBottomSheetDialogFragment
import com.solnotor.lorlalia.vod.features.player.VodPlayerActivity
import com.solnotor.lorlalia.vod.features.shared.TabView
import com.solnotor.sdk.theme.SolnotorStyle
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorButton
import com.solnotor.sdk.theme.widget.SolnotorTextView
import app.events.model.Category
import app.events.model.Event
import app.events.model.LiveSession
import app.events.model.Trainer
import app.vod.binding.VodEventBinding
import app.vod2.RevolutionEventNotifier
import app.localchanges.LocalChangesManager
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.getOrThrow
import app.api.isSuccess
import app.api.observeOnce
import app.api.zipResources3
import app.vod.VodViewModel
import appbar.ToolbarOffsetListener
import base.BaseVideoActivity
import permissions.isUpsellingRequired
import resource.ResultCallback
import utils.DateUtils2
import utils.hide
import logging.logError
import utils.show
import com.solnotor.sdk.theme.setTextStyle
import com.solnotor.sdk.theme.setTextType
import image.ImageLoader
import yt.orFalse
import utils.showDialog
import java.util.Calendar
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class VodEventActivity : BaseVideoActivity() {

    companion object {
        /**
         * Passed to startActivityForResult for the player; onActivityResult does not compare
         * against it.
         */
        private const val REQUEST_CODE_PLAYER = 456

        /**
         * Takes the header text from the first category whose type is "ProgramType", or "" when
         * there is none. A null trainer gives an empty trainer name and image, so the screen
         * starts with blank placeholders until loading finishes.
         */
        fun createIntent(
            context: Context,
            event: Event,
            trainer: Trainer? = null,
            categories: List<Category> = emptyList(),
            forceFetch: Boolean = false,
        ) =
            buildIntent(
                context = context,
                eventId = event.id,
                eventTypeCategory = categories.firstOrNull { it.type == "ProgramType" }?.name ?: "",
                trainerName = trainer?.name ?: "",
                image = trainer?.imageUrl ?: "",
                forceFetch = forceFetch,
            )

        /**
         * Builds the same extras as createIntent, but from a LiveSession's id.
         */
        fun createSummaryIntent(
            context: Context,
            event: LiveSession,
            trainer: Trainer? = null,
            categories: List<Category> = emptyList(),
            forceFetch: Boolean = false,
        ) =
            buildIntent(
                context = context,
                eventId = event.id,
                eventTypeCategory = categories.firstOrNull { it.type == "ProgramType" }?.name ?: "",
                trainerName = trainer?.name ?: "",
                image = trainer?.imageUrl ?: "",
                forceFetch = forceFetch,
            )

        /**
         * The extra keys written here are the ones onCreate reads back. forceFetch is passed on to
         * viewModel.getEvent.
         */
        fun buildIntent(
            context: Context,
            eventId: String,
            eventTypeCategory: String,
            trainerName: String,
            image: String,
            forceFetch: Boolean,
        ) =
            Intent(context, VodEventActivity::class.java)
                .putExtra("eventTypeCategory", eventTypeCategory)
                .putExtra("trainerName", trainerName)
                .putExtra("eventId", eventId)
                .putExtra("image", image)
                .putExtra("forceFetch", forceFetch)
    }

    /**
     * Set by every bindEvent call. The upselling result listener and onActivityResult read it to
     * act on the latest event; it stays null until the first load succeeds.
     */
    private var currentEvent: Event? = null
    private lateinit var binding: VodEventBinding
    /**
     * Once true, later loadEventImage calls do nothing, so only the first non-blank image URL is
     * ever loaded.
     */
    private var imageLoaded = false
    private var toolbarBehavior: ToolbarOffsetListener? = null
    /**
     * Starts empty and is replaced by the ProgramType category name in bindEvent; the toolbar
     * listener shows it as the collapsed title.
     */
    private var programType: String? = ""
    /**
     * Filled from the combined load and then reused by bindEvent and eventCallback to find the
     * event's trainer and to schedule notifications.
     */
    private val trainers: MutableList<Trainer> = mutableListOf()
    private val categories: MutableList<Category> = mutableListOf()

    private val viewModel: VodViewModel by lazy { ViewModelProvider(this).get(VodViewModel::class.java) }

    /**
     * The tab whose custom view is currently marked selected, so the next selection can unmark it.
     */
    private var selectedTab: TabLayout.Tab? = null
    /**
     * Kept so a later bindEvent can remove the previous listener before adding a new one.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VodEventBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar1 = findViewById<Toolbar>(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.toolbar)
        setupToolbar(toolbar1, true)
        var forceFetch = false
        // A VIEW intent is a deep link and always forces a fetch. The id is the second path
        // segment, so a path "/events/42" has segments ["events", "42"] and yields "42".
        val eventId = if (intent.action == Intent.ACTION_VIEW) {
            forceFetch = true
            intent.data?.pathSegments?.getOrNull(1) ?: ""
        } else {
            intent.getStringExtra("eventId") ?: ""
        }
        // A forceFetch extra can also request a fetch; either source is enough.
        forceFetch = forceFetch || intent.getBooleanExtra("forceFetch", false)
        // Without an id the screen closes before any listener or observer is registered.
        if (eventId.isEmpty()) {
            closeScreen()
            return
        }
        supportActionBar?.title = ""
        findViewById<CollapsingToolbarLayout>(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.collapsing_toolbar).title = ""
        // Switches the action bar title as the app bar collapses: below a ratio of 0.7 the title
        // is cleared, above it programType is shown. At exactly 0.7 the current title stays
        // unchanged.
        toolbarBehavior = object : ToolbarOffsetListener(this, toolbar = toolbar1) {
            override fun onOffsetChanged(
                verticalOffset: Int,
                swipeRefreshBehavior: Int,
                swipeRefreshScrollY: Int,
                collapsingTranslationRatio: Float,
            ) {
                super.onOffsetChanged(
                    verticalOffset,
                    swipeRefreshBehavior,
                    swipeRefreshScrollY,
                    collapsingTranslationRatio
                )
                if (collapsingTranslationRatio < 0.7f) {
                    supportActionBar?.title = ""
                } else if (collapsingTranslationRatio > 0.7f) {
                    supportActionBar?.title = programType
                }
            }
        }
        toolbarBehavior?.isEnabled = true
        binding.appbar.addOnOffsetChangedListener(toolbarBehavior)
        binding.swipeRefresh.isEnabled = false
        // Intent values fill the header right away; bindEvent overwrites them once the real event
        // and categories arrive.
        binding.eventName.text = intent.getStringExtra("eventTypeCategory") ?: ""
        binding.eventTrainer.text = intent.getStringExtra("trainerName") ?: ""
        val image = intent.getStringExtra("image")
        loadEventImage(image ?: "")
        // The three requests are combined into one result, so the callback fires only with all
        // three values. Any failure closes the screen.
        zipResources3(
            viewModel.getEvent(this, eventId, forceFetch),
            viewModel.getTrainers(this),
            viewModel.getCategories(this)
        )
            .observe(this, object : ResultCallback<Triple<Event, List<Trainer>, List<Category>>>() {
                override fun onLoading() {
                    binding.swipeRefresh.isRefreshing = true
                }

                override fun onError(
                    event: Triple<Event, List<Trainer>, List<Category>>?,
                    message: String,
                ) {
                    closeScreen()
                }

                // Trainers and categories are stored before bindEvent runs because bindEvent looks
                // up the trainer and categories in these lists.
                override fun onSuccess(data: Triple<Event, List<Trainer>, List<Category>>) {
                    trainers.addAll(data.second)
                    categories.addAll(data.third)
                    bindEvent(data.first)
                    binding.swipeRefresh.isRefreshing = false
                }
            })

        // Getting the result from the Upselling Fragment
        supportFragmentManager.setFragmentResultListener(
            "UpsellingCheckBottomSheetDialogFragment::result_action_key_next_step",
            this
        ) { _, _ ->
            currentEvent?.let { checkProductAndPlay(it) } ?: logError(this, "Current event is null -> next step canceled")
        }
    }

    /**
     * Runs again after each booking change, countdown end and player return, so every view it
     * touches is reset here rather than in onCreate.
     */
    private fun bindEvent(event: Event) {
        logError(this, event.toString())
        currentEvent = event
        val now = Calendar.getInstance().time
        val bookingStart = event.effectiveStart
        val bookingEnd = event.plannedEnd
        // The event is live when it began before now and ends after now. For example, a start at
        // 09:50 and now at 10:00 gives the running timer 600,000 ms already elapsed.
        if (bookingStart != null && bookingStart.before(now) && bookingEnd != null && bookingEnd.after(now)) {
            binding.eventDateLayout.show()
            binding.eventDate.setPrefix(getString(R.string.common_live))
            binding.eventDate.setPostfix(getString(R.string.common_elapsed))
            binding.eventDate.setTimer(now.time - bookingStart.time)
            binding.eventDate.start()
        } else if (bookingStart != null) {
            binding.eventDateLayout.show()
            binding.eventDate.setText(
                if (DateUtils2.isToday(bookingStart)) {
                    "${getString(R.string.common_today)} ${DateUtils2.format(bookingStart, "HH:mm")}"
                } else if (DateUtils2.isTomorrow(bookingStart)) {
                    "${getString(R.string.common_tomorrow)} ${DateUtils2.format(bookingStart, "HH:mm")}"
                } else {
                    DateUtils2.format(bookingStart, "dd/MM/yyyy HH:mm")
                },
            )
        } else {
            binding.eventDateLayout.hide()
        }

        // When the trainer is found, the header becomes the name, a middle dot and the planned
        // start date. The trainer's image loads only if no image was loaded from the intent.
        trainers.find { it.userId == event.trainerId }?.let { trainer ->
            val date = event.plannedStart?.let { DateUtils2.format(it, "dd/MM/yyyy") } ?: ""
            binding.eventTrainer.text = "${trainer.name} \u00b7 $date"
            loadEventImage(trainer.imageUrl)
        }

        // All three optional chips are hidden first, so only categories linked to this event show
        // up again.
        binding.categoryMusicLayout.hide()
        binding.categoryDurationLayout.hide()
        binding.categoryLevelLayout.hide()
        // Only categories whose id is in event.categoriesId are used. Unrecognised types are
        // ignored, and a ProgramType category also sets the collapsed toolbar title.
        categories.filter { event.categoriesId.contains(it.id) }.forEach { category ->
            when (category.type) {
                "ProgramType" -> {
                    binding.eventName.text = category.name
                    programType = category.name
                }
                "Music" -> {
                    binding.categoryMusic.setCategory(category)
                    binding.categoryMusicLayout.show()
                }
                "Duration" -> {
                    binding.categoryDuration.setCategory(category)
                    binding.categoryDurationLayout.show()
                }
                "Expertise" -> {
                    binding.categoryLevel.setCategory(category)
                    binding.categoryLevelLayout.show()
                }
            }
        }

        when {
            // Event in progress
            bookingStart != null && bookingStart.before(now) && bookingEnd != null && bookingEnd.after(now) -> {
                binding.eventCountdown.setOnEnd(null)
                binding.eventCountdown.hide()
                // The button styling is posted 300 ms later on the main thread. It therefore lands
                // after the refresh() call below, which runs right away.
                Handler(Looper.getMainLooper()).postDelayed(StartButtonRunnable(this), 300)
            }
            // Booked
            !event.isStarted && event.userBookingDetails?.reminderOnUtc != null -> {
                // When the countdown reaches zero the whole screen is rebound, so it can switch to
                // the live state.
                binding.eventCountdown.setOnEnd { bindEvent(event) }
                binding.eventCountdown.setPrefix(getString(R.string.common_starting_in))
                // This is the time left until the planned start. A start at 10:30 with now at
                // 10:00 gives 1,800,000 ms. plannedStart must be non-null here.
                binding.eventCountdown.setTime(event.plannedStart!!.time - Calendar.getInstance().timeInMillis)
                binding.eventCountdown.show()

                Handler(Looper.getMainLooper()).postDelayed(UnbookButtonRunnable(this), 300)
            }
            // Not Booked
            !event.isStarted -> {
                binding.eventCountdown.setOnEnd(null)
                binding.eventCountdown.hide()

                Handler(Looper.getMainLooper()).postDelayed(BookButtonRunnable(this), 300)
            }
            // Finished
            else -> {
                // A finished event gets no countdown and no action button.
                binding.eventCountdown.setOnEnd(null)
                binding.eventCountdown.hide()
                binding.eventAction.hide()
            }
        }
        binding.eventAction.refresh()
        // The label is cleared and a spinner shown while the request runs. A started event goes to
        // the permission and playback path; otherwise the booking is toggled.
        binding.eventAction.setOnClickListener {
            binding.eventAction.setCustomizations(SolnotorButton.customizations().text(""))
            binding.eventAction.showLoading()
            if (event.isStarted) {
                checkMembershipThenBook(event)
            } else {
                toggleBooking(event)
            }
        }

        // Info
        binding.viewpager.adapter = CategoryPagerAdapter(event.description)
        binding.tabs.setupWithViewPager(binding.viewpager)
        binding.tabs.setTabRippleColor(null)
        // Without this removal, each rebind would stack another listener on the same tabs.
        tabSelectedListener?.let { binding.tabs.removeOnTabSelectedListener(it) }
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs without a custom view are ignored and do not become selectedTab.
                val customView = tab.customView ?: return
                val tabView = customView as? TabView
                tabView?.setTabSelected(true)
                val selectedTabView = selectedTab?.customView as? TabView
                selectedTabView?.setTabSelected(false)
                selectedTab = tab
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

        }.also { tabSelectedListener = it })
        // Custom views are set after setupWithViewPager, which creates the tabs. The first tab
        // starts marked as selected.
        binding.tabs.getTabAt(0)?.let {
            it.setCustomView(TabView(this).apply {
                setTitle(R.string.class_description)
                setTabSelected(true)
            })
        }
        binding.tabs.getTabAt(1)?.let {
            it.setCustomView(TabView(this).apply {
                setTitle(R.string.class_participants)
            })
        }
        binding.viewpager.setCurrentItem(0, true)
    }

    /**
     * Book style: the border uses the secondary theme colour and the label is the book string.
     */
    class BookButtonRunnable(private val activity: VodEventActivity) : Runnable {
        override fun run() {
            activity.binding.eventAction.setCustomizations(
                SolnotorButton.customizations()
                    .backgroundColor(-1)
                    .borderColor(activity.themeColors.secondaryColor())
                    .pressedColor(-1)
                    .textColor(-1)
                    .text(activity.getString(R.string.class_book))
            )
        }
    }

    /**
     * Start style: the primary theme colour is used for background, border and pressed state.
     */
    class StartButtonRunnable(private val activity: VodEventActivity) : Runnable {
        override fun run() {
            activity.binding.eventAction.setCustomizations(
                SolnotorButton.customizations()
                    .backgroundColor(activity.themeColors.primaryColor())
                    .borderColor(activity.themeColors.primaryColor())
                    .pressedColor(activity.themeColors.primaryColor())
                    .textColor(-1)
                    .text(activity.getString(R.string.common_start))
            )
        }
    }

    /**
     * Unbook style: only the text takes a theme colour, the accent colour.
     */
    class UnbookButtonRunnable(private val activity: VodEventActivity) : Runnable {
        override fun run() {
            activity.binding.eventAction.setCustomizations(
                SolnotorButton.customizations()
                    .backgroundColor(-1)
                    .borderColor(-1)
                    .pressedColor(-1)
                    .textColor(activity.themeColors.accentColor())
                    .text(activity.getString(R.string.class_unbook))
            )
        }
    }

    /**
     * Asks the view model to use the product for this event. On success it opens the player with
     * the returned flag, where null counts as false. On failure the error message is shown in a
     * dialog.
     */
    private fun checkProductAndPlay(event: Event) {
        observeOnce(viewModel.useProduct(this, event.physicalActivityId, event.id, event.title), this) {
            binding.eventAction.hideLoading()
            if (it.isSuccess()) {
                startActivityForResult(
                    VodPlayerActivity.createEventIntent(this, event, it.getDataOrNull().orFalse()),
                    REQUEST_CODE_PLAYER
                )
            } else {
                showDialog(this, it.getErrorMessage())
            }
        }
    }
    /**
     * The spinner gives way to the Start label again. If the permission lookup fails, nothing else is shown. If
     * upselling is required, playback resumes through the fragment result listener registered in
     * onCreate.
     */
    private fun checkMembershipThenBook(event: Event) {
        // The observer runs once. The button loses its spinner and gets the Start styling before
        // the result is checked.
        observeOnce(viewModel.getPermissionInfo(this, event.physicalActivityId), this) {
            binding.eventAction.hideLoading()
            StartButtonRunnable(this).run()
            if (it.isSuccess()) {
                // A missing payload counts as no upselling needed, so playback goes ahead
                // directly.
                if (it.getDataOrNull()?.isUpsellingRequired().orFalse()) {
                    val permissionInfo = it.getOrThrow()
                    val productName = getString(R.string.confirm_starting)
                    // A missing product name becomes empty and missing credits become 0. The third
                    // argument is the confirm-starting text.
                    UpsellingCheckBottomSheetDialogFragment.newInstance(
                        UpsellingCheckBottomSheetDialogFragment.BundleInfo(permissionInfo.productName.orEmpty(), permissionInfo.credits ?: 0, productName)
                    )
                        .show(supportFragmentManager, "UpsellingCheckBottomSheetDialogFragment")
                } else {
                    checkProductAndPlay(event)
                }
            }
        }
    }

    /**
     * With no booking the event is booked, otherwise its booking is deleted. Both results go to the
     * same callback, which reschedules notifications and rebinds.
     */
    private fun toggleBooking(event: Event) {
        if (event.userBookingDetails == null) {
            viewModel.bookEvent(this, event.id).observe(this, eventCallback)
        } else {
            viewModel.deleteBookedEvent(this, event.id).observe(this, eventCallback)
        }
    }

    /**
     * Shared by booking and unbooking, so both paths notify local changes and rebind with the
     * event the server returned.
     */
    private val eventCallback = object : ResultCallback<Event>() {
        override fun onSuccess(event: Event) {
            // This is sent before the notification work on each successful booking change.
            LocalChangesManager.sendChanges("bookRemindEvent")
            // A reminder time on the returned booking means the event is booked, so a notification
            // is scheduled. Otherwise any notification for the event is cancelled.
            if (event.userBookingDetails?.reminderOnUtc != null) {
                RevolutionEventNotifier.scheduleNotification(
                    this@VodEventActivity,
                    event,
                    trainers.find { it.userId == event.trainerId },
                    categories,
                )
            } else {
                RevolutionEventNotifier.cancelNotification(this@VodEventActivity, event)
            }
            bindEvent(event)
        }

        // The spinner is hidden and a generic error toast is shown; the screen is not rebound.
        override fun onError(event: Event?, message: String) {
            binding.eventAction.hideLoading()
            showToast(R.string.common_error)
        }
    }

    /**
     * A blank URL is skipped without setting imageLoaded, so a later non-blank URL can still load.
     * For example, an empty intent image followed by a trainer URL loads the trainer's picture.
     */
    private fun loadEventImage(data: String) {
        if (!data.isBlank() && !imageLoaded) {
            imageLoaded = true
            val padding = resources.getDimensionPixelSize(R.dimen.element_spacing)
            ImageLoader.load(
                binding.eventImage, data,
                listOf(
                    RoundedCornersTransformation(
                        padding,
                        0,
                        RoundedCornersTransformation.CornerType.BOTTOM
                    )
                )
            )
        }
    }

    /**
     * Pages the event description in a single page, shown as one themed text view padded at the
     * start and end.
     */
    private class CategoryPagerAdapter(private val description: String) : PagerAdapter() {
        override fun getCount(): Int = 1

        /**
         * A page counts as the view itself, since instantiateItem returns the text view it adds.
         */
        override fun isViewFromObject(view: View, item: Any) = item == view

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val padding = container.context.resources.getDimensionPixelSize(R.dimen.element_spacing)
            val textView = SolnotorTextView(container.context)
            textView.setPaddingRelative(padding, 0, padding, 0)
            textView.setTextType(SolnotorTheme.Type.Title)
            textView.setTextStyle(SolnotorStyle.Style.Standard)
            textView.text = description
            container.addView(textView)
            return textView
        }

        /**
         * Removes the same view that instantiateItem added to the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    /**
     * Any returning activity, whatever its request or result code, rebinds the last event so the
     * live, booked or finished state is recomputed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        currentEvent?.let { bindEvent(it) }
    }
}
