/*
 * Converts model objects and lists to and from JSON strings with Gson, on top of the date
 * conversions inherited from DateConverter. Each method builds a new Gson instance, and reads of
 * lists or other generic types use TypeToken to keep the element type. Some readers catch parse
 * errors and return an empty list, while others let the Gson exception propagate to the caller.
 */
package app.dao

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.vod.data.local.model.Aggregator

import app.events.model.Image
import app.events.model.Song
import app.events.model.UserBookingDetails as UserBookingDetails2
import app.events.model.Video

import converters.DateConverter

class TypeConverters: DateConverter() {

    fun aggregatorsToJson(type: List<Aggregator>) = Gson().toJson(type)

    fun tracksToJson(type: List<Video>) = Gson().toJson(type)

    fun jsonToAggregators(value: String): List<Aggregator> {
        // The anonymous TypeToken subclass keeps List<Aggregator> at runtime despite type erasure;
        // malformed JSON throws here because nothing catches it.
        val type = object : TypeToken<List<Aggregator>>() {}.type
        return Gson().fromJson(value, type)
    }

    fun jsonToTracks(value: String): List<Video> {
        return try {
            val type = object : TypeToken<List<Video>>() {}.type
            Gson().fromJson(value, type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun profileToJson(type: UserBookingDetails2?): String? {
        return Gson().toJson(type)
    }

    fun jsonToProfile(value: String?): UserBookingDetails2? {
        val type = object : TypeToken<UserBookingDetails2>() {}.type
        // Gson returns null for a null input string, so a null value stays null.
        return Gson().fromJson(value, type)
    }

    fun detailsToJson(type: Song): String {
        return Gson().toJson(type)
    }

    fun jsonToDetails(value: String): Song {
        val type = object : TypeToken<Song>() {}.type
        return Gson().fromJson(value, type)
    }

    fun contentsToJson(type: List<Image>?): String? {
        return try {
            Gson().toJson(type)
        } catch (e: Exception) {
            null
        }
    }

    fun jsonToContents(value: String): List<Image> {
        return try {
            val type = object : TypeToken<List<Image>>() {}.type
            Gson().fromJson(value, type)
        } catch (e: Exception) {
            emptyList()
        }
    }
}
