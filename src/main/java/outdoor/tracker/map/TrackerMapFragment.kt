/*
 * Shows the current GPS activity's track on a map as a polyline with a start marker, and moves the
 * camera once to the latest point. Points arrive two ways: onPointAdded appends single points,
 * while onResume observes the activity's stored points from the view model and replaces the whole
 * list. Both paths redraw through drawPoints. Each fragment lifecycle callback is forwarded to the
 * map view. The map's behavior, element and camera managers are reached through LiveData with
 * observeOnceWithOwner, so work on them runs when a manager is delivered.
 */
package outdoor.tracker.map

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R
import com.solnotor.lorlalia.outdoor.features.tracker.TrackerFragment
import autoclear.autoClearedValue
import livedata.ext.observeOnceWithOwner
import logging.logError
import mapelements.MapElement
import gps.GpsActivity
import gps.GpsTrackPoint
import outdoor.binding.FragmentOutdoorTrackerMapFrameworkBinding
import theme.ThemeColors

class TrackerMapFragment : TrackerFragment() {

    /**
     * Nullable, so every use goes through ?. and the step is skipped when there is no binding.
     */
    private var binding by autoClearedValue<FragmentOutdoorTrackerMapFrameworkBinding?>()

    /**
     * Kept in track order: the first point anchors the start marker and the last is the camera
     * target.
     */
    private val points = mutableListOf<GpsTrackPoint>()

    /**
     * Set in onResume and invoked then cleared in onPause, so each resume starts its own
     * observation of stored points.
     */
    private var stopObservingPoints: (() -> Unit)? = null

    /**
     * Once set it stays true for this fragment instance, so later redraws leave the camera where
     * it is.
     */
    private var cameraFitted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOutdoorTrackerMapFrameworkBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing savedInstanceState lets the map restore what onSaveInstanceState stored through
        // it.
        binding?.mapView?.onCreate(savedInstanceState)
        // Turns on the my-location layer and its button, and hides the map controls.
        binding?.mapView?.behaviorManagerLiveData?.observeOnceWithOwner(this) { behaviorManager ->
            behaviorManager.setMyLocationEnabled(true)
            behaviorManager.setMyLocationButtonEnabled(true)
            behaviorManager.setControlsEnabled(false)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun drawPoints() {
        // With no binding or map view, nothing is drawn and only an error is logged.
        binding?.mapView?.let { mapView ->
            mapView.elementManagerLiveData.observeOnceWithOwner(this) { elementManager ->
                elementManager.clear()
                // An empty list leaves the map cleared, with no path and no marker.
                if (points.isNotEmpty()) {
                    elementManager.addPolyline(MapElement.Polyline {
                        path.addAll(points.map { it.latLng })
                        width = mapView.resources.getDimension(R.dimen.outdoor_path_width)
                        color = ThemeColors.getPrimaryColor(requireContext())
                    })
                    elementManager.addMarker(MapElement.Marker {
                        position = points.first().latLng
                        icon = requireContext().getDrawable(R.drawable.ic_gps_start_path)
                    })
                }
                // A single point never moves the camera. For example, the first point draws only
                // the marker, and the second moves the camera to that second point at zoom 17.
                // cameraFitted is set before the camera manager is delivered.
                if (cameraFitted.not() && points.size > 1) {
                    points.lastOrNull()?.let { lastPoint ->
                        cameraFitted = true
                        mapView.cameraManagerLiveData.observeOnceWithOwner(this) { cameraManager ->
                            cameraManager.moveCamera(lastPoint.latLng, 17f)
                        }
                    }
                }
            }
        } ?: logError("No maps for show points")
    }

    override fun onPositionChanged(value: Int, view: View?) {
        // do nothing
    }

    override fun onPointAdded(point: GpsTrackPoint, view: View?) {
        // points at 0,0 carry no position
        if (point.latitude != 0.0 || point.longitude != 0.0) {
            // A point at (0.0, 12.5) is still kept, because a point is rejected only when both
            // coordinates are zero.
            this.points += point
            drawPoints()
        }
    }

    override fun onActivityChanged(activity: GpsActivity, view: View?) {
    }

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
        // Without a tracker service or a current activity, no stored points load, and the map
        // shows only points added afterwards.
        getTrackerServiceOrNull()?.currentActivity()?.let { currentActivity ->
            val activityPointsLiveData =
                getGpsActivityViewModel().getActivities(requireContext(), currentActivity.id)
            // removeObservers drops every observer this fragment owns on that LiveData.
            stopObservingPoints = { activityPointsLiveData.removeObservers(this) }
            activityPointsLiveData
                .observe(this) { activityPoints ->
                    if (activityPoints != null) {
                        synchronized(points) {
                            // The list is replaced wholesale, so points appended earlier by
                            // onPointAdded give way to the stored set.
                            points.clear()
                            points.addAll(activityPoints)
                            drawPoints()
                        }
                    }
                }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops point updates before the map view is paused.
        stopObservingPoints?.invoke()
        stopObservingPoints = null
        binding?.mapView?.onPause()
    }

    override fun onStart() {
        super.onStart()
        binding?.mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding?.mapView?.onStop()
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while the binding still holds the map view.
        binding?.mapView?.onDestroy()
        super.onDestroyView()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores map state into the same bundle that onViewCreated later passes to
        // mapView.onCreate.
        binding?.mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding?.mapView?.onLowMemory()
    }
}
