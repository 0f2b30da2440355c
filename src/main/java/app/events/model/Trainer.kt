/*
 * Describes a trainer read by Gson, with each property bound to the JSON key of the same name, and
 * derives one display image URL from its images.
 */
package app.events.model

import com.google.gson.annotations.SerializedName

data class Trainer(
    @SerializedName("userId") var userId: String,
    @SerializedName("staffId") var staffId: String,
    @SerializedName("name") var name: String,
    @SerializedName("surname") var surname: String,
    @SerializedName("images") var images: List<Image>,
    @SerializedName("videoCoverImages") var videoCoverImages: List<Image>,
    @SerializedName("quote") var quote: String,
    @SerializedName("video") var video: String,
    @SerializedName("biography") var biography: String,
    @SerializedName("music") var music: Song?,
    @SerializedName("channelId") var channelId: String,
    @SerializedName("imgUrl") var imgUrl: String?
) {
    val imageUrl: String
        get() {
            // Takes the first image whose 640x640 URL is non-null and not blank; gives an empty
            // string if none qualifies, including when images is empty.
            return images.mapNotNull { image ->
                image.getUrlForResolution("640x640")?.takeIf { it.isNotBlank() }
            }.firstOrNull() ?: ""
        }
}
