/*
 * Repository for the video-on-demand and event screens that connects a local VodStorage with a
 * remote VodService, both passed to BaseRepository. Most public calls return LiveData that runs on
 * the IO dispatcher, emits loading, then emits success or error depending on whether the service
 * returns ApiSuccess or ApiError. Cached collections go through NetworkBoundResource subclasses:
 * they read the store, decide whether to fetch, save the remote result and read the store again.
 * Most remote calls are scoped by channelId, which starts as the stored value and is replaced by
 * storeChannelForData. Local writes that return nothing launch on a new IO coroutine scope.
 */
package app.vod.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.CategoryModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventBookType
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.TrainerModel
import com.solnotor.lorlalia.vod.data.local.VodStorage
import config.Constants
import resource.ApiError
import resource.ApiSuccess
import resource.NetworkBoundResource
import resource.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.cms.mapping.splitContentAggregations
import app.cms.mapping.toCategories
import app.cms.mapping.toTrainers
import app.cms.mapping.toVod
import app.events.model.Category
import app.events.model.Channel
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.TrainingSaveResult
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodDownloaded
import repository.BaseRepository
import vod.data.remote.VodService
import utils.parseDate
import java.io.File
import java.util.Date
import java.util.UUID

/**
 * Holds no caches of its own beyond channelId; the resource classes receive this repository so
 * they can reach the same storage, service and channel.
 */
class VodRepository(
    storage: VodStorage,
    service: VodService
) : BaseRepository<VodStorage, VodService>(storage, service) {

    val cacheKey = "homevod"
    /**
     * Read from storage once, at construction. It is mutable so a channel switch takes effect for
     * every later request without rebuilding the repository; a LiveData block reads it when the
     * block runs, not when it was created.
     */
    var channelId = storage.getChannelIdStored()

    /**
     * Fetches when there is no stored trainer for userId or the store reports trainers as stale.
     * The fetch requests page 0 with size 100 for the whole channel, saves every mapped trainer,
     * then reads userId from the store again.
     */
    fun getTrainer2(userId: String) = object : NetworkBoundResource<Trainer, List<TrainerModel>>() {

        override suspend fun shouldFetch(data: Trainer?) = data == null || storage.mustUpdateTrainers()

        override suspend fun saveCallResult(item: List<TrainerModel>) = storage.addTrainers(item.toTrainers())

        override suspend fun loadFromDatabase() = storage.getTrainer(userId)

        override suspend fun fetchFromRemote() = service.getTrainers(channelId, 0, 100)

    }.asLiveData()

    fun getTrainers(forceFetch: Boolean) = TrainersResource(forceFetch, this).asLiveData()

    fun getVod(id: String, forceFetch: Boolean) = VodResource(forceFetch, this, id).asLiveData()

    /**
     * The Pair holds the stored video quality first and the Wi-Fi-only flag second.
     */
    fun getVodDownloadSettings() = storage.getVodDownloadVideoQuality() to storage.isVodDownloadWiFiOnly()

    fun getVodDownloaded(vodId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val vodDownloaded = storage.getVodDownloaded(vodId)
        // A missing record is reported as an error with an empty message, so observers must tell
        // absence apart by status, not by text.
        if (vodDownloaded == null) emit(Resource.error("")) else emit(Resource.success(vodDownloaded))
    }

    fun getVodStreamingUrl(vodId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The when treats every non-success response as ApiError; the same pattern is used by
        // every remote call below.
        when (val response = service.getVodStreamingUrl(channelId, vodId)) {
            is ApiSuccess -> emit(Resource.success(response.data))
            else -> emit(Resource.error((response as ApiError).message))
        }
    }

    fun getVods(vodIds: List<String>, page: Int, size: Int) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (
            val response = service.getVods(
                channelId,
                vodIds,
                page,
                size
            )
        ) {
            is ApiSuccess -> {

                // Each remote item is mapped to Vod, and the service's order is kept.
                val vods = response.data.map { it.toVod() }
                emit(Resource.success(vods))

            }
            else -> emit(Resource.error((response as ApiError).message))
        }
    }

    fun searchVods(
        categoriesType: List<String>,
        intensities: List<String>?,
        minTimeSpan: Int,
        maxTimeSpan: Int,
        goals: String?,
        listType: String?,
        page: Int?,
        size: Int?,
        maxHeight: Int?
    ) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        // Nullable filters and paging values are passed to the service unchanged. What null means
        // is up to the service.
        when (
            val response = service.getFilteredVods(
                channelId,
                categoriesType,
                intensities,
                minTimeSpan,
                maxTimeSpan,
                goals,
                listType,
                page,
                size,
                maxHeight
            )
        ) {
            is ApiSuccess -> {

                val vods = response.data.map { it.toVod() }
                emit(Resource.success(vods))
            }
            else -> emit(Resource.error((response as ApiError).message))
        }
    }

    fun getVodBookmarks(forceFetch: Boolean) = VodBookmarksResource(forceFetch, this).asLiveData()

    fun getVodList(forceFetch: Boolean) = VodCompletedResource(forceFetch, this).asLiveData()

    fun getVodsDownloaded(limit: Int) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Returns at most limit downloaded entries, as the store decides, and never reports an
        // error.
        emit(Resource.success(storage.getVodsDownloaded(limit)))
    }

    fun getVodsDownloadedByStatus(status: Int) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(Resource.success(storage.getVodsDownloaded(status)))
    }

    fun isVodBookmarked(id: String, forceFetch: Boolean) =
        SingleVodBookmarkResource(forceFetch, this, id).asLiveData()

    fun getVodDetails(id: String, forceFetch: Boolean) =
        VodCompletionResource(forceFetch, this, id).asLiveData()

    fun removeVodBookmark(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The local bookmark is removed only after the server confirms. On failure the store is
        // left as it was, so it stays in line with the server.
        when (val response = service.removeVodBookmark(channelId, id)) {
            is ApiSuccess -> {
                storage.removeVodBookmark(id)
                emit(Resource.success(true))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun removeVodDownloaded(vodDownloaded: VodDownloaded) {
        // Returns before the removal finishes. The new scope is not tied to any caller, so the
        // work is not cancelled when the screen goes away.
        CoroutineScope(Dispatchers.IO).launch { storage.removeVodDownloaded(vodDownloaded.vodId) }
    }

    fun saveEventActivity(
        event: Event,
        trainerImage: String,
        duration: Long,
        logEventId: String?
    ) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        // Heart-rate points collected so far are sent with the training. They are not cleared
        // here; clearHeartRatePoints does that separately.
        val heartRatePoints = storage.getHeartRatePoints()
        when (val response = service.saveEventTraining(event, trainerImage, duration, Constants.SELECTED_FACILITY_ID, heartRatePoints, logEventId)) {
            is ApiSuccess -> {
                emit(Resource.success(response.data))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun saveVodActivity(vod: Vod, duration: Long, logEventId: String?) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        val heartRatePoints = storage.getHeartRatePoints()
        // The id is created on the client, sent with the training and returned inside
        // TrainingSaveResult, so the caller can refer to the completion record. Each call creates
        // a new id, so repeating a call records a separate completion.
        val vodCompletedGuid = UUID.randomUUID().toString()
        when (val response = service.saveVodTraining(vod, duration, Constants.SELECTED_FACILITY_ID, heartRatePoints, vodCompletedGuid, logEventId)) {
            is ApiSuccess -> {
                emit(Resource.success(TrainingSaveResult(response.data, vodCompletedGuid)))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun storeChannelForData(channel: Channel) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The in-memory value is updated before it is persisted, so requests started after this
        // point use the new channel even if they run before the write finishes.
        channelId = channel.getId()
        storage.storeChannelId(channel.getId())
        emit(Resource.success(Unit))
    }

    fun saveHeartRatePoint(hrValue: Int, userTimerMills: Long) = liveData<Resource<Unit>>(Dispatchers.IO) {
    }

    fun addVodBookmark(id: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val response = service.addVodBookmark(channelId, id)) {
            is ApiSuccess -> {
                // The bookmark is mirrored locally only after the server accepts it.
                storage.addVodBookmark(VodBookmark(id))
                emit(Resource.success(true))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun addVodDownloaded(vodDownloaded: VodDownloaded) {
        CoroutineScope(Dispatchers.IO).launch { storage.addVodDownloaded(vodDownloaded) }
    }

    fun bookEvent(eventId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        // The booking is made as a Reminder.
        when (val response = service.bookEvent(channelId, eventId, EventBookType.Reminder)) {
            is ApiSuccess -> {
                val date = response.data.date
                // The returned date must parse with the given pattern in UTC. A null or unparsable
                // date is reported as an error with an empty message, even though the server call
                // succeeded.
                val dateTimeParsed = if (date == null) null else date.parseDate("yyyy-MM-dd HH:mm:ss", "UTC")

                if (dateTimeParsed == null) {
                    emit(Resource.error(""))
                } else {
                    // Switches the observer to a forced reload of the event, so it then sees that
                    // resource's own loading and success states with the updated booking.
                    emitSource(getEvent(eventId, true))
                }
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun clearHeartRatePoints() {
        CoroutineScope(Dispatchers.IO).launch { storage.clearHeartRatePoint() }
    }

    fun deleteBookedEvent(eventId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        // After a successful removal the event is fetched again with force, as in bookEvent.
        when (val response = service.deleteBookEvent(channelId, eventId)) {
            is ApiSuccess -> {
                emitSource(getEvent(eventId, true))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun getBookingsBetween(from: Date, to: Date, forceFetch: Boolean = false): LiveData<Resource<Boolean>> {
        return SearchEventsRangeResource(from, to, forceFetch, this).asLiveData()
    }

    fun getCategories2(ids: List<String>) = object : NetworkBoundResource<List<Category>, List<CategoryModel>>() {

        // An empty list counts as missing, so if none of the ids are stored a fetch happens. The
        // fetch gets every category of the channel and stores them through setCategories, then the
        // store is filtered by ids again.
        override suspend fun shouldFetch(data: List<Category>?) = data.isNullOrEmpty() || storage.mustUpdateCategories()

        override suspend fun saveCallResult(item: List<CategoryModel>) = storage.setCategories(item.toCategories())

        override suspend fun loadFromDatabase() = storage.getCategories(ids)

        override suspend fun fetchFromRemote() = service.getCategories(channelId)

    }.asLiveData()

    fun getAllCategories(forceFetch: Boolean) = CategoriesResource(forceFetch, this).asLiveData()

    fun getEvent(id: String, forceFetch: Boolean) = EventResource(forceFetch, this, id).asLiveData()

    fun getEventsForDate(date: Date, forceFetch: Boolean = false) = EventsDayResource(date, forceFetch, this).asLiveData()

    fun getFacility(facilityId: String, forceFetch: Boolean = false) = ChannelResource(forceFetch, this, facilityId).asLiveData()

    fun getContentAggregator(id: String, page: Int, size: Int) = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val response = service.getContentAggregator(channelId, id, page, size)) {
            is ApiSuccess -> {
                // The aggregated content is split into three lists and repacked as a Triple in the
                // same order: vods, events, categories.
                val (vods, events, categories) = response.data.content.splitContentAggregations()
                emit(Resource.success(Triple(vods, events, categories)))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun getVodGenres(forceFetch: Boolean) = ContentBoxResource(forceFetch, this).asLiveData()

    fun getFilter() = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val response = service.getFilter(channelId)) {
            is ApiSuccess -> {
                emit(Resource.success(response.data))
            }
            else -> {
                emit(Resource.error((response as ApiError).message))
            }
        }
    }

    fun getSignedCookie(videoUrl: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The service is given the video URL and returns the signed-cookie data unchanged to the
        // observer.
        when (val response = service.putSignedCookies(channelId, videoUrl)) {
            is ApiSuccess -> emit(Resource.success(response.data))
            else -> emit(Resource.error((response as ApiError).message))
        }
    }

    companion object {

        /**
         * Creates a "videos" folder under the app's internal files directory. mkdirs returns false
         * when the folder already exists; that result is ignored and the File is returned either
         * way.
         */
        fun getVideosDirectory(context: Context): File {
            val dir = File(context.filesDir, "videos")
            dir.mkdirs()
            return dir
        }
    }
}
