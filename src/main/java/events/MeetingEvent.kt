package events

/** What the live-session screen asks the user about: a permission it lacks for the camera or the microphone. */
sealed class MeetingEvent {
    object CameraPermissionMissing : MeetingEvent()
    object MicrophonePermissionMissing : MeetingEvent()
}
