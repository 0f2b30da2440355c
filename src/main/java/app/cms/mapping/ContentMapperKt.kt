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
 * This is true only for this one exact channel id and false for every other channel.
 */
fun Vod.isFixedAggregator(): Boolean =
    channelId == "5adda5ba4d1a262a004a8c2b"

/**
 * Each entity goes through all three converters, but each one accepts only its own type string, so
 * an entity lands in at most one list. Entities of any other type are dropped, list order is kept,
 * and an empty input gives three empty lists.
 */
fun List<ContentAggregationsEntity>.splitContentAggregations(): ContentTriple<List<Vod>, List<Event>, List<Category>> {
    return ContentTriple(
        vods = mapNotNull { it.toVodEntity() },
        events = mapNotNull { it.toEventEntity() },
        categories = mapNotNull { it.toCategoryEntity() }
    )
}

/**
 * Missing string fields become blank rather than null, so a blank id means the model had none.
 */
fun AggregatorModel.toAggregator(orderIndex: Int): Aggregator = Aggregator(
    id = c() ?: "",
    name = d() ?: "",
    type = a() ?: "",
    orderIndex = orderIndex,
    vodsId = f(),
    eventsId = g(),
    filter = b()?.toAggregatorFilter(),
    isShowFilters = h(),
    tags = e()
)

fun AggregatorFilterModel.toAggregatorFilter(): AggregatorFilter =
    AggregatorFilter(categories = a(), physicalActivities = b())

/**
 * orderIndex is the position in the server list, so the first model gets 0 and the third gets 2.
 * Reordering or filtering the list before mapping changes these indexes.
 */
fun List<AggregatorModel>.toAggregators(): List<Aggregator> =
    mapIndexed { index, aggregatorModel ->
        aggregatorModel.toAggregator(orderIndex = index)
    }

fun List<CategoryModel>.toCategories(): List<Category> = map { it.toCategory() }

fun CategoryModel.toCategory(): Category = Category(
    id = c() ?: "",
    name = e() ?: "",
    type = h() ?: "",
    images = d().toImages(),
    channelId = b() ?: "",
    orderIndex = f() ?: 0,
    categoriesId = a(),
    isMacro = i() ?: false
)

fun ContentAggregationsEntity.toCategoryEntity(): Category? {
    // Only entities typed exactly "Category" map. The type, order index and macro flag are fixed
    // to blank, 0 and false because this entity path does not fill them.
    if (o() == "Category") {
        return Category(
            id = r() ?: "",
            name = w() ?: "",
            type = "",
            images = B().toImages(),
            channelId = h() ?: "",
            orderIndex = 0,
            categoriesId = f(),
            isMacro = false
        )
    }
    return null
}

/**
 * appFacilityId comes from the caller, not from the payload. Missing strings become blank and
 * missing flags become false.
 */
fun ChannelData.toChannel(appFacilityId: String): Channel = Channel(
    id = f() ?: "",
    infoPageContent = h() ?: "",
    name = k() ?: "",
    userLoginEndpoint = g() ?: "",
    userLoginKey = j() ?: "",
    appId = a() ?: "",
    partnerId = c() ?: "",
    userEmail = d() ?: "",
    userPass = e() ?: "",
    hideBuyPlan = m() ?: false,
    brandColor = i(),
    partnerWelcomeMessageHtml = b(),
    isWelcomePartner = n() ?: false,
    onboarding = l(),
    appFacilityId = appFacilityId
)

/**
 * Aggregators are indexed from 0 within each box, so order indexes are only comparable inside one
 * box.
 */
fun ContentBoxModel.toContentBox(): ContentBox = ContentBox(
    id = c() ?: "",
    name = b() ?: "",
    text = g() ?: "",
    buttonLabel = e() ?: "",
    image = d().toImages(),
    viewTypeCms = h() ?: "",
    visualization = f(),
    aggregators = a().toAggregators()
)

fun List<ContentBoxModel>.toContentBoxes(): List<ContentBox> = map { it.toContentBox() }

fun ContentAggregationsEntity.toEventEntity(): Event? {
    // Only entities typed exactly "Event" map, otherwise null is returned so mapNotNull can drop
    // the entry.
    if (o() == "Event") {
        return Event(
            id = r() ?: "",
            title = S() ?: "",
            description = l() ?: "",
            channelId = h() ?: "",
            timezone = R() ?: "",
            images = s().toImages(),
            metaPlaylist = H() ?: "",
            metaVideo = Z() ?: "",
            metaObscenity = x() ?: false,
            metaTags = P(),
            metaIsVisible = g0() ?: false,
            metaAutomaticStreaming = c() ?: false,
            // Falls back to the second id when the first one is missing or blank
            physicalActivityId = when {
                !D().isNullOrBlank() -> D()!!
                !C().isNullOrBlank() -> C()!!
                else -> ""
            },
            categoriesId = f(),
            statusStreaming = L() ?: "",
            liveFrom = v() ?: "",
            isRecorderVideo = f0() ?: false,
            language = u() ?: "",
            entityType = o() ?: "",
            raceId = I() ?: "",
            startTimestamp = K()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedStart = G()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedStartPartitionDate = G()?.let {
                // The date is parsed a second time rather than reusing plannedStart. A missing
                // source string or a null parse result leaves the partition date at 0, so 0 means
                // no planned start.
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            }
                ?.let { DateUtils2.toPartitionDate(it) }
                ?: 0,
            plannedEnd = F()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            plannedEndPartitionDate = F()?.let {
                // As with the start, 0 here means the end was missing or could not be parsed.
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            }
                ?.let { DateUtils2.toPartitionDate(it) }
                ?: 0,
            trainerId = V() ?: "",
            bookedCount = e() ?: 0,
            userBookingDetails = Y()?.toUserBooking()
        )
    }
    return null
}

/**
 * Unlike toEventEntity, physicalActivityId has no fallback here: a null value becomes blank and a
 * blank value is kept.
 */
fun EventModel.toEvent(): Event = Event(
    id = h() ?: "",
    title = w() ?: "",
    description = f() ?: "",
    channelId = e() ?: "",
    timezone = v() ?: "",
    images = i().toImages(),
    metaPlaylist = q() ?: "",
    metaVideo = z() ?: "",
    metaObscenity = m() ?: false,
    metaTags = u(),
    metaIsVisible = B() ?: false,
    metaAutomaticStreaming = a() ?: false,
    physicalActivityId = n() ?: "",
    categoriesId = d(),
    statusStreaming = t() ?: "",
    liveFrom = k() ?: "",
    isRecorderVideo = A() ?: false,
    language = j() ?: "",
    entityType = g() ?: "",
    startTimestamp = s()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    raceId = r() ?: "",
    plannedStart = p()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedStartPartitionDate = p()?.let {
        // A missing start or a null parse result leaves the partition date at 0.
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    plannedEnd = o()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedEndPartitionDate = o()?.let {
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    trainerId = x() ?: "",
    bookedCount = c() ?: 0,
    userBookingDetails = y()?.toUserBooking()
)

fun ImageItem.toImage(): Image =
    Image(
        format = b() ?: "",
        baseUrl = a() ?: "",
        resolutions = d().map { it.toResolution() }
    )

/**
 * A null list maps to an empty list, so image lists are never null after mapping.
 */
fun List<ImageItem>?.toImages(): List<Image> {
    if (this != null) {
        return map { it.toImage() }
    }
    return emptyList()
}

fun ResolutionItem.toResolution(): Resolution =
    Resolution(
        width = b() ?: "",
        height = a() ?: ""
    )

fun SearchEventModel.toSearchEvent(): LiveSession = LiveSession(
    id = d() ?: "",
    title = k() ?: "",
    channelId = c() ?: "",
    timezone = j() ?: "",
    images = e().toImages(),
    trainerId = l() ?: "",
    tags = i(),
    categoriesId = b(),
    liveFrom = f() ?: "",
    plannedStart = h()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedStartPartitionDate = h()?.let {
        // A missing start or a null parse result leaves the partition date at 0, matching the
        // event mappings.
        DateUtils2.parseDateTime(
            it,
            "yyyy-MM-dd HH:mm:ss",
            "UTC"
        )
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    plannedEnd = g()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
    plannedEndPartitionDate = g()?.let {
        DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
    }
        ?.let { DateUtils2.toPartitionDate(it) }
        ?: 0,
    userBookingDetails = m()?.toUserBooking()
)

/**
 * A null model gives a null song. A present model always gives a Song, even when every field is
 * missing and all strings are blank.
 */
fun SongModel?.toSong(): Song? {
    if (this != null) {
        return Song(
            id = c() ?: "",
            image = a() ?: "",
            artistName = b() ?: "",
            songName = d() ?: ""
        )
    }
    return null
}

fun TrainerModel.toTrainer(): Trainer = Trainer(
    id = j() ?: "",
    name = h() ?: "",
    surname = f() ?: "",
    fullName = i() ?: "",
    images = c().toImages(),
    facilityImages = c().toImages(),
    info = g() ?: "",
    urlWeb = k() ?: "",
    externalSite = a() ?: "",
    song = e().toSong(),
    trainerId = b() ?: "",
    notes = d()
)

fun List<TrainerModel>.toTrainers(): List<Trainer> = map { it.toTrainer() }

/**
 * Missing strings become blank and a missing booked flag becomes false, so a blank bookingId with
 * isBooked false means no booking data.
 */
fun UserBookingDetails.toUserBooking(): UserBookingDetails2 =
    UserBookingDetails2(
        userId = a() ?: "",
        bookingId = b() ?: "",
        bookingToken = c() ?: "",
        isBooked = d() ?: false,
        bookedAt = e() ?: "",
        physicalActivityId = f() ?: ""
    )

fun VideoFile.toVideo(): Video = Video(
    format = b() ?: "",
    baseUrl = a() ?: "",
    resolutions = c().map { it.toResolution() }
)

fun ContentAggregationsEntity.toVodEntity(): Vod? {
    // The match is exact and case-sensitive, so any other spelling of the type yields null and the
    // entity is skipped by splitContentAggregations.
    if (o() == "Vod") {
        // Videos are always empty on this path, unlike toVod, which maps them from the model.
        // Callers needing playable files must use the VodModel mapping.
        return Vod(
            id = r() ?: "",
            title = S() ?: "",
            description = l() ?: "",
            channelId = h() ?: "",
            images = s().toImages(),
            categoriesId = f(),
            tag = O(),
            // Falls back to the second id when the first one is missing or blank
            physicalActivityId = when {
                !D().isNullOrBlank() -> D()!!
                !C().isNullOrBlank() -> C()!!
                else -> ""
            },
            date = k()
                ?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            timezone = R() ?: "",
            metaPlaylist = H() ?: "",
            metaVideo = Z() ?: "",
            trainerId = V() ?: "",
            metaObscenity = x() ?: false,
            metaDuration = m() ?: 0,
            metaIsVisible = g0() ?: false,
            originalEventId = z() ?: "",
            startTimestamp = K()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
            onAirEndTimestamp = y()?.let {
                DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
            },
            totalUsages = T() ?: 0,
            totalUsers = U() ?: 0,
            avgRating = d() ?: 0f,
            ratedBy = J() ?: 0,
            liveFrom = v() ?: "",
            language = u() ?: "",
            entityType = o() ?: "",
            videos = emptyList()
        )
    }
    return null
}

/**
 * Missing supported languages become an empty list. Videos are mapped one to one from the model's
 * files.
 */
fun VodModel.toVod(): Vod {
    return Vod(
        id = i() ?: "",
        title = A() ?: "",
        description = f() ?: "",
        channelId = d() ?: "",
        images = j().toImages(),
        categoriesId = c(),
        tag = x(),
        physicalActivityId = q() ?: "",
        date = e()
            ?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
        timezone = z() ?: "",
        metaPlaylist = r() ?: "",
        metaVideo = E() ?: "",
        trainerId = D() ?: "",
        metaObscenity = n() ?: false,
        metaDuration = g() ?: 0,
        metaIsVisible = H() ?: false,
        originalEventId = p() ?: "",
        startTimestamp = u()?.let { DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC") },
        onAirEndTimestamp = o()?.let {
            DateUtils2.parseDateTime(it, "yyyy-MM-dd HH:mm:ss", "UTC")
        },
        totalUsages = B() ?: 0,
        totalUsers = C() ?: 0,
        avgRating = b() ?: 0f,
        ratedBy = t() ?: 0,
        liveFrom = m() ?: "",
        language = l() ?: "",
        supportedLanguages = w() ?: emptyList(),
        entityType = h() ?: "",
        videos = F().map { it.toVideo() }
    )
}

fun VodCompletedModel.toVodCompleted(): VodCompleted = VodCompleted(
    vodId = d() ?: "",
    completedAt = a()
        ?.let { DateUtils2.parseDate(it, "yyyy-MM-dd") },
    completedDate = a()
        ?.let { DateUtils2.parseDate(it, "yyyy-MM-dd") },
    userBehaviour = c() ?: "",
)
