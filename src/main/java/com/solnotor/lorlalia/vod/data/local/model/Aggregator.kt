/*
 * Immutable description of a content row: identifier, label, raw content-type string, position,
 * sort and static id lists, optional filters and tags. The raw string is parsed into a ContentType
 * enum on every read of type. Value equality, hashing and toString cover all eight constructor
 * fields.
 */
package com.solnotor.lorlalia.vod.data.local.model

import app.events.model.AggregatorFilter

class Aggregator constructor(
    val id: String,
    val label: String,
    val contentType: String,
    val position: Int,
    val sortList: List<String>,
    val staticContentsId: List<String>,
    val filters: AggregatorFilter?,
    val tags: List<String>
) {

    enum class ContentType {
        Vod, Category, Trainer, Event, Outdoor, Content, Equipment, Workout, Launcher, TgSession, Routine, UnityApp, Unknown
    }

    val type: ContentType
        /**
         * JvmName keeps this property's JVM getter from clashing with the explicit getType()
         * method, which would otherwise have the same signature.
         */
        @JvmName("contentTypeValue") get() = getType()

    fun getType(): ContentType {
        return try {
            // valueOf is case-sensitive and needs an exact constant name, e.g. "Vod" maps to Vod
            // while "vod" throws and falls back to Unknown.
            ContentType.valueOf(contentType)
        } catch (e: Exception) {
            ContentType.Unknown
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Aggregator) return false

        if (id != other.id) return false
        if (label != other.label) return false
        if (contentType != other.contentType) return false
        if (position != other.position) return false
        if (sortList != other.sortList) return false
        if (staticContentsId != other.staticContentsId) return false
        if (filters != other.filters) return false
        if (tags != other.tags) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + contentType.hashCode()
        result = 31 * result + position
        result = 31 * result + sortList.hashCode()
        result = 31 * result + staticContentsId.hashCode()
        // Null filters contribute 0, so two otherwise equal aggregators that both lack filters
        // hash alike, matching equals.
        result = 31 * result + (filters?.hashCode() ?: 0)
        result = 31 * result + tags.hashCode()
        return result
    }

    override fun toString(): String {
        return "Aggregator(id=$id, label=$label, contentType=$contentType, position=$position, sortList=$sortList, staticContentsId=$staticContentsId, filters=$filters, tags=$tags)"
    }

}
