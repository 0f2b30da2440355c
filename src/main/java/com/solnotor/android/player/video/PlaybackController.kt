/*
 * Declares what a player screen offers: switching to an audio track group and starting playback of
 * a video URL.
 */
package com.solnotor.android.player.video

import android.net.Uri
import com.google.android.exoplayer2.Format
import kotlin.Pair

interface PlaybackController {
    fun selectAudioTrackGroup(groupId: String, pair: Pair<Int, List<Format>>? = null)

    fun startPlayback(videoUrl: String, cookiesValue: String? = null, map: Map<String, Uri> = emptyMap())
}
