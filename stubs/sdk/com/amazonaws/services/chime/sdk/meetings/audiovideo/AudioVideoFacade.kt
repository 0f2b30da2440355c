// Stand-in for the Amazon Chime meeting SDK's AudioVideoFacade (the SDK is not served by any registry here).
// There is no media server: the session polls the meeting's signaling address (served by the backend stand-in)
// for the attendees present and who sends video, and reports joins, leaves and video tiles to its observers on
// the main thread. Local mute and camera go to the same address so the other attendees see them.
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArraySet

/** Starts and stops the meeting's audio and video, lists and picks audio devices, binds tiles to views. */
interface AudioVideoFacade {
    fun start()
    fun stop()
    fun startRemoteVideo()
    fun stopRemoteVideo()
    fun startLocalVideo()
    fun stopLocalVideo()
    fun realtimeLocalMute(): Boolean
    fun realtimeLocalUnmute(): Boolean
    fun realtimeIsLocalMuted(): Boolean
    fun listAudioDevices(): List<MediaDevice>
    fun chooseAudioDevice(mediaDevice: MediaDevice)
    fun getActiveAudioDevice(): MediaDevice?
    fun bindVideoView(videoView: VideoRenderView, tileId: Int)
    fun unbindVideoView(tileId: Int)
    fun addAudioVideoObserver(observer: AudioVideoObserver)
    fun removeAudioVideoObserver(observer: AudioVideoObserver)
    fun addRealtimeObserver(observer: RealtimeObserver)
    fun removeRealtimeObserver(observer: RealtimeObserver)
    fun addVideoTileObserver(observer: VideoTileObserver)
    fun removeVideoTileObserver(observer: VideoTileObserver)
    fun addDeviceChangeObserver(observer: DeviceChangeObserver)
    fun removeDeviceChangeObserver(observer: DeviceChangeObserver)
    fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver)
    fun removeRealtimeDataMessageObserverFromTopic(topic: String)
}

class DefaultAudioVideoFacade(
    private val context: Context,
    private val configuration: MeetingSessionConfiguration,
    private val logger: Logger
) : AudioVideoFacade {
    private val main = Handler(Looper.getMainLooper())
    private val audioVideoObservers = CopyOnWriteArraySet<AudioVideoObserver>()
    /**
     * Realtime observers hear only joins, leaves and this attendee's own mute here, never
     * onVolumeChanged, onSignalStrengthChanged or onAttendeesDropped, or the mute of others, which
     * the SDK reports during a meeting.
     */
    private val realtimeObservers = CopyOnWriteArraySet<RealtimeObserver>()
    private val tileObservers = CopyOnWriteArraySet<VideoTileObserver>()
    private val deviceObservers = CopyOnWriteArraySet<DeviceChangeObserver>()
    /**
     * Observers are only stored per topic; nothing here ever calls onDataMessageReceived, unlike
     * the SDK, which hands each data message received on a topic to that topic's observers.
     */
    private val messageObservers = HashMap<String, MutableSet<DataMessageObserver>>()
    private val boundViews = HashMap<Int, DefaultVideoRenderView>()

    /** What the last poll found (touched on the main thread only). */
    private val present = LinkedHashMap<String, AttendeeInfo>()
    private val remoteTiles = LinkedHashMap<String, VideoTileState>()
    private var localTile: VideoTileState? = null
    private var started = false
    private var audioStarted = false
    private var remoteVideo = false
    private var muted = false
    private var activeDevice: MediaDevice? = null
    @Volatile private var poller: Thread? = null

    private val self get() = configuration.credentials.let { AttendeeInfo(it.attendeeId, it.externalUserId) }

    private fun address(action: String? = null, vararg query: Pair<String, Any>): URL {
        val params = (listOf("joinToken" to configuration.credentials.joinToken) + query)
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
        return URL(configuration.urls.signalingURL + (action?.let { "/$it" } ?: "") + "?" + params)
    }

    /** Sends one signaling request; the answer's data, or null when the server refused or can't be reached. */
    private fun signal(method: String, url: URL): JSONObject? = try {
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        if (method == "POST") { connection.doOutput = true; connection.outputStream.use { it.write("{}".toByteArray()) } }
        if (connection.responseCode !in 200..299) null
        else JSONObject(connection.inputStream.bufferedReader().readText()).optJSONObject("data")
    } catch (e: Exception) {
        logger.e("DefaultAudioVideoFacade", "signaling failed: $e")
        null
    }

    override fun start() {
        if (started) return
        started = true
        audioVideoObservers.forEach { it.onAudioSessionStartedConnecting(false) }
        poller = Thread({
            val me = Thread.currentThread()
            while (poller === me) {
                val answer = signal("GET", address())
                main.post { if (poller === me) apply(answer) }
                try { Thread.sleep(POLL_MS) } catch (e: InterruptedException) { break }
            }
        }, "meeting-signaling").apply { isDaemon = true; start() }
    }

    /** Reports the difference between what the server says now and what the observers were last told. */
    private fun apply(answer: JSONObject?) {
        if (answer == null || answer.optBoolean("ended")) {
            // Refused (not joined, meeting gone) or ended by the host: the session is over.
            val code = if (answer == null) MeetingSessionStatusCode.AudioServerHungup else MeetingSessionStatusCode.AudioCallEnded
            if (audioStarted || answer != null) end(code) else { stopPolling(); started = false
                audioVideoObservers.forEach { it.onAudioSessionStopped(MeetingSessionStatus(code)) } }
            return
        }
        if (!audioStarted) {
            audioStarted = true
            audioVideoObservers.forEach { it.onAudioSessionStarted(false) }
            audioVideoObservers.forEach { it.onVideoSessionStarted(MeetingSessionStatus(MeetingSessionStatusCode.OK)) }
            // Device observers hear the device list only once, when audio starts, unlike the SDK,
            // which also reports audio devices plugged in or out.
            deviceObservers.forEach { it.onAudioDeviceChanged(listAudioDevices()) }
        }
        val list = answer.optJSONArray("attendees")
        val now = LinkedHashMap<String, AttendeeInfo>()
        val video = HashMap<String, Int>()
        for (i in 0 until (list?.length() ?: 0)) {
            val a = list!!.getJSONObject(i)
            val info = AttendeeInfo(a.getString("attendeeId"), a.getString("externalUserId"))
            now[info.attendeeId] = info
            if (a.optBoolean("video")) video[info.attendeeId] = a.getInt("tileId")
        }
        val joined = now.values.filter { it.attendeeId !in present }
        val left = present.values.filter { it.attendeeId !in now }
        present.clear(); present.putAll(now)
        if (joined.isNotEmpty()) realtimeObservers.forEach { it.onAttendeesJoined(joined.toTypedArray()) }
        if (left.isNotEmpty()) realtimeObservers.forEach { it.onAttendeesLeft(left.toTypedArray()) }
        syncRemoteTiles(if (remoteVideo) video.filterKeys { it != self.attendeeId } else emptyMap())
    }

    private fun syncRemoteTiles(wanted: Map<String, Int>) {
        remoteTiles.values.filter { wanted[it.attendeeId] != it.tileId }.forEach { tile ->
            remoteTiles.remove(tile.attendeeId)
            tileObservers.forEach { it.onVideoTileRemoved(tile) }
        }
        // Tiles always report 640 by 480 and Unpaused, and no tile is ever paused, resumed or
        // resized, unlike the SDK, which reports the stream's real size and pauses tiles for poor
        // connections.
        wanted.filterKeys { it !in remoteTiles }.forEach { (attendeeId, tileId) ->
            val tile = VideoTileState(tileId, attendeeId, 640, 480, VideoPauseState.Unpaused, false)
            remoteTiles[attendeeId] = tile
            tileObservers.forEach { it.onVideoTileAdded(tile) }
        }
    }

    private fun stopPolling() {
        poller?.interrupt()
        poller = null
    }

    private fun end(code: MeetingSessionStatusCode) {
        stopPolling()
        started = false
        audioStarted = false
        syncRemoteTiles(emptyMap())
        localTile?.let { tile -> localTile = null; tileObservers.forEach { it.onVideoTileRemoved(tile) } }
        present.clear()
        audioVideoObservers.forEach { it.onAudioSessionStopped(MeetingSessionStatus(code)) }
        audioVideoObservers.forEach { it.onVideoSessionStopped(MeetingSessionStatus(code)) }
    }

    override fun stop() {
        if (!started) return
        val leave = address("leave")
        Thread { signal("POST", leave) }.start()
        end(MeetingSessionStatusCode.Left)
    }

    override fun startRemoteVideo() { remoteVideo = true }

    override fun stopRemoteVideo() {
        remoteVideo = false
        syncRemoteTiles(emptyMap())
    }

    /**
     * No camera is opened and no frames are sent; the tile only records that this attendee sends
     * video, unlike the SDK, which captures from the camera.
     */
    override fun startLocalVideo() {
        if (localTile != null) return
        val url = address("video", "on" to true)
        Thread {
            val tileId = signal("POST", url)?.optInt("tileId") ?: return@Thread
            main.post {
                if (!started || localTile != null) return@post
                val tile = VideoTileState(tileId, self.attendeeId, 640, 480, VideoPauseState.Unpaused, true)
                localTile = tile
                tileObservers.forEach { it.onVideoTileAdded(tile) }
            }
        }.start()
    }

    override fun stopLocalVideo() {
        val url = address("video", "on" to false)
        Thread { signal("POST", url) }.start()
        localTile?.let { tile -> localTile = null; tileObservers.forEach { it.onVideoTileRemoved(tile) } }
    }

    private fun setMuted(value: Boolean): Boolean {
        if (!started) return false
        muted = value
        val url = address("mute", "on" to value)
        Thread { signal("POST", url) }.start()
        realtimeObservers.forEach { if (value) it.onAttendeesMuted(arrayOf(self)) else it.onAttendeesUnmuted(arrayOf(self)) }
        return true
    }

    override fun realtimeLocalMute(): Boolean = setMuted(true)

    override fun realtimeLocalUnmute(): Boolean = setMuted(false)

    override fun realtimeIsLocalMuted(): Boolean = muted

    private val audioManager get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The phone's audio outputs: its speaker, its earpiece when it can call, and headsets that are plugged in. */
    override fun listAudioDevices(): List<MediaDevice> {
        val devices = ArrayList<MediaDevice>()
        @Suppress("DEPRECATION")
        if (audioManager.isBluetoothA2dpOn || audioManager.isBluetoothScoOn) devices += MediaDevice("Bluetooth", MediaDeviceType.AUDIO_BLUETOOTH)
        @Suppress("DEPRECATION")
        if (audioManager.isWiredHeadsetOn) devices += MediaDevice("Wired headset", MediaDeviceType.AUDIO_WIRED_HEADSET)
        devices += MediaDevice("Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER)
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) devices += MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET)
        return devices
    }

    override fun chooseAudioDevice(mediaDevice: MediaDevice) {
        activeDevice = mediaDevice
        // Only the speakerphone is switched, so choosing Bluetooth or a wired headset changes no
        // routing here, unlike the SDK, which routes audio to the chosen device.
        audioManager.isSpeakerphoneOn = mediaDevice.type == MediaDeviceType.AUDIO_BUILTIN_SPEAKER
    }

    override fun getActiveAudioDevice(): MediaDevice? = activeDevice

    /**
     * Only the tile id is recorded, on a DefaultVideoRenderView alone, and other views are
     * ignored; no frames are drawn, unlike the SDK, which renders the tile's video into the bound
     * view.
     */
    override fun bindVideoView(videoView: VideoRenderView, tileId: Int) {
        (videoView as? DefaultVideoRenderView)?.let { it.boundTileId = tileId; boundViews[tileId] = it }
    }

    override fun unbindVideoView(tileId: Int) {
        boundViews.remove(tileId)?.boundTileId = null
    }

    override fun addAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers += observer }
    override fun removeAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers -= observer }
    override fun addRealtimeObserver(observer: RealtimeObserver) { realtimeObservers += observer }
    override fun removeRealtimeObserver(observer: RealtimeObserver) { realtimeObservers -= observer }
    override fun addVideoTileObserver(observer: VideoTileObserver) { tileObservers += observer }
    override fun removeVideoTileObserver(observer: VideoTileObserver) { tileObservers -= observer }
    override fun addDeviceChangeObserver(observer: DeviceChangeObserver) { deviceObservers += observer }
    override fun removeDeviceChangeObserver(observer: DeviceChangeObserver) { deviceObservers -= observer }

    override fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver) {
        messageObservers.getOrPut(topic) { LinkedHashSet() } += observer
    }

    override fun removeRealtimeDataMessageObserverFromTopic(topic: String) { messageObservers.remove(topic) }

    private companion object {
        const val POLL_MS = 500L
    }
}
