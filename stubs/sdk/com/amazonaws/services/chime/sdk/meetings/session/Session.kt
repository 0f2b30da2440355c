// Stand-in for the Amazon Chime meeting SDK's session types (the SDK is not served by any registry here). A session
// talks to the meeting's signaling address, which the backend stand-in serves (see audiovideo/AudioVideoFacade.kt).
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

/** Where the meeting's media and signaling are served. */
data class MediaPlacement(
    val AudioFallbackUrl: String,
    val AudioHostUrl: String,
    val SignalingUrl: String,
    val TurnControlUrl: String
)

/** A meeting as the server created it. */
data class Meeting(
    val ExternalMeetingId: String?,
    val MediaPlacement: MediaPlacement,
    val MediaRegion: String,
    val MeetingId: String
)

/** The attendee the server created for this app in the meeting; [JoinToken] lets the app in. */
data class Attendee(val AttendeeId: String, val ExternalUserId: String, val JoinToken: String)

data class CreateMeetingResponse(val Meeting: Meeting)

data class CreateAttendeeResponse(val Attendee: Attendee)

data class MeetingSessionCredentials(val attendeeId: String, val externalUserId: String, val joinToken: String)

data class MeetingSessionURLs(val audioFallbackURL: String, val audioHostURL: String, val turnControlURL: String, val signalingURL: String)

/** What a session needs to join: the meeting, the attendee's credentials and the media addresses. */
class MeetingSessionConfiguration(createMeetingResponse: CreateMeetingResponse, createAttendeeResponse: CreateAttendeeResponse) {
    val meetingId: String = createMeetingResponse.Meeting.MeetingId
    val externalMeetingId: String? = createMeetingResponse.Meeting.ExternalMeetingId
    val credentials = createAttendeeResponse.Attendee.let { MeetingSessionCredentials(it.AttendeeId, it.ExternalUserId, it.JoinToken) }
    val urls = createMeetingResponse.Meeting.MediaPlacement.let {
        MeetingSessionURLs(it.AudioFallbackUrl, it.AudioHostUrl, it.TurnControlUrl, it.SignalingUrl)
    }
}

/** Why a session stopped or how its video went. */
enum class MeetingSessionStatusCode { OK, Left, AudioDisconnected, AudioServerHungup, AudioCallEnded, VideoAtCapacityViewOnly }

data class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)

interface MeetingSession {
    val configuration: MeetingSessionConfiguration
    val logger: Logger
    val audioVideo: AudioVideoFacade
}

class DefaultMeetingSession(
    override val configuration: MeetingSessionConfiguration,
    override val logger: Logger,
    context: Context
) : MeetingSession {
    override val audioVideo: AudioVideoFacade = DefaultAudioVideoFacade(context.applicationContext ?: context, configuration, logger)
}
