/*
 * Loads what a player screen needs for one video on demand or event and reports readiness through
 * one shared result stream. For videos on demand, requestVideoStream first tries a downloaded
 * copy; otherwise it fetches a signed cookie. loadPlayback then zips the item, its trainer and the
 * categories, keeps the matching ones and hands them to the cast delegate before posting success.
 * Each step adds its source to the same MediatorLiveData and removes it when done. Other members
 * handle heart-rate points, usage reversal and the saved workout.
 */
package app.vod

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import app.events.model.Category
import app.events.model.Event
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodDownloaded
import com.solnotor.lorlalia.sdk.android.training.model.CompletedWorkout
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SignedCookie
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoStreamUrl
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.training.model.PlaybackInfo
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import com.solnotor.lorlalia.sdk.android.training.model.TrainingSaveResponse
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import app.api.isSuccess
import app.api.zipResources3 as zipResources
import local.HeartRateSample
import resource.Resource
import resource.ResultCallback

class VodPlayerViewModel : VodViewModel() {

    var workout: Workout? = null

    var vod: Vod? = null
        private set

    var training: Event? = null
        private set

    /**
     * Set only when loadPlayback succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var trainer: Trainer
        private set

    /**
     * Written by the player fragment when playback starts; until then it is 0, which
     * revertProductUsageIfNeeded compares against.
     */
    var duration: Long = 0

    var playbackInfo: PlaybackInfo? = null

    var items: List<Category> = emptyList()
        private set

    var title = ""
        private set

    var videoUrl = ""
        private set

    /**
     * The same object is returned by every requestVideoStream call; each loading step adds itself
     * as a source and removes itself once it has an answer.
     */
    private val results = MediatorLiveData<Resource<Unit>>()

    /**
     * Stores the title and URL first, then zips the item, its trainer and all categories; any type
     * other than "vod" is treated as an event.
     */
    private fun loadPlayback(context: Context, id: String, type: String, trainerUid: String, title: String, videoUrl: String) {
        this.title = title
        this.videoUrl = videoUrl
        val trainerLiveData = getTrainer(context, trainerUid)
        val categoriesLiveData = getCategories(context)
        if (type == "vod") {
            val liveData = zipResources(getVod(context, id), trainerLiveData, categoriesLiveData)

            results.addSource(liveData, object : ResultCallback<Triple<Vod, Trainer, List<Category>>>() {
                override fun onError(data: Triple<Vod, Trainer, List<Category>>?, message: String) {
                    results.value = Resource.error(message)
                }

                override fun onSuccess(data: Triple<Vod, Trainer, List<Category>>) {
                    results.removeSource(liveData)
                    vod = data.first
                    trainer = data.second
                    // Keeps only categories whose id appears in categoriesId; for example
                    // categories 1, 2, 3 with categoriesId [2] leave just category 2.
                    items = data.third.filter { data.first.categoriesId.contains(it.id) }
                    val cookieTracker = getVideoStreamUrl(context, data.first.id)
                    // The stream URL is only passed on to the cast delegate; success is posted
                    // whether it arrives or fails, a failure passing an empty string.
                    results.addSource(cookieTracker, object : ResultCallback<VideoStreamUrl>() {
                        override fun onError(data: VideoStreamUrl?, message: String) {
                            reportUsage("")
                        }

                        override fun onSuccess(data: VideoStreamUrl) {
                            reportUsage(data.url ?: "")
                        }

                        private fun reportUsage(cookie: String) {
                            results.removeSource(cookieTracker)
                            // vod was assigned in the enclosing onSuccess before this lookup
                            // started, so it is non-null here.
                            VodCastDelegate.getOrCreate(context).setVodData(vod!!, trainer, items, videoUrl, cookie)
                            results.value = Resource.success(Unit)
                        }
                    })
                }
            })
        } else {
            val liveData = zipResources(getEvent(context, id), trainerLiveData, categoriesLiveData)
            results.addSource(liveData, object : ResultCallback<Triple<Event, Trainer, List<Category>>>() {
                override fun onError(data: Triple<Event, Trainer, List<Category>>?, message: String) {
                    results.value = Resource.error(message)
                }

                override fun onSuccess(data: Triple<Event, Trainer, List<Category>>) {
                    results.removeSource(liveData)
                    training = data.first
                    trainer = data.second
                    items = data.third.filter { data.first.categoriesId.contains(it.id) }
                    // Events skip the stream URL lookup and go to the cast delegate at once.
                    VodCastDelegate.getOrCreate(context).setEventData(training!!, trainer, items, videoUrl)
                    results.value = Resource.success(Unit)
                }
            })
        }
    }

    fun getUserProfile(context: Context): LiveData<Resource<UserProfile>> = getUserRepository(context).getUserProfile()

    fun requestVideoStream(context: Context, id: String, type: String, trainerId: String, videoUrl: String): LiveData<Resource<Unit>> {
        if (type == "vod") {
            // The downloaded copy is used only if its file still exists; a missing record or file
            // falls back to the signed cookie path.
            val cache = getDownloadedVod(context, id)
            results.addSource(cache, object : ResultCallback<VodDownloaded>() {
                override fun onError(data: VodDownloaded?, message: String) {
                    results.removeSource(cache)
                    loadSignedCookie(context, id, type, trainerId, videoUrl)
                }

                override fun onSuccess(data: VodDownloaded) {
                    results.removeSource(cache)
                    val file = File(data.filePath)
                    if (file.exists()) {
                        loadPlayback(context, id, type, trainerId, data.filePath, "")
                    } else {
                        loadSignedCookie(context, id, type, trainerId, videoUrl)
                    }
                }
            })
        } else {
            loadSignedCookie(context, id, type, trainerId, videoUrl)
        }
        return results
    }

    fun revertProductUsageIfNeeded(context: Context, duration: Long): LiveData<Boolean> {
        return liveData(Dispatchers.IO) {
            // Only videos on demand can be reverted; for events, or before loading finishes, it
            // emits false.
            if (vod == null) {
                emit(false)
            } else {
                // Nothing is reverted once the given time exceeds 80% of the video duration
                if (duration > this@VodPlayerViewModel.duration * 80 / 100) {
                    emit(false)
                } else {
                    // Example: with a duration of 600000 the limit is 600000 * 80 / 100 = 480000,
                    // so 300000 reaches this branch and 500000 emits false; the emitted value is
                    // true only when revertUsage's result passes isSuccess.
                    with(getPaymentsRepository(context)) {
                        emit(revertUsage(vod!!.physicalActivityId, vod!!.id).isSuccess())
                    }
                }
            }
        }
    }

    fun sendHeartRate(context: Context, hrValue: Int, userTimerMills: Long): LiveData<Resource<Unit>> {
        // Returns the repository's own result stream, not the shared one.
        return getRepository(context).saveHeartRatePoint(hrValue, userTimerMills)
    }

    /**
     * toMinutes truncates, so 59999 gives 0 and false while 60000 gives 1 and true; negative input
     * gives false.
     */
    fun isAtLeastOneMinute(durationInMills: Long): Boolean {
        val time = TimeUnit.MILLISECONDS.toMinutes(durationInMills)
        return time >= 1
    }

    fun disconnectHeartRate(context: Context) {
        getRepository(context).clearHeartRatePoints()
    }

    fun getMaxHeartRateLiveData(context: Context): LiveData<Resource<HeartRateSample>> {
        return getUserRepository(context).getLastBiometricsMeasurement2(BiometricTypes.FCMax)
    }

    /**
     * A failure ends the flow with an error; a success continues into loadPlayback with the cookie
     * value, or an empty string when it is null.
     */
    private fun loadSignedCookie(context: Context, id: String, type: String, trainerUid: String, videoUrl: String) {
        val cookieTracker = getSignedCookie(context, videoUrl)
        results.addSource(cookieTracker, object : ResultCallback<SignedCookie>() {
            override fun onError(data: SignedCookie?, message: String) {
                results.removeSource(cookieTracker)
                results.value = Resource.error(message)
            }

            override fun onSuccess(data: SignedCookie) {
                results.removeSource(cookieTracker)
                loadPlayback(context, id, type, trainerUid, videoUrl, data.value ?: "")
            }
        })
    }

    /** The event being played, when it is not a video on demand. */
    val event: Event? get() = training

    /** The saved workout's entry in the user's results, when the service gave one. */
    var currentWorkout: CompletedWorkout? = null

    /** Keeps the training the service saved: as the workout, and as its entry in the results (started with playback). */
    fun setWorkout(response: TrainingSaveResponse) {
        // A missing response id gives a workout with an empty id and no currentWorkout.
        workout = Workout(id = response.id.orEmpty())
        // The start time comes from playbackInfo, or the current time when none is set.
        currentWorkout = response.id?.let { CompletedWorkout(it, playbackInfo?.startedOn ?: Date()) }
    }

    /** Starts a new session: the heart-rate points of an earlier one are dropped. */
    fun initialize(context: Context) {
        getRepository(context).clearHeartRatePoints()
    }

    companion object

}
