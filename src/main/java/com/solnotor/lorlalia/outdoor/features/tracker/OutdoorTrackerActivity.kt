/*
 * Hosts the outdoor tracking screen: it inflates its layout, puts a TrackerMapFragment in the map
 * container and observes the state of the OutdoorTrackerService instance. Each Active state
 * refreshes the cached status and type. Once the status is ENDED, the activity's title is loaded
 * through the view model. While loading, a spinner is shown. On success the results screen opens
 * on top of Home. On failure an error dialog appears, and its OK button finishes this activity.
 * Without a service instance the screen closes at once, and back presses are ignored until the
 * status is ENDED.
 */
package com.solnotor.lorlalia.outdoor.features.tracker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import resource.ResultCallback
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import outdoor.binding.ActivityOutdoorTrackerBinding
import com.afollestad.materialdialogs.MaterialDialog
import outdoor.tracker.map.TrackerMapFragment
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import tracker.OutdoorTrackerService
import utils.ViewUtils
import app.gps.GpsActivityViewModel
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R as OutdoorR

@SuppressLint("MissingPermission")
class OutdoorTrackerActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity, so the same view model survives
     * configuration changes.
     */
    private val viewModelLazy: GpsActivityViewModel by lazy {
        ViewModelProvider(this).get(GpsActivityViewModel::class.java)
    }

    /**
     * Stays null until the first Active state arrives; onBackPressed compares it with ENDED, so a
     * null status also blocks leaving.
     */
    private var status: GpsActivityStatus? = null

    private var activityType: GpsActivityType = GpsActivityType.WALKING

    private lateinit var binding: ActivityOutdoorTrackerBinding

    /**
     * Null and non-Active states are ignored and keep the previously cached status and type.
     */
    private fun handleTrackerState(state: OutdoorTrackerService.TrackerState?) {
        when (state) {
            is OutdoorTrackerService.TrackerState.Active -> {
                status = state.activity.summary.status
                activityType = state.activity.summary.type
                // Only the ENDED status starts observing the save result; started and paused
                // activities just update the cache.
                if (status == GpsActivityStatus.ENDED) {
                    observeSaveResult(state.activity.id)
                }
            }
            else -> {}
        }
    }

    private fun observeSaveResult(activityId: String) {
        viewModelLazy.getActivityTitle(this,activityId).observe(this, object :
            ResultCallback<String>() {
            override fun onLoading() {
                ViewUtils.show(binding.loadingView)
                ViewUtils.hide(binding.content)
            }

            override fun onError(result: String?, error: String) {
                // The error string "errorNotMoves" selects the not-enough message, and any other
                // error falls back to the generic save error.
                val messageResourceId = if (error == "errorNotMoves") R.string.outdoor_not_enough else R.string.outdoor_save_error
                val dialog = MaterialDialog(this@OutdoorTrackerActivity)
                // Tying the dialog to this activity's lifecycle keeps it from outliving the
                // screen.
                dialog.lifecycleOwner(this@OutdoorTrackerActivity)
                dialog.message(messageResourceId)
                // Pressing OK finishes the tracker screen instead of only closing the dialog.
                dialog.positiveButton(R.string.common_ok, null, FinishOnDismissCallback(this@OutdoorTrackerActivity))
                dialog.show()
            }

            override fun onSuccess(data: String) {
               // The results screen is addressed by class name, and the loaded value is passed
               // under the "id" extra.
               val intent = Intent().setClassName(this@OutdoorTrackerActivity,"com.solnotor.lorlalia.results.features.activity.outdoor.OutdoorResultActivity").putExtra("id",data)
                // Builds the stack as Home's parents, then Home, then results, so backing out of
                // results lands on Home rather than on this tracker.
                TaskStackBuilder.create(this@OutdoorTrackerActivity)
                    .addParentStack(HomeActivity::class.java)
                    .addNextIntent(Intent(this@OutdoorTrackerActivity, HomeActivity::class.java))
                    .addNextIntent(intent)
                    .startActivities()
            }

        })
    }

    // Leaving the screen is only allowed once the tracked activity has ended.
    override fun onBackPressed() {
        // For any other status, including null, the press is consumed and nothing happens.
        if(status == GpsActivityStatus.ENDED) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         binding = ActivityOutdoorTrackerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        replaceFragment(
            TrackerMapFragment(),
            OutdoorR.id.mapOsmContainerView
        )
        // getInstance can yield null, and the state is observed with this activity as lifecycle
        // owner, so updates stop when it is destroyed.
        val observer = OutdoorTrackerService.getInstance()?.getState()
        if(observer != null) {
            observer.observe(this) { handleTrackerState(it) }
        } else {
            // With no service there is no tracker state to show, so the screen is closed.
            closeActivity()
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, OutdoorTrackerActivity::class.java)
    }
}
