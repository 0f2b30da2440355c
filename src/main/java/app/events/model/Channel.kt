package app.events.model

/**
 * Defines a Channel object.
 */
data class Channel(
    private val id: String = "",
    private val name: String = "",
    private val type: String = "",
    private val logo: String = "",
    private val timezone: String = "",
    private val appType: String = "",
    private val defaultLanguage: String = "",
    private val facilityId: String = "",
    private val facilityUrl: String = "",
    private val isRootChannel: Boolean = false,
    private val otherAttributes: Map<String, String> = emptyMap(),
    private val assets: Map<String, String> = emptyMap(),
    private val isVisible: Boolean = false,
    private val videoSupportedLanguages: List<String> = emptyList(),
    private val appFacilityId: String = "",
) {
    /**
     * Getter of the property [id].
     */
    fun getId(): String {
        // Every property has a default, so a Channel built without arguments returns empty strings
        // here and in the other text getters.
        return id
    }

    /**
     * Get the [name] of the channel.
     */
    fun getName(): String {
        return name
    }

    /**
     * Get the [facilityId] of the channel.
     */
    fun getFacilityId(): String {
        return facilityId
    }

    /**
     * Get the [isRootChannel] of the channel.
     */
    fun isRootChannel(): Boolean {
        // Defaults to false when not supplied, as does isVisible.
        return isRootChannel
    }

    /**
     * Returned as stored, without parsing or validation.
     */
    fun getTimezone(): String {
        return timezone
    }

    fun getFacilityUrl(): String {
        return facilityUrl
    }

    /**
     * Getter of the property "appType".
     */
    fun getAppType(): String {
        return appType
    }

    /**
     * Get [isVisible] of the channel.
     */
    fun isVisible(): Boolean {
        return isVisible
    }

    /**
     * Getter of the property "defaultLanguage".
     */
    fun getDefaultLanguage(): String {
        return defaultLanguage
    }

    /**
     * Get the [appFacilityId].
     */
    fun getAppFacilityId() = appFacilityId

    /**
     * Get [logo] of the channel.
     */
    fun getLogo() = logo

    /**
     * Get the [videoSupportedLanguages].
     */
    fun getVideoSupportedLanguages() = videoSupportedLanguages

    /**
     * Returns the map held by this channel, not a copy; it is empty unless one was passed in.
     */
    fun getAssets() = assets

    /**
     * Get the [otherAttributes] map.
     */
    fun getOtherAttributes() = otherAttributes

    /**
     * Get the [type] of the channel.
     */
    fun getType() = type
}
