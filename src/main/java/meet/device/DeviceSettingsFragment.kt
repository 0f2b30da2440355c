/*
 * Runs the screen shown before joining a meeting, where the user sets microphone and camera, picks
 * a sound output, connects a heart-rate device, shares a meeting link and then joins. The
 * cameraEnabled and micEnabled flags hold the toggle state. Each toggle or permission result
 * redraws the icons and then calls updateMeetingStatus to refresh the warning banner. Joining
 * needs the audio permissions; once they are granted, notifyManagementListener passes the mute
 * state, camera state and heart-rate address to the host context. The profile, max heart rate and
 * chosen sound output come from observed view model data, and sound output picks come back through
 * a fragment result listener set up in onViewCreated.
 */
package meet.device

import analytics.Analytics
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.binding.FragmentDeviceManagementBinding
import app.sound.ManageSoundBottomSheetDialogFragment
import app.sound.SoundOutputResources
import app.sound.SoundOutputViewModel
import base.BaseVideoFragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.meet.R as MeetR
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.training.hr.FindHRDeviceActivity
import com.solnotor.sdk.theme.widget.SolnotorButton
import config.Constants
import delegate.autoCleared
import local.HeartRateSample as HeartRateData
import image.loadImage
import kotlinx.coroutines.launch
import meeting.MeetingViewModel
import resource.ResultCallback
import utils.hasPermission
import utils.hasPermissions
import utils.hide
import utils.logError
import utils.openAppSettings
import utils.show
import utils.showAlertDialog

class DeviceSettingsFragment : BaseVideoFragment() {

    /**
     * Both view models are scoped to the activity, so their state is shared with other fragments
     * of that activity and outlives this fragment's view.
     */
    private val deviceViewModel: MeetingViewModel by activityViewModels()
    private val soundOutputViewModel: SoundOutputViewModel by activityViewModels()

    /**
     * Cleared by autoCleared when the view goes away, which is why every access uses ?. and does
     * nothing if a callback arrives after that.
     */
    private var binding: FragmentDeviceManagementBinding? by autoCleared()

    /**
     * The camera starts off and the mic starts on; these two flags alone decide the icons, the
     * banner text and what notifyManagementListener reports.
     */
    private var cameraEnabled = false
    private var micEnabled = true

    private var closeListener: (() -> Unit)? = null

    /**
     * The launchers are created as field initializers, before the fragment reaches the created
     * state, because registerForActivityResult must be called that early.
     */
    private val audioPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onAudioPermissionResult(permissions)
    }

    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onCameraPermissionResult(isGranted)
    }

    /**
     * On grant it shows the preview and sets cameraEnabled here, because toggleCamera returned
     * before flipping the flag while the request was open. On denial the flag stays false and the
     * dialog leads to app settings.
     */
    private fun onCameraPermissionResult(isGranted: Boolean) {
        if (!isGranted) {
            // Camera permission not granted
            Analytics.getInstance().setEvent("liveCameraAuthorized")
            showPermissionDialog("dialog_no_permission_camera")
        } else {
            // Camera permission granted
            Analytics.getInstance().setEvent("liveCameraAuthorized")
            showCameraPreview()
            cameraEnabled = true
            // cameraEnabled was just set to true, so this line always hides the offline image.
            binding?.meetingOfflineImageView?.let { if (cameraEnabled) it.hide() else it.show() }
            updateMeetingStatus()
        }
    }

    private val bluetoothPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onBluetoothPermissionResult(permissions)
    }

    /**
     * The sound outputs panel opens whatever the map holds, whether the permission was granted or
     * denied.
     */
    private fun onBluetoothPermissionResult(permissions: Map<String, Boolean>) {
        openSoundOutputsPanel()
    }

    private fun onAudioPermissionResult(permissions: Map<String, Boolean>) {
        permissions.forEach {
            Log.e("DEBUG", "${it.key} = ${it.value}")
        }
        // An empty map counts as a denial, which covers a request that ends with no answers. The
        // banner is refreshed in both branches.
        if (permissions.isEmpty() || permissions.values.any { !it }) {
            // Not all requested permissions are granted
            Analytics.getInstance().setEvent("liveMicDenied")
            showPermissionDialog("dialog_no_permission_microphone")
        } else {
            // All permissions are granted
            Analytics.getInstance().setEvent("liveMicAuthorized")
            // Once all audio permissions are granted, the join that onJoinMeetingClick started
            // goes on without another tap.
            notifyManagementListener()
        }
        updateMeetingStatus()
    }

    /**
     * Maps the dialog type to its message. An unknown type is logged and gives an empty message,
     * but the dialog still shows. The OK action opens this app's system settings so the user can
     * grant the permission there.
     */
    private fun showPermissionDialog(dialogType: String) {
        val title = getString(R.string.live_permission_title, getString(R.string.app_name))
        val dialogContentString = when(dialogType) {
            "dialog_no_permission_camera" -> {
                getString(R.string.live_permission_camera)
            }
            "dialog_no_permission_microphone" -> {
                getString(R.string.live_permission_mic)
            }
            else -> {
                logError("Permission warning dialog not showed: dialogType not valid $dialogType")
                ""
            }
        }
        val body = getString(R.string.live_permission_message, dialogContentString)
        val okText = getString(R.string.common_ok)
        val cancelText = getString( R.string.dialog_cancel_button)
        requireActivity().showAlertDialog(title, body, okText, {
            requireContext().openAppSettings();
        }, cancelText)
    }

    private fun showCameraPreview() {
        binding?.cameraImageView?.apply {
            setImageResource(MeetR.drawable.ic_meet_camera_on)
            setColorFilter(ContextCompat.getColor(requireContext(), R.color.main_colour))
        }
        // A camera fragment that already exists, because toggleCamera detached it, is reattached
        // and the method returns. So only one fragment under this tag is ever added, into
        // meetingVideo.
        childFragmentManager.findFragmentByTag("MeetingCamera")?.let {
            childFragmentManager.beginTransaction().attach(it).commit()
            return
        }
        childFragmentManager.beginTransaction()
            .add(MeetR.id.meetingVideo, MeetingCameraFragment(), "MeetingCamera")
            .commit()
    }

    /**
     * The analytics event and icon follow the state before the flip: when the mic is on, it
     * switches to the off icon with the main_colour_50 tint. No permission is checked here; audio
     * permissions are checked only on join.
     */
    private fun toggleMic() {

        if (micEnabled) {
            Analytics.getInstance().setEvent("disableMic")
            binding?.micImageView?.apply {
                setImageResource(MeetR.drawable.ic_meet_mic_off)
                setColorFilter(ContextCompat.getColor(requireContext(), R.color.main_colour_50))
            }
        } else {
            Analytics.getInstance().setEvent("enableMic")
            binding?.micImageView?.apply {
                setImageResource(MeetR.drawable.ic_meet_mic_on)
                setColorFilter(ContextCompat.getColor(requireContext(), R.color.main_colour))
            }
        }

        micEnabled = !micEnabled
        updateMeetingStatus()
    }

    /**
     * Turning the camera on without the CAMERA permission starts the request and returns before
     * the flag flips; onCameraPermissionResult then finishes the switch. Turning it off only
     * detaches the preview fragment, so showCameraPreview can reattach it later.
     */
    private fun toggleCamera() {
        if (cameraEnabled) {
            Analytics.getInstance().setEvent("disableCamera")
            binding?.cameraImageView?.apply {
                setImageResource(MeetR.drawable.ic_meet_camera_off)
                setColorFilter(ContextCompat.getColor(requireContext(), R.color.main_colour_50))
            }
            childFragmentManager.findFragmentByTag("MeetingCamera")?.let {
                childFragmentManager.beginTransaction().detach(it).commit()
            }
        } else {
            Analytics.getInstance().setEvent("enableCamera")
            val context = requireContext()
            if (!context.hasPermission(Manifest.permission.CAMERA)) {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                return
            }
            showCameraPreview()
        }
        cameraEnabled = !cameraEnabled
        binding?.meetingOfflineImageView?.let { if (cameraEnabled) it.hide() else it.show() }
        updateMeetingStatus()
    }

    /**
     * Example: with the mic on and the camera off the text is live_stream_cam_off; with both off
     * it is live_stream_cam_mic_off.
     */
    private fun updateMeetingStatus() {
        binding?.meetingWarningView?.run {
            // Hidden only when the microphone and the camera are on; otherwise one of three
            // strings tells which is off.
            if (!micEnabled || !cameraEnabled) {
                show()
            } else {
                hide()
                return
            }
            text = getString(
                when {
                    !micEnabled && !cameraEnabled ->
                        R.string.live_stream_cam_mic_off
                    !micEnabled ->
                        R.string.live_stream_mic_off
                    else ->
                        R.string.live_stream_cam_off
                }
            )
        }
    }

    /**
     * Once an address is shown, the connect button (btnMoreView) is hidden, so a device can't be
     * picked again from this screen.
     */
    private fun showHrAddress(hrAddress: String) {
        binding?.smallHrView?.let {
            it.setHrAddress(hrAddress)
            it.show()
        }
        binding?.btnMoreView?.hide()
    }

    /**
     * The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. The
     * profile picture goes into the offline image, which is visible while the camera is off. A
     * blank hrAddress leaves the connect button in place.
     */
    private fun observeViewModels() {
        deviceViewModel.getProfile(requireContext()).observe(
            viewLifecycleOwner, object : ResultCallback<UserProfile>() {
                override fun onSuccess(data: UserProfile) {
                    binding?.run {
                        if (!data.pictureUrl.isNullOrBlank()) {
                            meetingOfflineImageView.loadImage(
                                data.pictureUrl,
                                R.drawable.tg_user_profile_user_place_holder
                            )
                        }
                    }
                    if (!data.hrAddress.isNullOrBlank()) {
                        showHrAddress(data.hrAddress)
                    }
                }
            })

        deviceViewModel.getMaxHeartRate(requireContext()).observe(
            viewLifecycleOwner, object : ResultCallback<HeartRateData>() {
                override fun onSuccess(data: HeartRateData) {
                    binding?.smallHrView?.setFcMax(data.maxHeartRate.toFloat())
                }
            })

        soundOutputViewModel.selectedSoundOutput().observe(viewLifecycleOwner) {
            // A null selection is skipped, so the icon set last stays.
            if (it == null) return@observe
            binding?.soundOutputIconView?.setImageResource(
                SoundOutputResources.getDrawableRes(it.type)
            )
        }
    }

    private fun setupMeetingButtons() {
        binding?.run {
            meetingJoin.setOnClickListener(::onJoinMeetingClick)
            shareLink.setOnClickListener(::onShareMeetingClick)
            // The share icon is hidden when the button's morph ends. It comes back on either error
            // path or through clearProgress after a success.
            shareLink.setButtonAnimationListener(object : SolnotorButton.ButtonAnimationListener {
                override fun onRevertStart() {}
                override fun onMorphStart() {}
                override fun onMorphEnd() { binding?.shareLinkImageView?.hide() }
                override fun onRevertEnd() {}
            })
        }
    }

    /**
     * If any audio permission is missing, both are requested and the join goes on in
     * onAudioPermissionResult; otherwise it goes on at once.
     */
    private fun onJoinMeetingClick(v: View) {
        Analytics.getInstance().setEvent("joinMeeting")
        val permissions = audioPermissions

        if (!permissions.all { requireContext().hasPermission(it) }) {
            audioPermissionsLauncher.launch(permissions)
            return
        }
        notifyManagementListener()
    }

    /**
     * Chains two requests: it loads the profile, registers that user as a participant for
     * Constants.SELECTED_FACILITY_ID, and only then opens the share dialog. The button keeps
     * loading until one of the inner callbacks stops it.
     */
    private fun onShareMeetingClick(v: View) {
        Analytics.getInstance().setEvent("ShareMeetingLink")
        binding?.shareLink?.startLoading()

        deviceViewModel.getProfile(v.context).observe(
            viewLifecycleOwner, object : ResultCallback<UserProfile>() {
                override fun onSuccess(data: UserProfile) {
                    deviceViewModel.updateMeetingParticipant(requireContext(), Constants.SELECTED_FACILITY_ID, data.userId())
                        .observe(viewLifecycleOwner, object: ResultCallback<Unit>() {
                            override fun onSuccess(data: Unit) {
                                ShareLinkDialog.show(childFragmentManager)
                                binding?.shareLink?.stopLoading()
                                // The share icon comes back 300 ms after loading stops, posted on
                                // the clicked view.
                                v.postDelayed({ clearProgress() }, 300)
                            }
                            override fun onError(data: Unit?, message: String) {
                                (message.takeIf { it.isNotBlank() } ?: getString(R.string.common_error)).let {
                                    Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                                }
                                binding?.shareLink?.stopLoading()
                                binding?.shareLinkImageView?.show()
                            }
                        })
                }
                override fun onError(data: UserProfile?, message: String) {
                    (message.takeIf { it.isNotBlank() } ?: getString(R.string.common_error)).let {
                        Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                    }
                    binding?.shareLink?.stopLoading()
                    binding?.shareLinkImageView?.show()
                }
            })
    }

    private fun clearProgress() {
        binding?.shareLinkImageView?.show()
    }

    private fun setupToggleButtons() {
        binding?.run {
            btnCameraView.setOnClickListener { toggleCamera() }
            btnMicView.setOnClickListener { toggleMic() }
            btnMoreView.setOnClickListener(::onConnectHrClick)
            btnSoundOutputView.setOnClickListener(::onBluetoothPermissionClick)
        }
    }

    /**
     * 106 is the request code that onActivityResult checks before it reads the chosen device's
     * address.
     */
    private fun onConnectHrClick(view: View) {
        Analytics.getInstance().setEvent("connectHR")
        startActivityForResult(
            FindHRDeviceActivity.newIntent(requireContext()),
            106
        )
    }

    private fun onBluetoothPermissionClick(view: View) {
        val context = requireContext()
        // With the Bluetooth permission already granted, the panel opens at once; otherwise it
        // opens from onBluetoothPermissionResult.
        if (context.hasPermissions(bluetoothPermissions)) {
            openSoundOutputsPanel()
            return
        }
        bluetoothPermissionLauncher.launch(bluetoothPermissions)
    }

    /**
     * Starts the join button's loading and passes the current state to the host. muted is the
     * inverse of micEnabled. If the host's callback reports false, loading stops here; a true
     * result leaves the button loading.
     */
    private fun notifyManagementListener() {
        binding?.meetingJoin?.startLoading()
        // The host context must implement DeviceManagementEventListener; if it doesn't, this cast
        // throws ClassCastException.
        var callback = requireContext() as DeviceManagementEventListener
        callback.showDeviceSettings(!micEnabled, cameraEnabled, binding?.smallHrView?.getHrAddress() ?: "") {
            if (!it) {
                binding?.meetingJoin?.stopLoading()
            }
        }
    }

    /**
     * Passing null turns the close button into a no-op.
     */
    fun setCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    private fun onCloseClick(view: View) {
        closeListener?.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 106 are handled. A null or empty address is ignored,
        // which leaves the connect button showing.
        if (requestCode == 106) {
            FindHRDeviceActivity.getDeviceAddress(data)?.let {
                if (it.isNotEmpty()) showHrAddress(it)
            }
        }
    }

    /**
     * Handles the bottom sheet's selection result. A bundle without a sound output is logged and
     * dropped; otherwise the output is saved in a coroutine tied to the fragment's lifecycle.
     */
    private fun onSoundOutputSelected(requestKey: String, bundle: Bundle) {
        val soundOutput = ManageSoundBottomSheetDialogFragment.soundOutputFromBundle(bundle)
            ?: return logError("No SoundOutput returned by ManageSoundOutputDialogFragment")
        lifecycleScope.launch { soundOutputViewModel.saveSoundOutput(soundOutput) }
    }

    /**
     * The list of outputs is loaded inside lifecycleScope before the sheet is built, and the sheet
     * is shown as a child, so its result reaches childFragmentManager.
     */
    private fun openSoundOutputsPanel() {
        lifecycleScope.launch {
            ManageSoundBottomSheetDialogFragment.newInstance(soundOutputViewModel.getSoundOutputs())
                .show(childFragmentManager, "ManageSoundBottomSheetDialogFragment")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDeviceManagementBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The result key must match the one the bottom sheet sends. Because the listener is scoped to
     * viewLifecycleOwner, results are only delivered while the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.closeImageView?.setOnClickListener(::onCloseClick)
        binding?.meetingName?.text = arguments?.getString("MEETING_NAME") ?: ""
        setupMeetingButtons()
        setupToggleButtons()
        observeViewModels()
        childFragmentManager.setFragmentResultListener(
            "ManageSoundBottomSheetDialogFragment::result_action_key_select",
            viewLifecycleOwner,
            ::onSoundOutputSelected
        )
    }

    /**
     * Implemented by the host context. muted, cameraOn and hrAddress come from this screen's
     * state, and a false value passed to callback makes this fragment stop the join button's
     * loading.
     */
    interface DeviceManagementEventListener {
        fun showDeviceSettings(
            muted: Boolean,
            cameraOn: Boolean,
            hrAddress: String,
            callback: (Boolean) -> Unit
        )
    }

    companion object {
        private val audioPermissions = arrayOf(
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
        )
        /**
         * Only the BLUETOOTH permission is requested before the sound outputs panel opens.
         */
        private val bluetoothPermissions = arrayOf(Manifest.permission.BLUETOOTH)

        /**
         * The meeting name is stored in the arguments under "MEETING_NAME", which onViewCreated
         * reads. Arguments are kept when the fragment is recreated.
         */
        fun newInstance(meetingName: String) =
            DeviceSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString("MEETING_NAME", meetingName)
                }
            }
    }
}
