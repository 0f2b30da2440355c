/*
 * Shows a saved outdoor activity's result for the id passed in the intent. The speed chart is a
 * child fragment. Distance, duration and heart rate come from ResultsViewModel through observed
 * ResultCallback results. The summary is requested only once the user profile arrives, because the
 * profile's measurement system sets the units the values are formatted in. Heart rate is reduced
 * by HeartRateSegmenter before it is drawn, and its whole section is hidden when the recording has
 * no values.
 */
package com.solnotor.lorlalia.results.features.activity.outdoor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import aj.NumberUtils
import base.BaseActivity
import chart.ChartResponse
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.ui.chart.hr.line.HRLineChartView
import heartrate.chart.HeartRateSegmenter
import resource.ResultCallback
import results.outdoor.OutdoorSpeedChartFragment
import training.ServiceClient
import viewmodel.ResultsViewModel

/**
 * The result of a saved outdoor activity (extra "id", the service's id): its distance and duration, its speed chart
 * and its heart rate over the activity, smoothed by HeartRateSegmenter and drawn on the heart-rate zones.
 */
class OutdoorResultActivity : BaseActivity() {

    private val viewModel: ResultsViewModel by lazy { ViewModelProvider(this).get(ResultsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outdoor_result)
        title = getString(R.string.outdoor_result_title)
        // Without an id there is nothing to load, so the activity closes at once before any
        // observer is registered.
        val id = intent.getStringExtra(EXTRA_ID) ?: run { finish(); return }
        // On recreation the fragment manager restores the speed chart fragment itself, and adding
        // it again would put a second one in the container.
        if (savedInstanceState == null) {
            replaceFragment(OutdoorSpeedChartFragment.newInstance(id), R.id.speed_chart_container)
        }
        // showSummary runs inside the profile callback, so distance and duration stay unset until
        // the profile loads successfully.
        viewModel.loadUserProfile(this).observe(this, object : ResultCallback<UserProfile>() {
            override fun onSuccess(data: UserProfile) = showSummary(id, data.measurementSystem())
        })
        viewModel.getHeartRate(this, id).observe(this, object : ResultCallback<ServiceClient.OutdoorHeartRate>() {
            override fun onSuccess(data: ServiceClient.OutdoorHeartRate) {
                // A recording without a band has no heart rate: the section is left out.
                if (data.values.isNullOrEmpty()) listOf(R.id.hr_title, R.id.hr_values, R.id.hr_chart).forEach { findViewById<View>(it).visibility = View.GONE }
                else showHeartRate(data.values.orEmpty(), data.samplingRate)
            }
        })
    }

    private fun showSummary(id: String, system: MeasurementSystemTypes) {
        viewModel.getSummary(this, id).observe(this, object : ResultCallback<ChartResponse>() {
            override fun onSuccess(data: ChartResponse) {
                // Finds the chart item whose key equals the property type's text and takes its
                // value as a Double. A missing item or a value that is not a number gives a null
                // value to format.
                fun property(type: PhysicalPropertyTypes, unit: MeasurementUnitTypes): String = NumberUtils.formatProperty(
                    this@OutdoorResultActivity, PhysicalPropertyValue().withUnit(unit)
                        .withValue((data.items().firstOrNull { it.key() == type.toString() }?.value() as? Number)?.toDouble()), system
                )
                findViewById<TextView>(R.id.distance_value).text =
                    getString(R.string.outdoor_result_distance, property(PhysicalPropertyTypes.HDistance, MeasurementUnitTypes.Meter))
                findViewById<TextView>(R.id.duration_value).text =
                    getString(R.string.outdoor_result_duration, property(PhysicalPropertyTypes.Duration, MeasurementUnitTypes.Sec))
            }
        })
    }

    private fun showHeartRate(values: List<Int>, samplingRate: Int) {
        // segmentValue multiplies in Int before the float division: 1800 values at a samplingRate
        // of 2 give 3600 / 60f = 60.0.
        val bundle = HeartRateSegmenter.segment(
            hrValueList = values,
            segmentValue = values.size * samplingRate / 60f,
            maxPointToShow = MAX_POINTS,
            pointLowPassFilter = LOW_PASS_POINTS
        )
        findViewById<HRLineChartView>(R.id.hr_chart).setData(bundle.entryList, MAX_HEART_RATE)
        findViewById<TextView>(R.id.hr_values).text =
            getString(R.string.outdoor_result_hr_values, bundle.avgHr, bundle.maxHr)
    }

    companion object {
        const val EXTRA_ID = "id"
        private const val MAX_POINTS = 300
        private const val LOW_PASS_POINTS = 5
        private const val MAX_HEART_RATE = 190

        /**
         * Builds the intent onCreate expects, with the id under EXTRA_ID.
         */
        fun createIntent(context: Context, id: String): Intent =
            Intent(context, OutdoorResultActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
