/*
 * Shows a single biometric's history as a paged chart, with a snapping date header, interval tabs,
 * the latest value and trend, and a favourite action. Each input (page swipe, header snap,
 * interval tab, menu item, click) either goes to BiometricViewModel or adjusts a view directly.
 * The view model's LiveData streams flow back into the bind and on methods, which update the
 * views. Events from the view model open the add, info and all-data screens. Screens opened for a
 * result reload the biometric when they return RESULT_OK and report the change both to the caller
 * and through LocalChangesManager.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric

import app.adapters.addSnapListener
import app.adapters.connectViewPager
import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R
import com.solnotor.lorlalia.myprogress.features.measures.biometric.add.AddMeasureActivity
import com.solnotor.lorlalia.myprogress.features.measures.biometric.all.AllBiometricActivity
import com.solnotor.lorlalia.myprogress.features.measures.biometric.info.InfoBiometricActivity
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import app.ui.binding.ActivityMeasureBinding
import ui.extensions.Event
import ui.extensions.addTabSelectedListener
import ui.extensions.relativeLayoutParams
import ui.extensions.tintAllItems
import ui.extensions.tintIcon
import measures.ui.NumberFormats
import java.util.Date
import app.localchanges.LocalChangesManager
import app.measures.BiometricViewModel
import app.measures.ChartLabelAdapter
import measures.ChartsPagerAdapter
import model.Biometric
import model.ChartDataPoint
import model.Measurement
import theme.ThemeColors
import utils.PermissionUtils

class BiometricActivity : BaseActivity() {

    private lateinit var viewModel: BiometricViewModel
    private lateinit var binding: ActivityMeasureBinding

    /**
     * Guards the one-time selection of the newest date in onMeasuresChanged; cleared after the
     * first dates list arrives, even if that list is empty.
     */
    private var firstLoad = true

    companion object {
        private const val EXTRA_BIOMETRIC_ID = "extra_biometric_id"
        private const val EXTRA_BIOMETRIC_NAME = "extra_biometric_name"
        private const val EXTRA_FORCE_RETRIEVE_BIOMETRIC = "extra_force_retrieve_biometric"
        private const val EXTRA_MEASURE_DESCRIPTOR_ID = "extra_measure_descriptor_id"

        /**
         * Puts only the id and name extras, so activities started this way read false for
         * shouldForceRetrieve and an empty measureDescriptorId.
         */
        fun createIntent(context: Context, biometric: Biometric): Intent =
            Intent(context, BiometricActivity::class.java)
                .putExtra(EXTRA_BIOMETRIC_ID, biometric.id)
                .putExtra(EXTRA_BIOMETRIC_NAME, biometric.name)
    }

    /**
     * These getters re-read the launching intent on every access and fall back to an empty string
     * or false when an extra is absent.
     */
    private val biometricId
        get() = intent.getStringExtra(EXTRA_BIOMETRIC_ID) ?: ""

    private val biometricName
        get() = intent.getStringExtra(EXTRA_BIOMETRIC_NAME) ?: ""

    private val shouldForceRetrieve
        get() = intent.getBooleanExtra(EXTRA_FORCE_RETRIEVE_BIOMETRIC, false)

    private val measureDescriptorId
        get() = intent.getStringExtra(EXTRA_MEASURE_DESCRIPTOR_ID) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeasureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The view model is scoped to this activity and gets its id before any observer is
        // attached below.
        viewModel = ViewModelProvider(this).get(BiometricViewModel::class.java)
        viewModel.setBiometricId(biometricId)

        setupToolbar(binding.toolbar, true, true, true)
        binding.toolbar.setBackgroundColor(ThemeColors.backgroundColor(this))
        supportActionBar?.title = biometricName

        // Smooth scrolling stays off until the first dates arrive, so the initial jump to the last
        // date happens without animation.
        val headerAdapter = ChartLabelAdapter().apply { smoothScroll = false }
        val chartsAdapter = ChartsPagerAdapter(supportFragmentManager)

        binding.viewPagerChart.adapter = chartsAdapter
        binding.viewPagerChart.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Pull-to-refresh works only on the first chart page; for example, swiping to page
                // 2 disables it and returning to page 0 enables it again.
                binding.layoutSwipeRefresh?.isEnabled = (position == 0)
            }
        })

        binding.recyclerTabs.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = headerAdapter

            addSnapListener { position ->
                headerAdapter.selectedPosition = position
            }

            connectViewPager(binding.viewPagerChart, headerAdapter)

            // A quarter of the width reported by PermissionUtils.screenWidth goes on each side, so
            // 1080 px gives 270 px of padding per side. With clipToPadding off, items still draw
            // inside that padding, and the first and last labels can snap to the centre.
            val padding = PermissionUtils.screenWidth(context) / 4
            setPadding(padding, 0, padding, 0)
            clipToPadding = false
        }

        binding.chartYAxis.styleReadOnlyChart()

        // Setup interval tabs
        val colorMainSelected = ContextCompat.getColor(this, com.solnotor.lorlalia.fninefitnesstraining.R.color.main_colour)
        // Unselected tab text uses the main colour with a lowered alpha, while the selected tab
        // uses it at full strength.
        val colorMainNormal = ColorUtils.setAlphaComponent(colorMainSelected, 85)

        binding.tabsInterval.setTabTextColors(colorMainNormal, colorMainSelected)
        // Tabs are added in ChartTimeInterval.values() order, and onIntervalChanged relies on that
        // order to map an interval back to a tab index.
        addIntervalTabs(binding.tabsInterval, ChartTimeInterval.values())

        // Notify interval changes
        binding.tabsInterval.addTabSelectedListener { interval: ChartTimeInterval ->
            chartsAdapter.dates.takeIf { it.isNotEmpty() }?.let { dates ->
                viewModel.setDate(dates[binding.viewPagerChart.currentItem])
            }

            Analytics.instance.track(interval.analEvent, mapOf("type" to biometricName))

            // setDate runs before setInterval, so the view model gets the date of the visible
            // chart page first. When the adapter has no dates, the date step is skipped, because
            // indexing an empty list would throw.
            viewModel.setInterval(interval)
        }

        binding.layoutShowAll.setOnClickListener(::onAllDataClicked)

        updateInfoButtonVisibility()

        binding.layoutDiscover.setOnClickListener(::onDiscoverMoreClicked)

        binding.layoutSwipeRefresh.setOnRefreshListener(::onRefreshRequested)

        // Set the "Tap to add" message
        binding.textTapToAdd.text = getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.measures_tap_to_add, "\u2295")

        viewModel.isEmpty.observe(this, Observer(::showEmptyState))

        viewModel.loading.observe(this, Observer(::setRefreshing))

        viewModel.chartsData.observe(this, Observer(::updateChartAxis))

        viewModel.bindingId2.observe(this, Observer(::bindBiometric))

        // Load the measurement when the caller asks for it
        if (shouldForceRetrieve) {
            viewModel.loadMeasurement(measureDescriptorId, biometricId)
        }

        // The dates, selected date and interval observers need the local adapters, so they close
        // over them instead of using method references.
        viewModel.dates.observe(this, Observer { dates -> onMeasuresChanged(headerAdapter, chartsAdapter, dates) })
        viewModel.selectedDate2.observe(this, Observer { date -> onSelectedDateChanged(headerAdapter, date) })
        viewModel.interval2.observe(this, Observer { interval -> onIntervalChanged(headerAdapter, interval) })
        viewModel.measures.observe(this, Observer(::bindMeasureHeader))
        viewModel.trend.observe(this, Observer(::bindTrend))
        // The three Event streams below each open another screen. Only 69 and 72 are request codes
        // that onActivityResult reacts to.
        viewModel.updateMeasurements.observe(this, Observer(::openAddMeasure))
        viewModel.biometricEvent.observe(this, Observer(::openMeasureInfo))
        viewModel.measureEvent.observe(this, Observer(::openAllBiometric))
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the header layout matches the current orientation each
        // time the activity comes back.
        val isLandscape = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

        // Expand the recycler height if in landscape
        binding.recyclerTabs.relativeLayoutParams?.height =
                if (isLandscape) ViewGroup.LayoutParams.MATCH_PARENT else PermissionUtils.dimenPx(this, R.dimen.tab_height)

        // Keep the recycler below the toolbar only in portrait
        binding.recyclerTabs.relativeLayoutParams?.addRule(RelativeLayout.BELOW, if(isLandscape) 0 else binding.toolbar.id)

        // Center vertically only in landscape
        binding.recyclerTabs.relativeLayoutParams?.addRule(RelativeLayout.CENTER_VERTICAL, if(isLandscape) -1 else 0)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_measure, menu)

        menu.tintAllItems(ThemeColors.iconColor(this))

        // Show and hide the favorite icon accordingly
        viewModel.favorite.observe(this, Observer { isFavorite -> updateFavoriteIcon(menu, isFavorite) })

        // Show or hide the add icon accordingly
        viewModel.descriptorId2.observe(this, Observer { measurement -> bindAddAction(menu, measurement) })

        // The favourite and add observers are attached here because they need the inflated menu
        // items.
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // The menu title only changes when the view model's favorite LiveData emits, through
            // updateFavoriteIcon.
            R.id.actionFavorite -> {
                Analytics.instance.track("tappedOnFavouritesDetail")

                viewModel.toggleFavorite()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // One of the following activities produced changes that require source update
        val requireReload = (requestCode == 69 || requestCode == 72)
        // Results for any other request code go to the base class; results from 69 or 72 that are
        // not RESULT_OK are ignored and do not reach super.
        if (!requireReload) {
            super.onActivityResult(requestCode, resultCode, data)
        } else if (resultCode == RESULT_OK) {
            viewModel.reloadBiometric()

            // Signal we have changes
            setResult(RESULT_OK)

            // Tell others we have changes
            LocalChangesManager.sendChanges("biometricChanges")
        }
    }

    /**
     * Each tab stores its interval as its tag and shows that interval's text resource, so the
     * selection listener can get the interval back.
     */
    private fun addIntervalTabs(tabs: TabLayout, values: Array<ChartTimeInterval>) {
        values.forEach { interval ->
            tabs.addTab(tabs.newTab().setTag(interval).setText(tabs.getContext().getString(interval.textResource)))
        }
    }

    /**
     * Both adapters get the same list, so header position n and chart page n refer to the same
     * date.
     */
    private fun onMeasuresChanged(headerAdapter: ChartLabelAdapter, chartsAdapter: ChartsPagerAdapter, dates: List<Date>) {
        // Bind the Dates to the Adapters
        headerAdapter.dates = dates
        headerAdapter.notifyDataSetChanged()

        chartsAdapter.dates = dates
        chartsAdapter.notifyDataSetChanged()

        // On first data load select the last measure, then enable smooth scrolling
        if (firstLoad) {
            // With an empty first list, this selects -1.
            headerAdapter.selectedPosition = dates.size - 1
            headerAdapter.smoothScroll = true

            firstLoad = false
        }
    }

    private fun onSelectedDateChanged(headerAdapter: ChartLabelAdapter, date: Date) {
        // indexOf returns -1 for a date not in the header's list, which leaves no position
        // selected.
        headerAdapter.selectedPosition = headerAdapter.dates.indexOf(date)
    }

    private fun onIntervalChanged(headerAdapter: ChartLabelAdapter, interval: ChartTimeInterval) {
        // Set the correct interval tab
        val selectedTab = binding.tabsInterval.selectedTabPosition
        // indexOf gives -1 for an interval missing from values(); getTabAt then returns null, so
        // ?. skips the select.
        val intervalTab = ChartTimeInterval.values().indexOf(interval)
        if (selectedTab != intervalTab) {
            // The select only runs when a different tab is showing, which avoids selecting the
            // current tab a second time when the view model echoes back an interval the user just
            // picked.
            binding.tabsInterval.getTabAt(intervalTab)?.select()
        }

        // Change the header interval and ask for update
        headerAdapter.timeInterval = interval
        headerAdapter.notifyDataSetChanged()
    }

    private fun bindMeasureHeader(point: ChartDataPoint) {
        // A blank unit means the point is shown by its label, and textMeasureUnit keeps whatever
        // it held before.
        if (point.unit.isBlank()) {
            binding.textMeasureValue.text = point.label
        } else {
            binding.textMeasureValue.text = NumberFormats.flexible().format(point.value)
            binding.textMeasureUnit.text = point.unit
        }
    }

    private fun bindTrend(trend: Pair<Number, String>) {
        val value = trend.first.toDouble()
        // Zero counts as not positive; for example, 0.0 hides the arrow, 3.2 shows it at 0 degrees
        // and -1.5 shows it turned 180 degrees.
        val isPositive = (value > 0)

        binding.textTrendValue.text = NumberFormats.flexible().format(value)
        binding.imageTrendArrow.visibility = if (value == 0.0) View.GONE else View.VISIBLE
        binding.imageTrendArrow.rotation = if (isPositive) 0.0f else 180.0f
        binding.textTrendUnit.text = trend.second
    }

    /**
     * The add screen returns with request code 69, and onActivityResult treats that code as a
     * change.
     */
    private fun openAddMeasure(event: Event<Measurement>) {
        event.contentIfNotHandled?.let { measurement ->
            startActivityForResult(AddMeasureActivity.createMeasurementIntent(this, biometricId, measurement), 69);
        }
    }

    private fun openMeasureInfo(event: Event<String>) {
        event.contentIfNotHandled?.let { id ->
            startActivity(InfoBiometricActivity.createIntent(this, id, biometricName))
        }
    }

    private fun onAllDataClicked(view: View) {
        Analytics.instance.track("tappedOnAllData", mapOf("type" to biometricName))

        viewModel.requestMeasurement()
    }

    /**
     * The destructured biometricId is the pair's nullable value and shadows the intent-based
     * property of the same name. The screen returns with request code 72.
     */
    private fun openAllBiometric(event: Event<Pair<String, String?>>) {
        event.contentIfNotHandled?.let { (descriptorId, biometricId) ->
            startActivityForResult(AllBiometricActivity.createIntent(this, descriptorId, biometricId), 72)
        }
    }

    private fun onDiscoverMoreClicked(view: View) {
        Analytics.instance.track("tappedOnDiscoverMore", mapOf("type" to biometricName))

        viewModel.requestBiometric()
    }

    private fun onRefreshRequested() {
        viewModel.reloadBiometric()
    }

    /**
     * INVISIBLE keeps the charts' space in the layout, unlike GONE. The non-empty branch leaves
     * the trend arrow alone, because bindTrend sets its visibility from the value.
     */
    private fun showEmptyState(empty: Boolean) {
        if (empty) {
            binding.layoutEmpty.visibility = View.VISIBLE
            binding.layoutShowAll.visibility = View.GONE
            binding.layoutCharts.visibility = View.INVISIBLE
            binding.textMeasureUnit.visibility = View.GONE
            binding.textTrendUnit.visibility = View.GONE
            binding.imageTrendArrow.visibility = View.GONE
            binding.textMeasureValue.text = "--"
            binding.textTrendValue.text = "--"
        } else {
            binding.layoutEmpty.visibility = View.GONE
            binding.layoutShowAll.visibility = View.VISIBLE
            binding.layoutCharts.visibility = View.VISIBLE
            binding.textMeasureUnit.visibility = View.VISIBLE
            binding.textTrendUnit.visibility = View.VISIBLE
        }
    }

    private fun setRefreshing(refreshing: Boolean) {
        binding.layoutSwipeRefresh.isRefreshing = refreshing
    }

    private fun updateChartAxis(data : BiometricChartView.Data) {
        binding.chartYAxis.setupBiometricDetailChartAxisOnly(data)
    }

    /**
     * A null biometric leaves the title from the intent name and the ideal range as they were.
     */
    private fun bindBiometric(biometric: Biometric?) {
        if (biometric != null) {
            supportActionBar?.title = biometric.name
            binding.idealRange.biometric = biometric
        }

    }

    private fun updateFavoriteIcon(menu: Menu, favorite: Boolean) {
        with(menu.findItem(R.id.actionFavorite)) {
            // The action shows its word (no room for a word beside an icon), which tells the two states apart.
            setTitle(if (favorite) R.string.measures_favorite_remove else R.string.measures_favorite)
        }
    }

    /**
     * A non-null measurement both shows the toolbar add action and makes the empty-state layout
     * clickable. Both paths call selectMeasurement, but only the menu path records analytics.
     */
    private fun bindAddAction(menu: Menu, measurement: Measurement?) {
        with(menu.findItem(R.id.actionAdd)) {
            if (measurement != null) {
                binding.layoutEmpty.setOnClickListener { view -> onAddClicked(measurement, view) }

                isVisible = true
                setOnMenuItemClickListener { item -> onAddMenuItemClicked(measurement, item) }
            } else {
                // Only the menu item is hidden here; a click listener set earlier on layoutEmpty
                // stays in place.
                isVisible = false
            }
        }
    }

    private fun onAddClicked(measurement: Measurement, view: View) {
        viewModel.selectMeasurement(measurement)
    }

    private fun onAddMenuItemClicked(measurement: Measurement, item: MenuItem): Boolean {
        Analytics.instance.track("tappedOnAddMeasureDetail", mapOf("type" to measurement.type))

        viewModel.selectMeasurement(measurement)

        return true
    }

    /**
     * Runs once from onCreate with the id from the intent, so the discover row does not react to
     * later biometric changes.
     */
    private fun updateInfoButtonVisibility() {
        val hasInfo = InfoBiometricActivity.hasDescription(this, biometricId)
        binding.layoutDiscover.visibility = if (hasInfo) View.VISIBLE else View.GONE
    }
}
