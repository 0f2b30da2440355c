// Stand-in for the Amazon Chime meeting SDK's media devices (the SDK is not served by any registry here).
package com.amazonaws.services.chime.sdk.meetings.device

/** Kinds of audio and video devices, in the SDK's order. */
enum class MediaDeviceType {
    AUDIO_BLUETOOTH, AUDIO_WIRED_HEADSET, AUDIO_BUILTIN_SPEAKER, AUDIO_HANDSET, VIDEO_FRONT_CAMERA, VIDEO_BACK_CAMERA, OTHER
}

/** One audio or video device of the phone. */
data class MediaDevice(val label: String, val type: MediaDeviceType)

/** Hears of audio devices plugged in or out. */
interface DeviceChangeObserver {
    fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>)
}
