package com.solnotor.lorlalia.meet.data

import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState as VideoTile

/**
 * Represents an attendee in an Amazon Chime meeting.
 */
data class MeetAttendee(
        /**
         * The Id of the attendee in the Amazon Chime meeting.
         */
        val attendeeId: String,
        /**
         * The external Id of the attendee
         */
        val externalId: String,
        /**
         * The volume level of the attendee in the meeting
         */
        private val volumeLevel: VolumeLevel = VolumeLevel.NotSpeaking,
        /**
         * The signal strength of the attendee in the meeting
         */
        val signalStrength: SignalStrength = SignalStrength.High,
        /**
         * The type of the meeting attendee
         */
        val type : Type, //type is trainer, user or other
        /**
         * The video tile of the attendee
         */
        var video: VideoTile? = null,
        /**
         * The nickname of the attendee
         */
        var nickname: String = "",
        /**
         * The picture url of the attendee
         */
        var pictureUrl: String = "") {

    enum class Type { Trainer, User, Other }

    /**
     * An empty nickname, the default, counts as no nickname.
     */
    fun hasNickname() = nickname.isNotEmpty()

    /**
     * Equality uses only externalId, so attendees that differ in attendeeId, type or video still
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MeetAttendee

        if (externalId != other.externalId) return false

        return true
    }

    /**
     * Hashes externalId alone to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return externalId.hashCode()
    }
}
