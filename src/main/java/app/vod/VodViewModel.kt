/*
 * Exposes VOD, event, booking, bookmark, download and payment operations to screens as LiveData,
 * mostly by forwarding to one lazily built VodRepository that is kept by the view model and
 * dropped in onCleared. Most methods take a Context only so that repository can be created on
 * first use; later calls reuse it until the view model is cleared. A few methods do their own work
 * inside liveData blocks on the IO dispatcher. downloadVod stores a download record and enqueues a
 * WorkManager job. cancelDownloadingVod undoes that through the stored workId. getPermissionInfo
 * combines a permission lookup with a payment check.
 */
package app.vod

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.await
import androidx.work.workDataOf
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.isError
import base.BaseViewModel
import config.Constants
import resource.Resource
import app.events.model.Category
import app.events.model.Channel
import app.events.model.ContentBox
import app.events.model.Event
import app.events.model.LiveSession
import app.events.model.Trainer
import app.events.model.TrainingSaveResult
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import yt.orDefault
import result.ApiResult
import app.vod.repository.VodRepository
import vod.data.remote.VodService
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.Filters
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookie
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoStreamUrl
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.sdk.android.training.model.ActivitySaveResult
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.vod.data.local.VodStorage
import com.solnotor.lorlalia.vod.features.shared.DayView
import com.solnotor.lorlalia.vod.features.shared.VodDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID

open class VodViewModel : BaseViewModel() {
    /**
     * Volatile makes a repository written by one thread visible to others that read it outside the
     * lock in getRepository.
     */
    @Volatile
    private var repository: VodRepository? = null
    /**
     * Uses double-checked locking: the unlocked read returns the cached instance cheaply, and the
     * second read inside synchronized stops two threads that both saw null from each building a
     * repository. The service is bound to Constants.SELECTED_FACILITY_ID as read at creation time.
     */
    protected fun getRepository(context: Context): VodRepository {
        return repository ?: synchronized(this) {
            repository ?: VodRepository(VodStorage(context), VodService(context, Constants.SELECTED_FACILITY_ID, AppDispatchers.instance))
                    .also { this.repository = it }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the field means any later getRepository call builds a fresh repository rather
        // than reusing this one.
        this.repository = null
    }

    fun getVod(context: Context, vodId: String, forceFetch: Boolean = false): LiveData<Resource<Vod>> {
        return getRepository(context).getVod(vodId, forceFetch)
    }

    fun getDownloadedVod(context: Context, vodId: String): LiveData<Resource<VodDownloaded>> {
        return getRepository(context).getVodDownloaded(vodId)
    }

    fun getDownloadedVods(context: Context, status: Int): LiveData<Resource<List<VodDownloaded>>> {
        return getRepository(context).getVodsDownloadedByStatus(status)
    }

    /**
     * The block runs on IO once the LiveData is observed, emitting loading and then success with
     * the stored record; no failure is emitted here.
     */
    fun downloadVod(context: Context, vod: Vod, categories: List<Category>, trainers: List<Trainer>): LiveData<Resource<VodDownloaded>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val repository = getRepository(context)
        // The download settings decide both the video quality and the network rule for the job.
        val (quality, wifiOnly) = repository.getVodDownloadSettings()
        // If the vod has no URL for the chosen quality, its first video URL is used instead.
        val videoUrl = vod.getVideoUrl(quality) ?: vod.getFirstVideoUrl()
        // wifiOnly maps to UNMETERED, so the job waits for an unmetered network; otherwise any
        // connected network is enough.
        val networkType = if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED
        // The job runs even on low battery but waits while storage is low. It gets only the vod id
        // as input and is tagged with that id, so the work can also be looked up by vod id.
        val downloadWork = OneTimeWorkRequest.Builder(VodDownloader::class.java)
                .setConstraints(Constraints.Builder()
                        .setRequiresBatteryNotLow(false)
                        .setRequiredNetworkType(networkType)
                        .setRequiresStorageNotLow(true)
                        .build())
                .setInputData(workDataOf("id" to vod.id))
                .addTag(vod.id)
                .build()
        // The file is named after the vod id, so downloading the same vod again points at the same
        // path.
        val target = File(VodRepository.getVideosDirectory(context), "${vod.id}.mp4")
        // Only categories whose id is listed on the vod are used; among those, the first of each
        // type wins.
        val vodCategories = categories.filter { vod.categoriesId.contains(it.id) }
        // The program-type category name becomes the record's title, or an empty string when there
        // is none.
        val type = vodCategories.find { it.type == "ProgramType" }?.name ?: ""
        val music = vodCategories.find { it.type == "Music" }?.name ?: ""
        val expertise = vodCategories.find { it.type == "Expertise" }
        // The Duration category name must be a bare integer: "30" gives 30 seconds, while "30 min"
        // or a missing category gives 0.
        val duration = vodCategories.find { it.type == "Duration" }?.name?.toIntOrNull() ?: 0
        val trainer = trainers.find { it.userId == vod.trainerId }?.name ?: ""
        // workId stores the request's UUID as a string, which cancelDownloadingVod later parses
        // back to cancel this exact job.
        val vodDownloaded = VodDownloaded(workId = downloadWork.id.toString(),
                id = vod.id,
                title = type,
                trainer = trainer,
                videoDurationInSeconds = duration,
                creationDate = vod.startTimestamp,
                music = music,
                tag = expertise?.id ?: "",
                category = expertise?.name ?: "",
                portraitImageUrl = vod.getFirstImageThumbnailUrl(),
                videoUrl = videoUrl,
                fileDownloadPath = target.absolutePath,
                downloadStatus = 1)
        // The record is saved before the job is enqueued, so it already exists when WorkManager
        // receives the request.
        repository.addVodDownloaded(vodDownloaded)
        WorkManager.getInstance(context).enqueue(downloadWork)
        emit(Resource.success(vodDownloaded))
    }

    fun generateLinkForShareVod(
        context: Context,
        vod: Vod,
        trainer: Trainer?,
        categories: List<Category>,
    ): LiveData<Resource<Uri>> {
        val data: MutableLiveData<Resource<Uri>> = MutableLiveData()
        // The caller sees the loading state right away, set on the returned MutableLiveData.
        data.value = Resource.loading()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            val type = categories.find { it.type == "ProgramType" }?.name.orEmpty()
            val trainerName = trainer?.name.orEmpty()
            val image = vod.getFirstImageUrl()
            mapOf("id" to vod.id, "trainerName" to trainerName, "typeCategory" to type, "image" to image)
            withContext(Dispatchers.Main) {
            }
        }
        return data
    }

    /**
     * Passes false as the repository's second argument.
     */
    fun getVodDetails(context: Context, vodId: String): LiveData<Resource<VodCompleted>> {
        return getRepository(context).getVodDetails(vodId, false)
    }

    fun getVideoStreamUrl(context: Context, vodId: String): LiveData<Resource<VideoStreamUrl>> {
        return getRepository(context).getVodStreamingUrl(vodId)
    }

    fun getVodAvailability(context: Context, vodId: String): LiveData<Resource<Boolean>> {
        return getRepository(context).isVodBookmarked(vodId, false)
    }

    /**
     * Asks for the first page of the aggregated content, from 0 to 5, through
     * getEventDetailsPaged.
     */
    fun getEventDetails(context: Context, id: String): LiveData<Resource<Triple<List<Vod>, List<Event>, List<Category>>>> {
        return getEventDetailsPaged(context, id, 0, 5)
    }

    /**
     * Builds seven consecutive days starting with the current date and time. Calendar.time returns
     * a new Date on each call, so every entry holds its own day even though the calendar is
     * advanced in place.
     */
    fun getCalendarDays(): LiveData<Resource<List<DayView.Day>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val items = mutableListOf<DayView.Day>()
        val calendar = Calendar.getInstance()
        repeat(7) {
            items.add(DayView.Day(calendar.time, 0))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        emit(Resource.success(items.toList()))
    }

    fun getFacility(context: Context, facilityId: String): LiveData<Resource<Channel>> {
        return getRepository(context).getFacility(facilityId)
    }

    fun getChannels(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<ContentBox>>> {
        return getRepository(context).getVodGenres(forceFetch)
    }

    fun getEvent(context: Context, id: String, forceFetch: Boolean = false): LiveData<Resource<Event>> {
        return getRepository(context).getEvent(id, forceFetch)
    }

    fun getScheduleForDate(context: Context, date: Date): LiveData<Resource<List<LiveSession>>> {
        return getRepository(context).getEventsForDate(date)
    }

    fun getVods(context: Context,
                categoriesType: List<String>,
                otherCategories: List<String>?,
                from: Int,
                to: Int,
                trainerId: String? = null,
                language: String? = null,
                date: Int? = null,
                views: Int? = null,
                sortByPublishedOn: Int? = null): LiveData<Resource<List<Vod>>> {
        // Every filter is passed through unchanged; the nullable ones default to null when the
        // caller omits them.
        return getRepository(context).searchVods(categoriesType, otherCategories, from, to, trainerId, language, date, views, sortByPublishedOn)
    }

    fun getVodsByIds(context: Context, vodIds: List<String>, from: Int, to: Int): LiveData<Resource<List<Vod>>> {
        return getRepository(context).getVods(vodIds, from, to)
    }

    fun bookEvent(context: Context, eventId: String): LiveData<Resource<Event>> {
        return getRepository(context).bookEvent(eventId)
    }

    fun deleteBookedEvent(context: Context, eventId: String): LiveData<Resource<Event>> {
        return getRepository(context).deleteBookedEvent(eventId)
    }

    /**
     * addBookmark and removeBookmark below call the same repository methods as this pair.
     */
    fun addVodBookmark(context: Context, id: String): LiveData<Resource<Boolean>> {
        return getRepository(context).addVodBookmark(id)
    }

    fun removeVodBookmark(context: Context, id: String): LiveData<Resource<Boolean>> {
        return getRepository(context).removeVodBookmark(id)
    }

    fun purchaseChannel(context: Context, channel: Channel): LiveData<Resource<Unit>> {
        return getRepository(context).storeChannelForData(channel)
    }

    /**
     * paymentId may be null; it is forwarded as is together with the watched seconds.
     */
    fun purchaseVod(context: Context, vod: Vod, seconds: Long, paymentId: String?): LiveData<Resource<TrainingSaveResult>> {
        return getRepository(context).saveVodActivity(vod, seconds, paymentId)
    }

    fun purchaseEvent(context: Context, event: Event, trainerImage: String, seconds: Long, paymentId: String?): LiveData<Resource<ActivitySaveResult>> {
        return getRepository(context).saveEventActivity(event, trainerImage, seconds, paymentId)
    }

    /**
     * Unlike the Resource-based methods, this emits no loading state: the observer receives
     * exactly one ApiResult once useProduct returns.
     */
    fun performSuspendUseProductLiveData(context: Context, physicalActivityId: String, itemId: String, title: String): LiveData<ApiResult<Boolean>> = liveData(Dispatchers.IO) {
        val result = getPaymentsRepository(context).useProduct(ExecutionMode.Vod, physicalActivityId, itemId, true, true, title)
        emit(result)
    }

    /**
     * Decides case by case: an error result, or one marked allowed, is emitted unchanged. If it
     * carries a purchase, its purchaseId must be present and its payment must load without error,
     * or an error result is emitted instead. With no purchase at all, the not-allowed result is
     * emitted as is.
     */
    fun getPermissionInfo(context: Context, physicalActivityId: String): LiveData<ApiResult<PermissionInfo>> = liveData(Dispatchers.IO) {
        val permissionInfo = getPaymentsRepository(context).getPermissionInfo(ExecutionMode.Vod, physicalActivityId, null, EntityType.Class, null)
        if (permissionInfo.isError()) {
            emit(permissionInfo)
            return@liveData
        }
        // orDefault turns a missing result or missing isAllowed into the default used by that
        // helper before the check.
        if (permissionInfo.getDataOrNull()?.isAllowed.orDefault()) {
            emit(permissionInfo)
            return@liveData
        }
        if (permissionInfo.getDataOrNull()?.purchase != null) {
            // For example, a result with purchase set but purchaseId null skips this block and
            // falls through to the "no purchase id provided" error below.
            permissionInfo.getDataOrNull()?.purchaseId?.let { purchaseId ->
                val paymentInfo = getPaymentsRepository(context).getPayment(purchaseId)
                if (paymentInfo.isError()) {
                    // The payment error is rewrapped as a RuntimeException carrying only its
                    // message, so the caller gets a permission-typed ApiResult.
                    emit(ApiResult.error(RuntimeException(paymentInfo.getErrorMessage())))
                    return@liveData
                }
                // On a successful payment lookup, the original permission result is emitted, not
                // the payment data.
                emit(permissionInfo)
                return@liveData
            }
            emit(ApiResult.error(RuntimeException("no purchase id provided for physicalActivityId: $physicalActivityId")))
            return@liveData
        }
        emit(permissionInfo)
    }

    fun getScheduleBetween(
        context: Context,
        from: Date,
        to: Date
    ): LiveData<Resource<Boolean>> {
        return getRepository(context).getBookingsBetween(from, to)
    }

    /**
     * Same result as getBookmarks with forceFetch false.
     */
    fun getVodSections(context: Context): LiveData<Resource<List<VodBookmark>>> {
        return getRepository(context).getVodBookmarks(false)
    }

    fun getTrainers(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<Trainer>>> {
        return getRepository(context).getTrainers(forceFetch)
    }

    fun getTrainer(context: Context, userId: String): LiveData<Resource<Trainer>> {
        return getRepository(context).getTrainer2(userId)
    }

    fun getFilters(context: Context): LiveData<Resource<Filters>> {
        return getRepository(context).getFilter()
    }

    /**
     * from and to are forwarded unchanged as the page bounds; the Triple holds vods, events and
     * categories, in that order.
     */
    fun getEventDetailsPaged(context: Context, id: String, from: Int, to: Int): LiveData<Resource<Triple<List<Vod>, List<Event>, List<Category>>>> {
        return getRepository(context).getContentAggregator(id, from, to)
    }

    fun getSignedCookie(context: Context, videoUrl: String): LiveData<Resource<SignedCookie>> {
        return getRepository(context).getSignedCookie(videoUrl)
    }

    /**
     * Emits loading, then success once both steps finish. UUID.fromString throws if workId is not
     * a valid UUID string, so a malformed record stops the block before it is removed.
     */
    fun cancelDownloadingVod(context: Context, vodDownloaded: VodDownloaded): LiveData<Resource<Unit?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val workManager = WorkManager.getInstance(context)
        // Awaiting the cancel operation's result means the record is deleted only after
        // WorkManager has accepted the cancellation.
        workManager.cancelWorkById(UUID.fromString(vodDownloaded.workId)).result.await()
        getRepository(context).removeVodDownloaded(vodDownloaded)
        emit(Resource.success(Unit))
    }

    /**
     * getCompletedVods below calls the same repository method with the same argument.
     */
    fun getVodsCompleted(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<VodCompleted>>> {
        return getRepository(context).getVodList(forceFetch)
    }

    fun getCategories(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<Category>>> {
        return getRepository(context).getAllCategories(forceFetch)
    }
    fun getCategoriesByIds(context: Context, list: List<String>): LiveData<Resource<List<Category>>> {
        return getRepository(context).getCategories2(list)
    }


    fun addBookmark(context: Context, vodId: String): LiveData<Resource<Boolean>> {
        return getRepository(context).addVodBookmark(vodId)
    }

    fun removeBookmark(context: Context, vodId: String): LiveData<Resource<Boolean>> {
        return getRepository(context).removeVodBookmark(vodId)
    }

    fun getBookmarks(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<VodBookmark>>> {
        return getRepository(context).getVodBookmarks(forceFetch)
    }

    fun getCompletedVods(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<VodCompleted>>> {
        return getRepository(context).getVodList(forceFetch)
    }

    /**
     * Same as getDownloadedVods; the status value is passed through without checks.
     */
    fun getDownloadedVodsByStatus(context: Context, status: Int): LiveData<Resource<List<VodDownloaded>>> {
        return getRepository(context).getVodsDownloadedByStatus(status)
    }

    /**
     * Only forwards to performSuspendUseProductLiveData, so each call starts a separate liveData
     * block and a separate useProduct request.
     */
    fun useProduct(context: Context, physicalActivityId: String, itemId: String, title: String): LiveData<ApiResult<Boolean>> {
        return performSuspendUseProductLiveData(context, physicalActivityId, itemId, title)
    }
}
