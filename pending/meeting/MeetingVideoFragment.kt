package meeting

import android.content.Context
import android.util.Log
import api.ApiResult
import com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee
import common.Resource
import common.ResultCallback
import events.MeetingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import model.SoundOutput
import utils.PermissionUtils
import utils.ViewUtils
import utils.log
import utils.logDebug

class MeetingVideoFragment {

    class MeetingEventHandler(private val owner: MeetingVideoFragment) : (MeetingEvent) -> Unit {
        override fun invoke(event: MeetingEvent) {
            // Every event, whatever its kind, opens the app settings screen; the event itself is
            // never inspected.
            PermissionUtils.openAppSettings(owner.requireContext())
        }
    }

    class ObserveAttendeesAction(private val owner: MeetingVideoFragment) : (Unit) -> Unit {
        override fun invoke(unit: Unit) {
            owner.viewModel.getAttendees(owner.requireContext()).observe(owner.viewLifecycleOwner, AttendeeListObserver(owner))
        }
    }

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

    class VideoTileRefresher(private val owner: MeetingVideoFragment) : Runnable {
        override fun run() {
            // Each view is hidden only if present; a missing tile or binding is skipped.
            owner.userTile?.surfaceView?.let { ViewUtils.hide(it) }
            owner.binding?.userVideoContainer?.let { ViewUtils.hide(it) }
        }
    }

    /**
     * Accepts a nullable result and discards it without reading it.
     */
    private object IgnoreEventCallback : (Resource<Unit>?) -> Unit {
        override fun invoke(data: Resource<Unit>?) {
        }
    }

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

    private fun startMeetingCoroutine(scope: CoroutineScope) {
        // Missing arguments or keys default to camera off and unmuted.
        val isVideoOn = arguments?.getBoolean("cameraOn", false) ?: false
        val muted = arguments?.getBoolean("muted", false) ?: false
        logDebug(scope, "start meeting with cameraOn $isVideoOn, muted $muted, duration $duration")
        // With the camera off, neither call is made and the camera state is left as it was.
        if (isVideoOn) {
            setCameraOn(isVideoOn)
            startCamera()
        }

        // Exactly one of the two always runs, so the mute state follows the argument, including
        // the unmuted default.
        if (muted) onMuteRequested() else onUnmuteRequested()
    }

    private suspend fun enableButtonCoroutine() {
        // Re-enables the button 700 ms later; if binding is null by then, nothing happens.
        delay(700L)
        binding?.buttonFullScreen?.isEnabled = true
    }

    private suspend fun enableSecondButtonCoroutine() {
        delay(700L)
        binding?.buttonScreenType?.isEnabled = true
    }
}
