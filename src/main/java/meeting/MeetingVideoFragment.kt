/*
 * Runs the in-meeting screen. It inflates the binding, wires each control, and registers listeners
 * with MeetingManager so that attendee events place video tiles and heart-rate events update the
 * label and the view model. Tiles live in three places: one trainer tile and one user tile, each
 * alone in its own container, and the other attendees' tiles in a flexbox grid keyed by external
 * id. Every add or removal refreshes the attendee count. Start-up options come from the arguments
 * written by newInstance and are applied once the view exists. onDestroyView drops the listeners,
 * the tiles and the binding, and all view access goes through the nullable binding.
 */
package meeting

import android.content.Context
import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.binding.MeetingVideoBinding
import app.meeting.MeetingManager
import app.sound.ManageSoundBottomSheetDialogFragment
import base.BaseVideoFragment
import com.google.android.flexbox.FlexboxLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.solnotor.lorlalia.meet.features.shared.VideoCollectionTile
import com.solnotor.lorlalia.utils.UserTimeTracker
import kotlinx.coroutines.launch
import result.ApiResult
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee
import resource.Resource
import resource.ResultCallback
import events.MeetingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import model.SoundOutput
import utils.PermissionUtils
import utils.ViewUtils
import utils.log
import utils.logDebug

class MeetingVideoFragment : BaseVideoFragment() {

    /** What the meeting screen tells its activity: collapse, controls, and leaving (with or without feedback). */
    interface MeetingVideoListener {
        fun onVideoCollapsed()
        fun onShowMeetingControls(hidden: Boolean)
        fun onCloseMeeting(askFeedback: Boolean)
    }

    /** Hands the attendees the service lists, and the sound output the user picks, to the meeting. */
    class MeetingController {
        fun updateAttendees(attendees: List<Attendee>) = MeetingManager.updateAttendees(attendees)
        fun setSoundOutput(soundOutput: SoundOutput) = MeetingManager.selectSoundOutput(soundOutput)
    }

    /**
     * Scoped to the host activity, so this fragment and the activity share one instance for the
     * meeting id, user id, facility name and network calls.
     */
    val viewModel: MeetingViewModel by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; readers null-check it so that
     * callbacks arriving after the view is gone do nothing.
     */
    var binding: MeetingVideoBinding? = null
    var userTile: VideoCollectionTile? = null
    private var trainerTile: VideoCollectionTile? = null
    /**
     * Tiles of the other attendees keyed by externalId. The key lets an update reuse a tile
     * instead of adding a second one, and insertion order matches the order tiles were added to
     * the grid.
     */
    private val otherTiles = LinkedHashMap<String, VideoCollectionTile>()
    val meetingController = MeetingController()
    /**
     * Falls back to 0 when there are no arguments or no "duration" entry; here it is only read for
     * the start-up log line.
     */
    val duration: Long get() = arguments?.getLong("duration", 0L) ?: 0L
    /**
     * Created in onViewCreated; until then getElapsedTime returns 0.
     */
    private var timeTracker: UserTimeTracker? = null
    /**
     * Set by setCameraOn before any video call, and read to decide which way the camera button
     * toggles.
     */
    private var cameraOn = false
    /**
     * Changes only when the local mute or unmute call returns true, and picks which of the two the
     * mic button requests next.
     */
    private var muted = false

    /** How long the user has been in the session, in ms. */
    fun getElapsedTime(): Long = timeTracker?.elapsed ?: 0L

    /**
     * Every attendee event ends in showAttendee or removeAttendee; updates, speaking and mute
     * changes all redraw the same tile through setData.
     */
    private val attendeeListener = object : MeetingManager.AttendeeListener {
        override fun onAttendeeAdded(attendee: MeetAttendee) {
            showAttendee(attendee)
            // The service's list brings the new attendee's nickname and picture.
            if (view != null) ObserveAttendeesAction(this@MeetingVideoFragment).invoke(Unit)
        }
        override fun onAttendeeUpdated(attendee: MeetAttendee) = showAttendee(attendee)
        override fun onAttendeeSpeaking(attendee: MeetAttendee) = showAttendee(attendee)
        override fun onAttendeeMuteChanged(attendee: MeetAttendee) = showAttendee(attendee)
        override fun onAttendeeRemoved(attendee: MeetAttendee) = removeAttendee(attendee)
    }

    /**
     * Each handler returns early when the fragment has no context. The view-model results are
     * handed to objects that do nothing with them.
     */
    private val meetingListener = object : MeetingManager.MeetingListener {
        override fun onHeartRateValueChanged(audioMode: String, value: Int) {
            val context = context ?: return
            // Example: a reading of 72 makes the label visible with "72 bpm"; a disconnect hides
            // it again.
            binding?.hr?.let { it.visibility = View.VISIBLE; it.text = "$value bpm" }
            viewModel.sendHeartRateData(context, viewModel.userId, value, getElapsedTime()).observe(viewLifecycleOwner, Observer { IgnoreVoidResult(it) })
            viewModel.sendHRValueToTrainer(context, value).observe(viewLifecycleOwner, Observer { IgnoreBooleanResultA(it) })
        }
        override fun onHeartRateConnected(audioMode: String) {
            val context = context ?: return
            viewModel.startHRTrainerTracking(context).observe(viewLifecycleOwner, Observer { IgnoreBooleanResultB(it) })
        }
        override fun onHeartRateDisconnected(audioMode: String) {
            val context = context ?: return
            binding?.hr?.visibility = View.GONE
            viewModel.stopHRTrainerTracking(context).observe(viewLifecycleOwner, Observer { IgnoreBooleanResultC(it) })
        }
        // Remote mute requests, whether for everyone or just this user, take the same path as the
        // mic button, so the icon and flag change only if the local mute succeeds.
        override fun onMuteAllAttendees() = onMuteRequested()
        override fun onMuteAttendee() = onMuteRequested()
        override fun onStopMeeting() = MuteActivityAction(this@MeetingVideoFragment).invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no container, a throwaway FrameLayout supplies layout params; attachToRoot false
        // leaves the view unattached in both cases.
        binding = MeetingVideoBinding.inflate(inflater, container ?: FrameLayout(inflater.context), false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        // The tracker observes the view lifecycle and is resumed at once, so elapsed time counts
        // from when the view is created.
        timeTracker = UserTimeTracker(requireContext(), viewModel.getTimeTrackerKey(), viewLifecycleOwner.lifecycle).also {
            viewLifecycleOwner.lifecycle.addObserver(it)
            it.resume()
        }
        b.meetingName.text = viewModel.facilityName
        // Closing goes through a confirmation dialog; confirming runs MuteActivityAction, which
        // asks the activity to close with feedback.
        b.close.setOnClickListener {
            CloseMeetingDialog().apply { setOnConfirm(MuteActivityAction(this@MeetingVideoFragment)) }
                .show(childFragmentManager, "CloseMeetingDialog")
        }
        b.buttonMic.setOnClickListener { if (muted) onUnmuteRequested() else onMuteRequested() }
        // The flag and icon flip first. Turning the camera on then calls startCamera, which flips
        // them back off if permission is missing or the video limit is reached.
        b.buttonCamera.setOnClickListener {
            setCameraOn(!cameraOn)
            if (cameraOn) startCamera()
        }
        b.buttonSoundOutput.setOnClickListener {
            ManageSoundBottomSheetDialogFragment.newInstance(MeetingManager.getSoundOutputs())
                .show(childFragmentManager, "ManageSoundBottomSheetDialogFragment")
        }
        // The sound sheet reports its choice as a child fragment result, which the controller
        // forwards to MeetingManager. The listener is bound to the view lifecycle.
        childFragmentManager.setFragmentResultListener(ManageSoundBottomSheetDialogFragment.RESULT_ACTION_KEY_SELECT, viewLifecycleOwner) { _, bundle ->
            videoTileCoroutine(ManageSoundBottomSheetDialogFragment.soundOutputFromBundle(bundle))
        }
        b.meetingAttendee.setOnClickListener { AttendeeDialog().show(childFragmentManager, "AttendeeDialog") }
        // The button stays disabled for 700 ms after a tap so that a fast second tap is ignored;
        // the re-enable coroutine is cancelled along with the view.
        b.buttonFullScreen.setOnClickListener {
            it.isEnabled = false
            (activity as? MeetingVideoListener)?.onVideoCollapsed()
            viewLifecycleOwner.lifecycleScope.launch { enableButtonCoroutine() }
        }
        b.buttonScreenType.setOnClickListener {
            it.isEnabled = false
            // The grid toggle is posted to the view's message queue, so it runs after this click
            // handler returns.
            view.post(UpdateStateRunnable(this))
            viewLifecycleOwner.lifecycleScope.launch { enableSecondButtonCoroutine() }
        }
        // A tap on a control's word does what the control does: Leave beside close, each caption under its button.
        view.findViewById<View>(R.id.closeCaption).setOnClickListener { b.close.performClick() }
        // Each button's parent holds its caption as the second child. A caption tap is forwarded
        // only while the button is enabled, so the 700 ms lock also applies to captions.
        listOf(b.buttonMic, b.buttonCamera, b.buttonSoundOutput, b.buttonMore, b.buttonFullScreen, b.buttonScreenType).forEach { button ->
            (button.parent as ViewGroup).getChildAt(1).setOnClickListener { if (button.isEnabled) button.performClick() }
        }
        // Both listeners are added before startNow, so events raised once the meeting starts reach
        // this fragment.
        MeetingManager.addMeetingListener(meetingListener)
        MeetingManager.addAttendeeListener(attendeeListener)
        MeetingManager.startNow()
        viewLifecycleOwner.lifecycleScope.launch {
            logMeetingCoroutine(this, requireContext(), "meeting ${viewModel.meetingId} started")
            startMeetingCoroutine(this)
        }
        // Shows the count from MeetingManager's list before any attendee event arrives.
        refreshAttendeeCount()
    }

    override fun onDestroyView() {
        MeetingManager.removeMeetingListener(meetingListener)
        MeetingManager.removeAttendeeListener(attendeeListener)
        trainerTile = null
        userTile = null
        otherTiles.clear()
        binding = null
        super.onDestroyView()
    }

    /** Shows the attendee in its place: the trainer full screen, the user in the small card, the others in the grid. */
    private fun showAttendee(attendee: MeetAttendee) {
        val b = binding ?: return
        // When a trainer or user attendee has a new externalId, the old tile in its container is
        // replaced. Each Other attendee gets one 96 by 128 dp grid tile per externalId, which is
        // reused on later events.
        when (attendee.type) {
            MeetAttendee.Type.Trainer -> trainerTile = placeTile(b.trainerVideoContainer, trainerTile, attendee)
            MeetAttendee.Type.User -> {
                userTile = placeTile(b.userVideoContainer, userTile, attendee)
                // A user attendee without video swaps the container for the avatar.
                setVideoVisibility(attendee.video != null)
            }
            MeetAttendee.Type.Other -> {
                otherTiles[attendee.externalId]?.setData(attendee) ?: VideoCollectionTile(requireContext()).also {
                    it.setData(attendee)
                    otherTiles[attendee.externalId] = it
                    b.grid.addView(it, FlexboxLayout.LayoutParams(ViewUtils.dpToPx(b.grid, 96), ViewUtils.dpToPx(b.grid, 128)))
                }
            }
        }
        refreshAttendeeCount()
    }

    /**
     * Reuses the tile and refreshes its data when it already shows the same externalId. Otherwise
     * it empties the container and adds a new full-size tile, so a container never holds two
     * tiles. Example: a trainer event for id A while tile B is shown clears the container and
     * returns a new tile for A.
     */
    private fun placeTile(container: ViewGroup, tile: VideoCollectionTile?, attendee: MeetAttendee): VideoCollectionTile {
        if (tile != null && tile.getMeetAttendee()?.externalId == attendee.externalId) return tile.also { it.setData(attendee) }
        container.removeAllViews()
        return VideoCollectionTile(requireContext()).also {
            it.setData(attendee)
            container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Removal is by type; an Other attendee with no known tile is ignored.
     */
    private fun removeAttendee(attendee: MeetAttendee) {
        val b = binding ?: return
        when (attendee.type) {
            MeetAttendee.Type.Trainer -> { b.trainerVideoContainer.removeAllViews(); trainerTile = null }
            MeetAttendee.Type.User -> { b.userVideoContainer.removeAllViews(); userTile = null }
            MeetAttendee.Type.Other -> otherTiles.remove(attendee.externalId)?.let { b.grid.removeView(it) }
        }
        refreshAttendeeCount()
    }

    private fun refreshAttendeeCount() {
        // The count comes from the size of MeetingManager's attendee list, not from the tiles on
        // screen.
        binding?.meetingAttendee?.text = getString(R.string.meeting_attendee_count, MeetingManager.getAttendeesList().size)
    }

    /** Shows the user's own video, or the user's picture when the camera is off. */
    fun setVideoVisibility(visible: Boolean) {
        val b = binding ?: return
        if (visible) ViewUtils.show(b.userVideoContainer) else ViewUtils.hide(b.userVideoContainer)
        if (visible) ViewUtils.hide(b.userAvatarImageView) else ViewUtils.show(b.userAvatarImageView)
    }

    /** Switches between the trainer alone and the trainer with the other attendees' grid. */
    fun onRelayoutRequested() {
        val grid = binding?.grid ?: return
        // A grid that is gone or invisible becomes visible, and a visible grid is hidden.
        if (grid.visibility == View.VISIBLE) ViewUtils.hide(grid) else ViewUtils.show(grid)
    }

    /**
     * Turning the camera off stops local video at once, then posts two runnables that show the
     * avatar and hide the user's tile surface and container. Turning it on only sets the flag and
     * icon; startCamera sends the video.
     */
    fun setCameraOn(on: Boolean) {
        cameraOn = on
        binding?.buttonCamera?.setImageResource(if (on) R.drawable.ic_meet_camera_on else R.drawable.ic_meet_camera_off)
        if (!on) {
            MeetingManager.audioVideo.stopLocalVideo()
            view?.post(ResetVideoRunnable(this))
            view?.post(VideoTileRefresher(this))
        }
    }

    /** Sends the user's video, unless the camera permission is missing or the session already has all the videos it takes. */
    fun startCamera() {
        // Both checks reset the camera flag and icon before returning. A missing permission sends
        // the user to the app settings through MeetingEventHandler.
        if (!utils.PermissionUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            setCameraOn(false)
            MeetingEventHandler(this).invoke(MeetingEvent.CameraPermissionMissing)
            return
        }
        if (MeetingManager.isAttendeeLimitReached()) {
            setCameraOn(false)
            Toast.makeText(requireContext(), R.string.meeting_camera_limit, Toast.LENGTH_SHORT).show()
            return
        }
        MeetingManager.audioVideo.startLocalVideo()
    }

    /**
     * The flag and icon change only when the mute call returns true, so a failed call leaves the
     * button unchanged; onUnmuteRequested follows the same rule.
     */
    fun onMuteRequested() {
        if (MeetingManager.audioVideo.realtimeLocalMute()) {
            muted = true
            binding?.buttonMic?.setImageResource(R.drawable.ic_meet_mic_off)
        }
    }

    fun onUnmuteRequested() {
        if (MeetingManager.audioVideo.realtimeLocalUnmute()) {
            muted = false
            binding?.buttonMic?.setImageResource(R.drawable.ic_meet_mic_on)
        }
    }

    companion object {
        /**
         * Each value is read back by its key: duration through the getter, and muted and cameraOn
         * in startMeetingCoroutine.
         */
        fun newInstance(muted: Boolean, cameraOn: Boolean, duration: Long) = MeetingVideoFragment().apply {
            arguments = bundleOf("muted" to muted, "cameraOn" to cameraOn, "duration" to duration)
        }
    }

    /**
     * Every event, whatever its kind, opens the app's system settings screen.
     */
    class MeetingEventHandler(private val owner: MeetingVideoFragment) : (MeetingEvent) -> Unit {
        override fun invoke(event: MeetingEvent) {
            PermissionUtils.openAppSettings(owner.requireContext())
        }
    }

    /**
     * Fetches the service's attendee list and passes it to the controller through
     * AttendeeListObserver. Because it observes with the view lifecycle owner, it needs a live
     * view, which is why onAttendeeAdded checks for one.
     */
    class ObserveAttendeesAction(private val owner: MeetingVideoFragment) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            owner.viewModel.getAttendees(owner.requireContext()).observe(owner.viewLifecycleOwner, AttendeeListObserver(owner))
        }
    }

    /**
     * Asks the activity to close the meeting with feedback; nothing happens if the activity does
     * not implement MeetingVideoListener.
     */
    class MuteActivityAction(private val owner: MeetingVideoFragment) : () -> Unit {
        override fun invoke() {
            (owner.activity as? MeetingVideoListener)?.onCloseMeeting(true)
        }
    }

    class ResetVideoRunnable(private val owner: MeetingVideoFragment) : Runnable {
        override fun run() {
            owner.setVideoVisibility(false)
        }
    }

    class UpdateStateRunnable(private val owner: MeetingVideoFragment) : Runnable {
        override fun run() {
            owner.onRelayoutRequested()
        }
    }

    /**
     * Hides the user's tile surface and the video container; setCameraOn posts it right after
     * ResetVideoRunnable.
     */
    class VideoTileRefresher(private val owner: MeetingVideoFragment) : Runnable {
        override fun run() {
            owner.userTile?.surfaceView?.let { ViewUtils.hide(it) }
            owner.binding?.userVideoContainer?.let { ViewUtils.hide(it) }
        }
    }

    private object IgnoreEventCallback : (Resource<Unit>?) -> Unit {
        override fun invoke(data: Resource<Unit>?) {
        }
    }

    /**
     * Each Ignore object takes a network result and drops it; they give the heart-rate observers
     * something to call.
     */
    object IgnoreBooleanResultA : (ApiResult<Boolean>) -> Unit {
        override fun invoke(data: ApiResult<Boolean>) {
        }
    }

    object IgnoreBooleanResultB : (ApiResult<Boolean>) -> Unit {
        override fun invoke(data: ApiResult<Boolean>) {
        }
    }

    object IgnoreBooleanResultC : (ApiResult<Boolean>) -> Unit {
        override fun invoke(data: ApiResult<Boolean>) {
        }
    }
    private object IgnoreVoidResult : (Resource<Unit>) -> Unit {
        override fun invoke(data: Resource<Unit>) {
        }
    }

    /**
     * Each list delivered to onResult replaces the attendees in MeetingManager by way of the
     * controller.
     */
    class AttendeeListObserver(private val owner: MeetingVideoFragment) : ResultCallback<List<Attendee>>() {
        override fun onResult(data: List<Attendee>) {
            owner.meetingController.updateAttendees(data)
        }
    }

    private fun logMeetingCoroutine(scope: CoroutineScope, context: Context, message: String) {
        log(scope, context, "InMeetingVideoFragment", Log.DEBUG, message)
    }

    private fun videoTileCoroutine(t: SoundOutput) {
        meetingController.setSoundOutput(t)
    }

    /**
     * Reads cameraOn and muted from the arguments, each defaulting to false. The camera starts
     * only when asked for, while mute or unmute is always applied. Example: cameraOn true and
     * muted false lead to setCameraOn(true), startCamera, then onUnmuteRequested.
     */
    private fun startMeetingCoroutine(scope: CoroutineScope) {
        val isVideoOn = arguments?.getBoolean("cameraOn", false) ?: false
        val muted = arguments?.getBoolean("muted", false) ?: false
        logDebug(scope, "start meeting with cameraOn $isVideoOn, muted $muted, duration $duration")
        if (isVideoOn) {
            setCameraOn(isVideoOn)
            startCamera()
        }

        if (muted) onMuteRequested() else onUnmuteRequested()
    }

    /**
     * Re-enables the full-screen button after 700 ms; if the binding is already null by then,
     * nothing happens.
     */
    private suspend fun enableButtonCoroutine() {
        delay(700L)
        binding?.buttonFullScreen?.isEnabled = true
    }

    /**
     * Same 700 ms lock, for the screen-type button.
     */
    private suspend fun enableSecondButtonCoroutine() {
        delay(700L)
        binding?.buttonScreenType?.isEnabled = true
    }
}
