package app.events.model

/** A video the user bookmarked: the VodBookmark table holds only its id. */
data class VodBookmark(val vodId: String) {
    /** The bookmarked video's id, as the lists compare it. */
    val id: String get() = vodId
}
