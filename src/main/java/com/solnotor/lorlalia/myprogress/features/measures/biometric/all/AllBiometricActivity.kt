/*
 * Lists the measures of one biometric under month-and-year headings and lets the user edit or
 * delete them. The biometric id and an optional measurement id arrive as intent extras and are
 * passed to AllBiometricViewModel. The view model's LiveData streams feed the adapters, the
 * refresh spinner, the edit launcher and single-row updates. Edits open AddMeasureActivity for a
 * result, and each successful change sets RESULT_OK on this activity so its caller can see that
 * the data changed.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric.all

import app.adapters.SectionedAdapter
import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import app.ui.binding.ActivityAllBiometricBinding
import app.ui.binding.EditSaveDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.myprogress.features.measures.biometric.add.AddMeasureActivity
import java.text.SimpleDateFormat
import java.util.Locale
import measurelist.AllBiometricViewModel
import measurelist.MeasureAdapter
import model.ChartDataPoint
import theme.ThemeColors

class AllBiometricActivity : BaseActivity() {
    companion object {
        const val EXTRA_BIOMETRIC_ID = "extra_biometric_id"
        const val EXTRA_MEASUREMENT_ID = "extra_measurement_id"
        /**
         * This request code lets onActivityResult tell results from AddMeasureActivity apart from
         * other results.
         */
        const val ACTIVITY_ADD_MEASURE_REQUEST = 42

        fun createIntent(context: Context, biometricId: String, measurementId: String?): Intent {
            return Intent(context, AllBiometricActivity::class.java)
                .putExtra(EXTRA_BIOMETRIC_ID, biometricId)
                .putExtra(EXTRA_MEASUREMENT_ID, measurementId)
        }
    }

    private lateinit var viewModel: AllBiometricViewModel
    private lateinit var binding: ActivityAllBiometricBinding

    /**
     * A missing biometric extra becomes an empty string; a missing measurement extra stays null.
     */
    private val biometricId get() = intent.getStringExtra(EXTRA_BIOMETRIC_ID) ?: ""
    private val measurementId get() = intent.getStringExtra(EXTRA_MEASUREMENT_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllBiometricBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true, true, true)

        binding.toolbar.setBackgroundColor(ThemeColors.getPrimaryColor(this))
        supportActionBar?.apply {
            title = getString(R.string.measures_all_data)
        }

        // Init VM
        viewModel = ViewModelProvider(this).get(AllBiometricViewModel::class.java).apply {
            setBiometricId(biometricId)
            setMeasurementId(measurementId)
        }

        // Init binding
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }

        // Init data
        val adapter =
            MeasureAdapter { m -> showMeasureOptions(m) }
        // SectionedAdapter wraps MeasureAdapter and inserts title rows, built from the given
        // layout and text id, at the section positions.
        val sectionedAdapter = SectionedAdapter(
            this,
            com.solnotor.lorlalia.fninefitnesstraining.myprogress.R.layout.item_title_biometric_measure,
            com.solnotor.lorlalia.fninefitnesstraining.myprogress.R.id.textTitle,
            adapter
        )
        binding.recyclerMeasures.apply {
            layoutManager = LinearLayoutManager(this@AllBiometricActivity)
            this.adapter = sectionedAdapter
        }
        viewModel.groupedMeasures()
            .observe(this) {
                // Each map key is formatted as a month and year, and each section index is the
                // position of that group's first item in the flat list. For example, groups of 3
                // and 2 measures give sections at 0 and 3 over a list of 5 measures, in the map's
                // entry order.
                val monthDailyDateFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                val listData = mutableListOf<SectionedAdapter.Section>()
                val listItem = mutableListOf<ChartDataPoint>()
                var index = 0
                it.entries.forEach { e->
                    listData.add(
                        SectionedAdapter.Section(
                            index,
                            monthDailyDateFormat.format(e.key)
                        )
                    )
                    listItem.addAll(e.value)
                    index += e.value.size
                }

                sectionedAdapter.setSections(listData.toTypedArray())
                adapter.setMeasures(listItem)
            }
        viewModel.loading().observe(this) {
            binding.swipeRefresh.isRefreshing = it
        }
        viewModel.addMeasureEvent().observe(this) {
            // Only a non-null value from contentIfNotHandled opens the editor. The pair's first
            // element supplies the biometric type and the date; its second element is passed along
            // as the second argument.
            it.contentIfNotHandled?.let { value ->
                Analytics.instance
                    .track("tappedOnAddMeasureType", mapOf(
                        "type" to value.first.biometric.type
                    ))
                startActivityForResult(
                    AddMeasureActivity.createEditIntent(
                        this,
                        value.first,
                        value.second,
                        value.first.dateTime
                    ), ACTIVITY_ADD_MEASURE_REQUEST
                )
            }
        }
        // The changed row is replaced in place, and RESULT_OK tells the caller that data changed.
        viewModel.updatedMeasure().observe(this) {
            it?.let {
                adapter.updateMeasure(it)
                setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // After a successful add or edit, the list is reloaded and the OK result is passed
            // back to this activity's caller.
            ACTIVITY_ADD_MEASURE_REQUEST -> if (resultCode == Activity.RESULT_OK) {
                viewModel.refresh()
                setResult(Activity.RESULT_OK)
            }
            else ->  super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showMeasureOptions(measure: ChartDataPoint) {
        val measurementOptionsBinding = EditSaveDialogBinding.inflate(layoutInflater)
        val measurementOptions = BottomSheetDialog(this).apply {
            setContentView(measurementOptionsBinding.root)
        }
        // Register id if not defined
        if (viewModel.selectedMeasurementId() == null)
            viewModel.setMeasurementId(measure.measurementId)

        // Init option visibility
        if(measure.isEditable) {
            when(viewModel.selectedMeasurementId()) {
                null -> measurementOptionsBinding.editText.visibility = View.GONE
                else -> {
                    measurementOptionsBinding.editText.setOnClickListener {
                        Analytics.instance
                            .track("tappedOnEdit", mapOf(
                                "type" to measure.biometric.type
                            ))
                        viewModel.editMeasure(measure)
                        measurementOptions.dismiss()
                    }
                }
            }
        }else {
            measurementOptionsBinding.editText.visibility = View.GONE
        }
        // Delete follows the same rule as edit, but the dialog is dismissed before the tap is
        // tracked.
        if(measure.isDeletable) {
            when(viewModel.selectedMeasurementId()) {
                null -> measurementOptionsBinding.deleteText.visibility = View.GONE
                else -> {
                    measurementOptionsBinding.deleteText.setOnClickListener {
                        viewModel.deleteMeasure(measure)
                        measurementOptions.dismiss()
                        Analytics.instance
                            .track("tappedOnDelete", mapOf(
                                "type" to measure.biometric.type
                            ))
                    }
                }
            }
        } else {
            measurementOptionsBinding.deleteText.visibility = View.GONE
        }
        measurementOptionsBinding.cancelText.setOnClickListener {
            measurementOptions.dismiss()
        }

        measurementOptions.show()
    }
}
