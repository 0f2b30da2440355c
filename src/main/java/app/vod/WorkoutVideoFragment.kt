/*
 * Runs the playback screen for an on-demand or live workout: it shows the header, background
 * image, a heart-rate monitor panel and progress and remaining-time views, plus pause, seek and
 * close controls. The playback listener and heart-rate listener are registered in onCreate and
 * removed in onDestroy, so they outlive the view and check it before touching the binding.
 * onViewCreated picks the layout from timerViewModel: a VOD gets a seekable bar and a pause
 * button, and a live training gets a full, untouchable bar. Playback events update the bar and the
 * remaining-time text. The paused and userPaused flags decide what the pause and close buttons do.
 */
package app.vod

import android.bluetooth.BluetoothDevice
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import base.BaseVideoFragment
import cast.CastDelegateBase
import resource.ResultCallback
import local.HeartRateSample
import theme.getThemeColor
import utils.loadImage
import utils.hide
import utils.show
import app.vod.binding.FragmentVodCastBinding
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.sdk.btle.heartrate.HeartRateDevicesManager
import java.util.Date
import java.util.concurrent.TimeUnit

class WorkoutVideoFragment : BaseVideoFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentVodCastBinding? = null
    /**
     * Total duration in milliseconds; 0 means it is not yet known, so the first onProgress with a
     * VOD sets the bar maximum from the reported duration.
     */
    private var elapsedMillis: Long = 0
    private var positionMillis: Long = 0
    /**
     * Set true by onPlaying and false by buffering, stopping or resetControls; the pause button
     * reacts only while it is true.
     */
    private var paused: Boolean = false
    /**
     * Whether playback was paused through the pause button or checkRemainingTime, so the button
     * toggles between play and pause and closeResume can clear it.
     */
    private var userPaused: Boolean = false

    private val playerViewModel by lazy {
        VodCastDelegate.getOrCreate(requireContext())
    }

    /**
     * Scoped to the activity, so the vod, training, trainer and duration it holds are the ones the
     * activity set up.
     */
    private val timerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VodPlayerViewModel::class.java)
    }

    private val playbackListener = object : CastDelegateBase.Listener {
        override fun onBuffering(position: Long) {
            paused = false
            if (view != null) {
                binding.loadingView.show()
                binding.pauseView.hide()
            }
        }

        // Position and duration are milliseconds; the bar's max and progress use the same unit, so
        // a dragged progress value can go straight to seekTo.
        override fun onProgress(position: Long, duration: Long) {
            positionMillis = position
            if (view != null) {
                binding.timerView.setTimer(position)
                if (timerViewModel.vod != null) {
                    if (elapsedMillis == 0L) {
                        elapsedMillis = duration
                        binding.progressBar.max = duration.toInt()
                        updateTimerText(duration)
                        binding.durationView.show()
                    }
                    binding.progressBar.progress = position.toInt()
                    // Shows time left, e.g. duration 600000 and position 150000 give 450000 ms,
                    // shown as -07:30.
                    updateTimerText(duration - position)
                }
            }
        }

        override fun onStopped(position: Long) {
            paused = false
        }

        override fun onPlaying() {
            paused = true
            if (view != null) {
                binding.loadingView.hide()
                binding.pauseView.show()
            }
        }


        override fun onFinished() {
        }
    }

    private val heartRateListener = object : HeartRateDevicesManager.DeviceListener {
        override fun onDeviceDisconnected(device: BluetoothDevice) {
            if (view != null) {
                binding.hr.hide()
            }
        }

        override fun onDeviceUpdated(device: BluetoothDevice, rssi: Int) {
            // Fills the address only when none is shown yet, so updates from further devices do
            // not replace the first one.
            if (view != null && binding.hr.getHrAddress().isNullOrBlank()) {
                binding.hr.setHrAddress(device.address)
            }
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            if (view != null) {
                showHeartRateAddress(device.address)
            }
        }
    }

    private fun resetControls() {
        paused = false
        // If the activity does not implement PlayerControls the cast yields null and unmuting is
        // skipped.
        val listener = requireActivity() as? PlayerControls
        listener?.setMuted(false)
    }

    private fun updateTimerText(millis: Long) {
        // Each unit is the full total, so the larger units are subtracted: 3725000 ms gives 1 h,
        // 62 min, 3725 s, shown as -01:02:05; 125000 ms gives -02:05.
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        binding.durationView.text = if (hours > 0) {
            String.format("-%02d:%02d:%02d", hours, minutes - TimeUnit.HOURS.toMinutes(hours), seconds - TimeUnit.MINUTES.toSeconds(minutes))
        } else {
            String.format("-%02d:%02d", minutes - TimeUnit.HOURS.toMinutes(hours), seconds - TimeUnit.MINUTES.toSeconds(minutes))
        }
    }

    private fun bindHeaderAndBackground(title: String, date: Date, image: String) {

        binding.trainer.text = timerViewModel.trainer.name
        binding.type.text = title
        // Appends each ProgramType item's name to the trainer name with a middle dot, or uses it
        // alone when the trainer name is blank.
        timerViewModel.items.forEach { data ->
            if (data.type == "ProgramType") {
                val curr = binding.trainer.text?.toString() ?: ""
                binding.trainer.text = if (curr.isBlank()) data.name else "$curr \u00B7 ${data.name}"
            }
        }

        if (image.isNotBlank()) {
            binding.backgroundImage.loadImage(image)
        }
    }

    fun checkRemainingTime() {
        // Uses the stream position: under one minute played only resets the controls, otherwise a
        // VOD not already paused by the user is paused before the close prompt shows.
        val minute = TimeUnit.MILLISECONDS.toMinutes(playerViewModel.getStreamPositionMs())
        if (minute < 1) {
            resetControls()
        } else {
            // on demand: pause before asking whether to close
            if (timerViewModel.vod != null && !userPaused) {
                userPaused = true
                playerViewModel.pause()
            }
            binding.closeView.show()
        }
    }


    fun showHeartRateAddress(address: String) {
        binding.hr.show()
        binding.hr.setHrAddress(address)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so callbacks can arrive while no view exists.
        playerViewModel.addListener(playbackListener)

        HeartRateDevicesManager.addListener(heartRateListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentVodCastBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        playerViewModel.removeListener(playbackListener)
        HeartRateDevicesManager.removeListener(heartRateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.hr.setTitle(com.solnotor.lorlalia.fninefitnesstraining.R.string.hrmonitor_title)

        // Shows the panel at once if a monitor was connected before this view existed, since
        // onDeviceConnected will not fire for it.
        val connection = HeartRateDevicesManager.getConnectedDevices().firstOrNull()
        if (connection != null) {
            showHeartRateAddress(connection.getDevice().address)
        }

        timerViewModel.getMaxHeartRateLiveData(requireContext()).observe(viewLifecycleOwner, object : ResultCallback<HeartRateSample>() {
            override fun onResult(data: HeartRateSample) {
                binding.hr.setFcMax(data.maxHeartRate.toFloat())
            }
        })

        binding.loadingView.show()
        // Tints the spinner with the theme color; mutate is not called, so the tint applies to the
        // drawable instance the ProgressBar holds.
        binding.loadingView.indeterminateDrawable?.let {
            it.colorFilter = PorterDuffColorFilter(requireContext().getThemeColor(), PorterDuff.Mode.SRC_IN)
        }
        binding.pauseView.hide()

        timerViewModel.vod?.let { vod ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.progressBar.min = 0
            }
            binding.progressBar.progress = 0
            // A duration already known to the view model sets the bar and elapsedMillis up front,
            // so onProgress skips its first-time setup.
            if (timerViewModel.duration > 0) {
                elapsedMillis = timerViewModel.duration
                binding.progressBar.max = elapsedMillis.toInt()
                updateTimerText(elapsedMillis)
                binding.durationView.show()
            }

            binding.durationView.hide()

            binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                private var tracking = false

                // Records that a drag changed the progress. Progress set by onProgress reports
                // fromUser false, so it neither triggers nor cancels a seek.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Records that a drag changed the progress. Progress set by onProgress
                    // reports fromUser false, so it neither triggers nor cancels a seek.
                    if (fromUser) {
                        tracking = true
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Seeks only when the finger lifts after a real drag, sending one seek per
                    // gesture rather than one per progress change.
                    if (tracking) {
                        playerViewModel.seekTo(binding.progressBar.progress.toLong())
                    }
                    tracking = false
                }
            })

            // Clicks are ignored unless paused is true; each accepted click flips userPaused and
            // swaps the icon to match the new state.
            binding.pauseView.setOnClickListener {
                if (paused) {
                    userPaused = !userPaused
                    if (userPaused) {
                        binding.pauseView.setImageResource(R.drawable.ic_revo_play)
                        playerViewModel.pause()
                    } else {
                        binding.pauseView.setImageResource(R.drawable.ic_revo_pause)
                        playerViewModel.play()
                    }
                }
            }

            binding.durationLive.hide()
            binding.durationView.show()

            // A missing VOD date falls back to the current time.
            bindHeaderAndBackground(vod.title, vod.date ?: Date(), vod.getFirstImageUrl())

        } ?: run {
            // live only
            timerViewModel.training?.let { trainig ->
                binding.durationLive.show()
                binding.durationView.hide()
                binding.pauseView.hide()
                // Hides the thumb on a mutated copy, so other bars sharing the drawable keep
                // theirs.
                binding.progressBar.thumb.mutate().alpha = 0
                binding.progressBar.max = 100
                binding.progressBar.progress = 100
                // a live session cannot be seeked
                binding.progressBar.setOnTouchListener { _, _ -> true }

                val image = timerViewModel.trainer.imageUrl
                bindHeaderAndBackground(trainig.title, trainig.plannedStart ?: Date(), image)
            }
        }

        // Resumes only a VOD and clears userPaused so the pause button starts from the playing
        // state; the close prompt hides either way.
        binding.closeResume.setOnClickListener {
            timerViewModel.vod?.let {
                userPaused = false
                playerViewModel.play()
            }
            binding.closeView.hide()
        }

        // Hides both prompt buttons and resets paused and muting, leaving closeView itself
        // visible.
        binding.closeEnd.setOnClickListener {
            binding.closeResume.hide()
            binding.closeEnd.hide()
            resetControls()
        }

        // The toolbar is found through the activity, so it stays hidden silently when the activity
        // has no such view.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.show()
    }
}
