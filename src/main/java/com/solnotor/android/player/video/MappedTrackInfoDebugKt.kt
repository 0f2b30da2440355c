/*
 * Logs ExoPlayer track mapping details at debug level for diagnostics. printMappedTrackInfo walks
 * the renderers, optionally keeping only one renderer type, and logs each renderer's name, type
 * and support level through the two name lookups. It then calls printTrackGroups to list every
 * format in that renderer's track groups, with tab prefixes that indent the output by nesting
 * depth.
 */
package com.solnotor.android.player.video

import android.util.Log
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo

fun printTrackGroups(trackGroups: TrackGroupArray, tag: String){
    Log.d(tag,"\ttrackGroups count: ${trackGroups.length}")
    // The header lines are skipped for empty arrays and empty groups, so a renderer with no track
    // groups logs only its count of 0.
    if(!trackGroups.isEmpty) Log.d(tag,"\ttrackGroups info:")
    for (i in 0 until trackGroups.length) {
        val trackGroup = trackGroups[i]
        if(trackGroup.length!=0) Log.d(tag,"\t\ttrackGroup formats:")
        for (f in 0 until trackGroup.length) {
            val format = trackGroup.getFormat(f)
            Log.d(tag,"\t\t\tid=${format.id}, " +
                    "label=${format.label}, " +
                    "language=${format.language}, " +
                    "codecs=${format.codecs}," +
                    " sampleMimeType=${format.sampleMimeType}" +
                    ", bitrate=${format.bitrate}," +
                    " containerMimeType=${format.containerMimeType}, frameRate=${format.frameRate}")
        }
    }
}

fun getTrackTypeName(trackType: Int): String {
    // Unmapped codes return a descriptive string that contains the code instead of throwing, so
    // the lookup yields text for any integer.
    return when (trackType) {
        0 -> "TRACK_TYPE_DEFAULT"
        1 -> "TRACK_TYPE_AUDIO"
        2 -> "TRACK_TYPE_VIDEO"
        3 -> "TRACK_TYPE_TEXT"
        6 -> "TRACK_TYPE_CAMERA_MOTION"
        4 -> "TRACK_TYPE_IMAGE"
        5 -> "TRACK_TYPE_METADATA"
        7 -> "TRACK_TYPE_NONE"
        -1 -> "TRACK_TYPE_UNKNOWN"
        10000 -> "TRACK_TYPE_CUSTOM_BASE"
        else -> "Not mapped renderer track type code `${trackType}`"
    }
}

fun getRendererSupportName(rendererSupport: Int): String {
    return when(rendererSupport){
        2 -> "RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS"
        3 -> "RENDERER_SUPPORT_PLAYABLE_TRACKS"
        1 -> "RENDERER_SUPPORT_UNSUPPORTED_TRACKS"
        0 -> "RENDERER_SUPPORT_NO_TRACKS"
        else -> "Not mapped renderer support type code `${rendererSupport}`"
    }
}

fun MappedTrackInfo.printMappedTrackInfo(tag: String = "MappedTrackInfo.debug", rendererTypeFilter: Int? = null){
    Log.d(tag, " -- debug print for MappedTrackInfo object --")
    Log.d(tag, "rendererCount=$rendererCount")
    // With no filter the interpolation prints null, so the header reads "filtered by null". With a
    // filter of 2 it reads "filtered by TRACK_TYPE_VIDEO".
    if(rendererCount!=0) Log.d(tag, "renderer types (filtered by ${rendererTypeFilter?.let { getTrackTypeName(it) }}):")
    // A null filter keeps every index; otherwise only renderers whose getRendererType equals the
    // filter remain, so a filter of 1 keeps audio renderers only.
    val rendererIndices = (0 until rendererCount).filter { index ->
        rendererTypeFilter == null || getRendererType(index) == rendererTypeFilter
    }
    rendererIndices.forEach { rendererIndex ->
        val rendererName = getRendererName(rendererIndex)
        Log.d(tag, "\tname=${rendererName}, " +
                "type=${getTrackTypeName(getRendererType(rendererIndex))}, " +
                "support=${getRendererSupportName(getRendererSupport(rendererIndex))}")
        printTrackGroups(getTrackGroups(rendererIndex), tag)
    }
    Log.d(tag, " -- end of debug print for MappedTrackInfo object --")
}
