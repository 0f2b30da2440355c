/*
 * Chooses at construction between a Google MapView and the fallback TrackView, and lets callers
 * drive either one through three small interfaces. The managers are published through LiveData.
 * The fallback sets all three in init, while the Google path sets them only after onCreate's
 * getMapAsync delivers a map. Callers therefore observe the LiveData rather than expecting
 * managers at once. For the Google path to publish anything, onCreate must be forwarded; the other
 * lifecycle calls do nothing when there is no MapView.
 */
package com.solnotor.lorlalia.support.maps.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.geo.LatLng2
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import mapconversion.Converters
import mapelements.MapElement
import maps.CameraController
import maps.GoogleMapAdapter

/**
 * The app's map: a Google [MapView] when Play services is on the device, otherwise a plain view that draws the
 * track (polylines and markers) scaled to fit, without map tiles. Its managers arrive through LiveData once the
 * map is ready. The host forwards its lifecycle (onCreate … onDestroy) as for a MapView.
 */
class MapWrapperView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Switches for the location layer and the map controls; TrackView ignores all three.
     */
    interface BehaviorManager {
        fun setMyLocationEnabled(enabled: Boolean)
        fun setMyLocationButtonEnabled(enabled: Boolean)
        fun setControlsEnabled(enabled: Boolean)
    }

    /**
     * Adds track elements to the map; clear() removes everything added so far in both
     * implementations.
     */
    interface ElementManager {
        fun clear()
        fun addPolyline(polyline: MapElement.Polyline)
        fun addMarker(marker: MapElement.Marker)
    }

    /**
     * The Google version animates to the position; TrackView ignores it because it always fits the
     * whole track.
     */
    interface CameraManager {
        fun moveCamera(position: LatLng2, zoom: Float)
    }

    /**
     * The LiveData getters below return these same objects, typed read-only.
     */
    private val behaviorManager = MutableLiveData<BehaviorManager>()
    private val elementManager = MutableLiveData<ElementManager>()
    private val cameraManager = MutableLiveData<CameraManager>()

    val behaviorManagerLiveData: LiveData<BehaviorManager> get() = behaviorManager
    val elementManagerLiveData: LiveData<ElementManager> get() = elementManager
    val cameraManagerLiveData: LiveData<CameraManager> get() = cameraManager

    /**
     * Exactly one of mapView and trackView is non-null, fixed in init.
     */
    private val mapView: MapView?

    /** The view drawing the track when there is no Google map; null when there is one. */
    val trackView: TrackView?

    init {
        // isInEditMode is checked first, so the layout editor never queries Play services and gets
        // the fallback view.
        val playServices = !isInEditMode &&
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        if (playServices) {
            mapView = MapView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
            trackView = null
        } else {
            mapView = null
            trackView = TrackView(context).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                // The fallback is ready at once, so observers receive it as soon as they
                // subscribe; setValue must run on the main thread.
                behaviorManager.value = it
                elementManager.value = it
                cameraManager.value = it
            }
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // Without a MapView there is nothing to create, and the managers were already published in
        // init.
        val view = mapView ?: return
        view.onCreate(savedInstanceState)
        // The Google-side managers first appear when this callback binds the ready map.
        view.getMapAsync { map -> bindGoogleMap(map) }
    }

    /**
     * Each of these forwards is a no-op on the fallback path.
     */
    fun onStart() { mapView?.onStart() }
    fun onResume() { mapView?.onResume() }
    fun onPause() { mapView?.onPause() }
    fun onStop() { mapView?.onStop() }
    fun onDestroy() { mapView?.onDestroy() }
    fun onSaveInstanceState(outState: Bundle) { mapView?.onSaveInstanceState(outState) }
    fun onLowMemory() { mapView?.onLowMemory() }

    private fun bindGoogleMap(map: GoogleMap) {
        // The adapter and controller are made once per bound map and captured by the manager
        // objects below.
        val adapter = GoogleMapAdapter(context, map)
        val camera = CameraController(map)
        behaviorManager.value = object : BehaviorManager {
            override fun setMyLocationEnabled(enabled: Boolean) = adapter.setMyLocationEnabled(enabled)
            override fun setMyLocationButtonEnabled(enabled: Boolean) = adapter.setMyLocationButtonEnabled(enabled)
            override fun setControlsEnabled(enabled: Boolean) {
                // Only the zoom controls follow this flag.
                map.uiSettings.isZoomControlsEnabled = enabled
            }
        }
        elementManager.value = object : ElementManager {
            override fun clear() = map.clear()

            override fun addPolyline(polyline: MapElement.Polyline) {
                // Each path point is converted to the Google type before the polyline's width and
                // color are applied.
                map.addPolyline(
                    PolylineOptions().addAll(polyline.path.map { Converters.toGoogle(it) })
                        .width(polyline.width).color(polyline.color)
                )
            }

            override fun addMarker(marker: MapElement.Marker) {
                val options = MarkerOptions().position(Converters.toGoogle(marker.position))
                // A marker without an icon keeps the map's default marker.
                marker.icon?.let { drawable ->
                    val size = 48
                    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                    drawable.setBounds(0, 0, size, size)
                    drawable.draw(Canvas(bitmap))
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                }
                map.addMarker(options)
            }
        }
        cameraManager.value = object : CameraManager {
            override fun moveCamera(position: LatLng2, zoom: Float) =
                camera.animateToPosition(position, zoom, 0f, null, null)
        }
    }

    /** The track without a map: the polylines scaled to fit the view, north up, and the markers as dots. */
    @SuppressLint("ViewConstructor")
    class TrackView(context: Context) : View(context), BehaviorManager, ElementManager, CameraManager {

        /**
         * These lists are public; items added to them directly show up only at the next redraw,
         * since only the methods below call invalidate.
         */
        val polylines = mutableListOf<MapElement.Polyline>()
        val markers = mutableListOf<MapElement.Marker>()

        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE6))
        }

        /**
         * These have no meaning without a map, so they are ignored.
         */
        override fun setMyLocationEnabled(enabled: Boolean) {}
        override fun setMyLocationButtonEnabled(enabled: Boolean) {}
        override fun setControlsEnabled(enabled: Boolean) {}

        /**
         * Each change calls invalidate so onDraw repaints from the lists.
         */
        override fun clear() {
            polylines.clear()
            markers.clear()
            invalidate()
        }

        override fun addPolyline(polyline: MapElement.Polyline) {
            polylines += polyline
            invalidate()
        }

        override fun addMarker(marker: MapElement.Marker) {
            markers += marker
            invalidate()
        }

        /** The whole track is always in view, so the camera has nothing to move. */
        override fun moveCamera(position: LatLng2, zoom: Float) {}

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Markers count toward the bounds along with line points, so every marker stays inside
            // the view.
            val all = polylines.flatMap { it.path } + markers.map { it.position }
            // With no points, or before layout has given the view a size, there is nothing to fit.
            if (all.isEmpty() || width == 0 || height == 0) return
            val minLat = all.minOf { it.latitude }
            val maxLat = all.maxOf { it.latitude }
            val minLon = all.minOf { it.longitude }
            val maxLon = all.maxOf { it.longitude }
            // Longitude degrees shrink with the cosine of the latitude.
            val lonScale = Math.cos(Math.toRadians((minLat + maxLat) / 2))
            // A span is floored at 1e-9 so a single point, or a purely north-south or east-west
            // track, does not divide by zero. For one point, every offset is 0, so it lands at
            // (24, height − 24).
            val spanX = ((maxLon - minLon) * lonScale).coerceAtLeast(1e-9)
            val spanY = (maxLat - minLat).coerceAtLeast(1e-9)
            val margin = 24f
            // The smaller scale is used so both axes fit with the same scale. For a 1000×500 view
            // with both spans 0.01, this gives min(952/0.01, 452/0.01) = 45200.
            val scale = minOf((width - 2 * margin) / spanX, (height - 2 * margin) / spanY)
            // x grows east from the left margin, with longitude offsets shrunk by lonScale.
            fun xOf(p: LatLng2) = (margin + (p.longitude - minLon) * lonScale * scale).toFloat()
            // y is measured up from the bottom margin, so north is at the top.
            fun yOf(p: LatLng2) = (height - margin - (p.latitude - minLat) * scale).toFloat()
            polylines.forEach { line ->
                if (line.path.isEmpty()) return@forEach
                linePaint.color = line.color
                linePaint.strokeWidth = line.width
                val path = Path().apply {
                    moveTo(xOf(line.path[0]), yOf(line.path[0]))
                    line.path.drop(1).forEach { lineTo(xOf(it), yOf(it)) }
                }
                canvas.drawPath(path, linePaint)
            }
            markers.forEach { marker ->
                markerPaint.color = Color.rgb(0x43, 0xA0, 0x47)
                canvas.drawCircle(xOf(marker.position), yOf(marker.position), 10f, markerPaint)
            }
        }
    }
}
