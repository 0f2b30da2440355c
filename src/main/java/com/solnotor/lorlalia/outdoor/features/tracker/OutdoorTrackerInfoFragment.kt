/*
 * Shows the live figures panel of the tracker and forwards play, pause and stop taps to the
 * tracker service. It is fed through the BaseTrackerFragment callbacks for points, heart rate and
 * activity changes, but point and heart-rate updates are dropped until the user's measurement
 * system arrives from the profile loaded in onActivityCreated. Each point fills the main text with
 * the elapsed duration, the left slot with distance, the center with pace or, for bicycles,
 * average speed, and the right slot with moves until a positive heart rate takes it over. Activity
 * updates recolor the panel by status, and tapping the root container slides it by the data
 * panel's height.
 */
package com.solnotor.lorlalia.outdoor.features.tracker

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import autoclear.autoCleared
import resource.ResultCallback
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.outdoor.features.shared.views.OutdoorTrackerController
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityType
import config.Constants
import outdoor.binding.FragmentOutdoorTrackerInfoBinding
import aj.NumberUtils
import gps.GpsActivity
import gps.GpsTrackPoint
import units.DistanceUnits
import utils.PermissionUtils
import java.util.concurrent.TimeUnit
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R as OutdoorR

class OutdoorTrackerInfoFragment: BaseTrackerFragment() {

    /**
     * Null until the user profile loads; both update callbacks return early while it is null, so
     * nothing is drawn before that.
     */
    private var measurementSystem: MeasurementSystemTypes? = null
    set(value) {
        field = value
    }
    private var binding: FragmentOutdoorTrackerInfoBinding? by autoCleared(this)

    private var lastPoint: GpsTrackPoint? = null

    /**
     * True while the root container is shifted down by the data panel's height.
     */
    private var expanded = false
    private var panelAnimator: ObjectAnimator? = null

    private var activityType: GpsActivityType = GpsActivityType.WALKING

    /**
     * -1 means no heart rate was received yet; the first positive reading swaps in the heart icon,
     * and from then on onPointUpdated stops writing moves to the right slot.
     */
    private var heartRate: Int = -1
        set(value) {
            field = value
        }

    private fun toggleInfoPanel() {
        // While an animation runs, taps are ignored, so expanded cannot flip halfway through a
        // slide.
        if(panelAnimator?.isRunning == true) return //prevents spams

        val binding = binding ?: return
        if(!expanded) {
            // The offset uses the data panel's height measured at tap time, e.g. a 300 px panel
            // slides the container from 0 to 300 px over 500 ms.
            val translation = ObjectAnimator.ofFloat(binding.rootContainer, "translationY", 0F, binding.dataAndControls.measuredHeight.toFloat()).apply {
                duration = 500L
            }
            translation.start()
            panelAnimator = translation
            expanded = true
        } else {
            // Runs the same slide in reverse, back to zero translation.
            val translation = ObjectAnimator.ofFloat(binding.rootContainer, "translationY", binding.dataAndControls.measuredHeight.toFloat(), 0F).apply {
                duration = 500L
            }
            translation.start()
            panelAnimator = translation
            expanded = false
        }
    }

    override fun onHeartRateChanged(bpm: Int, view: View?) {
        val measurementSystem = measurementSystem ?: return

        // Zero or negative readings are ignored, leaving the last shown heart rate in place.
        if(bpm > 0) {

            // The icon is set only on the transition from no reading to the first one, not on
            // every update.
            if(heartRate == -1) {
                binding?.propertyRight?.setIcon(OutdoorR.drawable.ic_heart_outlined_new, Color.BLACK)
            }

            heartRate = bpm
            val hr = PhysicalPropertyValue()
                .withValue(bpm.toDouble())
                .withUnit(MeasurementUnitTypes.Bpm)
                .withType(PhysicalPropertyTypes.Hr);
            binding?.propertyRight?.setProperty(hr, measurementSystem);
        }
    }

    override fun onPointUpdated(point: GpsTrackPoint, view: View?) {

        val measurementSystem = measurementSystem ?: return

        this.lastPoint = point

        // Speed in meters per second; it stays 0 when no valid speed can be derived, so pace and
        // average speed are computed from 0.
        var speed = 0.0

        // Whole seconds are used as divisor, so they must be positive to avoid an infinite speed.
        if(TimeUnit.MILLISECONDS.toSeconds(point.duration) > 0 && point.distance > 0) {
            // Example: 1500 m over 600000 ms gives 600 s and 2.5 m/s; a 900 ms duration truncates
            // to 0 s and leaves speed at 0.
            speed = point.distance / TimeUnit.MILLISECONDS.toSeconds(point.duration).toDouble()
        }

        val d = PhysicalPropertyValue()
            .withValue(point.distance.toDouble())
            .withUnit(MeasurementUnitTypes.Meter)
            .withType(PhysicalPropertyTypes.HDistance);

        // Milliseconds become fractional seconds, e.g. 90500 ms becomes 90.5 s.
        val duration = PhysicalPropertyValue()
            .withValue(point.duration.toDouble()/1000)
            .withUnit(MeasurementUnitTypes.Sec)
            .withType(PhysicalPropertyTypes.Duration);

        // Multiplying by 3.6 turns m/s into km/h, e.g. 2.5 m/s becomes 9.0 km/h.
        val averageSpeed = PhysicalPropertyValue()
            .withValue(3.6 * speed)
            .withUnit(MeasurementUnitTypes.Km_h)
            .withType(PhysicalPropertyTypes.AvgSpeed);

        // Pace is derived from the same m/s speed through DistanceUnits and then rounded by it.
        val pace = PhysicalPropertyValue()
            .withValue(DistanceUnits.round(DistanceUnits.speedToPace(speed)))
            .withUnit(MeasurementUnitTypes.MinKm)
            .withType(PhysicalPropertyTypes.Pace);

        val moves = PhysicalPropertyValue()
            .withValue(point.moves.toDouble())
            .withUnit(MeasurementUnitTypes.Move)
            .withType(PhysicalPropertyTypes.Move);

        // The large main text always shows the elapsed duration, formatted for the user's
        // measurement system.
        binding?.mainPropertyText?.text = NumberUtils.formatProperty(requireContext(), duration, measurementSystem)
        binding?.propertyLeft?.setProperty(d, measurementSystem)

        // Once a heart rate was received, the right property shows it instead of the moves.
        if(heartRate == -1) {
            binding?.propertyRight?.setProperty(moves, measurementSystem)
        }


        // Bicycles show average speed in the center, and every other type shows pace.
        if(activityType == GpsActivityType.BICYCLE) {
            binding?.propertyCenter?.setProperty(averageSpeed, measurementSystem)
        } else {
            binding?.propertyCenter?.setProperty(pace, measurementSystem)
        }

    }

    override fun onActivityUpdated(activity: GpsActivity, view: View?) {
        // The type is stored even when view is null, so later points still choose correctly
        // between speed and pace.
        activityType = activity.summary.type

        view?.let { view: View ->
            val state = activity.summary.status
            binding?.activityController?.setStatus(state)
            binding?.propertyLeft?.setStatus(state)
            binding?.propertyCenter?.setStatus(state)
            binding?.propertyRight?.setStatus(state)

            // STARTED gets the light scheme; any other status, such as paused or ended, gets the
            // dark one.
            if(state == GpsActivityStatus.STARTED) {
                binding?.activityController?.setBackgroundResource(R.color.dirty_white)
                binding?.mainPropertyLayout?.setBackgroundResource(R.color.tg_theme_button_background_color)
                // A custom text color from Constants replaces black when that option is enabled.
                binding?.mainPropertyText?.setTextColor(if (Constants.useCustomTextColor) Constants.customTextColor else Color.BLACK)
                binding?.dataAndControls?.setBackgroundColor(Color.WHITE)
            } else {
                binding?.activityController?.setBackgroundResource(R.color.greyish_brown_two)
                binding?.mainPropertyLayout?.setBackgroundResource(R.color.tg_theme_toolbar_color)
                binding?.mainPropertyText?.setTextColor(Color.WHITE)
                binding?.dataAndControls?.setBackgroundResource(R.color.charcoal_grey)
            }

            // Only bicycles switch the center icon to speed; other types keep the icon the layout
            // provides.
            if(activity.summary.type == GpsActivityType.BICYCLE) {
                binding?.propertyCenter?.setIcon(R.drawable.ic_speed_new)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val vm = getActivityViewModel()
        // The profile is observed with the view lifecycle, so delivery stops when the fragment's
        // view is destroyed.
        vm.getUserProfile(requireContext()).observe(this.viewLifecycleOwner, object : ResultCallback<UserProfile>() {
            override fun onSuccess(data: UserProfile) {
                measurementSystem = data.measurementSystem
            }

            // A result delivered together with an error is still applied; without one, the
            // measurement system stays null and the figures never update.
            override fun onError(result: UserProfile?, error: String) {
                if(result != null)
                    onSuccess(result)
            }
        })
    }

    @SuppressLint("MissingPermission")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentOutdoorTrackerInfoBinding.inflate(inflater, container, false)

        val greyish = PermissionUtils.getColorCompat(requireContext(),R.color.greyish_brown_three)
        val pinkish = PermissionUtils.getColorCompat(requireContext(), R.color.pinkish_grey)
        val pinkUp = PermissionUtils.getColorCompat(requireContext(), R.color.pinkish_grey)
        // Each status maps to a color triple for the three property views; PAUSED and ENDED share
        // the same colors.
        val stars: Map<GpsActivityStatus, Array<Int>> = mapOf(
            GpsActivityStatus.STARTED to arrayOf(greyish, pinkish, Color.BLACK),
            GpsActivityStatus.PAUSED to arrayOf(Color.WHITE, pinkUp, Color.WHITE),
            GpsActivityStatus.ENDED to arrayOf(Color.WHITE, pinkUp, Color.WHITE)
        )
        binding?.propertyLeft?.setStatusColor(stars)
        binding?.propertyCenter?.setStatusColor(stars)
        binding?.propertyRight?.setStatusColor(stars)

        // Taps do nothing when getTrackerService() returns null.
        binding?.activityController?.listener = object : OutdoorTrackerController.TrackerListener{
            override fun onPlay() {
                getTrackerService()?.start()
            }

            override fun onStop() {
                getTrackerService()?.stop()
            }

            override fun onPause() {
                getTrackerService()?.pause()
            }

        }
        binding?.rootContainer?.setOnClickListener {
            toggleInfoPanel()
        }
        // The current activity is replayed before the last point, so activityType is already set
        // when that point chooses between pace and speed.
        getTrackerService()?.currentActivity?.let {
            onActivityUpdated(it, view)
        }
        getTrackerService()?.lastPoint?.let {
            onPointUpdated(it, view)
        }
        return binding?.root
    }
}
