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
 * A fragment of the tracker screen that is told, while its view is shown, of the tracker's status (its ordinal,
 * [onPositionChanged]), of the tracked activity's changes and of each track point added.
 */
abstract class TrackerFragment : Fragment() {

    abstract fun onPositionChanged(value: Int, view: View?)

    abstract fun onPointAdded(point: GpsTrackPoint, view: View?)

    abstract fun onActivityChanged(activity: GpsActivity, view: View?)

    fun getTrackerServiceOrNull(): OutdoorTrackerService? = OutdoorTrackerService.getInstance()

    /** The tracker screen's view model, shared with the screen's other fragments. */
    fun getGpsActivityViewModel(): GpsActivityViewModel =
        ViewModelProvider(requireActivity()).get(GpsActivityViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tracker = getTrackerServiceOrNull() ?: return
        tracker.getState().observe(viewLifecycleOwner) { state ->
            if (state is OutdoorTrackerService.TrackerState.Active) {
                onPositionChanged(state.activity.config.status.ordinal, this.view)
                onActivityChanged(state.activity, this.view)
            }
        }
        tracker.getPoints().observe(viewLifecycleOwner) { onPointAdded(it, this.view) }
    }
}
