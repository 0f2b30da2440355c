/*
 * Drives the on-screen controls over video playback, for either a recorded session (vod) or a live
 * training, depending on which one the activity-scoped view model holds. The host sets the
 * callbacks, calls startPlayback and then feeds updatePosition. The fragment turns taps and
 * seek-bar drags into those callbacks. The started and paused flags gate play/pause. One Handler
 * runnable hides the control layer ten seconds after the last interaction that rescheduled it. A
 * heart-rate panel appears for a device that connects or reports while the fragment is resumed.
 */
package app.vod

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import base.BaseVideoFragment
import resource.ResultCallback
import local.HeartRateSample
import autoclear.autoCleared
import utils.hide
import utils.show
import app.vod.binding.FragmentVodPlayerControllerBinding
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.sdk.btle.heartrate.HeartRateDevicesManager
import java.util.Date
import java.util.concurrent.TimeUnit

internal class VodPlayerControllerFragment : BaseVideoFragment() {

    /**
     * Called with a target position in milliseconds, the same unit as the progress bar, from a
     * drag or from the ten-second skip buttons.
     */
    var onUserChangeVideoPosition: ((Long) -> Unit)? by autoCleared()
    var onStart: (() -> Unit)? by autoCleared()
    /**
     * Receives the end flag that stopPlayback was called with.
     */
    var onEnd: ((Boolean) -> Unit)? by autoCleared()
    /**
     * Receives the new paused state: true means playback should pause.
     */
    var toggleVideoPause: ((Boolean) -> Unit)? by autoCleared()

    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(VodPlayerViewModel::class.java) }
    /**
     * The no-argument Handler posts to the looper of the thread that built the fragment.
     */
    private val handler = Handler()
    /**
     * One shared Runnable instance lets removeCallbacks cancel a pending hide.
     */
    private val hideControlsTask = Runnable { onHideTimeout() }
    private var _binding: FragmentVodPlayerControllerBinding? = null

    private var durationMillis: Long = 0
    private var started: Boolean = false
    private var paused: Boolean = false

    /**
     * The last value passed to updatePosition; checkRemainingTime compares it against one minute.
     */
    var position: Long = 0
        private set

    /**
     * Throws if used before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!
    /** The word under play/pause, which follows its state. */
    private val pauseCaption get() = binding.root.findViewById<TextView>(R.id.pause_caption)

    /**
     * Registered in onResume and removed in onPause, so heart-rate events reach the view only
     * while the fragment is resumed.
     */
    private val heartRateListener = object : HeartRateDevicesManager.Listener {
        override fun onDeviceConnected(device: BluetoothDevice) {
            binding.hr.show()
            showHrAddress(device.address)
        }

        // Only the first reading fills in the address, while the panel has none; later readings
        // leave the panel unchanged.
        override fun onHeartRate(device: BluetoothDevice, progress: Int) {
            with(binding.hr) {
                if (hrAddress.isNullOrBlank()) {
                    show()
                    hrAddress = device.address
                }
            }
        }

        override fun onDeviceDisconnected(device: BluetoothDevice) {
            binding.hr.hide()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentVodPlayerControllerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        cancelHideControls()
        super.onDestroyView()
    }

    /**
     * Shows the play icon and marks the state paused when the fragment is paused mid-playback. It
     * doesn't call toggleVideoPause itself.
     */
    override fun onPause() {
        super.onPause()
        if (started && !paused) {
            paused = true
            binding.pauseView.setImageResource(R.drawable.ic_revo_play)
            pauseCaption.setText(R.string.vod_play)
        }
        HeartRateDevicesManager.removeListener(heartRateListener)
    }

    override fun onResume() {
        super.onResume()
        HeartRateDevicesManager.addListener(heartRateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            hr.setTitle(com.solnotor.lorlalia.fninefitnesstraining.R.string.hrmonitor_title)

            // Shows the first already-connected device at once, because onDeviceConnected won't
            // fire for it.
            HeartRateDevicesManager.getConnectedDevices().firstOrNull()?.let { connection ->
                showHrAddress(connection.device.address)
            }

            viewModel.getMaxHeartRateLiveData(requireContext()).observe(viewLifecycleOwner, object : ResultCallback<HeartRateSample>() {
                override fun onResult(data: HeartRateSample) {
                    hr.setFcMax(data.maxHeartRate.toFloat())
                }
            })

            // A vod takes priority. The live branch runs only when there is no vod. If neither is
            // set, only the close buttons and the hide timer are wired.
            viewModel.vod?.let { vod ->
                progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    private var fromUser: Boolean = false
                    override fun onProgressChanged(progress: SeekBar, position: Int, fromUser: Boolean) {
                        if (fromUser) this.fromUser = true
                    }

                    // Holds the controls open while the user drags.
                    override fun onStartTrackingTouch(progress: SeekBar) {
                        onSeekStarted()
                    }

                    override fun onStopTrackingTouch(progress: SeekBar) {
                        // fromUser records that a drag changed the value during this touch; the
                        // player's own progress updates don't clear it. Only such a drag reports a
                        // new position and restarts the hide timer.
                        if (fromUser) {
                            onUserChangeVideoPosition?.invoke(progressBar.progress.toLong())
                            onSeekFinished()
                        }
                        fromUser = false
                    }
                })
                pauseView.setOnClickListener { onPauseClick() }
                seekbackView.setOnClickListener { onSeekBackClick() }
                seekforwardView.setOnClickListener { onSeekForwardClick() }
                // A tap on a control's word does what the control does.
                pauseCaption.setOnClickListener { onPauseClick() }
                root.findViewById<View>(R.id.seekback_caption).setOnClickListener { onSeekBackClick() }
                root.findViewById<View>(R.id.seekforward_caption).setOnClickListener { onSeekForwardClick() }

                durationLive.hide()
                durationView.show()

                bindSessionInfo(vod.title, vod.date ?: Date())
            } ?: viewModel.training?.let { training ->
                // Live session: playback controls are hidden and the bar cannot be dragged
                durationLive.show()
                durationView.hide()
                pauseView.hide()
                seekbackView.hide()
                seekforwardView.hide()
                root.findViewById<View>(R.id.player_captions).hide()
                // mutate gives this bar its own drawable state, so hiding the thumb doesn't change
                // other bars that share the resource.
                progressBar.thumb.mutate().alpha = 0
                // A fixed 100 of 100 shows a full bar for a live session.
                progressBar.max = 100
                progressBar.progress = 100
                progressBar.setOnTouchListener { view: View, event: MotionEvent ->
                    consumeTouch(view, event)
                }

                bindSessionInfo(training.title, training.plannedStart ?: Date())
            }

            closeResume.setOnClickListener { onCloseClick() }
            closeEnd.setOnClickListener { onCloseEndClick() }

            scheduleHideControls()
        }
    }

    /**
     * The trainer's name is followed by any program-type items, joined with " · ". A "Duration"
     * item gives the countdown length in minutes for a vod.
     */
    private fun bindSessionInfo(title: String, subtitle: Date) {
        with(binding) {
            trainer.text = viewModel.trainer.name
            type.text = title

            viewModel.items.forEach { item ->
                when (item.type) {
                    "ProgramType" -> {
                        val current = trainer.text?.toString().orEmpty()
                        trainer.text = if (current.isBlank()) item.name else "$current · ${item.name}"
                    }
                    "Duration" -> {
                        viewModel.vod?.let {
                            // Takes the duration only while none is known yet. A later
                            // startPlayback with a positive length replaces it.
                            if (durationMillis == 0L) {
                                // "45" becomes 2,700,000 ms and the countdown shows "-45:00". A
                                // value that isn't a number gives 0.
                                durationMillis = TimeUnit.MINUTES.toMillis(item.name.toLongOrNull() ?: 0)
                                updateCountdown(durationMillis)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun scheduleHideControls() {
        // Cancelling first keeps at most one hide pending, so each call restarts the full ten
        // seconds.
        cancelHideControls()
        handler.postDelayed(hideControlsTask, TimeUnit.SECONDS.toMillis(10))
    }

    private fun cancelHideControls() {
        handler.removeCallbacks(hideControlsTask)
    }

    /**
     * minutes and seconds are totals, so the larger unit is subtracted from each. For 3,725,000
     * ms: hours 1, minutes 62, seconds 3725, shown as "-01:02:05". For 125,000 ms the result is
     * "-02:05".
     */
    private fun updateCountdown(millis: Long) {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)

        if (hours > 0) {
            binding.durationView.text = String.format("-%02d:%02d:%02d", hours, minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes))
        } else {
            binding.durationView.text = String.format("-%02d:%02d", minutes - TimeUnit.HOURS.toMinutes(hours), seconds - TimeUnit.MINUTES.toSeconds(minutes))
        }
    }

    /**
     * Dismisses the close prompt from checkRemainingTime. It resumes a vod, restarts the hide
     * timer and brings the control layer back.
     */
    private fun onCloseClick() {
        viewModel.vod?.let {
            paused = false
            toggleVideoPause?.invoke(paused)
        }
        scheduleHideControls()
        binding.closeView.hide()
        binding.layerView.show()
    }

    /**
     * Ends the session with end = false after hiding both prompt buttons.
     */
    private fun onCloseEndClick() {
        binding.closeResume.hide()
        binding.closeEnd.hide()
        stopPlayback(false)
    }

    private fun onPauseClick() {
        togglePlayPause()
    }

    private fun onSeekBackClick() {
        // The progress bar's value is the position in milliseconds. A position of 45,000 asks for
        // 35,000.
        onUserChangeVideoPosition?.invoke(binding.progressBar.progress.toLong() - TimeUnit.SECONDS.toMillis(10))
    }

    private fun onSeekForwardClick() {
        onUserChangeVideoPosition?.invoke(binding.progressBar.progress.toLong() + TimeUnit.SECONDS.toMillis(10))
    }

    /**
     * Passing true makes setControlsVisible take its hiding branch.
     */
    private fun onHideTimeout() {
        setControlsVisible(true)
    }

    private fun onSeekFinished() {
        scheduleHideControls()
    }

    private fun onSeekStarted() {
        cancelHideControls()
    }


    private var locked: Boolean = false

    // Swallows every touch so the progress bar stays read-only
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * With the default false, the call toggles: a hidden layer is shown with the toolbar and a new
     * hide timer, and a visible one is hidden. With true, the layer and toolbar are hidden. While
     * locked is true, nothing changes.
     */
    fun setControlsVisible(check: Boolean = false) {
        if (!locked) {
            if (binding.layerView.visibility != View.VISIBLE && !check) {
                binding.layerView.show()
                activity?.findViewById<Toolbar>(R.id.toolbar)?.show()
                scheduleHideControls()
            } else {
                binding.layerView.hide()
                activity?.findViewById<Toolbar>(R.id.toolbar)?.hide()
            }
        }
    }

    /**
     * The hide timer restarts on every call. Before startPlayback, or after stopPlayback, the
     * state and icon stay as they are.
     */
    fun togglePlayPause() {
        scheduleHideControls()
        if (started) {
            paused = !paused
            if (paused) {
                binding.pauseView.setImageResource(R.drawable.ic_revo_play)
                pauseCaption.setText(R.string.vod_play)
            } else {
                binding.pauseView.setImageResource(R.drawable.ic_revo_pause)
                pauseCaption.setText(R.string.vod_pause)
            }
            toggleVideoPause?.invoke(paused)
        }
    }

    /**
     * Under one full minute played (59,999 ms counts as 0 minutes), the session stops. Otherwise a
     * vod is paused and the close prompt replaces the control layer, with no hide timer running.
     */
    fun checkRemainingTime() {
        if (TimeUnit.MILLISECONDS.toMinutes(position) < 1) {
            stopPlayback(false)
        } else {
            viewModel.vod?.let {
                paused = true
                toggleVideoPause?.invoke(paused)
            }

            cancelHideControls()
            with(binding) {
                closeView.show()
                layerView.hide()
            }
        }
    }

    fun stopPlayback(end: Boolean = false) {
        // Clearing started makes later togglePlayPause calls do nothing.
        started = false
        onEnd?.invoke(end)
    }

    fun showHrAddress(address: String) {
        binding.hr.run {
            show()
            hrAddress = address
        }
    }

    /**
     * The timer view updates for both kinds of session. Only a vod moves the bar and the
     * countdown. With 2,700,000 ms in total and 600,000 played, the countdown shows "-35:00".
     */
    fun updatePosition(millis: Long) {
        position = millis
        binding.timerView.setTimer(millis)

        viewModel.vod?.let {
            binding.progressBar.progress = millis.toInt()
            updateCountdown(durationMillis - millis)
        }
    }

    fun startPlayback(millis: Long) {
        // Set before the callback so play/pause works as soon as onStart runs.
        started = true

        viewModel.vod?.let {
            // A length of zero or less keeps the duration taken from the session's Duration item.
            if (millis > 0) {
                durationMillis = millis
                updateCountdown(durationMillis)
            }

            binding.progressBar.run {
                // The bar's range matches milliseconds of playback, which is the same unit
                // updatePosition and the seek callbacks use.
                max = durationMillis.toInt()
                // SeekBar.min exists only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    min = 0
                }
                progress = 0
            }
        }

        onStart?.invoke()
    }

    companion object {
        fun create(): VodPlayerControllerFragment {
            return VodPlayerControllerFragment()
        }
    }
}
