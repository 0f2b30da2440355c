/*
 * Models one picture offered at several resolutions and picks a URL by label or by height. Heights
 * come from each label. A list of one entry always yields that entry, and an empty list yields an
 * empty string.
 */
package app.events.model

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("format")
    var format: String,
    @SerializedName("baseUrl")
    var baseUrl: String,
    @SerializedName("resolutions")
    var resolutions: List<Resolution>
) {
    /**
     * Matches the label case-insensitively, so "960X960" finds "960x960"; null when no entry
     * matches.
     */
    fun getUrlForResolution(res: String) =
        resolutions.firstOrNull {
            it.resolution.equals(res, ignoreCase = true)
        }?.fullUrl

    val highestResolutionUrl: String
        get() = if (resolutions.size == 1) {
            resolutions.first().fullUrl
        } else {
            // Entries whose label has no parsable height count as 0; an empty list yields an empty
            // string.
            resolutions.maxByOrNull { it.height }?.fullUrl ?: ""
        }

    val lowestResolutionUrl: String
        get() =
            if (resolutions.size == 1) {
                resolutions.first().fullUrl
            } else {
                resolutions.minByOrNull { it.height }?.fullUrl ?: ""
            }

    val mediumResolutionUrl: String
        get() = if (resolutions.size == 1) {
            resolutions.first().fullUrl
        } else if (resolutions.isEmpty()) {
            ""
        } else {
            resolutions.sortedBy { it.height }
                .let {
                    val max = it.last().height
                    val min = it.first().height
                    // Keeps heights strictly between the smallest and largest, so every entry tied
                    // with either end is dropped; heights 240, 480, 720, 1080 leave 480 and 720.
                    val mediumIsh = it.filter { res ->
                        res.height >= min + 1 && res.height < max
                    }
                    when {
                        // Happens when only one or two distinct heights exist, e.g. 480 and 1080.
                        mediumIsh.isEmpty() -> {
                            highestResolutionUrl
                        }
                        mediumIsh.size == 1 -> {
                            mediumIsh.first().fullUrl
                        }
                        else -> {
                            // Both branches equal size / 2 under integer division: two middles
                            // give index 1 (720 above), and three also give index 1.
                            val middle = if (mediumIsh.size % 2 == 0) {
                                mediumIsh.size / 2
                            } else {
                                (mediumIsh.size - 1) / 2
                            }
                            mediumIsh[middle].fullUrl
                        }
                    }
                }
        }

    /** The URL of this image at [size] ("960x960"); null when it has no such size. */
    fun getUrlForSize(size: String): String? =
        resolutions.firstOrNull { it.resolution.equals(size, ignoreCase = true) }
            ?.let { it.fullUrl.ifBlank { "${baseUrl.trimEnd('/')}/${it.resolution}.$format" } }

    /** The URL of this image at its largest size. */
    fun getUrl(): String = resolutions.maxByOrNull { it.height }?.let { getUrlForSize(it.resolution) } ?: baseUrl

    companion object
}
