/*
 * Shows a user's total results by loading the user profile and the totals as one zipped result,
 * showing a loading view while waiting, then formatting four values in the profile's measurement
 * system. Each value is bound in its own try block, so a value that fails to convert or format
 * leaves the others shown.
 */
package com.solnotor.lorlalia.v2.features.user.results

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import aj.NumberUtils
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import base.BaseActivity
import jp.Converters
import lp.TotalResults
import md.TotalResultsBinding
import mt.TotalResultsViewModel
import resource.ResultCallback
import utils.ViewUtils
import app.api.zipResources

class TotalResultsActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, TotalResultsActivity::class.java)
        }
    }

    private lateinit var binding: TotalResultsBinding

    private val viewModel by lazy {
        ViewModelProvider(this).get(TotalResultsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TotalResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar(binding.toolbar, true)

        // The pair's first item is the profile and its second the totals, matching the order of
        // the arguments here.
        zipResources(viewModel.loadUserProfile(this), viewModel.loadTotalResults(this)).observe(this, object : ResultCallback<Pair<UserProfile, TotalResults>>() {
            override fun onLoading() {
                ViewUtils.hide(binding.content)
                ViewUtils.show(binding.loadingView)
            }

            override fun onFailure(data: Pair<UserProfile, TotalResults>?, errorMessage: String) {
                // A failure that still carries data is bound like a success, so the screen still
                // fills in; only a failure with null data reaches handleLoadError.
                data?.let { onSuccess(it) } ?: handleLoadError()
            }

            override fun onSuccess(data: Pair<UserProfile, TotalResults>) {
                bindResults(data.first.getMeasurementSystem(), data.second)
            }
        })
    }

    /**
     * Counts are formatted with 0 decimal places, and amounts with 2 plus a unit, all in the given
     * measurement system; a caught exception is only printed and leaves that view as it was.
     */
    private fun bindResults(measurementSystemType: MeasurementSystemTypes, results: TotalResults) {
        try {
            binding.firstCountView.setValue(NumberUtils.formatValue(this, Converters.toMeasurement(results.firstCount()), measurementSystemType, 0))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            binding.secondCountView.setValue(NumberUtils.formatValue(this, Converters.toMeasurement(results.secondCount()), measurementSystemType, 0))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val measurement = Converters.toMeasurement(results.firstAmount())
            binding.firstAmountView.setValue(NumberUtils.formatValue(this, measurement, measurementSystemType, 2))
            binding.firstAmountView.setUnit(NumberUtils.formatUnit(this, measurement, measurementSystemType))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val measurement = Converters.toMeasurement(results.secondAmount())
            binding.secondAmountView.setValue(NumberUtils.formatValue(this, measurement, measurementSystemType, 2))
            binding.secondAmountView.setUnit(NumberUtils.formatUnit(this, measurement, measurementSystemType))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after all four fields whether or not they succeeded, replacing the loading view
        // shown by onLoading.
        ViewUtils.show(binding.content)
        ViewUtils.hide(binding.loadingView)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's home button closes this screen and consumes the event.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }
}
