package app.events.model

import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import java.util.Date

// The content mapper (app.cms.mapping) builds the content models with the names the content service gives
// their fields; these functions build the stored models from those names.

fun Vod(
    metaPlaylist: String, metaVideo: String, metaObscenity: Boolean, metaDuration: Int, metaIsVisible: Boolean,
    id: String, title: String, description: String, channelId: String, images: List<Image>,
    categoriesId: List<String>, tag: List<String>, physicalActivityId: String, date: Date?, timezone: String,
    trainerId: String, originalEventId: String, startTimestamp: Date?, onAirEndTimestamp: Date?,
    totalUsages: Int, totalUsers: Int, avgRating: Float, ratedBy: Int, liveFrom: String, language: String,
    entityType: String, videos: List<Video>, supportedLanguages: List<String> = emptyList()
) = Vod(
    id = id, title = title, description = description, channelId = channelId, images = images,
    categoriesId = categoriesId, tag = tag, physicalActivityId = physicalActivityId, date = date,
    timezone = timezone, playlist = metaPlaylist, video = metaVideo, trainerId = trainerId,
    obscenity = metaObscenity, duration = metaDuration, isVisible = metaIsVisible, originalEventId = originalEventId,
    startTimestamp = startTimestamp, onAirEndTimestamp = onAirEndTimestamp, totalUsages = totalUsages,
    totalUsers = totalUsers, avgRating = avgRating, ratedBy = ratedBy, liveFrom = liveFrom, language = language,
    supportedLanguages = supportedLanguages, entityType = entityType, videos = videos
)

fun Event(
    images: List<Image>, metaPlaylist: String, metaVideo: String, metaObscenity: Boolean, metaTags: List<String>,
    metaIsVisible: Boolean, metaAutomaticStreaming: Boolean, isRecorderVideo: Boolean,
    id: String, title: String, description: String, channelId: String, timezone: String,
    physicalActivityId: String, categoriesId: List<String>, statusStreaming: String, liveFrom: String,
    language: String, entityType: String, raceId: String, startTimestamp: Date?, plannedStart: Date?,
    plannedStartPartitionDate: Int, plannedEnd: Date?, plannedEndPartitionDate: Int, trainerId: String,
    bookedCount: Int, userBookingDetails: UserBookingDetails?
) = Event(
    id, title, description, channelId, timezone, images, metaPlaylist, metaVideo, metaObscenity, metaTags,
    metaIsVisible, metaAutomaticStreaming, physicalActivityId, categoriesId, statusStreaming, liveFrom,
    isRecorderVideo, language, entityType, raceId, startTimestamp, plannedStart, plannedStartPartitionDate,
    plannedEnd, plannedEndPartitionDate, trainerId, bookedCount, userBookingDetails
)

fun Category(
    images: List<Image>, id: String, name: String, type: String, channelId: String, orderIndex: Int,
    categoriesId: List<String>, isMacro: Boolean
) = Category(id, name, type, images, channelId, orderIndex, categoriesId, isMacro)

fun LiveSession(
    images: List<Image>, id: String, title: String, channelId: String, timezone: String, trainerId: String,
    tags: List<String>, categoriesId: List<String>, liveFrom: String, plannedStart: Date?,
    plannedStartPartitionDate: Int, plannedEnd: Date?, plannedEndPartitionDate: Int,
    userBookingDetails: UserBookingDetails?
) = LiveSession(
    id = id, title = title, channelId = channelId, timezone = timezone, image = images, trainerId = trainerId,
    tags = tags, categoriesId = categoriesId, isParticipant = userBookingDetails?.success == true, liveFrom = liveFrom,
    plannedStart = plannedStart, plannedStartPartitionDate = plannedStartPartitionDate, plannedEnd = plannedEnd,
    plannedEndPartitionDate = plannedEndPartitionDate, userBookingDetails = userBookingDetails
)

fun Trainer(
    id: String, fullName: String, facilityImages: List<Image>, info: String, urlWeb: String, externalSite: String,
    song: Song?, trainerId: String, notes: String?, name: String, surname: String, images: List<Image>
) = Trainer(
    userId = id, staffId = trainerId, name = name.ifBlank { fullName }, surname = surname, images = images,
    videoCoverImages = facilityImages, quote = notes.orEmpty(), video = urlWeb, biography = info, music = song,
    channelId = "", imgUrl = externalSite.ifBlank { null }
)

fun Song(id: CharSequence, image: String, artistName: String, songName: String) =
    Song(trackName = songName, author = artistName, cover = image, url = id.toString())

/** The mapper names a size's label and address by the content service's accessors: label first, then address. */
fun Resolution(width: CharSequence, height: String) = Resolution(resolution = width.toString(), fullUrl = height)

fun VodCompleted(vodId: CharSequence, completedAt: Date?, completedDate: Date?, userBehaviour: String) =
    VodCompleted(vodId = vodId.toString(), completedOnUtc = completedAt, startedOnUtc = completedDate, userBehaviour = userBehaviour)

fun AggregatorFilter(categories: Collection<String>, physicalActivities: List<String>) =
    AggregatorFilter(categoryTypes = categories.toList(), trainers = physicalActivities)

fun ContentBox(
    id: String, name: String, text: String, buttonLabel: String, image: List<Image>, viewTypeCms: String,
    visualization: String?, aggregators: List<Aggregator>
) = ContentBox(
    id = id, channelId = "", title = name, subTitle = text, image = image, video = buttonLabel,
    tags = listOfNotNull(viewTypeCms.ifBlank { null }, visualization), aggregators = aggregators
)

fun Channel(
    id: String, infoPageContent: String, name: String, userLoginEndpoint: String, userLoginKey: String,
    appId: String, partnerId: String, userEmail: String, userPass: String, hideBuyPlan: Boolean,
    brandColor: String?, partnerWelcomeMessageHtml: String?, isWelcomePartner: Boolean, onboarding: String?,
    appFacilityId: String
) = Channel(
    id = id, name = name, type = if (isWelcomePartner) "Partner" else "Facility", facilityId = appId,
    isRootChannel = true, isVisible = true, appFacilityId = appFacilityId,
    otherAttributes = listOf(
        "infoPageContent" to infoPageContent, "userLoginEndpoint" to userLoginEndpoint, "userLoginKey" to userLoginKey,
        "partnerId" to partnerId, "userEmail" to userEmail, "userPass" to userPass, "hideBuyPlan" to hideBuyPlan.toString(),
        "brandColor" to brandColor, "partnerWelcomeMessageHtml" to partnerWelcomeMessageHtml, "onboarding" to onboarding
    ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
)
