/*
 * Runs a live class meeting screen. Launch parameters are copied from the intent into a
 * MeetingViewModel, the user profile is loaded, and a device settings fragment is shown first.
 * When the user joins, the join response is turned into Chime SDK Meeting and Attendee objects and
 * handed to MeetingManager, and the video fragment replaces the settings. Exits go through
 * endMeeting, which saves the session through loadMeetingState only after a minute and then goes
 * home or shows a saved screen. The exitRequested and streamStarted fields keep an exit or a
 * successful save from running twice.
 */
package com.solnotor.lorlalia.meet.features

import analytics.Analytics
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import result.ApiResult.ApiSuccess
import app.api.getDataOrNull
import app.api.getErrorMessage
import base.BaseActivity
import tp.CalendarEventViewModel
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.solnotor.lorlalia.fninefitnesstraining.meet.R
import com.solnotor.lorlalia.utils.UserTimeTracker
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.rating.model.ClassRatingActionInfo
import com.solnotor.lorlalia.v2.features.rating.model.InfoBundle
import config.Constants.SELECTED_FACILITY_ID
import meet.device.DeviceSettingsFragment
import meeting.MeetingSavedFragment
import meeting.MeetingVideoFragment
import meeting.MeetingViewModel
import rating.RatingBottomSheetDialogFragment
import resource.ResultCallback
import app.meeting.MeetingManager
import extensions.findFragment
import utils.hideView
import utils.logMessage
import extensions.replaceFragment
import utils.showDialog
import utils.showView
import kotlin.math.max

class InMeetingActivity :
    BaseActivity(),
    DeviceSettingsFragment.DeviceManagementEventListener,
    MeetingVideoFragment.MeetingVideoListener {

    companion object

    /**
     * Scoped to the activity through ViewModelProvider, so the values copied from the intent and
     * the loaded profile outlive configuration changes, unlike the two plain fields below.
     */
    private val meetingViewModel by lazy {
        ViewModelProvider(this).get(MeetingViewModel::class.java)
    }
    private val ratingViewModel by lazy {
        ViewModelProvider(this).get(CalendarEventViewModel::class.java)
    }
    /**
     * Set by the first endMeeting call, so later calls return at once and do not stop the manager
     * or save again.
     */
    private var exitRequested = false
    /**
     * Becomes true after a successful saveActivity. From then on loadMeetingState calls onSuccess
     * directly instead of saving again.
     */
    private var streamStarted = false

    /**
     * Back presses are swallowed, so the screen is left only through the device settings and
     * meeting video callbacks.
     */
    override fun onBackPressed() {
        // ignore
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_meeting)
        meetingViewModel.apply {
            // Missing extras fall back to empty strings, a duration and partitionDate of 0, and
            // joined set to false.
            meetingId = intent.getStringExtra("MEETING_ID").orEmpty()
            userId = intent.getStringExtra("SESSION_ID").orEmpty()
            facilityName = intent.getStringExtra("MEETING_NAME").orEmpty()
            userTimerMillis = intent.getLongExtra("duration", 0)
            eventId = intent.getStringExtra("eventId").orEmpty()
            partitionDate = intent.getIntExtra("partitionDate", 0)
            joined = intent.getBooleanExtra("isFree", false)
        }

        // Runs only on first creation; after recreation the fragment manager restores the device
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            UserTimeTracker.apply {
                stopTimer(this@InMeetingActivity, meetingViewModel.meetingId)
                stopTimer(this@InMeetingActivity, meetingViewModel.getTimeTrackerKey())
            }

            // start by getting the user's profile
            meetingViewModel.getProfile(this).observe(
                this,
                object : ResultCallback<UserProfile>() {
                    override fun success(data: UserProfile) {
                        meetingViewModel.userProfile = data
                        val dmf = DeviceSettingsFragment.newInstance(meetingViewModel.facilityName).apply {
                            // Closing device settings before joining leaves through
                            // onDeviceSessionEnded(false), which calls the view model's
                            // leaveMeeting and finishes, instead of going through endMeeting.
                            setCloseListener { onDeviceSessionEnded(false) }
                        }
                        supportFragmentManager.beginTransaction().add(R.id.container, dmf, "deviceManagement").commit()
                    }
                }
            )
        }
        // Registered on every creation because a listener tied to a lifecycle owner is dropped
        // when that owner is destroyed. It opens the class rating sheet for the stored event and
        // partition date.
        supportFragmentManager.setFragmentResultListener(
            "result_action_key_continue",
            this
        ) { _: String, _: Bundle ->
            showClassRating(meetingViewModel.eventId, meetingViewModel.partitionDate)
        }
        registerFragmentResults()
        // After recreation the manager's retry-exit callback is bound to this activity instance.
        if (savedInstanceState != null) {
            MeetingManager.setRetryExitCallback {
                endMeeting(false)
            }
        }
    }

    override fun onDestroy() {
        MeetingManager.scheduleStop()
        super.onDestroy()
    }

    /**
     * The elapsed time comes from the video fragment when it is attached. Before joining no such
     * fragment exists, so the result is 0 and endMeeting treats the meeting as short.
     */
    private fun getMeetingDuration(): Long {
        val elapsedTime = findFragment(MeetingVideoFragment::class.java)?.getElapsedTime()
        return elapsedTime ?: 0
    }

    private fun endMeeting(skipFeedback: Boolean) {
        if (exitRequested) return
        exitRequested = true

        // if the duration is less than 60 seconds
        if (getMeetingDuration() < 60000) {
            MeetingManager.stopNow()
            leaveMeeting()
            return
        } else {
            // if meeting duration is greater than a minute, save the activity to profile
            loadMeetingState(
                {
                    MeetingManager.stopNow()
                    if (skipFeedback) {
                        leaveMeeting()
                    } else {
                        replaceFragment(MeetingSavedFragment.newInstance(), R.id.container, false)
                    }
                },
                {
                    // in case of error just leave the meeting
                    MeetingManager.stopNow()
                    leaveMeeting()
                }
            )
        }
    }

    /**
     * No callbacks are passed, so the loading view stays hidden, and a success only sets
     * streamStarted so a later endMeeting skips the save.
     */
    override fun onVideoCollapsed() {
        // saves the meeting state without showing the loading view
        loadMeetingState()
    }

    /**
     * A true flag ends the meeting without feedback through endMeeting(true); false leaves through
     * the view model and finishes.
     */
    override fun onShowMeetingControls(hidden: Boolean) {
        onDeviceSessionEnded(hidden)
    }

    override fun onCloseMeeting(askFeedback: Boolean) {
        // The flag is inverted: askFeedback true means skipFeedback false, so MeetingSavedFragment
        // appears after a save of over a minute.
        endMeeting(!askFeedback)
    }

    /**
     * muted and cameraOn only reach the video fragment. An empty hrAddress skips the heart rate
     * connection. callback receives true after a successful join and false on either failure
     * branch.
     */
    override fun showDeviceSettings(
        muted: Boolean,
        cameraOn: Boolean,
        hrAddress: String,
        callback: (Boolean) -> Unit
    ) {
        // called when the user hits join on the device management

        meetingViewModel.joinMeeting(this).observe(this) { result ->
            result.getDataOrNull()?.let { data ->
                val sdkMeeting = Meeting(
                    data.meeting!!.externalMeetingId,
                    MediaPlacement(
                        data.meeting!!.mediaPlacement!!.audioFallbackUrl,
                        data.meeting!!.mediaPlacement!!.audioHostUrl,
                        data.meeting!!.mediaPlacement!!.signalingUrl,
                        data.meeting!!.mediaPlacement!!.turnControlUrl
                    ),
                    data.meeting!!.mediaRegion,
                    data.meeting!!.meetingId
                )
                val sdkAttendee = Attendee(
                    data.attendee!!.attendeeId,
                    data.attendee!!.externalUserId,
                    data.attendee!!.joinToken
                )
                MeetingManager.initialize(
                    this,
                    sdkMeeting,
                    sdkAttendee
                )
                MeetingManager.audioMode = meetingViewModel.userId
                MeetingManager.meetingId = meetingViewModel.meetingId
                MeetingManager.selfAttendeeId = intent.getStringExtra("staffId").orEmpty()
                MeetingManager.selfAttendeeName = meetingViewModel.userProfile.displayName.orEmpty()

                val heartId = hrAddress
                if (heartId.isNotEmpty()) {
                    // connect to the heart rate band
                    MeetingManager.connectHeartRate(heartId)
                }

                // Binds the manager's retry-exit to this instance; onCreate rebinds it after
                // recreation.
                MeetingManager.setRetryExitCallback {
                    endMeeting(false)
                }
                // The foreground service is started only on API 26 and above; on older versions no
                // service is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(InMeetingService.createIntent(this))
                }

                meetingViewModel.logEvent(this, "JoinLiveStream", "join")
                    .observe(this) { }

                // now switch to the actual meeting
                replaceFragment(
                    MeetingVideoFragment.newInstance(muted, cameraOn, meetingViewModel.userTimerMillis),
                    R.id.container,
                    false
                )

                callback(true)
            } ?: result.getErrorMessage().let { message ->
                if (message == "No free seats") {
                    meetingViewModel.revertUse(this).observe(this) {
                        logMessage("reverted $it")
                    }
                    showDialog(
                        messageRes = com.solnotor.lorlalia.fninefitnesstraining.R.string.join_spots_not_available,
                        positiveBtnRes = com.solnotor.lorlalia.fninefitnesstraining.R.string.common_ok,
                        onPositiveClicked = { finish() }
                    )
                } else {
                    var msg = message
                    // A null or blank error message is replaced by the generic common_error string
                    // before showing the error.
                    if (msg == null || msg.isBlank()) {
                        msg = getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.common_error)
                    }
                    showError(msg)
                }
                callback(false)
            }
        }
    }

    /**
     * The leave event is observed with an empty lambda and its result is ignored. HomeActivity is
     * started with "Results", and this activity is not finished here.
     */
    private fun leaveMeeting() {
        meetingViewModel.logEvent(this, "LeaveLiveStream", "leave").observe(this) { }
        HomeActivity.start(this, "Results")
    }

    private fun onDeviceSessionEnded(leaveNow: Boolean) {

        if (leaveNow) {
            // call disconnect on current meeting
            endMeeting(true)
        } else {
            // Success and error are handled the same way: the leave event is logged and the
            // activity finishes, so a failed backend leave does not keep the user on this screen.
            meetingViewModel.leaveMeeting(this).observe(
                this,
                object : ResultCallback<Unit>() {
                    override fun success(data: Unit) {
                        meetingViewModel.logEvent(this@InMeetingActivity, "LeaveLiveStream", "leave").observe(this@InMeetingActivity) { }
                        finish()
                    }

                    override fun error(data: Unit?, message: String) {
                        meetingViewModel.logEvent(this@InMeetingActivity, "LeaveLiveStream", "leave").observe(this@InMeetingActivity) { }
                        finish()
                    }
                }
            )
        }
    }

    /**
     * Continue and cancel in the rating sheet both lead home, so rating never blocks leaving.
     */
    private fun registerFragmentResults() {
        // Rating result listener section.
        supportFragmentManager.apply {
            setFragmentResultListener("RatingBottomSheetDialogFragment.result_action_key_continue", this@InMeetingActivity) { _: String, _: Bundle ->
                leaveMeeting()
            }
            setFragmentResultListener("RatingBottomSheetDialogFragment.result_action_key_cancel", this@InMeetingActivity) { _: String, _: Bundle ->
                leaveMeeting()
            }
        }
    }

    private fun showClassRating(eventId: String, partitionDate: Int) {
        Analytics.getInstance().logEvent("classRatingOpenEventLive")
        // Unlocks orientation before the bottom sheet appears.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // The event is looked up with the fixed SELECTED_FACILITY_ID constant. Only success is
        // overridden, so if the load fails no sheet is shown from here.
        ratingViewModel.loadEvent(
            this,
            SELECTED_FACILITY_ID,
            eventId,
            partitionDate,
            true
        ).observe(
            this,
            object : ResultCallback<CalendarEvent>() {
                override fun success(data: CalendarEvent) {
                    RatingBottomSheetDialogFragment.newInstance(
                        bundle = InfoBundle(
                            gymName = meetingViewModel.facilityName,
                            classInfo = data.classInfo,
                            actionInfo = ClassRatingActionInfo(
                                eventId = eventId,
                                partitionDate = partitionDate
                            ),
                            classType = "classRatingLiveClass"
                        )
                    ).show(supportFragmentManager, "RatingBottomSheetDialogFragment")
                }
            }
        )
    }

    /**
     * This function updates the state of the meeting on the backend
     */
    private fun loadMeetingState(
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {

        // Once a save has succeeded, onSuccess runs without a second save, and onError is never
        // reached on this path.
        if (streamStarted) {
            onSuccess?.invoke()
            return
        }

        // True only when both callbacks are null, which is the onVideoCollapsed case. Then no
        // loading view is shown.
        val showResultOnly = ((onSuccess == null) && (onError == null))
        // Saves the larger of the fragment's elapsed time and the duration passed in the intent.
        // For example, 90000 elapsed and 120000 passed saves 120000.
        val userTimer = max(getMeetingDuration(), meetingViewModel.userTimerMillis)
        val v = findViewById<View>(R.id.loadingView)
        if (!showResultOnly) {
            v.showView()
        }
        meetingViewModel.saveActivity(this, userTimer).observe(this) { result ->
            if (!showResultOnly) {
                v.hideView()
            }
            // Any result that is not ApiSuccess counts as a failure and runs onError if one was
            // given.
            if (result is ApiSuccess<*>) {
                streamStarted = true
                onSuccess?.invoke()
            } else {
                onError?.invoke()
            }
        }
    }
}
