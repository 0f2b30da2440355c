/*
 * Converts nullable CMS SDK response models into the app's non-null domain models for vods,
 * events, categories, channels, trainers, content boxes and aggregators. Most converters turn a
 * null string into "", a null list into an empty list, a null flag into false and a null count
 * into 0. Timestamps are parsed as UTC text in the "yyyy-MM-dd HH:mm:ss" pattern. Shared helpers
 * such as toImages, toResolution and toUserBooking are reused by the larger mappers. Mixed
 * content-aggregation results go through splitContentAggregations, which sends each entry to the
 * Vod, Event or Category builder according to its entityType string.
 */
package app.cms.mapping

import app.events.model.AggregatorFilter
import app.events.model.Category
import app.events.model.Channel
import app.events.model.ContentBox
import app.events.model.Event
import app.events.model.Image
import app.events.model.LiveSession
import app.events.model.Resolution
import app.events.model.Song
import app.events.model.Trainer
import app.events.model.UserBookingDetails as UserBookingDetails2
import app.events.model.Video
import app.events.model.Vod
import app.events.model.VodCompleted
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.AggregatorFilterModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.AggregatorModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.CategoryModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ChannelData
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentAggregationsEntity
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentBoxModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ImageItem
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ResolutionItem
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SongModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.TrainerModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.UserBookingDetails
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoFile
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodCompletedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodModel
import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import common.ContentTriple
import utils.DateUtils2

/**
 * True only when channelId equals this exact literal; any other value, including "", gives false.
 */
fun Vod.isFixedAggregator(): Boolean =
    channelId == "5adda5ba4d1a262a004a8c2b"

/**
 * Runs the whole list through each of the three typed builders. Each builder returns null unless
 * entityType matches its own value, so every entry lands in at most one list, and an entry with
 * another or a null entityType is dropped. Order is kept within each list. Example: [Vod A, Event
 * B, Vod C, entityType "Other" D] gives vods [A, C], events [B] and categories [].
 */
fun List<ContentAggregationsEntity>.splitContentAggregations(): ContentTriple<List<Vod>, List<Event>, List<Category>> {
    return ContentTriple(
        vods = mapNotNull { it.toVodEntity() },
        events = mapNotNull { it.toEventEntity() },
        categories = mapNotNull { it.toCategoryEntity() }
    )
}

/**
 * orderIndex comes from the caller. filter stays null when the model has none, rather than
 * becoming an empty filter.
 */
fun AggregatorModel.toAggregator(orderIndex: Int): Aggregator = Aggregator(
    id = id ?: "",
    name = name ?: "",
    type = type ?: "",
    orderIndex = orderIndex,
    vodsId = vodsId.orEmpty(),
    eventsId = eventsId.orEmpty(),
    filter = filter?.toAggregatorFilter(),
    isShowFilters = showFilters ?: false,
    tags = tags.orEmpty()
)

fun AggregatorFilterModel.toAggregatorFilter(): AggregatorFilter =
    AggregatorFilter(categories = categories.orEmpty(), physicalActivities = physicalActivities.orEmpty())

/**
 * orderIndex is each element's position in this list, so the third model gets 2. Sorting or
 * filtering the input beforehand changes the indices.
 */
fun List<AggregatorModel>.toAggregators(): List<Aggregator> =
    mapIndexed { index, aggregatorModel ->
        aggregatorModel.toAggregator(orderIndex = index)
    }

fun List<CategoryModel>.toCategories(): List<Category> = map { it.toCategory() }

/**
 * Unlike toCategoryEntity, this keeps the model's own type, orderIndex and isMacro, defaulting
 * them to "", 0 and false.
 */
fun CategoryModel.toCategory(): Category = Category(
    id = id ?: "",
    name = name ?: "",
    type = type ?: "",
    images = images.toImages(),
    channelId = channelId ?: "",
    orderIndex = orderIndex ?: 0,
    categoriesId = categoriesId.orEmpty(),
    isMacro = isMacro ?: false
)

fun ContentAggregationsEntity.toCategoryEntity(): Category? {
    // The match is exact and case-sensitive, so an entityType of "category" returns null.
    if (entityType == "Category") {
        // type, orderIndex and isMacro are fixed here to "", 0 and false rather than read from the
        // entity.
        return Category(
            id = id ?: "",
            name = name ?: "",
            type = "",
            images = images.toImages(),
            channelId = channelId ?: "",
            orderIndex = 0,
            categoriesId = categoriesId.orEmpty(),
            isMacro = false
        )
    }
    return null
}

/**
 * appFacilityId is supplied by the caller, not taken from the channel data. brandColor,
 * partnerWelcomeMessageHtml and onboarding are passed through as they are, with no default.
 */
fun ChannelData.toChannel(appFacilityId: String): Channel = Channel(
    id = id ?: "",
    infoPageContent = infoPageContent ?: "",
    name = name ?: "",
    userLoginEndpoint = userLoginEndpoint ?: "",
    userLoginKey = userLoginKey ?: "",
    appId = appId ?: "",
    partnerId = partnerId ?: "",
    userEmail = userEmail ?: "",
    userPass = userPass ?: "",
    hideBuyPlan = hideBuyPlan ?: false,
    brandColor = brandColor,
    partnerWelcomeMessageHtml = partnerWelcomeMessageHtml,
    isWelcomePartner = isWelcomePartner ?: false,
    onboarding = onboarding,
    appFacilityId = appFacilityId
)

/**
 * Nested aggregators get their orderIndex from their position within this box only, so each box
 * starts again at 0. A null aggregator list gives an empty one.
 */
fun ContentBoxModel.toContentBox(): ContentBox = ContentBox(
    id = id ?: "",
    name = name ?: "",
    text = text ?: "",
    buttonLabel = buttonLabel ?: "",
    image = images.toImages(),
    viewTypeCms = viewType ?: "",
    visualization = visualization,
    aggregators = aggregators.orEmpty().toAggregators()
)

fun List<ContentBoxModel>.toContentBoxes(): List<ContentBox> = map { it.toContentBox() }

/**
 * Returns null unless entityType is exactly "Event". Booking details stay null when the entity has
 * none.
 */
fun ContentAggregationsEntity.toEventEntity(): Event? {
    if (entityType == "Event") {
        return Event(
            id = id ?: "",
            title = title ?: "",
            description = description ?: "",
            channelId = channelId ?: "",
            timezone = timezone ?: "",
            images = images.toImages(),
            metaPlaylist = playlist ?: "",
            metaVideo = video ?: "",
            metaObscenity = obscenity ?: false,
            metaTags = tags.orEmpty(),
            metaIsVisible = isVisible ?: false,
            metaAutomaticStreaming = automaticStreaming ?: false,
            // Falls back to the second id when the first one is missing or blank
            physicalActivityId = when {
                // Example: a physicalActivityId of " " with an mwcPhysicalActivityId of "x" gives
                // "x"; both null or blank gives "".
                !physicalActivityId.isNullOrBlank() -> physicalActivityId
                !mwcPhysicalActivityId.isNullOrBlank() -> mwcPhysicalActivityId
                else -> ""
            },
            categoriesId = categoriesId.orEmpty(),
            statusStreaming = statusStreaming ?: "",
            liveFrom = liveFrom ?: "",
            isRecorderVideo = isRecordedVideo ?: false,
            language = language ?: "",
            entityType = entityType ?: "",
            raceId = raceId ?: "",
            startTimestamp = startTimestamp?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedStart = plannedStart?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedStartPartitionDate = plannedStart?.let {
                // When plannedStart is null the partition date is 0. Otherwise the same text is
                // parsed again, separately from plannedStart above, and passed to toPartitionDate;
                // a null at either step also gives 0.
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            }
                ?.let { DateUtils2.toPartitionDate(it) }
                ?: 0,
            plannedEnd = plannedEnd?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedEndPartitionDate = plannedEnd?.let {
                // Same derivation for the end: a null plannedEnd gives a partition date of 0.
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            }
                ?.let { DateUtils2.toPartitionDate(it) }
                ?: 0,
            trainerId = trainerId ?: "",
            bookedCount = bookedCount ?: 0,
            userBookingDetails = userBookingDetails?.toUserBooking()
        )
    }
    return null
}

/**
 * Builds the same Event as toEventEntity but without the entityType check. physicalActivityId is
 * taken as it is, so a blank value stays blank instead of falling back to a second id.
 */
fun EventModel.toEvent(): Event = Event(
    id = id ?: "",
    title = title ?: "",
    description = description ?: "",
    channelId = channelId ?: "",
    timezone = timezone ?: "",
    images = images.toImages(),
    metaPlaylist = playlist ?: "",
    metaVideo = video ?: "",
    metaObscenity = obscenity ?: false,
    metaTags = tags.orEmpty(),
    metaIsVisible = isVisible ?: false,
    metaAutomaticStreaming = automaticStreaming ?: false,
    physicalActivityId = physicalActivityId ?: "",
    categoriesId = categoriesId.orEmpty(),
    statusStreaming = statusStreaming ?: "",
    liveFrom = liveFrom ?: "",
    isRecorderVideo = isRecordedVideo ?: false,
    language = language ?: "",
    entityType = entityType ?: "",
    startTimestamp = startTimestamp?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    raceId = raceId ?: "",
    plannedStart = plannedStart?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedStartPartitionDate = plannedStart?.let {
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    plannedEnd = plannedEnd?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedEndPartitionDate = plannedEnd?.let {
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    trainerId = trainerId ?: "",
    bookedCount = bookedCount ?: 0,
    userBookingDetails = userBookingDetails?.toUserBooking()
)

fun ImageItem.toImage(): Image =
    Image(
        format = format ?: "",
        baseUrl = baseUrl ?: "",
        resolutions = resolutions.orEmpty().map { it.toResolution() }
    )

/**
 * Accepts a null list and returns an empty one, so callers can pass the nullable model field
 * directly.
 */
fun List<ImageItem>?.toImages(): List<Image> {
    if (this != null) {
        return map { it.toImage() }
    }
    return emptyList()
}

fun ResolutionItem.toResolution(): Resolution =
    Resolution(
        width = resolution ?: "",
        height = fullUrl ?: ""
    )

/**
 * Produces a smaller LiveSession with no description, streaming state or booked count. Partition
 * dates follow the same rule as events: a null date gives 0.
 */
fun SearchEventModel.toSearchEvent(): LiveSession = LiveSession(
    id = id ?: "",
    title = title ?: "",
    channelId = channelId ?: "",
    timezone = timezone ?: "",
    images = images.toImages(),
    trainerId = trainerId ?: "",
    tags = tags.orEmpty(),
    categoriesId = categoriesId.orEmpty(),
    liveFrom = liveFrom ?: "",
    plannedStart = plannedStart?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedStartPartitionDate = plannedStart?.let {
        DateUtils2.parseDateTime(
            it,
            "yyyy-MM-dd HH:mm:ss",
            "UTC"
        )
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    plannedEnd = plannedEnd?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedEndPartitionDate = plannedEnd?.let {
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    userBookingDetails = userBookingDetails?.toUserBooking()
)

/**
 * The nullable receiver lets toTrainer call this directly on a missing song, which then yields a
 * null song.
 */
fun SongModel?.toSong(): Song? {
    if (this != null) {
        return Song(
            id = id ?: "",
            image = image ?: "",
            artistName = artistName ?: "",
            songName = songName ?: ""
        )
    }
    return null
}

/**
 * notes is passed through unchanged, with no default.
 */
fun TrainerModel.toTrainer(): Trainer = Trainer(
    id = id ?: "",
    name = name ?: "",
    surname = surname ?: "",
    fullName = fullName ?: "",
    images = images.toImages(),
    facilityImages = images.toImages(),
    info = info ?: "",
    urlWeb = urlWeb ?: "",
    externalSite = externalSite ?: "",
    song = song.toSong(),
    trainerId = trainerId ?: "",
    notes = notes
)

fun List<TrainerModel>.toTrainers(): List<Trainer> = map { it.toTrainer() }

/**
 * The model's date becomes bookedAt as raw text, without any parsing.
 */
fun UserBookingDetails.toUserBooking(): UserBookingDetails2 =
    UserBookingDetails2(
        userId = userId ?: "",
        bookingId = bookingId ?: "",
        bookingToken = bookingToken ?: "",
        isBooked = isBooked ?: false,
        bookedAt = date ?: "",
        physicalActivityId = physicalActivityId ?: ""
    )

/**
 * Mirrors toImage: each resolution item goes through toResolution, and a null list gives no
 * resolutions.
 */
fun VideoFile.toVideo(): Video = Video(
    format = format ?: "",
    baseUrl = baseUrl ?: "",
    resolutions = resolutions.orEmpty().map { it.toResolution() }
)

/**
 * Returns null unless entityType is exactly "Vod". Unlike toVod, videos is always empty here and
 * supportedLanguages is not set.
 */
fun ContentAggregationsEntity.toVodEntity(): Vod? {
    if (entityType == "Vod") {
        return Vod(
            id = id ?: "",
            title = title ?: "",
            description = description ?: "",
            channelId = channelId ?: "",
            images = images.toImages(),
            categoriesId = categoriesId.orEmpty(),
            tag = tags.orEmpty(),
            // Falls back to the second id when the first one is missing or blank
            physicalActivityId = when {
                !physicalActivityId.isNullOrBlank() -> physicalActivityId
                !mwcPhysicalActivityId.isNullOrBlank() -> mwcPhysicalActivityId
                else -> ""
            },
            date = date
                ?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            timezone = timezone ?: "",
            metaPlaylist = playlist ?: "",
            metaVideo = video ?: "",
            trainerId = trainerId ?: "",
            metaObscenity = obscenity ?: false,
            metaDuration = duration ?: 0,
            metaIsVisible = isVisible ?: false,
            originalEventId = originalEventId ?: "",
            startTimestamp = startTimestamp?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            onAirEndTimestamp = onAirEndTimestamp?.let {
                // A null onAirEndTimestamp stays null rather than taking a default.
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            },
            totalUsages = totalUsages ?: 0,
            totalUsers = totalUsers ?: 0,
            avgRating = avgRating ?: 0f,
            ratedBy = ratedBy ?: 0,
            liveFrom = liveFrom ?: "",
            language = language ?: "",
            entityType = entityType ?: "",
            videos = emptyList()
        )
    }
    return null
}

/**
 * The full Vod mapping: each video file is converted through toVideo, and a null
 * supportedLanguages becomes an empty list.
 */
fun VodModel.toVod(): Vod {
    return Vod(
        id = id ?: "",
        title = title ?: "",
        description = description ?: "",
        channelId = channelId ?: "",
        images = images.toImages(),
        categoriesId = categoriesId.orEmpty(),
        tag = tags.orEmpty(),
        physicalActivityId = physicalActivityId ?: "",
        date = date
            ?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
        timezone = timezone ?: "",
        metaPlaylist = playlist ?: "",
        metaVideo = video ?: "",
        trainerId = trainerId ?: "",
        metaObscenity = obscenity ?: false,
        metaDuration = duration ?: 0,
        metaIsVisible = isVisible ?: false,
        originalEventId = originalEventId ?: "",
        startTimestamp = startTimestamp?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
        onAirEndTimestamp = onAirEndTimestamp?.let {
            DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
        },
        totalUsages = totalUsages ?: 0,
        totalUsers = totalUsers ?: 0,
        avgRating = avgRating ?: 0f,
        ratedBy = ratedBy ?: 0,
        liveFrom = liveFrom ?: "",
        language = language ?: "",
        supportedLanguages = supportedLanguages ?: emptyList(),
        entityType = entityType ?: "",
        videos = videos.orEmpty().map { it.toVideo() }
    )
}

/**
 * completedAt is parsed twice with the date-only pattern "yyyy-MM-dd", so completedAt and
 * completedDate get equal values. Both are null when the text is null.
 */
fun VodCompletedModel.toVodCompleted(): VodCompleted = VodCompleted(
    vodId = vodId ?: "",
    completedAt = completedAt
        ?.let { DateUtils2.parseDate(it, "yyyy-MM-dd") },
    completedDate = completedAt
        ?.let { DateUtils2.parseDate(it, "yyyy-MM-dd") },
    userBehaviour = userBehaviour ?: "",
)
