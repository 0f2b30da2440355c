package app.events.model

import com.google.gson.annotations.SerializedName

/**
 * A label with no number after its last "x" gets height 0, below every real height.
 */
data class Resolution(
    @SerializedName("resolution")
    var resolution: String,
    @SerializedName("fullUrl")
    var fullUrl: String
) {
    // resolution has the form "<width>x<height>"; the part after the last "x" is the height
    val height get() = resolution.split("x").lastOrNull()?.toIntOrNull() ?: 0
}
