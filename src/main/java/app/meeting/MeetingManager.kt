/*
 * Keeps one process-wide meeting session and connects its events to the app's listeners.
 * initialize must run first: it creates both coroutine scopes, the session, the cached output
 * labels and the heart-rate subscription. startNow then attaches the audio, realtime, video-tile,
 * device and "System" data-message observers and starts media. stopNow, called directly or 1.5 s
 * after scheduleStop, detaches them, stops media, releases the heart-rate and telephony hooks and
 * cancels both scopes. SDK callbacks are handed to runner and job classes launched on the main
 * scope, and attendee state lives in the shared attendees map, which updateAttendees changes under
 * mutex.
 */
package app.meeting

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.RemoteVideoSource
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode
import com.solnotor.lorlalia.meet.data.MeetAttendee
import com.solnotor.sdk.btle.heartrate.HeartRateDevicesManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.logError
import model.SoundOutput
import app.sound.SoundOutputHelper
import app.sound.SoundOutputPreferences
import app.sound.SoundOutputResources
import app.sound.sortByOrder
import java.lang.ref.WeakReference

object MeetingManager {
    /**
     * Main-dispatcher scope for all event handling. It is null until initialize and cancelled by
     * stopNow; after that, launches on it do not run until initialize creates a new scope.
     */
    private var mainScope: CoroutineScope? = null
    /**
     * IO scope used only by log, so log lines from different calls may be written out of order.
     */
    internal var backgroundScope: CoroutineScope? = null
    /**
     * Serializes attendee work between updateAttendees and the runners launched from observer
     * callbacks.
     */
    internal val mutex: Mutex = Mutex()
    /**
     * Set only by initialize; reading audioVideo before that throws, because this property is
     * lateinit.
     */
    private lateinit var meetingSession: DefaultMeetingSession
    /**
     * Gates log; only this object can change it, and isLoggingEnabled just mirrors it.
     */
    var loggingEnabled: Boolean = false
        private set
    val isLoggingEnabled: Boolean get() = loggingEnabled
    private var retryExitCallback: (() -> Unit)? = null

    /** Called when the session can't go on and the user should leave (the server ended it or refused it). */
    fun setRetryExitCallback(callback: (() -> Unit)?) { retryExitCallback = callback }

    var audioMode: String = ""

    private var sessionStarted = false

    var selfAttendeeId: String = ""
    var selfAttendeeName: String = ""

    /**
     * Passed to listeners' onStart and onStop by startNow and stopNow.
     */
    var meetingId: String = ""
    /**
     * Address of the one heart-rate device whose events are forwarded. It is "" when none is
     * connected, and "" fails the Bluetooth address check in disconnectHeartRate.
     */
    var heartRateAddress: String = ""
        private set

    /**
     * getSelfAttendee reads it by the selfAttendeeId key, while tile and update handling scan its
     * values by attendeeId. initialize clears it.
     */
    internal val attendees: MutableMap<String, MeetAttendee> = mutableMapOf()

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so the removeCallbacks call in startNow can cancel every stop that
     * scheduleStop has queued.
     */
    private val stopRunnable = Runnable { stopNow() }

    internal val meetingListeners: MutableList<MeetingListener> = mutableListOf()
    internal val attendeeListeners: MutableList<AttendeeListener> = mutableListOf()
    /**
     * Nullable so that a removed trainer tile can be recorded; getVideoMeasuresLiveData filters
     * the nulls out.
     */
    private val videoMeasuresState = MutableLiveData<VideoMeasures?>()

    /**
     * Output labels keyed by type string, plus a null key that holds the default label; filled by
     * initialize.
     */
    private val audioLabels = HashMap<String?, String>()

    /**
     * Always holds the same list instance, changed in place. selectSoundOutput reassigns the value
     * to itself so that observers are notified.
     */
    private val soundOutputsState = MutableLiveData<MutableList<SoundOutput>>(mutableListOf())

    /**
     * Every callback has an empty default, so an implementer overrides only what it needs. In this
     * object, startNow fires onStart and stopNow fires onStop.
     */
    interface MeetingListener {
        fun onLoaded() {}
        fun onJoined() {}
        fun onPause() {}
        fun onMuteChanged() {}
        fun onCameraStart(sessionId: String) {}
        fun onError(sessionId: String) {}
        fun onErrorCode(sessionId: String, errorCode: Int) {}
        fun onReconnecting() {}
        fun onRecovered() {}
        fun onStart(meetingId: String) {}
        fun onTick(uid: Long) {}
        fun onStop(sessionId: String) {}
        fun onReconnected() {}
        fun onEnd() {}
        fun onAttendeeRemoved(externalId: String) {}
        fun onTrainerLeft() {}
        fun onHeartRateConnected(audioMode: String) {}
        fun onHeartRateDisconnected(audioMode: String) {}
        fun onHeartRateValueChanged(audioMode: String, value: Int) {}
        fun onMuteAllAttendees() {}
        fun onMuteAttendee() {}
        fun onStartMeeting() {}
        fun onStopMeeting() {}
        fun onPlayTimer(durationMillis: Long) {}
        fun onPauseTimer() {}
        fun onResumeTimer() {}
        fun onStopTimer() {}
    }

    /**
     * Every callback has an empty default body; updateAttendees fires onAttendeeUpdated for each
     * attendee that matches.
     */
    interface AttendeeListener {
        fun onAttendeeAdded(attendee: MeetAttendee) {}
        fun onAttendeeUpdated(attendee: MeetAttendee) {}
        fun onAttendeeRemoved(attendee: MeetAttendee) {}
        fun onAttendeeSpeaking(attendee: MeetAttendee) {}
        fun onAttendeeMuteChanged(attendee: MeetAttendee) {}
    }

    /**
     * Attached in startNow. Apart from the audio-stop case, every callback here only logs.
     */
    private val audioVideoObserver: AudioVideoObserver = object : AudioVideoObserver {
        override fun onAudioSessionStarted(reconnecting: Boolean) { log("AudioVideoObserver => Audio successfully started. reconnecting: ${reconnecting.toString()}") }
        override fun onAudioSessionStartedConnecting(reconnecting: Boolean) { log("AudioVideoObserver => Audio started connecting. reconnecting: ${reconnecting.toString()}") }
        override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {
            // For example, the user's own leave reports Left and does not invoke the callback; any
            // other stop code does.
            log("Audio stopped for reason: ${sessionStatus.statusCode}")
            // Stopped by the server (meeting ended or the attendee refused), not by the user leaving.
            if (sessionStatus.statusCode != MeetingSessionStatusCode.Left) retryExitCallback?.invoke()
        }
        override fun onAudioSessionDropped() { log("AudioVideoObserver => Audio dropped") }
        override fun onAudioSessionCancelledReconnect() { log("AudioVideoObserver => Audio cancelled reconnecting") }
        override fun onConnectionBecamePoor() { log("AudioVideoObserver => Connection quality has become poor") }
        override fun onConnectionRecovered() { log("AudioVideoObserver => Connection quality has recovered") }
        override fun onVideoSessionStartedConnecting() { log("AudioVideoObserver => Video started connecting.") }
        override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) { log("AudioVideoObserver => Video stopped for reason: ${sessionStatus.statusCode}") }
        override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {
            // VideoAtCapacityViewOnly is logged as an error and every other code as a success;
            // nothing else changes.
            when (sessionStatus.statusCode) {
                MeetingSessionStatusCode.VideoAtCapacityViewOnly ->
                    log("AudioVideoObserver => Video encountered an error: ${sessionStatus.statusCode}")
                else ->
                    log("AudioVideoObserver => Video successfully started: ${sessionStatus.statusCode}")
            }
        }

        override fun onRemoteVideoSourceAvailable(sources: List<RemoteVideoSource>) { log("onRemoteVideoSourceAvailable sources: ${sources.joinToString()}") }
        override fun onCameraSendAvailabilityUpdated(isAvailable: Boolean) { log("onCameraSendAvailabilityUpdated available: ${isAvailable.toString()}")}
        override fun onRemoteVideoSourceUnavailable(sources: List<RemoteVideoSource>) { log("onRemoteVideoSourceUnavailable sources: ${sources.joinToString()}") }
    }
    /**
     * Writes nothing when logging is off, before initialize, or once stopNow has cancelled
     * backgroundScope.
     */
    internal fun log(message: String) { if(loggingEnabled) backgroundScope?.launch { Log.d("MeetingManager", message) } }
    /**
     * startNow subscribes it only to the "System" topic. Each message is logged and passed to
     * RealtimeDataMessageJob on the main scope.
     */
    private val dataMessageObserver: DataMessageObserver = object : DataMessageObserver {
        override fun onDataMessageReceived(dataMessage: DataMessage) {
            mainScope?.launch { log("DataMessageObserver => onDataMessageReceived $dataMessage"); RealtimeDataMessageJob(dataMessage).run() }
        }
    }
    /**
     * Joins, leaves and drops are sent to runners; the mute, volume and signal callbacks do
     * nothing.
     */
    private val realtimeObserver: RealtimeObserver = object : RealtimeObserver {
        override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
            log("RealtimeObserver => onAttendeesJoined ${attendeeInfo.toList()}")
            // Runs on the main dispatcher under the mutex (inside the runner), so it never
            // interleaves with other attendee updates.
            mainScope?.launch { AttendeesJoinedRunner(attendeeInfo).run() }
        }
        // Leaving and dropping are handled alike; both go through handleAttendeesRemoved.
        override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {
            log("RealtimeObserver => onAttendeesLeft ${attendeeInfo.toList()}")
            handleAttendeesRemoved(attendeeInfo)
        }
        override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {
            log("RealtimeObserver => onAttendeesDropped ${attendeeInfo.toList()}")
            handleAttendeesRemoved(attendeeInfo)
        }

        private fun handleAttendeesRemoved(attendeeInfo: Array<AttendeeInfo>) {
            mainScope?.launch { AttendeesRemovedRunner(attendeeInfo).run() }
        }
        override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {

        }
        override fun onVolumeChanged(volumeUpdates: Array<VolumeUpdate>) {

        }
        override fun onSignalStrengthChanged(signalUpdates: Array<SignalUpdate>) {

        }
        override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {

        }
    }
    /**
     * Each tile callback first updates the video measures, synchronously on the callback thread,
     * when the tile belongs to a trainer, and then launches a runner. Size changes update only the
     * measures.
     */
    private val videoTileObserver: VideoTileObserver = object : VideoTileObserver {
        override fun onVideoTileAdded(tileState: VideoTileState) {
            if (getAttendeeType(tileState) == MeetAttendee.Type.Trainer) {
                videoMeasuresState.value = tileState.toVideoMeasures()
            }

            log("VideoTileObserver => onVideoTileAdded $tileState")

            // The runner stores the tile on its attendee and notifies the listeners.
            mainScope?.launch { VideoTileAddedRunner(tileState).run() }
        }

        override fun onVideoTileRemoved(tileState: VideoTileState) {
            // Null marks the trainer tile as gone; getVideoMeasuresLiveData drops it, so its
            // observers keep the last size.
            if (getAttendeeType(tileState) == MeetAttendee.Type.Trainer) {
                videoMeasuresState.value = null
            }

            log("VideoTileObserver => onVideoTileRemoved $tileState")

            mainScope?.launch { VideoTileRemovedRunner(tileState).run() }
        }

        override fun onVideoTileResumed(tileState: VideoTileState) {
            if (getAttendeeType(tileState) == MeetAttendee.Type.Trainer) {
                videoMeasuresState.value = tileState.toVideoMeasures()
            }

            log("VideoTileObserver => onVideoTileResumed $tileState")

            mainScope?.launch { VideoTileResumedRunner(tileState).run() }
        }

        override fun onVideoTilePaused(tileState: VideoTileState) {
            if (getAttendeeType(tileState) == MeetAttendee.Type.Trainer) {
                videoMeasuresState.value = tileState.toVideoMeasures()
            }

            log("VideoTileObserver => onVideoTilePaused $tileState")

            mainScope?.launch { VideoTilePausedRunner(tileState).run() }
        }

        override fun onVideoTileSizeChanged(tileState: VideoTileState) {
            if (getAttendeeType(tileState) == MeetAttendee.Type.Trainer) {
                videoMeasuresState.value = tileState.toVideoMeasures()
            }
        }
    }

    /**
     * Linear search of attendees by attendeeId. It returns null when the tile's attendee is not
     * yet in the map, and in that case no measures are recorded.
     */
    private fun getAttendeeType(tileState: VideoTileState): MeetAttendee.Type? =
        attendees.values.firstOrNull{ it.attendeeId == tileState.attendeeId }?.type

    /**
     * Returns a copy, so callers cannot change the shared list; returns an empty list when there
     * is no value.
     */
    fun getSoundOutputs(): List<SoundOutput> = soundOutputsState.value?.toList().orEmpty()

    fun getSoundOutputsLiveData(): LiveData<List<SoundOutput>> {
        // Copies the list on each emission, because the source list is changed in place. Each call
        // builds a new LiveData.
        return soundOutputsState.map { outputs -> outputs.toList() }
    }

    fun getSelectedSoundOutputLiveData(): LiveData<SoundOutput?> {
        // Emits the first active output, or null when none is active, and only when it differs by
        // equals from the previous emission.
        return getSoundOutputsLiveData().map { outputs -> outputs.firstOrNull { it.isActive } }
            .distinctUntilChanged()
    }

    fun getSelfAttendee(): MeetAttendee? = attendees.get(selfAttendeeId)

    /**
     * Builds a new mediator on every call. Example: a trainer tile of 1280x720 is added and then
     * removed; observers keep 1280x720, and a later resize to the same size is suppressed.
     */
    fun getVideoMeasuresLiveData(): LiveData<VideoMeasures> {
        // Only forwards non-null measures
        val nonNullMeasures = MediatorLiveData<VideoMeasures>()
        nonNullMeasures.addSource(videoMeasuresState) { measures -> measures?.let { nonNullMeasures.value = it } }
        return nonNullMeasures.map { it }.distinctUntilChanged()
    }

    val audioVideo: AudioVideoFacade get() = meetingSession.audioVideo

    /**
     * Maps each MediaDeviceType to its declaration index, so the first declared type gets 0. It is
     * only a sort key, not a volume. Every enum value is present, so a lookup never gives null.
     */
    internal val deviceVolumes: HashMap<MediaDeviceType, Int> by lazy {
        HashMap(MediaDeviceType.values().withIndex().associate { (index, type) -> type to index })
    }

    private fun sortDevices(audioDevices: List<MediaDevice>): List<MediaDevice> =
        audioDevices.sortedBy { deviceVolumes[it.type] }

    private fun MediaDevice.toSoundOutput(): SoundOutput? {
        // Wired headsets and built-in speakers share "type_speaker", so distinctBy in
        // updateSoundOutputs keeps only the first of them. Video and other device types map to
        // null and are dropped.
        val type = when (this.type) {
            MediaDeviceType.AUDIO_HANDSET -> "type_smartphone"
            MediaDeviceType.AUDIO_WIRED_HEADSET, MediaDeviceType.AUDIO_BUILTIN_SPEAKER -> "type_speaker"
            MediaDeviceType.AUDIO_BLUETOOTH -> "type_bluetooth"
            else -> null
        }
        return type?.let {
            // Uses the type's label, then the default label, then "". All three are empty lookups
            // before initialize.
            val label = audioLabels[type] ?: audioLabels[null] ?: ""
            SoundOutput(label = label, type = type)
        }
    }

    /**
     * Receives each heart-rate value from the tracked device on the main scope, before
     * HeartRateValueJob runs.
     */
    var volumeListener: ((Int) -> Unit)? = null

    private fun MediaDevice.isSameOutput(soundOutput: SoundOutput?) =
        toSoundOutput()?.let { it.id == soundOutput?.id } ?: false

    /**
     * Each change in the device list rebuilds the outputs and selects one again.
     */
    private val deviceChangeObserver = object : DeviceChangeObserver {
        override fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>) {
            log("DeviceChangeObserver => onAudioDeviceChanged ${freshAudioDeviceList.toList()}")
            updateSoundOutputs(freshAudioDeviceList)
        }
    }

    /**
     * Ignores any device other than heartRateAddress. initialize registers it and
     * disconnectHeartRate removes it.
     */
    private val heartRateListener : HeartRateDevicesManager.Listener = object :
        HeartRateDevicesManager.Listener {
        override fun onDeviceDisconnected(device: BluetoothDevice) {
            if(device.address == heartRateAddress) {
                mainScope?.launch { log("HeartRateListener => device disconnected"); HeartRateDisconnectedJob().run() }
            }
        }

        override fun onHeartRate(device: BluetoothDevice, value: Int) {
            if(device.address == heartRateAddress) {
                log("HeartRateListener => received new hr value $value")
                mainScope?.launch { volumeListener?.invoke(value); HeartRateValueJob(value).run() }
            }
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            if(device.address == heartRateAddress) {
                mainScope?.launch { log("HeartRateListener => device connected"); HeartRateConnectedJob().run() }
            }
        }
    }

    /**
     * Must run before startNow, audioVideo or any listener registration, since they need the
     * session or mainScope. The application context is used for the session and helpers and is
     * held only weakly, while telephonyManager comes from the context that was passed in.
     */
    fun initialize(context: Context, meeting: Meeting, attendee: Attendee) {
        val appContext: Context =
            context.applicationContext ?: context

        mainScope = CoroutineScope(Dispatchers.Main)
        backgroundScope = CoroutineScope(Dispatchers.IO)

        appContextRef = WeakReference(appContext)
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        soundOutputHelper = SoundOutputHelper(appContext)

        attendees.clear()
        val configuration = MeetingSessionConfiguration(
            CreateMeetingResponse(meeting),
            CreateAttendeeResponse(attendee)
        )
        meetingSession = DefaultMeetingSession(
            configuration,
            MeetingLogger(appContext),
            appContext
        )

        // Added on every initialize; removed again only by disconnectHeartRate.
        HeartRateDevicesManager.getInstance(appContext).addListener(heartRateListener)

        // Caching the labels here lets toSoundOutput work without a context.
        audioLabels["type_smartphone"] = SoundOutputResources.getLabel(appContext, "type_smartphone")
        audioLabels["type_bluetooth"] = SoundOutputResources.getLabel(appContext, "type_bluetooth")
        audioLabels["type_speaker"] = SoundOutputResources.getLabel(appContext, "type_speaker")
        audioLabels[null] = SoundOutputResources.getLabel(appContext, null)
    }


    /**
     * Detaches all five observers that startNow adds. startNow calls it first so that adding them
     * again does not register them twice, and stopNow calls it so that no callbacks arrive during
     * teardown.
     */
    private fun registerObservers() {
        audioVideo.apply {
            removeAudioVideoObserver(audioVideoObserver)
            removeRealtimeObserver(realtimeObserver)
            removeVideoTileObserver(videoTileObserver)
            removeDeviceChangeObserver(deviceChangeObserver)
            removeRealtimeDataMessageObserverFromTopic("System")
        }
    }

    /**
     * PopulateAttendeeDataJob runs first, outside the lock. Then, under mutex, onAttendeeUpdated
     * fires for each local attendee whose attendeeId matches an item. Items with no match produce
     * no callback, and a duplicated item notifies twice.
     */
    fun updateAttendees(list: List<com.solnotor.lorlalia.sdk.android.apis.client.meet.model.Attendee>) {
        mainScope?.launch {
            PopulateAttendeeDataJob(list).run()
            mutex.withLock {
                list.forEach { item ->
                    attendees.values.filter { it.attendeeId == item.attendeeId }
                        .forEach { attendee -> attendeeListeners.forEach { it.onAttendeeUpdated(attendee) } }
                }
            }
        }
    }

    fun addAttendeeListener(listener: AttendeeListener) {
        // Asynchronous; nothing happens if mainScope is null or cancelled. The same holds for the
        // other add and remove methods.
        mainScope?.launch { AddAttendeeListenerJob(listener).run() }
    }

    fun removeAttendeeListener(listener: AttendeeListener) {
        mainScope?.launch { RemoveAttendeeListenerRunner(listener).run() }
    }

    /**
     * Returns a snapshot, not a live view.
     */
    fun getAttendeesList(): List<MeetAttendee> = attendees.values.toList()

    fun addMeetingListener(listener: MeetingListener) {
        mainScope?.launch { AddManagerListenerJob(listener).run() }
    }

    fun removeMeetingListener(listener: MeetingListener) {
        mainScope?.launch { RemoveManagerListenerRunner(listener).run() }
    }

    /**
     * Requires initialize, since it reads audioVideo.
     */
    fun refreshSoundOutputs() { updateSoundOutputs(audioVideo.listAudioDevices()) }

    /**
     * Example: the devices are a built-in speaker, a wired headset and a Bluetooth device. They
     * become one "type_speaker" output and one "type_bluetooth" output; with no saved id matching,
     * the speaker is selected.
     */
    private fun updateSoundOutputs(audioDevices: List<MediaDevice>) {
        val newOutputs: List<SoundOutput> =
            audioDevices
                .mapNotNull { it.toSoundOutput() }
                .distinctBy { it.type }
                .sortByOrder()

        // Recupera el id guardado previamente (puede ser null)
        val savedId: String? = appContextRef?.get()?.let { SoundOutputPreferences.getSelectedSoundOutputId(it) }

        val current: SoundOutput? =
            newOutputs.firstOrNull { it.id == savedId } ?: // 1) guardado (si coincide)
            newOutputs.firstOrNull { it.type == "type_speaker" } ?: // 2) altavoz
            newOutputs.firstOrNull { it.type == "type_bluetooth" } ?: // 3) bluetooth
            newOutputs.firstOrNull() // 4) fallback seguro

        // Replaces the contents in place without emitting; the emission comes from
        // selectSoundOutput. With no devices, current is null and observers are not notified.
        soundOutputsState.value?.let { state -> state.clear(); state.addAll(newOutputs) }

        current?.let(::selectSoundOutput)
    }

    /**
     * Any throwable is swallowed, so a failure leaves the later steps, the listener calls
     * included, undone. Removing stopRunnable means that scheduleStop followed by startNow within
     * 1500 ms keeps the session running.
     */
    fun startNow() {
        try {
            registerObservers()

            mainHandler.removeCallbacks(stopRunnable)
            audioVideo.apply {
                addAudioVideoObserver(audioVideoObserver)
                addRealtimeObserver(realtimeObserver)
                addVideoTileObserver(videoTileObserver)
                addDeviceChangeObserver(deviceChangeObserver)
                addRealtimeDataMessageObserver("System", dataMessageObserver)
                start()
                startRemoteVideo()
            }

            sessionStarted = true
            meetingListeners.forEach { it.onStart(meetingId) }

            // Guards calls made before initialize. The listener refreshes the outputs when a phone
            // call ends.
            if (::telephonyManager.isInitialized) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            }
        } catch (throwable: Throwable) { /* ignore */ }
    }


    /**
     * Runs stopNow on the main looper after 1.5 s; each call queues one more run.
     */
    fun scheduleStop() { mainHandler.postDelayed(stopRunnable, 1500L) }

    /**
     * Observers are detached before media stops, listeners are told next, then the hardware and
     * telephony hooks are released, and the scopes are cancelled last. An exception is logged and
     * skips the remaining steps.
     */
    fun stopNow() {
        try {
            registerObservers()
            audioVideo.apply {
                stopRemoteVideo()
                stop()
            }
            sessionStarted = false
            meetingListeners.forEach { it.onStop(meetingId) }

            disconnectHeartRate()
            HeartRateDevicesManager.disconnect()

            if (::soundOutputHelper.isInitialized) {
                soundOutputHelper.close()
            }

            if (::telephonyManager.isInitialized) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            }

            // After this, log, the listener add and remove methods and all observer dispatch do
            // nothing until initialize runs again.
            mainScope?.cancel()
            backgroundScope?.cancel()
        } catch (exception: Exception) { logError("MeetingManager::stopNow ERROR -> ${exception.message ?: ""}") }

        }

    /**
     * Routes audio to the first device, sorted by type declaration order, whose output id matches.
     * chooseAudioDevice runs before the state list is checked, so audio can be rerouted even when
     * this returns false because the output is missing from soundOutputsState.
     */
    fun selectSoundOutput(soundOutput: SoundOutput): Boolean {
        val audioDevices = sortDevices(audioVideo.listAudioDevices())
        val currentDevice = audioDevices.firstOrNull { it.isSameOutput(soundOutput) }
        if (currentDevice == null) {
            log("No current MediaDevice selected: chooseAudioDevice couldn't be performed")
            return false
        }
        audioVideo.chooseAudioDevice(currentDevice)

        val matched = soundOutputsState.value?.any { it.id == soundOutput.id } == true
        if (matched) {
            // Leaves exactly the outputs with a matching id active.
            soundOutputsState.value!!.forEach { it.isActive = it.id == soundOutput.id }
            // Setting the same list instance still notifies observers, which is needed because the
            // list was changed in place.
            soundOutputsState.value = soundOutputsState.value

            // Guarda l'opzione selezionata
            appContextRef?.get()?.let { ctx ->
                soundOutputsState.value?.firstOrNull { it.isActive }?.let { SoundOutputPreferences.saveSelectedSoundOutput(ctx, it) }
            }
            return true
        }
        return false
    }


    /**
     * Takes the width and height from the stream's content size.
     */
    fun VideoTileState.toVideoMeasures(): VideoMeasures {
        return VideoMeasures(
            heitgh = this.videoStreamContentHeight,
            width = this.videoStreamContentWidth
        )
    }

    /**
     * True once 15 or more attendees have a video tile; for example, 14 gives false and 15 gives
     * true.
     */
    fun isAttendeeLimitReached(): Boolean = attendees.count { it.value.video != null } >= 15

    /**
     * An invalid address returns early and leaves the previous heartRateAddress in place.
     */
    fun connectHeartRate(hrAddress: String) {
        log("ConnectToHRDevice => start connecting to HeartRateDevice $hrAddress")
        if(!BluetoothAdapter.checkBluetoothAddress(hrAddress)) {
            log("ConnectToHRDevice => unable to connect to HeartRateDevice because $hrAddress is not a valid bluetooth address")
            return
        }
        this.heartRateAddress = hrAddress
        HeartRateDevicesManager.connect(hrAddress)
    }

    /**
     * Removes heartRateListener, which only initialize adds again, then disconnects and clears the
     * address. It does nothing when the address is invalid or empty.
     */
    fun disconnectHeartRate() {
        if(!BluetoothAdapter.checkBluetoothAddress(heartRateAddress)) {
            log("ConnectToHRDevice => unable to stop because $heartRateAddress is not a valid bluetooth address")
            return
        }
        HeartRateDevicesManager.removeListener(heartRateListener).disconnect(heartRateAddress)
        this.heartRateAddress = ""
    }

    /**
     * Registered in startNow and unregistered in stopNow.
     */
    private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                // When a call ends, the outputs are rebuilt so that the audio route is picked
                // again.
                TelephonyManager.CALL_STATE_IDLE -> {
                    log("PhoneStateListener => CALL_STATE_IDLE")
                    refreshSoundOutputs()
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    log("PhoneStateListener => CALL_STATE_OFFHOOK")
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    log("PhoneStateListener => CALL_STATE_RINGING")
                }
            }
        }
    }

    /**
     * Read only through isInitialized guards or after initialize has set them.
     */
    private var appContextRef: WeakReference<Context>? = null
    private lateinit var soundOutputHelper: SoundOutputHelper
    private lateinit var telephonyManager: TelephonyManager

    /**
     * Being a data class, equality compares width and heitgh, which lets distinctUntilChanged
     * suppress repeated sizes.
     */
    data class VideoMeasures(
        val width: Int,
        val heitgh: Int
    )
}
