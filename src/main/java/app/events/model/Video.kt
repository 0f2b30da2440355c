/*
 * Holds a video's resolutions and picks a playback URL, preferring hd over sd.
 */
package app.events.model

data class Video(
    var format: String,
    var baseUrl: String,
    var resolutions: List<Resolution>
) {

    companion object

    // Helper methods to get URLs
    fun getHdUrl(): String? {
        // If several entries share a resolution, the first match wins.
        return resolutions.find { it.resolution == "hd" }?.fullUrl
    }

    fun getSdUrl(): String? {
        return resolutions.find { it.resolution == "sd" }?.fullUrl
    }

    /**
     * Falls back to sd, then to an empty string when neither resolution is present.
     */
    fun getUrl(): String {
        return getHdUrl() ?: getSdUrl() ?: ""
    }
}
