/*
 * Builds the key for a VOD's in-progress download from its id; for example, id 42 gives
 * downloadingVod_42.
 */
package app.vod2

object VodDownloadKeys {
    fun downloadingVodKey(vodId: String) = "downloadingVod_$vodId"
}
