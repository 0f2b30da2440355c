/*
 * Lists measures grouped by category in a sectioned list, and opens the add-measure screen for a
 * selected measure. onCreate wires three view-model streams to the companion helpers: measures
 * rebuild the section headers and the flat list, loading drives the swipe-refresh spinner, and
 * add-measure events start AddMeasureActivity with request code 69. When that screen returns
 * RESULT_OK, this activity also sets RESULT_OK so its own caller can react. The helpers reach
 * binding and viewModel through the activity, so they may only run after onCreate has set both.
 */
package com.solnotor.lorlalia.myprogress.features.measures.measurements

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.SectionedAdapter
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R
import com.solnotor.lorlalia.myprogress.features.measures.biometric.add.AddMeasureActivity
import base.BaseActivity
import model.Measure
import model.MeasureCategory
import app.ui.binding.ActivityMeasurementsBinding
import ui.extensions.Event
import ui.extensions.tintAllItems
import theme.ThemeColors
import ze.MeasurementAdapter
import ze.MeasurementsViewModel

class MeasurementsActivity : BaseActivity() {

    private lateinit var binding: ActivityMeasurementsBinding
    private lateinit var viewModel: MeasurementsViewModel

    companion object {

        /**
         * Flattens the map into one list and records, for each category, the list index where its
         * header sits. For example, A (order 1, 2 measures) then B (order 2, 3 measures) gives
         * sections at 0 "A" and 2 "B" and a list of 5 measures.
         */
        private fun updateMeasurementList(categoryAdapter: SectionedAdapter, measurementAdapter: MeasurementAdapter, map: Map<MeasureCategory, List<Measure>>) {
            val sections = mutableListOf<SectionedAdapter.Section>()
            val list = mutableListOf<Measure>()
            var start = 0
            // Categories compare only by order. Categories with the same order are all kept, in
            // the map's order.
            map.entries.sortedWith(Comparator { e1, e2 -> compareCategories(e1.key, e2.key) }).forEach { entry ->
                sections.add(SectionedAdapter.Section(start, entry.key.name))
                list.addAll(entry.value)
                // Moves past this group so the next header index points just after it.
                start += entry.value.size
            }
            categoryAdapter.setSections(sections.toTypedArray())
            measurementAdapter.submitList(list)
        }

        private fun compareCategories(o1: MeasureCategory, o2: MeasureCategory): Int = compareValues(o1.order, o2.order)

        private fun setRefreshingState(activity: MeasurementsActivity, b: Boolean) {
            activity.binding.swipeRefresh.isRefreshing = b
        }

        /**
         * The request code 69 must match the branch in onActivityResult.
         */
        private fun openAddMeasure(activity: MeasurementsActivity, c: Event<Measure>) {
            // Nothing is started when getContentIfNotHandled returns null.
            c.getContentIfNotHandled()?.let { measure ->
                activity.startActivityForResult(AddMeasureActivity.createMeasurementIntent(activity, "", measure), 69)
            }
        }

        private fun reloadMeasurements(activity: MeasurementsActivity) {
            activity.viewModel.refresh()
        }
    }

    /**
     * Only request 69 is handled here. Other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            69 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Passes success on to whoever opened this list. Any other result leaves this
                    // screen's result unchanged.
                    setResult(Activity.RESULT_OK)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeasurementsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this).get(MeasurementsViewModel::class.java)
        val icon = ResourcesCompat.getDrawable(resources, com.solnotor.lorlalia.fninefitnesstraining.R.drawable.ic_close, null)
        // A copy of its own to tint: the drawable cache may share its state with the close sign of other screens.
        icon?.mutate()
        icon?.setTint(ThemeColors.toolbarIconColor(this))
        setupToolbar(binding.toolbar, true, true, true)

        supportActionBar?.setHomeAsUpIndicator(icon)
        binding.toolbar.setBackgroundColor(ThemeColors.toolbarColor(this))
        supportActionBar?.setTitle(getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.measures_list_title))
        // Pull-to-refresh asks the view model to reload. The spinner is then driven by the loading
        // stream observed below.
        binding.swipeRefresh.setOnRefreshListener { reloadMeasurements(this) }
        // Taps are handed to the view model. The add screen opens only when addMeasureEvent emits.
        val measurementAdapter = MeasurementAdapter(emptyList(), { viewModel.onMeasureSelected(it) })
        // Wraps the measure adapter and inserts header rows using item_title_measurement, with the
        // category name written into textTitle.
        val adapter = SectionedAdapter(this, R.layout.item_title_measurement, R.id.textTitle, measurementAdapter)
        binding.recyclerMeasurements.layoutManager = LinearLayoutManager(this)
        binding.recyclerMeasurements.adapter = adapter
        // Observers are bound to this activity's lifecycle. Each new measures map replaces both
        // the sections and the list.
        viewModel.measures().observe(this, { updateMeasurementList(adapter, measurementAdapter, it) })
        viewModel.loading().observe(this, { setRefreshingState(this, it) })
        viewModel.addMeasureEvent().observe(this, { openAddMeasure(this, it) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Tints every menu item's icon with the accent colour before the base class handles the
        // menu.
        menu.tintAllItems(ContextCompat.getColor(this, com.solnotor.lorlalia.fninefitnesstraining.R.color.accent_colour))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
