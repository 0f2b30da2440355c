/*
 * Plain data holders for the content service. Response classes give every field a null (or empty)
 * default, so any field the service leaves out is simply absent. Request bodies
 * (SignedCookieRequest, AggregatorContentsUriBody, EventBookRequest, EventsSearchBody) have
 * required fields, while VodsRequest has defaults for all of its fields. Models point to each
 * other in two ways: some hold nested objects (images, user booking details, aggregators), and
 * others hold only id lists (vodsId, eventsId, categoriesId).
 */
package com.solnotor.lorlalia.sdk.android.apis.client.cms.model

// The content (CMS) service's answers and requests, as the app's content client sends and parses them.

class ImageItem(val baseUrl: String? = null, val format: String? = null, val resolutions: List<ResolutionItem>? = null)

/** One size of an image or video file: its label ("640x640", "hd", "sd") and its address. */
class ResolutionItem(val resolution: String? = null, val fullUrl: String? = null)

/**
 * Has the same shape as ImageItem, with one ResolutionItem for each available rendition of the
 * video.
 */
class VideoFile(val baseUrl: String? = null, val format: String? = null, val resolutions: List<ResolutionItem>? = null)

/**
 * The filter an AggregatorModel carries. Each list holds id strings, and null means the service
 * sent no filter of that kind.
 */
class AggregatorFilterModel(val categories: List<String>? = null, val physicalActivities: List<String>? = null)

/**
 * Refers to its videos and events only by id (vodsId, eventsId), not by nested models. showFilters
 * is nullable, so a missing flag is not the same as false.
 */
class AggregatorModel(
    val id: String? = null, val name: String? = null, val type: String? = null, val vodsId: List<String>? = null,
    val eventsId: List<String>? = null, val filter: AggregatorFilterModel? = null, val showFilters: Boolean? = null,
    val tags: List<String>? = null
)

/**
 * Refers to other categories by id in categoriesId instead of nesting them. orderIndex is
 * nullable, so a category without one has no position of its own.
 */
class CategoryModel(
    val id: String? = null, val name: String? = null, val type: String? = null, val images: List<ImageItem>? = null,
    val channelId: String? = null, val orderIndex: Int? = null, val categoriesId: List<String>? = null, val isMacro: Boolean? = null
)

/**
 * A channel's settings as the service sends them, including its login endpoint, key and user
 * credentials, all kept as plain nullable strings.
 */
class ChannelData(
    val id: String? = null, val name: String? = null, val appId: String? = null, val partnerId: String? = null,
    val infoPageContent: String? = null, val userLoginEndpoint: String? = null, val userLoginKey: String? = null,
    val userEmail: String? = null, val userPass: String? = null, val hideBuyPlan: Boolean? = null,
    val brandColor: String? = null, val partnerWelcomeMessageHtml: String? = null, val isWelcomePartner: Boolean? = null,
    val onboarding: String? = null
)

/**
 * Unlike AggregatorModel, which holds only ids, a content box nests whole AggregatorModel objects.
 */
class ContentBoxModel(
    val id: String? = null, val name: String? = null, val text: String? = null, val buttonLabel: String? = null,
    val images: List<ImageItem>? = null, val viewType: String? = null, val visualization: String? = null,
    val aggregators: List<AggregatorModel>? = null
)

/**
 * Shared by ContentAggregationsEntity, EventModel and SearchEventModel. The date is kept as an
 * unparsed string.
 */
class UserBookingDetails(
    val userId: String? = null, val bookingId: String? = null, val bookingToken: String? = null,
    val isBooked: Boolean? = null, val date: String? = null, val physicalActivityId: String? = null
)

/** One item of a content aggregation: a video, an event or a category, told apart by [entityType]. */
class ContentAggregationsEntity(
    val entityType: String? = null, val id: String? = null, val name: String? = null, val title: String? = null,
    val description: String? = null, val channelId: String? = null, val timezone: String? = null,
    val images: List<ImageItem>? = null, val playlist: String? = null, val video: String? = null,
    val obscenity: Boolean? = null, val tags: List<String>? = null, val isVisible: Boolean? = null,
    val automaticStreaming: Boolean? = null, val physicalActivityId: String? = null,
    val mwcPhysicalActivityId: String? = null, val categoriesId: List<String>? = null,
    val statusStreaming: String? = null, val liveFrom: String? = null, val isRecordedVideo: Boolean? = null,
    val language: String? = null, val raceId: String? = null, val startTimestamp: String? = null,
    val plannedStart: String? = null, val plannedEnd: String? = null, val trainerId: String? = null,
    val bookedCount: Int? = null, val userBookingDetails: UserBookingDetails? = null, val date: String? = null,
    val duration: Int? = null, val originalEventId: String? = null, val onAirEndTimestamp: String? = null,
    val totalUsages: Int? = null, val totalUsers: Int? = null, val avgRating: Float? = null, val ratedBy: Int? = null
)

/**
 * content defaults to an empty list rather than null, unlike the other lists in this file.
 */
class ContentAggregatorModel(val id: String? = null, val content: List<ContentAggregationsEntity> = emptyList())

/**
 * Holds many of the same fields as ContentAggregationsEntity. Timestamps and planned times stay
 * strings and are not parsed here.
 */
class EventModel(
    val id: String? = null, val title: String? = null, val description: String? = null, val channelId: String? = null,
    val timezone: String? = null, val images: List<ImageItem>? = null, val playlist: String? = null,
    val video: String? = null, val obscenity: Boolean? = null, val tags: List<String>? = null,
    val isVisible: Boolean? = null, val automaticStreaming: Boolean? = null, val physicalActivityId: String? = null,
    val categoriesId: List<String>? = null, val statusStreaming: String? = null, val liveFrom: String? = null,
    val isRecordedVideo: Boolean? = null, val language: String? = null, val entityType: String? = null,
    val raceId: String? = null, val startTimestamp: String? = null, val plannedStart: String? = null,
    val plannedEnd: String? = null, val trainerId: String? = null, val bookedCount: Int? = null,
    val userBookingDetails: UserBookingDetails? = null
)

/**
 * A smaller set of EventModel's fields, with the same names and types.
 */
class SearchEventModel(
    val id: String? = null, val title: String? = null, val channelId: String? = null, val timezone: String? = null,
    val images: List<ImageItem>? = null, val trainerId: String? = null, val tags: List<String>? = null,
    val categoriesId: List<String>? = null, val liveFrom: String? = null, val plannedStart: String? = null,
    val plannedEnd: String? = null, val userBookingDetails: UserBookingDetails? = null
)

/**
 * Nested in TrainerModel.song.
 */
class SongModel(val id: String? = null, val image: String? = null, val artistName: String? = null, val songName: String? = null)

/**
 * Has both id and trainerId as separate values; nothing here ties one to the other.
 */
class TrainerModel(
    val id: String? = null, val trainerId: String? = null, val name: String? = null, val surname: String? = null,
    val fullName: String? = null, val images: List<ImageItem>? = null, val info: String? = null,
    val urlWeb: String? = null, val externalSite: String? = null, val song: SongModel? = null, val notes: String? = null
)

/**
 * videos holds the playable files, each with its own resolutions. avgRating is a Float, and
 * ratedBy counts the ratings behind it.
 */
class VodModel(
    val id: String? = null, val title: String? = null, val description: String? = null, val channelId: String? = null,
    val images: List<ImageItem>? = null, val categoriesId: List<String>? = null, val tags: List<String>? = null,
    val physicalActivityId: String? = null, val date: String? = null, val timezone: String? = null,
    val playlist: String? = null, val video: String? = null, val trainerId: String? = null,
    val obscenity: Boolean? = null, val duration: Int? = null, val isVisible: Boolean? = null,
    val originalEventId: String? = null, val startTimestamp: String? = null, val onAirEndTimestamp: String? = null,
    val totalUsages: Int? = null, val totalUsers: Int? = null, val avgRating: Float? = null, val ratedBy: Int? = null,
    val liveFrom: String? = null, val language: String? = null, val supportedLanguages: List<String>? = null,
    val entityType: String? = null, val videos: List<VideoFile>? = null
)

/**
 * completedAt and userBehaviour are kept as raw strings.
 */
class VodCompletedModel(val vodId: String? = null, val completedAt: String? = null, val userBehaviour: String? = null)

/**
 * vodId is private, so Kotlin code reads it only through getVodId().
 */
class VodBookmarkedModel(private val vodId: String? = null) {
    fun getVodId() = vodId
}

/**
 * removed is nullable, so an answer without it is neither true nor false.
 */
class VodBookmarkRemovedModel(val vodId: String? = null, val removed: Boolean? = null)

/** The filter values a channel offers, each a list of category ids (languages: language tags). */
class Filters(
    val accessories: List<String>? = null, val durations: List<String>? = null, val levels: List<String>? = null,
    val languages: List<String>? = null, val music: List<String>? = null, val categories: List<String>? = null
)

/**
 * The name, value and domain of one cookie, as the service returns them for a requested URL.
 */
class SignedCookie(val name: String? = null, val value: String? = null, val domain: String? = null)

/**
 * The URL is required; this is the address the signed cookie is requested for.
 */
class SignedCookieRequest(val url: String)

/**
 * url is null when the service returns no stream address.
 */
class VideoStreamUrl(val url: String? = null)

/**
 * A window of an aggregator's contents, given by the positions from and to.
 */
class AggregatorContentsUriBody(val from: Int, val to: Int)

/**
 * type is a plain String and not an EventBookType, so nothing in the types ties the two together.
 */
class EventBookRequest(val type: String)

/**
 * The two kinds of event booking: a Reminder or a Booking.
 */
enum class EventBookType { Reminder, Booking }

/**
 * The date range is given as Int partition dates, the same form that BookInput and UnbookInput
 * use.
 */
class EventsSearchBody(val participantIds: List<String>, val fromPartitionDate: Int, val toPartitionDate: Int)

/**
 * An unset filter is sent as an empty list, an empty string or 0, not left out. Only date, views
 * and sortByPublishedOn default to null.
 */
class VodsRequest(
    val categoriesType: List<String> = emptyList(),
    val otherCategories: List<String> = emptyList(),
    val from: Int = 0,
    val to: Int = 0,
    val trainerId: String = "",
    val language: String = "",
    val date: Int? = null,
    val views: Int? = null,
    val sortByPublishedOn: Int? = null,
    val vodIds: List<String> = emptyList()
)
