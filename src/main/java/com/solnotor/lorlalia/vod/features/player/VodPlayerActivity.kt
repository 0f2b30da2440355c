/*
 * Runs playback of a vod or event whose id, type, trainer and video URL arrive as intent extras
 * from the companion builders. onCreate starts a time tracker, a heart-rate listener and the cast
 * delegate, then asks the view model for the stream and shows a VodPlayerFragment once it
 * succeeds. When casting starts connecting, the local fragment's position is saved and
 * WorkoutVideoFragment takes over the container. Ending through setMuted sends the elapsed seconds
 * to purchaseEvent or purchaseVod. completionObserver then refreshes the completed vods and opens
 * the rating sheet, whose results lead to the results screen or home. The vodEnding latch and the
 * tracker's elapsed time tie these paths together.
 */
package com.solnotor.lorlalia.vod.features.player

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import analytics.Analytics
import app.api.mapData
import app.events.model.Event
import app.events.model.TrainingSaveResult
import app.events.model.Vod
import app.localchanges.LocalChangesManager
import app.vod.PlayerControls
import app.vod.SelectLanguageDialog
import app.vod.VodCastDelegate
import app.vod.VodPlayerFragment
import app.vod.VodPlayerViewModel
import app.vod.WorkoutVideoFragment
import base.BaseVideoActivity
import cast.CastDelegateBase
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.sdk.android.training.model.CompletedWorkout
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import com.solnotor.lorlalia.user.youractivity.ResultsDetailWorkoutActivity
import com.solnotor.lorlalia.utils.UserTimeTracker
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.rating.model.InfoBundle
import com.solnotor.lorlalia.v2.features.rating.model.VodRatingActionInfo
import com.solnotor.lorlalia.v2.features.training.hr.FindHRDeviceActivity
import com.solnotor.sdk.btle.heartrate.HeartRateDevicesManager
import extensions.findFragment
import extensions.getDayOfYear
import extensions.hide
import extensions.hideSystemUi
import extensions.logDebug
import extensions.logInfo
import extensions.replaceFragment
import extensions.setImmersiveMode
import extensions.show
import livedata.ext.observeOnce
import loaders.EventDetailsLoader
import rating.RatingBottomSheetDialogFragment
import resource.Resource
import resource.ResultCallback
import java.util.Locale
import java.util.concurrent.TimeUnit

class VodPlayerActivity : BaseVideoActivity(), PlayerControls {
    /**
     * Assigned before the video_url check, so onDestroy can still use it when onCreate leaves
     * early.
     */
    private lateinit var vodCastDelegate: VodCastDelegate
    /**
     * Set from the muted flag each time a completion is submitted.
     */
    private var finishRequested = false
    /**
     * Latch set once a completion submission starts; it blocks toolbar taps and a second
     * submission, and nothing in this class resets it.
     */
    private var vodEnding = false
    /**
     * Null until onCreateOptionsMenu runs; if the stream succeeds first, the visibility update is
     * skipped.
     */
    private var supportedLanguageItem: MenuItem? = null
    /**
     * Stays null when onCreate exits early, so every read is null-safe and elapsed falls back to
     * 0.
     */
    private var userTimeTracker: UserTimeTracker? = null
    private val viewModel by lazy {
        ViewModelProvider(this).get(VodPlayerViewModel::class.java)
    }
    /**
     * Starting value handed to the language dialog; each pick replaces it.
     */
    private var locale: Locale = Locale.forLanguageTag("en-GB")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_player)
        setSupportToolbar(findViewById(R.id.toolbar), 0, -1, -1, false)
        supportActionBar?.setTitle(getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.common_end))
        vodCastDelegate = VodCastDelegate.getOrCreate(context = this)
        // Only TextView children of the toolbar get the click handler; other children keep their
        // own behaviour.
        findViewById<ViewGroup>(R.id.toolbar).children.forEach {
            if (it is TextView) {
                it.setOnClickListener(::onPlayerControlClicked)
            }
        }
        // -- id
        val entityId = intent.getStringExtra("id") ?: ""
        // -- type
        val type = intent.getStringExtra("type") ?: ""
        // -- trainerId
        val trainerId = intent.getStringExtra("trainerId") ?: ""
        // -- video_url
        val videoUrl = intent.getStringExtra("video_url") ?: ""
        // -- check parameters
        if (videoUrl.isBlank()) {
            // Returning here skips the tracker, the listeners, the stream request and the loader.
            exitActivity()
            return
        }
        // -- create tracker
        UserTimeTracker.prepare(this, entityId)

        userTimeTracker = UserTimeTracker(this, entityId, lifecycle).also {
            lifecycle.addObserver(it)
        }

        viewModel.initialize(this)
        // The matching removeListener call is in onDestroy.
        HeartRateDevicesManager.getInstance(this).addListener(heartRateCallback)
        // -- loads user profile
        viewModel.getUserProfile(this).observe(this, object : ResultCallback<UserProfile>() {
            override fun onSuccess(profile: UserProfile) {
                if (profile.devicePreferred.isNotBlank()) {
                    // Connects automatically only when the profile holds a non-blank preferred
                    // device.
                    connectHeartRateDevice(profile.devicePreferred)
                }
            }
        })
        vodCastDelegate.onVodChanged(entityId)
        // Casting resumes from castCallback.startPosition, which stays 0 until onCastConnecting
        // saves the local position.
        vodCastDelegate.setPositionProvider {
            castCallback.startPosition
        }
        vodCastDelegate.addListener(castCallback)
        viewModel.requestVideoStream(
            context = this,
            id = entityId,
            type = type,
            trainerId = trainerId,
            videoUrl = videoUrl
        )
            .observe(this, object : ResultCallback<Unit>() {
                override fun onSuccess(data: Unit) {
                    getPlayerFragment()
                    val vod = viewModel.vod
                    if (vod != null) {
                        val supportedLanguages = vod.supportedLanguages
                        if (supportedLanguages != null) {
                            // The language item shows only for more than one language, e.g.
                            // ["en","es"] shows it and ["en"] hides it; a null list leaves it as
                            // it was.
                            supportedLanguageItem?.isVisible = supportedLanguages.size > 1
                        }
                    }
                }

                override fun onError(
                    data: Unit?,
                    message: String
                ) {
                    // A failed stream request closes the activity.
                    exitActivity()
                }
            })
        registerRatingResultListeners()
        initVodDetailLoader()
        vodCastDelegate.onResume()
    }

    /**
     * Back presses are ignored, so playback ends only through setMuted or finish.
     */
    override fun onBackPressed() {
        // nothing
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Runs each time focus returns, so dialogs that brought the system bars back don't
            // leave them shown.
            hideSystemUi()
            setImmersiveMode()
        }
    }

    private fun initVodDetailLoader() {
        // Loader id 123 must match the destroyLoader call in onDestroy.
        LoaderManager.getInstance(this).initLoader(123, Bundle(), object : LoaderManager.LoaderCallbacks<EventDetailsLoader.Result> {
            override fun onLoadFinished(
                loader: Loader<EventDetailsLoader.Result>,
                result: EventDetailsLoader.Result?
            ) {
                // A null result clears playbackInfo.
                viewModel.playbackInfo = result?.playbackInfo
            }

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<EventDetailsLoader.Result> {
                return EventDetailsLoader(this@VodPlayerActivity)
            }

            override fun onLoaderReset(loader: Loader<EventDetailsLoader.Result>) {
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The cast menu is set up before super; the language item is looked up afterwards.
        vodCastDelegate.setupCastMenu(this, menu)
        super.onCreateOptionsMenu(menu)
        supportedLanguageItem = menu.findItem(R.id.supportedLanguage)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.supportedLanguage -> {
                SelectLanguageDialog.show(supportFragmentManager, locale) { newLocale ->
                    locale = newLocale
                    // e.g. Locale es-ES becomes "es-ES", which goes to both the local audio track
                    // and the cast delegate.
                    val language = newLocale.toLanguageTag()
                    findFragment(VodPlayerFragment::class.java)?.setAudioTrack(language)
                    vodCastDelegate.setLanguage2(language)
                }
            }

            R.id.heartRate -> {
                val vodPlayerFragment = findFragment(VodPlayerFragment::class.java)
                // The local player is released before the device search opens; request code 106
                // must match the check in onActivityResult.
                vodPlayerFragment?.release()
                startActivityForResult(FindHRDeviceActivity.createIntent(this), 106)
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    override fun onDestroy() {
        vodCastDelegate.onPause()
        HeartRateDevicesManager.getInstance(this).removeListener(heartRateCallback)
        // The listener is removed before disconnecting.
        HeartRateDevicesManager.disconnect()
        LoaderManager.getInstance(this).destroyLoader(123)
        vodCastDelegate.removeListener(castCallback)
        super.onDestroy()
    }

    private fun connectHeartRateDevice(address: String) = HeartRateDevicesManager.connect(address)


    private fun registerRatingResultListeners() {
        // Both rating results go to openResultsOrHome: continue passes isReject true, cancel
        // passes false.
        supportFragmentManager.setFragmentResultListener("RatingBottomSheetDialogFragment.result_action_key_continue", this) { _, _ ->
            openResultsOrHome(viewModel.workout, viewModel.currentWorkout, true)
        }
        supportFragmentManager.setFragmentResultListener("RatingBottomSheetDialogFragment.result_action_key_cancel", this) { _, _ ->
            openResultsOrHome(viewModel.workout, viewModel.currentWorkout, false)
        }
    }

    // Toolbar taps end the current playback unless the vod is already ending
    private fun onPlayerControlClicked(view: View) {
        // Once vodEnding is set, taps do nothing. Without a local player fragment, the tap goes to
        // WorkoutVideoFragment.
        if (!vodEnding) {
            val vodPlayerFragment = findFragment(VodPlayerFragment::class.java)
            if (vodPlayerFragment != null) {
                vodPlayerFragment.pausePlayback()
            } else {
                findFragment(WorkoutVideoFragment::class.java)?.checkRemainingTime()
            }
        }
    }

    private fun getPlayerFragment(): VodPlayerFragment {
        // -- event
        val event = viewModel.event
        // -- is visible?
        val isVisible = if (event != null) {
            // The flag comes from event.isVisible when there is an event, otherwise from
            // vod.obscenity. A null value counts as false.
            event.isVisible
        } else {
            viewModel.vod?.obscenity
        }
        if (isVisible == true) {
            // The logo is only shown here, never hidden.
            show(findViewById(R.id.revoVirginLogo))
        }
        // A new fragment replaces the container on each call and is not added to the back stack.
        return VodPlayerFragment()
            .also {
                replaceFragment(
                    fragment = it,
                    containerViewId = R.id.container, addToBackStack = false
                )
            }
    }

    override fun hideControls() {
        // Pausing the tracker here stops heart-rate points from being sent.
        userTimeTracker?.pause()
    }

    override fun setControlsVisible(value: Boolean) {
        // The tracker gets the inverted flag, so setControlsVisible(false) calls resume(true).
        userTimeTracker?.resume(!value)
    }

    /**
     * @see ResultsDetailWorkoutActivity
     * */
    private fun openResultsOrHome(
        workout: Workout?,
        currentWorkout: CompletedWorkout?,
        isReject: Boolean
    ) {
        // Without both records, the app goes home on "Results" and this activity finishes.
        if (workout == null || currentWorkout == null) {
            HomeActivity.start(this, "Results")
            finish()
            return
        }
        // The day of year of startedOn and idCr converted to Int pick the result. This branch does
        // not finish this activity.
        ResultsDetailWorkoutActivity.start(
            this,
            currentWorkout.startedOn.getDayOfYear(),
            currentWorkout.idCr.toInt(),
            isReject
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 106) {
            // A null result or no address gives an empty string, and then nothing connects.
            val heartRateDeviceAddress = FindHRDeviceActivity.getDeviceAddress(data) ?: ""
            if (heartRateDeviceAddress.isNotEmpty()) {
                connectHeartRateDevice(heartRateDeviceAddress)
            }
        }
    }

    override fun setMuted(muted: Boolean) {
        // -- suspend revoke
        if (!muted) {
            suspendRevertProductUsage()
        }
        // -- pause tracker
        userTimeTracker?.pause()
        // -- pause player
        vodCastDelegate.onPause()
        vodCastDelegate.pause()
        // -- send workout
        val elapsedRealTime = userTimeTracker?.elapsed ?: 0L
        if (viewModel.isAtLeastOneMinute(elapsedRealTime)) {
            // The vodEnding check sits inside the one-minute branch, so a repeat call blocks
            // submission only after enough time has passed.
            if (vodEnding) return
            vodEnding = true
            Analytics.getInstance().trackEvent(if (muted) "finishVod" else "endVod")
            finishRequested = muted
            // Milliseconds are truncated to seconds, e.g. 95,400 ms is sent as 95. paymentId is
            // null for event intents.
            purchaseEventOrVod(
                TimeUnit.MILLISECONDS.toSeconds(elapsedRealTime),
                intent.getStringExtra("paymentId")
            )
        } else {
            // Below the threshold, nothing is submitted and the activity just closes.
            finish()
        }
    }

    /**
     * An event takes priority over a vod. With neither, nothing is observed, no loading view
     * appears and the activity stays open.
     */
    private fun purchaseEventOrVod(durationSeconds: Long, paymentId: String?) {
        val event = viewModel.event
        if (event != null) {
            viewModel.purchaseEvent(
                this, event,
                viewModel.trainer.imageUrl,
                durationSeconds,
                paymentId
            )
                .map { resource -> @Suppress("UNCHECKED_CAST") (resource.mapData { TrainingSaveResult(it, "") } as Resource<TrainingSaveResult>) }
                .observe(this, completionObserver)
        } else {
            val vod = viewModel.vod
            if (vod != null) {
                viewModel.purchaseVod(this, vod, durationSeconds, paymentId)
                    .observe(this, completionObserver)
            }
        }
    }

    /**
     * Shared by both purchase paths. Loading shows the overlay, success hides it, and an error
     * shows a message and finishes without hiding it.
     */
    private val completionObserver = object : ResultCallback<TrainingSaveResult>() {
        override fun onLoading() = show(findViewById(R.id.loading_view))

        override fun onSuccess(data: TrainingSaveResult) {
            hide(findViewById(R.id.loading_view))
            // -- updates DB
            viewModel.getVodsCompleted(this@VodPlayerActivity, forceFetch = true).observe(this@VodPlayerActivity) {}
            LocalChangesManager.sendChanges("completedVod")
            // The save response goes to the view model before the rating sheet opens; the rating
            // result handlers later read viewModel.workout and currentWorkout.
            viewModel.setWorkout(data.saveResponse)
            showRatingBottomSheet(data.mwcTrainingId)
        }

        override fun onError(data: TrainingSaveResult?, message: String) {
            // -- shows error message
            showErrorMessage(com.solnotor.lorlalia.fninefitnesstraining.R.string.common_error)
            // -- exit activity
            finish()
        }
    }

    private fun showRatingBottomSheet(mwcTrainingId: String) {

        Analytics.getInstance().trackEvent("classRatingOpenVod")

        // Orientation is unlocked before the sheet appears.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val vod: Vod? = viewModel.vod
        // Missing vod fields become empty strings. The show tag matches the prefix of the result
        // keys registered in onCreate.
        RatingBottomSheetDialogFragment.newInstance(
            infoBundle = InfoBundle(
                sourceContentTitle = vod?.title ?: "",
                trainerID = viewModel.trainer.userId,
                ratingActionInfo = VodRatingActionInfo(
                    contentId = vod?.id ?: "",
                    contentChannelId = vod?.channelId ?: "",
                    mwcTrainingId = mwcTrainingId
                ),
                origin = "classRatingVod"
            )
        ).show(supportFragmentManager, "RatingBottomSheetDialogFragment")

    }


    /**
     * @see VodPlayerFragment
     * */
    private val castCallback = object : CastDelegateBase.CastDelegateListener {
        // 0 until a cast connection saves the local position. The position provider reads it, and
        // onCastStarted uses it as a fallback.
        var startPosition = 0L

        override fun onCastConnecting() {
            val tmp = findFragment(VodPlayerFragment::class.java)
            if (tmp != null) {
                // The position is read after release and kept for the cast session;
                // WorkoutVideoFragment then replaces the local player.
                tmp.release()
                startPosition = tmp.position
            }
            replaceFragment(WorkoutVideoFragment(), R.id.container, false)
        }


        override fun onCastStarted(position: Long) {
            hideControls()
            val playerFragment = findFragment(VodPlayerFragment::class.java)
            // The seek is deferred 500 ms on the main looper rather than issued at once, and only
            // applies if a local player fragment is present.
            Handler(Looper.getMainLooper()).postDelayed({
                // A cast start position of 0 falls back to the saved one, e.g. 0 with
                // startPosition 42,000 seeks to 42,000.
                playerFragment?.seekTo(if (position == 0L) startPosition else position)
            }, 500)
        }

        override fun onCastSessionEnded(position: Long) {
            // When the cast session ends, the flow ends as finished, same as setMuted(true).
            setMuted(true)
        }

        override fun onCastError() {
            Analytics.getInstance().trackEvent("playVodOnChromecast")
            // After tracking the event, the tracker is resumed through setControlsVisible(false).
            setControlsVisible(false)
        }

        override fun onProgress(position: Long, duration: Long) {}
    }

    /**
     * @see HeartRateDevicesManager
     * */
    private val heartRateCallback = object : HeartRateDevicesManager.Listener {
        override fun onDeviceConnected(device: BluetoothDevice) {
            // The device address goes to whichever fragment is in the container.
            findFragment(VodPlayerFragment::class.java)?.connectHeartRate(device.address)
            findFragment(WorkoutVideoFragment::class.java)?.showHeartRateAddress(device.address)
        }

        override fun onHeartRateReceived(device: BluetoothDevice, bpm: Int) {
            val elapsedRealTime = userTimeTracker?.elapsed ?: 0L
            // Points are sent only when elapsed is above 0 and the tracker is running, e.g. 120
            // bpm at 30,000 ms goes out with both values.
            if (elapsedRealTime > 0) {
                val tracker = userTimeTracker
                if (tracker != null && tracker.isRunning()) {
                    logDebug("addHeartRatePoint $bpm, $elapsedRealTime", tag = "VodPlayerActivity")
                    viewModel.sendHeartRate(this@VodPlayerActivity, bpm, elapsedRealTime)
                        .observe(this@VodPlayerActivity) {}
                }
            }
        }
    }

    private fun suspendRevertProductUsage() {
        // Reverting happens only when the can_be_reverted extra is true; it defaults to false.
        val revert = intent.getBooleanExtra("can_be_reverted", false)
        if (revert) {
            val elapsedTime = userTimeTracker?.elapsed ?: 0L
            viewModel.revertProductUsageIfNeeded(this, elapsedTime).observeOnce {
                logInfo(message = "performSuspendRevertProductUsageLiveData :: success == $it")
            }
        }
    }

    companion object {
        /**
         * Only vod intents carry paymentId; event intents leave it null.
         */
        fun createVodIntent(context: Context, vod: Vod, canBeReverted: Boolean, paymentId: String?): Intent {
            return createIntent(
                context = context,
                id = vod.id,
                type = "vod",
                trainerId = vod.trainerId,
                videoUrl = vod.video,
                canBeReverted = canBeReverted
            ).putExtra("paymentId", paymentId)
        }

        fun createEventIntent(context: Context, event: Event, canBeReverted: Boolean): Intent {
            return createIntent(
                context = context,
                id = event.id,
                type = "event",
                trainerId = event.trainerId,
                videoUrl = event.video,
                canBeReverted = canBeReverted
            )
        }

        fun createIntent(
            context: Context,
            id: String,
            type: String,
            trainerId: String,
            videoUrl: String,
            canBeReverted: Boolean
        ): Intent {
            // These keys must match the ones read in onCreate and suspendRevertProductUsage.
            return Intent(context, VodPlayerActivity::class.java)
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("trainerId", trainerId)
                .putExtra("video_url", videoUrl)
                .putExtra("can_be_reverted", canBeReverted)
        }
    }
}
