/*
 * Builds a new map from each listed audio device type to an integer priority on every call, so
 * callers can change the result without affecting later calls. Wired headset maps to -1, and OTHER
 * maps to 3.
 */
package app.meeting

import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType

/**
 * Priority value assigned to each audio device type.
 */
object DefaultDevicePriorities : Function0<HashMap<MediaDeviceType, Int>> {
    operator override fun invoke() = hashMapOf(
        MediaDeviceType.AUDIO_WIRED_HEADSET to -1,
        MediaDeviceType.AUDIO_BUILTIN_SPEAKER to 0,
        MediaDeviceType.AUDIO_HANDSET to 1,
        MediaDeviceType.AUDIO_BLUETOOTH to 2,
        MediaDeviceType.OTHER to 3
    )
}
