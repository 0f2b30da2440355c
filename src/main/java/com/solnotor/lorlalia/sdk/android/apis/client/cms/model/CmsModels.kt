package com.solnotor.lorlalia.sdk.android.apis.client.cms.model

// The content (CMS) service's answers and requests, as the app's content client sends and parses them. The
// short accessors are the names the app's code reads them by; the JSON fields carry the plain names.

class ImageItem(val baseUrl: String? = null, val format: String? = null, val resolutions: List<ResolutionItem>? = null) {
    fun a() = baseUrl
    fun b() = format
    fun d(): List<ResolutionItem> = resolutions.orEmpty()
}

/** One size of an image or video file: its label ("640x640", "hd", "sd") and its address. */
class ResolutionItem(val resolution: String? = null, val fullUrl: String? = null) {
    fun a() = fullUrl
    fun b() = resolution
}

class VideoFile(val baseUrl: String? = null, val format: String? = null, val resolutions: List<ResolutionItem>? = null) {
    fun a() = baseUrl
    fun b() = format
    fun c(): List<ResolutionItem> = resolutions.orEmpty()
}

class AggregatorFilterModel(val categories: List<String>? = null, val physicalActivities: List<String>? = null) {
    fun a(): List<String> = categories.orEmpty()
    fun b(): List<String> = physicalActivities.orEmpty()
}

class AggregatorModel(
    val id: String? = null, val name: String? = null, val type: String? = null, val vodsId: List<String>? = null,
    val eventsId: List<String>? = null, val filter: AggregatorFilterModel? = null, val showFilters: Boolean? = null,
    val tags: List<String>? = null
) {
    fun a() = type
    fun b() = filter
    fun c() = id
    fun d() = name
    fun f(): List<String> = vodsId.orEmpty()
    fun g(): List<String> = eventsId.orEmpty()
    fun h(): Boolean = showFilters ?: false
    fun e(): List<String> = tags.orEmpty()
}

class CategoryModel(
    val id: String? = null, val name: String? = null, val type: String? = null, val images: List<ImageItem>? = null,
    val channelId: String? = null, val orderIndex: Int? = null, val categoriesId: List<String>? = null, val isMacro: Boolean? = null
) {
    fun a(): List<String> = categoriesId.orEmpty()
    fun b() = channelId
    fun c() = id
    fun d() = images
    fun e() = name
    fun f() = orderIndex
    fun h() = type
    fun i() = isMacro
}

class ChannelData(
    val id: String? = null, val name: String? = null, val appId: String? = null, val partnerId: String? = null,
    val infoPageContent: String? = null, val userLoginEndpoint: String? = null, val userLoginKey: String? = null,
    val userEmail: String? = null, val userPass: String? = null, val hideBuyPlan: Boolean? = null,
    val brandColor: String? = null, val partnerWelcomeMessageHtml: String? = null, val isWelcomePartner: Boolean? = null,
    val onboarding: String? = null
) {
    fun a() = appId
    fun b() = partnerWelcomeMessageHtml
    fun c() = partnerId
    fun d() = userEmail
    fun e() = userPass
    fun f() = id
    fun g() = userLoginEndpoint
    fun h() = infoPageContent
    fun i() = brandColor
    fun j() = userLoginKey
    fun k() = name
    fun l() = onboarding
    fun m() = hideBuyPlan
    fun n() = isWelcomePartner
}

class ContentBoxModel(
    val id: String? = null, val name: String? = null, val text: String? = null, val buttonLabel: String? = null,
    val images: List<ImageItem>? = null, val viewType: String? = null, val visualization: String? = null,
    val aggregators: List<AggregatorModel>? = null
) {
    fun a(): List<AggregatorModel> = aggregators.orEmpty()
    fun b() = name
    fun c() = id
    fun d() = images
    fun e() = buttonLabel
    fun f() = visualization
    fun g() = text
    fun h() = viewType
}

class UserBookingDetails(
    val userId: String? = null, val bookingId: String? = null, val bookingToken: String? = null,
    val isBooked: Boolean? = null, val date: String? = null, val physicalActivityId: String? = null
) {
    fun a() = userId
    fun b() = bookingId
    fun c() = bookingToken
    fun d() = isBooked
    fun e() = date
    fun f() = physicalActivityId
}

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
) {
    fun o() = entityType
    fun r() = id
    fun w() = name
    fun B() = images
    fun h() = channelId
    fun f(): List<String> = categoriesId.orEmpty()
    fun S() = title
    fun l() = description
    fun R() = timezone
    fun s() = images
    fun H() = playlist
    fun Z() = video
    fun x() = obscenity
    fun P(): List<String> = tags.orEmpty()
    fun O(): List<String> = tags.orEmpty()
    fun g0() = isVisible
    fun c() = automaticStreaming
    fun D() = physicalActivityId
    fun C() = mwcPhysicalActivityId
    fun L() = statusStreaming
    fun v() = liveFrom
    fun f0() = isRecordedVideo
    fun u() = language
    fun I() = raceId
    fun K() = startTimestamp
    fun G() = plannedStart
    fun F() = plannedEnd
    fun V() = trainerId
    fun e() = bookedCount
    fun Y() = userBookingDetails
    fun k() = date
    fun m() = duration
    fun z() = originalEventId
    fun y() = onAirEndTimestamp
    fun T() = totalUsages
    fun U() = totalUsers
    fun d() = avgRating
    fun J() = ratedBy
}

class ContentAggregatorModel(val id: String? = null, val content: List<ContentAggregationsEntity> = emptyList())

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
) {
    fun a() = automaticStreaming
    fun c() = bookedCount
    fun d(): List<String> = categoriesId.orEmpty()
    fun e() = channelId
    fun f() = description
    fun g() = entityType
    fun h() = id
    fun i() = images
    fun j() = language
    fun k() = liveFrom
    fun m() = obscenity
    fun n() = physicalActivityId
    fun o() = plannedEnd
    fun p() = plannedStart
    fun q() = playlist
    fun r() = raceId
    fun s() = startTimestamp
    fun t() = statusStreaming
    fun u(): List<String> = tags.orEmpty()
    fun v() = timezone
    fun w() = title
    fun x() = trainerId
    fun y() = userBookingDetails
    fun z() = video
    fun A() = isRecordedVideo
    fun B() = isVisible
}

class SearchEventModel(
    val id: String? = null, val title: String? = null, val channelId: String? = null, val timezone: String? = null,
    val images: List<ImageItem>? = null, val trainerId: String? = null, val tags: List<String>? = null,
    val categoriesId: List<String>? = null, val liveFrom: String? = null, val plannedStart: String? = null,
    val plannedEnd: String? = null, val userBookingDetails: UserBookingDetails? = null
) {
    fun b(): List<String> = categoriesId.orEmpty()
    fun c() = channelId
    fun d() = id
    fun e() = images
    fun f() = liveFrom
    fun g() = plannedEnd
    fun h() = plannedStart
    fun i(): List<String> = tags.orEmpty()
    fun j() = timezone
    fun k() = title
    fun l() = trainerId
    fun m() = userBookingDetails
}

class SongModel(val id: String? = null, val image: String? = null, val artistName: String? = null, val songName: String? = null) {
    fun a() = image
    fun b() = artistName
    fun c() = id
    fun d() = songName
}

class TrainerModel(
    val id: String? = null, val trainerId: String? = null, val name: String? = null, val surname: String? = null,
    val fullName: String? = null, val images: List<ImageItem>? = null, val info: String? = null,
    val urlWeb: String? = null, val externalSite: String? = null, val song: SongModel? = null, val notes: String? = null
) {
    fun a() = externalSite
    fun b() = trainerId
    fun c() = images
    fun d() = notes
    fun e() = song
    fun f() = surname
    fun g() = info
    fun h() = name
    fun i() = fullName
    fun j() = id
    fun k() = urlWeb
}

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
) {
    fun b() = avgRating
    fun c(): List<String> = categoriesId.orEmpty()
    fun d() = channelId
    fun e() = date
    fun f() = description
    fun g() = duration
    fun h() = entityType
    fun i() = id
    fun j() = images
    fun l() = language
    fun m() = liveFrom
    fun n() = obscenity
    fun o() = onAirEndTimestamp
    fun p() = originalEventId
    fun q() = physicalActivityId
    fun r() = playlist
    fun t() = ratedBy
    fun u() = startTimestamp
    fun w() = supportedLanguages
    fun x(): List<String> = tags.orEmpty()
    fun z() = timezone
    fun A() = title
    fun B() = totalUsages
    fun C() = totalUsers
    fun D() = trainerId
    fun E() = video
    fun F(): List<VideoFile> = videos.orEmpty()
    fun H() = isVisible
}

class VodCompletedModel(val vodId: String? = null, val completedAt: String? = null, val userBehaviour: String? = null) {
    fun a() = completedAt
    fun c() = userBehaviour
    fun d() = vodId
}

class VodBookmarkedModel(private val vodId: String? = null) {
    fun getVodId() = vodId
}

class VodBookmarkRemovedModel(val vodId: String? = null, val removed: Boolean? = null)

/** The filter values a channel offers, each a list of category ids (languages: language tags). */
class Filters(
    val accessories: List<String>? = null, val durations: List<String>? = null, val levels: List<String>? = null,
    val languages: List<String>? = null, val music: List<String>? = null, val categories: List<String>? = null
) {
    fun a(): List<String> = accessories.orEmpty()
    fun b(): List<String> = durations.orEmpty()
    fun f(): List<String> = levels.orEmpty()
    fun g(): List<String> = languages.orEmpty()
    fun h(): List<String> = music.orEmpty()
    fun j(): List<String> = categories.orEmpty()
}

class SignedCookie(val name: String? = null, val value: String? = null, val domain: String? = null)

class SignedCookieRequest(val url: String)

class VideoStreamUrl(val url: String? = null)

class AggregatorContentsUriBody(val from: Int, val to: Int)

class EventBookRequest(val type: String)

enum class EventBookType { Reminder, Booking }

class EventsSearchBody(val participantIds: List<String>, val fromPartitionDate: Int, val toPartitionDate: Int)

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
