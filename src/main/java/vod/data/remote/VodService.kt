/*
 * Wraps the CMS and training back ends behind suspend calls that return ApiResponse values for the
 * video-on-demand and live-event screens. The init block hands a CMS client and an IoT client to
 * configureClient when the instance is built. Each CMS method then gets a fresh request from
 * cmsClient, calls one remote API method and turns the reply into an ApiResponse with
 * parseBaseResponse. Exceptions from the network call are logged under one tag and returned as
 * ApiResponse.failure instead of thrown, so callers branch on the result. Training saves skip the
 * CMS: the event and VOD variants each add their own extra-data keys and delegate to
 * saveTrainingActivity, which sends one input through the training client.
 */
package vod.data.remote

import android.content.Context
import android.os.Build
import android.util.Log

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.AggregatorContentsUriBody
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.CategoryModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ChannelData
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentAggregatorModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentBoxModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventBookRequest
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventBookType
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventsSearchBody
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.Filters
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookie
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookieRequest
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.TrainerModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.UserBookingDetails
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoStreamUrl
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkRemovedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodCompletedModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodsRequest
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalProperty
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.sdk.android.training.model.HeartRateData
import com.solnotor.lorlalia.sdk.android.training.model.HeartRatePoint
import com.solnotor.lorlalia.sdk.android.training.model.PropertiesData
import com.solnotor.lorlalia.sdk.android.training.model.TrainingResult
import com.solnotor.lorlalia.sdk.android.training.service.user.input.SaveTrainingInput

import app.events.model.Event
import app.events.model.Vod
import app.events.model.VodHeartRatePoint

import app.api.ClientFactory
import app.api.parseBaseResponse
import app.api.toApiResponse
import app.api.withScheme
import app.cms.ApiClient
import app.iot.IotClient
import resource.ApiResponse

import java.util.concurrent.TimeUnit

/**
 * The facilityId property is sent as a header on every CMS request; the training save methods take
 * their own facilityId argument, which shadows this property inside them.
 */
class VodService(
    context: Context,
    private val facilityId: String,
    config: ClientFactory.AppConfig
) : ClientFactory(context, config) {
    /** The form the videos view model and downloader build it in: the dispatcher is not kept; the version is the one ApiConfig holds. */
    constructor(context: Context, facilityId: String, dispatcher: kotlinx.coroutines.CoroutineDispatcher) :
            this(context, facilityId, ClientFactory.AppConfig(app.config.ApiConfig.clientVersion ?: "", 0, false))

    /**
     * Both clients are set up before any method can run, with their addresses read from string
     * resources and prefixed with a scheme by withScheme.
     */
    init {
        configureClient(
            ApiClient.apply {
                // setDefaults(null) is called on ApiClient before build, so the built client
                // starts from that state rather than from any defaults set earlier.
                setDefaults(null)
            }.build(
                context.getString(R.string.cms_service_address).withScheme()
            )
        )
        configureClient(
            IotClient.apply {
                setDefaults(null)
            }.build(
                context.getString(R.string.iot_service_address).withScheme()
            )
        )
    }

    // CMS client whose requests carry the facility id header
    private fun cmsClient(): ApiClient {
        // The !! throws if no request is available; every caller invokes cmsClient inside its try,
        // so that exception comes back as ApiResponse.failure.
        val request = ApiClient.newRequest()!!
        request.header("x-mwapps-facilityid", facilityId)
        // The value from applyAccountName is cast back to ApiClient; a failed cast would also
        // surface through the caller's catch block.
        return applyAccountName(request) as ApiClient
    }

    /**
     * Fetches one aggregator's contents for a paged window, with from and to sent in the request
     * body rather than as query values.
     */
    suspend fun getContentAggregator(
        channelId: String,
        id: String,
        from: Int,
        to: Int
    ): ApiResponse<ContentAggregatorModel> {
        try {
            val body = AggregatorContentsUriBody(from, to)
            val result = cmsClient().vodRemoteApi.getContentAggregator(channelId, id, body)
            // context here is the one reached through ClientFactory, because the constructor
            // parameter is not kept as a property of this class.
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            // Every method logs under the same tag; a null exception message is logged as the text
            // "null" because of toString.
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Returns the content boxes the channel holds under the given tag.
     */
    suspend fun getContentBox(channelId: String, tag: String): ApiResponse<List<ContentBoxModel>> {
        try {
            val result = cmsClient().vodRemoteApi.getContentBox(channelId, tag)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Fetches one live event by id through the event API instead of the VOD API.
     */
    suspend fun getEvent(channelId: String, id: String): ApiResponse<EventModel> {
        try {
            val result = cmsClient().eventRemoteApi.getEvent(channelId, id)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    suspend fun getFilter(
        channelId: String,
    ): ApiResponse<Filters> {
        try {
            // The second argument to getFilter is always null here, so only the channel selects
            // which filters come back.
            val result = cmsClient().vodRemoteService.getFilter(channelId, null)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Returns one page of trainers, with from and to bounding the slice of the list.
     */
    suspend fun getTrainers(
        channelId: String,
        from: Int,
        to: Int
    ): ApiResponse<List<TrainerModel>> {
        try {
            val result = cmsClient().vodRemoteApi.getTrainers(channelId, from, to)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }
    }

    /**
     * Fetches a single video's details by id.
     */
    suspend fun getVod(channelId: String, id: String): ApiResponse<VodModel> {
        try {
            val result = cmsClient().vodRemoteService.getVod(channelId, id)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Lists the videos the current account has bookmarked in the channel; which account is decided
     * by the name applyAccountName adds to the request.
     */
    suspend fun getVodBookmarked(channelId: String): ApiResponse<List<VodBookmarkedModel>> {
        try {
            val result = cmsClient().vodRemoteService.getVodBookmarked(channelId)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Lists the videos the current account has marked as completed in the channel.
     */
    suspend fun getVodCompleted(channelId: String): ApiResponse<List<VodCompletedModel>> {
        try {
            val result = cmsClient().vodRemoteService.getVodCompleted(channelId)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Asks the CMS for a stream URL for the given video.
     */
    suspend fun getVodStreamingUrl(channelId: String, vodId: String): ApiResponse<VideoStreamUrl> {
        try {
            val result = cmsClient().vodRemoteService.getVodStreamingUrl(channelId, vodId)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Looks videos up by id; named arguments leave every other VodsRequest field at its default
     * value.
     */
    suspend fun getVods(
        channelId: String,
        vodIds: List<String>,
        from: Int,
        to: Int
    ): ApiResponse<List<VodModel>> {
        try {
            val body =
                VodsRequest(from = from, to = to, vodIds = vodIds)
            val result = cmsClient().vodRemoteService.getVods(channelId, body)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }
    }

    /**
     * Full search form; it is the target that getFilteredVods forwards its arguments to, position
     * by position.
     */
    suspend fun getVods(
        channelId: String,
        categoriesType: List<String>,
        otherCategories: List<String>,
        from: Int,
        to: Int,
        trainerId: String,
        language: String,
        date: Int?,
        views: Int?,
        sortByPublishedOn: Int?
    ): ApiResponse<List<VodModel>> {
        try {
            // The arguments are positional and must follow VodsRequest's constructor order;
            // because several neighbours share a type (two string lists, two strings, three
            // nullable ints), swapping them would still compile but send values in the wrong
            // fields.
            val body = VodsRequest(
                categoriesType,
                otherCategories,
                from,
                to,
                trainerId,
                language,
                date,
                views,
                sortByPublishedOn
            )
            val result = cmsClient().vodRemoteService.getVods(channelId, body)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }
    }

    /**
     * The search the screens ask for through the view model (VodViewModel.getVods): the positions carry other
     * categories, the page's from/to, trainer, language, date, views and publication order, as [getVods] takes them.
     */
    suspend fun getFilteredVods(
        channelId: String,
        categoriesType: List<String>,
        intensities: List<String>?,
        minTimeSpan: Int,
        maxTimeSpan: Int,
        goals: String?,
        listType: String?,
        page: Int?,
        size: Int?,
        maxHeight: Int?
    ): ApiResponse<List<VodModel>> =
        getVods(channelId, categoriesType, intensities.orEmpty(), minTimeSpan, maxTimeSpan, goals.orEmpty(), listType.orEmpty(), page, size, maxHeight)

    /**
     * Sends the video URL and returns the signed cookie the CMS issues for it.
     */
    suspend fun putSignedCookies(channelId: String, videoUrl: String): ApiResponse<SignedCookie> {
        try {
            val body = SignedCookieRequest(videoUrl)
            val result = cmsClient().vodRemoteApi.putSignedCookies(channelId, body)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }
    }

    /**
     * Removes a bookmark by video id and returns the server's removal record.
     */
    suspend fun removeVodBookmark(
        channelId: String,
        id: String
    ): ApiResponse<VodBookmarkRemovedModel> {
        try {
            val result = cmsClient().vodRemoteService.removeVodBookmark(channelId, id)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }

    }

    /**
     * Not a suspend function, so the training save runs on the caller's thread; it is private and
     * is reached only through saveEventTraining and saveVodTraining.
     */
    private fun saveTrainingActivity(
        title: String,
        thumbnail: String,
        mwcPhysicalActivityId: String,
        extDataAdd: Map<String, String>,
        duration: Long,
        facilityId: String,
        channelId: String,
        categoryIds: List<String>,
        heartRatePoints: List<VodHeartRatePoint>,
        paymentId: String?
    ): ApiResponse<TrainingResult> {
        return try {
            // Each point's timer value is turned from milliseconds into whole seconds by
            // truncation, so 2999 ms becomes 2 s and two samples in the same second share one
            // timeSec.
            val socketPoints = heartRatePoints.map {
                HeartRatePoint().heartRate(
                    it.heartRate
                ).timeSec(
                    TimeUnit.MILLISECONDS.toSeconds(it.userTimerMills).toInt()
                )
            }
            // Duration is stored as a single property in seconds; both callers pass a value they
            // name durationSec.
            val profile = PropertiesData()
                .properties(listOf(PhysicalProperty().type(PhysicalPropertyTypes.Duration).unit(MeasurementUnitTypes.Sec).value((duration).toDouble())))

            // App version is "name.code", so name 1.4 with code 12 gives "1.4.12". The OS entry is
            // "Android_<sdk>,<brand>_<model>", with any comma in brand or model turned into a dot
            // so that only one comma remains. Category ids are joined with "|", so ["a","b"] gives
            // "a|b" and an empty list gives "". paymentId may be null, so the map holds nullable
            // values.
            val extDatas = mutableMapOf(
                "mwc_app_version" to "${config.appVersionName}.${config.appVersionCode}",
                "mwc_so_version" to "Android_${Build.VERSION.SDK_INT}," + "${Build.BRAND}_${Build.MODEL}".replace(
                    ",",
                    "."
                ),
                "mwc_channel_id" to channelId,
                "mwc_categoryids" to categoryIds.joinToString("|"),
                "mwc_paymentid" to paymentId
            )
            // The caller's keys are added last, so any key that matches a base key replaces the
            // base value.
            extDatas.putAll(extDataAdd)
            // Marks the training as automatic rather than manual and attaches the name, picture,
            // duration and heart-rate points built above.
            val input =
                SaveTrainingInput().facilityId(facilityId).physicalActivityId(mwcPhysicalActivityId).isManual(false).extData(
                    extDatas
                ).propertiesData(profile).name(title).pictureUrl(thumbnail).heartRateData(
                    HeartRateData().points(socketPoints)
                )

            // The training client's result is converted straight to an ApiResponse;
            // parseBaseResponse is not used on this path.
            createTrainingClient().saveTraining(input).toApiResponse()
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Saves a finished live-event session; the trainer image is used as the training's picture.
     */
    fun saveEventTraining(
        event: Event,
        trainerImage: String,
        durationSec: Long,
        facilityId: String,
        hrPoints: List<VodHeartRatePoint>,
        paymentId: String?
    ): ApiResponse<TrainingResult> {

        // Links the saved training to the race, the calendar event and its partition date, which
        // is turned into a string through the template.
        val extData = mapOf(
            "mwc_race_id" to event.raceId,
            "mwc_calendareventid" to event.id,
            "mwc_calendarpartitiondate" to "${event.plannedStartPartitionDate}"
        )
        return saveTrainingActivity(
            event.title,
            trainerImage,
            event.physicalActivityId,
            extData,
            durationSec,
            facilityId,
            event.channelId,
            event.categoriesId,
            hrPoints,
            paymentId
        )
    }

    /**
     * Saves a finished video session, using the video's first image as the picture.
     */
    fun saveVodTraining(
        vod: Vod,
        durationSec: Long,
        facilityId: String,
        hrPoints: List<VodHeartRatePoint>,
        mwcTrainingId: String,
        paymentId: String?
    ): ApiResponse<TrainingResult> {

        // Links the saved training to the video id and to the caller's training id.
        val extData = mapOf(
            "mwc_vodid" to vod.id,
            "mwc_training_id" to mwcTrainingId
        )
        return saveTrainingActivity(
            vod.title,
            vod.getFirstImageUrl(),
            vod.physicalActivityId,
            extData,
            durationSec,
            facilityId,
            vod.channelId,
            vod.categoriesId,
            hrPoints,
            paymentId
        )
    }

    /**
     * Searches events between two partition values; the first body field is always an empty list.
     */
    suspend fun searchEvents(channelId: String, fromPd: Int, toPd: Int): ApiResponse<List<SearchEventModel>> {
        try {
            val body = EventsSearchBody(listOf(), fromPd, toPd)
            val result = cmsClient().eventRemoteApi.searchEvents(channelId, body)
            return result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            return ApiResponse.failure(e)
        }
    }

    /**
     * Bookmarks a video and returns the new bookmark record; the try is used as an expression,
     * with the same catch behaviour as the methods above.
     */
    suspend fun addVodBookmark(channelId: String, id: String): ApiResponse<VodBookmarkedModel> {
        return try {
            val result = cmsClient().vodRemoteService.addVodBookmark(channelId, id)
            result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Books the account onto an event; the reminder type is sent in the form its toString returns.
     */
    suspend fun bookEvent(
        channelId: String,
        eventId: String,
        reminder: EventBookType
    ): ApiResponse<UserBookingDetails> {
        return try {
            // Whatever text EventBookType.toString produces is what the server receives, so
            // renaming an enum constant changes the request body.
            val body = EventBookRequest(reminder.toString())
            val result = cmsClient().eventRemoteApi.bookEvent(channelId, eventId, body)
            result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Cancels a booking and returns the booking details from the reply.
     */
    suspend fun deleteBookEvent(
        channelId: String,
        eventId: String
    ): ApiResponse<UserBookingDetails> {
        return try {
            val result = cmsClient().eventRemoteApi.deleteBookEvent(channelId, eventId)
            result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Lists the channel's video categories.
     */
    suspend fun getCategories(channelId: String): ApiResponse<List<CategoryModel>> {
        return try {
            val result = cmsClient().vodRemoteApi.getCategories(channelId)
            result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * The facilityId argument picks the channel, while the header still carries the instance's
     * facilityId, so the two values can differ.
     */
    suspend fun getChannelByFacilityId(facilityId: String): ApiResponse<ChannelData> {
        return try {
            val result = cmsClient().vodRemoteApi.getChannelByFacilityId(facilityId)
            result.parseBaseResponse(context)
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

}
