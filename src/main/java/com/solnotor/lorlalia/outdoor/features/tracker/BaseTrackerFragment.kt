package com.solnotor.lorlalia.outdoor.features.tracker

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.gps.GpsActivityViewModel
import gps.GpsActivity
import gps.GpsTrackPoint
import tracker.OutdoorTrackerService

/**
 * A fragment of the tracker screen that follows the app's [OutdoorTrackerService] while its view is shown: the
 * tracked activity's changes, each new track point and each heart-rate reading.
 */
abstract class BaseTrackerFragment : Fragment() {

    abstract fun onHeartRateChanged(bpm: Int, view: View?)

    abstract fun onPointUpdated(point: GpsTrackPoint, view: View?)

    abstract fun onActivityUpdated(activity: GpsActivity, view: View?)

    fun getTrackerService(): OutdoorTrackerService? = OutdoorTrackerService.getInstance()

    /** The tracker screen's view model, shared with the screen's other fragments. */
    fun getActivityViewModel(): GpsActivityViewModel =
        ViewModelProvider(requireActivity()).get(GpsActivityViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tracker = getTrackerService() ?: return
        tracker.getState().observe(viewLifecycleOwner) { state ->
            if (state is OutdoorTrackerService.TrackerState.Active) onActivityUpdated(state.activity, this.view)
        }
        tracker.getPoints().observe(viewLifecycleOwner) { onPointUpdated(it, this.view) }
        tracker.getHeartRate().observe(viewLifecycleOwner) { onHeartRateChanged(it, this.view) }
    }
}
