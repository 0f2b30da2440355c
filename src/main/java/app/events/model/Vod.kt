/*
 * Represents one on-demand video entry. Every field has a default, so an empty instance can be
 * built with no arguments. The helpers read only the first element of videos or images. The URL
 * helpers that return String fall back to an empty string when their list is empty.
 */
package app.events.model

import java.util.Date

data class Vod (
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val channelId: String = "",
    val images: List<Image> = listOf(),
    val categoriesId: List<String> = listOf(),
    val tag: List<String> = listOf(),
    val physicalActivityId: String = "",
    val date: Date? = null,
    val timezone: String = "",
    val playlist: String = "",
    val video: String = "",
    val trainerId: String = "",
    val obscenity: Boolean = false,
    val duration: Int  = 0,
    val isVisible: Boolean = false,
    val originalEventId: String = "",
    val startTimestamp: Date? = null,
    val onAirEndTimestamp: Date? = null,
    val totalUsages: Int = 0,
    val totalUsers: Int = 0,
    val avgRating: Float = 0F,
    val ratedBy: Int = 0,
    val liveFrom: String = "",
    val language: String = "",
    val supportedLanguages: List<String> = listOf(),
    val entityType: String = "",
    val videos: List<Video> = listOf()
) {

    fun getFirstVideoUrl(): String {
        return videos.firstOrNull()?.getUrl() ?: ""
    }

    /**
     * Any quality other than exactly "sd" takes the HD branch, including "SD" and the empty
     * string. The result is null when videos is empty.
     */
    fun getVideoUrl(quality: String): String? {
        return if (quality == "sd")
            videos.firstOrNull()?.getSdUrl()
        else videos.firstOrNull()?.getHdUrl()
    }

    fun getFirstImageUrl(): String {
        val image = images.firstOrNull()
        return image?.mediumResolutionUrl ?: ""
    }

    val firstImageThumbnailUrl: String
        /**
         * The JvmName keeps this getter's JVM name apart from the function below, whose name the
         * default getter name would otherwise clash with.
         */
        @JvmName("firstImageThumbnailUrlValue") get() = getFirstImageThumbnailUrl()

    fun getFirstImageThumbnailUrl(): String {
        val image = images.firstOrNull()
        return image?.lowestResolutionUrl ?: ""
    }

    /**
     * The match is exact and case-sensitive against each tag.
     */
    fun hasNoLogo(): Boolean = tag.contains("has_no_logo")
}
