package app.events.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a Category object with its JSON field mapping.
 */
data class Category(
    @SerializedName("id")
    @JvmField var id: String,
    @SerializedName("name")
    @JvmField var name: String,
    @SerializedName("type")
    @JvmField var type: String,
    @SerializedName("image")
    private var image: List<Image>,
    @SerializedName("channelId")
    private var channelId: String,
    @SerializedName("orderIndex")
    private var orderIndex: Int,
    @SerializedName("categoriesId")
    private val categoriesId: List<String>,
    @SerializedName("isMacro")
    private val isMacro: Boolean,
) {
    /**
     *  Getter of the property [id].
     */
    fun getId(): String {
        return id
    }

    /**
     * Getter of the property [name].
     */
    fun getName(): String {
        return name
    }

    fun getImage(): List<Image> {
        return image
    }

    fun getType(): String {
        return type
    }

    fun getChannelId(): String {
        return channelId
    }

    /**
     * Getter of the property [orderIndex].
     */
    fun getOrderIndex(): Int {
        return orderIndex
    }

    /**
     * Getter of the property [categoriesId].
     */
    fun getCategoriesId(): List<String> {
        return categoriesId
    }

    /**
     * Getter of the property [isMacro].
     */
    fun isMacro(): Boolean {
        return isMacro
    }

    /**
     * Extracts and returns the URL of the image used in this category.
     */
    val pictureUrl: String
        @JvmName("pictureUrlValue") get() = getPictureUrl()

    fun getPictureUrl() =
        image.let {
            // Prefers the first non-blank 960x960 URL; images with no URL for that size are
            // dropped by mapNotNull.
            val pictureUrl960x960 = it.mapNotNull { item -> item.getUrlForResolution("960x960") }.firstOrNull { item -> item.isNotBlank() }
            // Falls back to the first image's general URL, then to an empty string, so an empty
            // image list yields "".
            pictureUrl960x960 ?: it.firstOrNull()?.baseUrl ?: ""
        }

    /**
     * Companion object.
     */
    companion object
}
