/*
 * Orders media devices ascending by the value deviceVolumes holds for their type; with values 1
 * and 3, the first device sorts earlier.
 */
package app.meeting

import app.meeting.MeetingManager.deviceVolumes
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice

internal class PriorityComparator : Comparator<MediaDevice> {
    override fun compare(a: MediaDevice, b: MediaDevice): Int {
        // Entries without a known priority sort last
        val aPriority = deviceVolumes[a.type] ?: 99
        val bPriority = deviceVolumes[b.type] ?: 99
        return aPriority.compareTo(bPriority)
    }
}
