/*
 * Serves user, facility, activity and profile data to the UI as LiveData of Resource, reading the
 * remote `service` and the local `storage` that it passes to BaseRepository. Most methods use one
 * of three shapes. The first is a `liveData` block on the IO dispatcher that emits loading and
 * then one success or error from a single service call. The second is a NetworkBoundResource that
 * reads storage, asks `shouldFetch`, calls the service and saves the reply. The third hands `this`
 * to a separate resource class. The four outdoor-activity getters share one request and one
 * writer, `saveOutdoorActivity`, so a fetch made for any of them stores the activity, GPS points,
 * heart-rate points and zones together. Suspend variants return ApiResult instead of LiveData, and
 * the profile update methods chain remote update, local save, details update, picture upload and
 * reload in that order.
 */
package app.coach.data

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.AuthSsoResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.model.leaderboards.ActivityLeaderboard
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricsItem
import com.solnotor.lorlalia.sdk.android.challenges.model.UserLeaderboardContent
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import coach.Coach
import com.solnotor.lorlalia.sdk.android.common.model.DeviceTypes
import com.solnotor.lorlalia.sdk.android.common.model.UserAction
import com.solnotor.lorlalia.sdk.android.core.model.FacilityActionsResponse
import com.solnotor.lorlalia.sdk.android.core.model.FacilityFilter
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacySettings
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatus
import com.solnotor.lorlalia.sdk.android.core.model.MembershipData
import com.solnotor.lorlalia.sdk.android.core.model.ProfileResponse
import com.solnotor.lorlalia.sdk.android.core.model.SelfCandidate
import com.solnotor.lorlalia.sdk.android.training.model.DistanceTypes
import com.solnotor.lorlalia.sdk.android.training.model.OutdoorActivityItem
import com.solnotor.lorlalia.sdk.android.training.model.UserActionItem
import com.solnotor.lorlalia.sdk.android.training.model.UserCounterItem
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserActionPlan
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.data.user.local.model.result.Activity
import kotlinx.coroutines.Dispatchers
import database.ChallengeDatabase
import resource.ApiError
import resource.ApiResponse
import resource.ApiSuccess
import resource.NetworkBoundResource
import resource.Resource
import result.ApiResult
import app.api.map
import app.api.toResource
import app.api.toResult
import local.FacilityActions
import local.FacilityActionsData
import local.HeartRateSample
import local.Language
import local.TimeZone
import local.UserCounter
import local.UserDetails
import mapper.ModelMapper
import remote.UserRemoteSource
import repository.BaseRepository
import tracking.CalendarEventParticipation
import tracking.GpsPoint
import tracking.HrPoint
import tracking.HrZone
import tracking.OutdoorActivity
import java.util.Date
import service.ApiClient as DeviceApiClient
import api.enduser.EndUserApis
import app.api.parseBaseResponse
import facilitymodel.FacilityMembership
import session.SessionManager
import app.challenges.ChallengesRemoteSource
import userdata.CoachEvent

/**
 * `storage` and `service` are handed to BaseRepository and are reached through its members below.
 * `context` is kept here for the heart-rate zone mapper, the challenge database singleton and the
 * device and end-user APIs, which are built on demand.
 */
class UserRepository(
    private val context: Context,
    storage: UserStorage,
    service: UserRemoteSource
) : BaseRepository<UserStorage, UserRemoteSource>(storage, service) {

    /** As the facility screens build it: the session is not needed here. */
    @Suppress("UNUSED_PARAMETER")
    constructor(context: Context, session: SessionManager, storage: UserStorage, service: UserRemoteSource) :
        this(context, storage, service)

    private val userActions = MutableLiveData<Resource<List<UserActionItem>>>()

    /**
     * Writes one fetched OutdoorActivityItem into local storage as the activity row, its GPS
     * points, its heart-rate points and, when present, its heart-rate zones. The four
     * NetworkBoundResources below call it from `saveCallResult`, so any one of them fills the
     * cache the other three read. The activity is stored first because every point built
     * afterwards carries `activity.id`.
     */
    private suspend fun saveOutdoorActivity(
        id: String,
        result: OutdoorActivityItem
    ) {
        // A null name is replaced by an empty one. The last argument is true only when the item's
        // distance type prints the same as `DistanceTypes.Cycling`. For example, a Cycling type
        // gives true, and a null `distanceType` gives false because the comparison is against
        // null.
        val activity = result.let {
            OutdoorActivity(id, it.name ?: "", it.performedDate,
                result.activityDetail?.items?.map {
                    ModelMapper.toActivityItem(it)
                } ?: mutableListOf(), DistanceTypes.Cycling.toString() == result.distanceType?.toString())
        }
        // This runs before the point inserts so the points written next refer to an activity that
        // is already stored.
        storage.addOrUpdateOutdoorActivity(
            activity
        )
        storage.addOutdoorGpsPoints(result.gpsPoints?.map {
            GpsPoint(
                null,
                activity.id,
                it.time.toLong(),
                it.lat.toDouble(),
                it.lon.toDouble(),
                it.a.toDouble(),
                it.d.toDouble()
            )
        } ?: mutableListOf())
        // `mapIndexed` stores each heart-rate value together with its position, so the order of
        // the samples can be rebuilt. For example, values [120, 135] become points with value 120
        // at index 0 and value 135 at index 1. A missing series stores an empty list.
        storage.addOutdoorHrPoints(result.heartRates?.values?.mapIndexed { index, i ->
            HrPoint(null, activity.id, i, index)
        } ?: mutableListOf())

        // HrZones
        result.hrZones?.let { hrZones ->
            val zones = ModelMapper.toHrZones(hrZones, id, context)
            // `toHrZones` may return null, and then no zones are written for this activity.
            zones?.let { storage.addHrZones(it) }
        }
    }

    /**
     * Because this is a getter, each read builds a new LiveData and sends a new request, so
     * callers should observe the instance they got. On any non-success reply, the ApiError's
     * message is dropped and the error carries no detail from the service.
     */
    val loginStatus: LiveData<Resource<LoginStatus>>
        get() = liveData(Dispatchers.IO) {
            // Loading is emitted before the request so observers can show progress while the IO
            // call runs.
            emit(Resource.loading())
            val resource = service.loginStatus
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error("", null))
                    return@liveData
                }
            }
        }

    /**
     * Same one-shot pattern as `loginStatus`, built anew on each read, but the error keeps the
     * ApiError's message.
     */
    val ssoAuthToken: LiveData<Resource<AuthSsoResponse>>
        get() = liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getSsoAuthToken()
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error(msg = (resource as ApiError).message))
                    return@liveData
                }
            }
        }

    /**
     * One request per call, nothing is cached, and the service's reply or its error message is
     * passed straight through.
     */
    fun getMembershipData(facilityId: String): LiveData<Resource<MembershipData>> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getMembershipData(facilityId)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * Recupera los centros del usuario.
     * @param filter Filtro opcional enviado como texto.
     */
    fun getMyFacilities(
        facilityId: String?,
        filter: FacilityFilter?
    ): LiveData<Resource<List<Facility>>> {
        // The filter is sent as its `toString()` text. A null filter, like a null facility id, is
        // passed to the service as null.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getMyFacilities(facilityId, filter?.toString())
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error(msg = (resource as ApiError).message))
                    return@liveData
                }
            }
        }
    }

    fun getCalendarEventParticipation(
        calendarEventId: String,
        date: Date,
        forceFetch: Boolean
    ): LiveData<Resource<CalendarEventParticipation>> {
        // All caching and refresh rules for the participation live in TrackingActivityResource,
        // which receives this repository along with the flag, event id and date.
        return TrackingActivityResource(forceFetch, this, calendarEventId, date).asLiveData()
    }

    /**
     * Built anew on every read. Storage supplies the counter the resource starts from, and each
     * reply replaces it after passing through `ModelMapper.toUserCounter`.
     */
    val userCounter2: LiveData<Resource<UserCounter>>
        get() = object : NetworkBoundResource<UserCounter?, UserCounterItem>(true) {
            override suspend fun loadFromDatabase(): UserCounter? = storage.getUserCounter()

            override suspend fun saveCallResult(item: UserCounterItem) {
                storage.updateUserCounter(
                    ModelMapper.toUserCounter(item)
                )
            }

            // Returns true regardless of `data`, so a stored counter never spares the network
            // call. It only decides what the resource has before the reply arrives.
            override suspend fun shouldFetch(data: UserCounter?): Boolean = true

            override suspend fun createCall(): ApiResponse<UserCounterItem> = service.getUserCounter()
        }.asLiveData()

    /**
     * A plain, non-suspending call whose ApiResponse is turned into an ApiResult by `toResult`,
     * with nothing stored.
     */
    fun getUserActions(): ApiResult<List<UserAction>> {
        return service.getUserActions().toResult()
    }

    /**
     * The suspend counterpart of `userExtendedProfile`, for callers already in a coroutine.
     */
    suspend fun getUserExtendedProfileSuspend(): ApiResult<ProfileResponse> {
        return service.getUserExtendedProfile().toResult()
    }

    /**
     * Built anew on each read, and uncached. Failures carry the ApiError message with no data.
     */
    val userExtendedProfile: LiveData<Resource<ProfileResponse>>
        get() = liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getUserExtendedProfile()
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }

    /**
     * Recupera la lista de centros.
     * @param forceFetch Si true obliga a recuperar los datos del servidor.
     */
    fun getUserFacilities(
        filterFacilityId: String = "",
        forceFetch: Boolean = false,
        filterFacilityType: FacilityItem.FacilityType? = null
    ): LiveData<Resource<List<FacilityItem>>> {
        // All caching and filtering happens in FacilityItemsResource. With the defaults, no
        // facility id or type filter is applied and `forceFetch` is false, which is how the two
        // wrappers below call it.
        return FacilityItemsResource(
            forceFetch,
            this,
            filterFacilityId,
            filterFacilityType
        ).asLiveData()
    }

    /** The user's facilities (cached, refreshed from the service). */
    fun getFacilityItems(): LiveData<Resource<List<FacilityItem>>> = getUserFacilities()

    /** The user's facilities, as the tab that saves them into the class calendar reads them. */
    fun getUserFacilitiesLive(): LiveData<Resource<List<FacilityItem>>> = getUserFacilities()

    /** The training program the user follows at [facilityId]. */
    fun getTrainingPrograms(facilityId: String, forceFetch: Boolean): LiveData<Resource<TrainingProgram>> = liveData(Dispatchers.IO) {
        // One request converted with `toResource`. The reply is not written to storage, and the
        // `forceFetch` argument is not consulted here.
        emit(Resource.loading())
        emit(service.getTrainingProgram(facilityId).toResource())
    }

    /** The challenges the user takes part in. */
    fun getChallenges(forceFetch: Boolean = false): LiveData<Resource<List<Challenge>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // On success, the list is written to the ChallengeDatabase singleton before being emitted.
        // `also` hands the same response on to `toResource`, so observers get it unchanged. A
        // failed reply leaves the database as it was.
        emit(service.getChallenges().also { if (it is ApiSuccess) ChallengeDatabase.getInstance(context).setChallenges(it.value) }.toResource())
    }

    /** The user's last [limit] ended challenges. */
    fun getClosedChallenges(limit: Int, forceFetch: Boolean = false): LiveData<Resource<List<ClosedChallenge>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // `limit` goes to the service as given, and the reply is emitted without being stored.
        emit(service.getClosedChallenges(limit).toResource())
    }

    /** The coaches who follow the user (at [facilityId] only, when given). */
    fun getCoaches(forceFetch: Boolean, facilityId: String?): LiveData<Resource<List<Coach>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // A null `facilityId` is passed through to the service, and the reply is not cached.
        emit(service.getCoaches(facilityId).toResource())
    }

    fun getUserLeaderboardByRace(
        raceId: String,
        offset: Int,
        limit: Int
    ): LiveData<Resource<ActivityLeaderboard>> {
        // `offset` and `limit` page through the race leaderboard on the server side. Each page is
        // a separate uncached request.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getUserLeaderboardByRace(raceId, offset, limit)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * Recupera el perfil del usuario desde el servidor o db si ya existe.
     * @param forceFetch Si true, obliga a recuperar el perfil desde el servidor.
     */
    fun getUserProfile(forceFetch: Boolean = false): LiveData<Resource<UserProfile>> {
        // Emits loading and then exactly one more value, the ApiResult of `getUserProfileSuspend`
        // converted with `toResource`.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val result = getUserProfileSuspend(forceFetch)
            emit(result.toResource())
        }
    }

    suspend fun getUserProfileSuspend(forceFetch: Boolean = false): ApiResult<UserProfile> {
        // UserProfileFetch receives this repository and the flag and decides between stored and
        // remote profile. Both the LiveData and the suspend paths go through it.
        return UserProfileFetch(forceFetch, this).fetch()
    }

    /**
     * Built anew on each read. Like `loginStatus`, a failure drops the ApiError's message.
     */
    val usersCanBeMySelf: LiveData<Resource<List<SelfCandidate>>>
        get() = liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getUsersCanBeMySelf()
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error("", null))
                    return@liveData
                }
            }
        }

    /**
     * Recupera una actividad outdoor.
     * @param id string identificador de la actividad.
     */
    fun getOutdoorActivity(
        id: String
    ): LiveData<Resource<OutdoorActivity>> {
        // The network call is `getUserActionPlan(id)`, whose reply is an OutdoorActivityItem.
        return object :
            NetworkBoundResource<OutdoorActivity?, OutdoorActivityItem>() {
            override suspend fun createCall(): ApiResponse<OutdoorActivityItem> {
                return service.getUserActionPlan(
                    id
                )
            }

            override suspend fun loadFromDatabase(): OutdoorActivity? {
                return storage.getOutdoorActivity(
                    id
                )
            }

            override suspend fun saveCallResult(result: OutdoorActivityItem) {
                // Storing the whole item here also fills the GPS, heart-rate point and zone caches
                // for the same id.
                saveOutdoorActivity(id, result)
            }

            override suspend fun shouldFetch(data: OutdoorActivity?): Boolean {
                // A request is made only when storage returns no activity, so once an activity is
                // stored this getter keeps serving it without contacting the server.
                return data == null
            }
        }.asLiveData()
    }

    /**
     * Recupera un array de GpsPoint de una actividad.
     * @param id string identificador de la actividad.
     */
    fun getOutdoorGpsPoints(id: String): LiveData<Resource<List<GpsPoint>>> {
        // Uses the same request and writer as `getOutdoorActivity`. Points cached by any of the
        // four outdoor getters are served here without a new request.
        return object : NetworkBoundResource<List<GpsPoint>?, OutdoorActivityItem>(
        ) {
            override suspend fun createCall(): ApiResponse<OutdoorActivityItem> {
                return service.getUserActionPlan(
                    id
                )
            }

            override suspend fun loadFromDatabase(): List<GpsPoint>? {
                return storage.getOutdoorGpsPoints(
                    id
                )
            }

            override suspend fun saveCallResult(result: OutdoorActivityItem) {
                saveOutdoorActivity(id, result)
            }

            override suspend fun shouldFetch(data: List<GpsPoint>?): Boolean {
                // Only a null result triggers the request. A stored, non-null empty list counts as
                // present and is returned as it is.
                return data == null
            }
        }.asLiveData()
    }

    /**
     * Recupera un array de HrPoint de una actividad.
     * @param id string identificador de la actividad.
     */
    fun getOutdoorHrPoints(id: String): LiveData<Resource<List<HrPoint>>> {
        // Same fetch-once rule as the GPS points: the request runs only while storage returns null
        // for this id.
        return object :
            NetworkBoundResource<List<HrPoint>?, OutdoorActivityItem>() {
            override suspend fun createCall(): ApiResponse<OutdoorActivityItem> {
                return service.getUserActionPlan(
                    id
                )
            }

            override suspend fun loadFromDatabase(): List<HrPoint>? {
                return storage.getOutdoorHrPoints(
                    id
                )
            }

            override suspend fun saveCallResult(result: OutdoorActivityItem) {
                saveOutdoorActivity(id, result)
            }

            override suspend fun shouldFetch(data: List<HrPoint>?): Boolean {
                return data == null
            }
        }.asLiveData()
    }

    /**
     * Recupera un array de HrZone de una actividad.
     * @param id string identificador de la actividad.
     */
    fun getHrZones(id: String): LiveData<Resource<List<HrZone>>> {
        // Zones are written by `saveOutdoorActivity` only when the item carries them and the
        // mapper returns a list. Whether an item without zones leaves this read null depends on
        // `storage.getHrZones`.
        return object :
            NetworkBoundResource<List<HrZone>?, OutdoorActivityItem>() {
            override suspend fun createCall(): ApiResponse<OutdoorActivityItem> {
                return service.getUserActionPlan(
                    id
                )
            }

            override suspend fun loadFromDatabase(): List<HrZone>? {
                return storage.getHrZones(
                    id
                )
            }

            override suspend fun saveCallResult(result: OutdoorActivityItem) {
                saveOutdoorActivity(id, result)
            }

            override suspend fun shouldFetch(data: List<HrZone>?): Boolean {
                return data == null
            }
        }.asLiveData()
    }

    /**
     * Marca una acción del plan como realizada y la guarda en la base de datos.
     */
    fun markActionPlanHasDone(
        id: String,
        date: Date,
        timezoneId: Int): LiveData<Resource<UserActionPlan>> {
        // Marks the plan action on the server first. Only a successful reply is mapped, stored and
        // re-read. An ApiError emits its message and returns before anything is written.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.markActionPlanHasDone(
                id,
                date,
                timezoneId
            )
            if (resource is ApiError) {
                emit(Resource.error(resource.message, null))
                return@liveData
            }
            // The reply is mapped together with the same `date` that was sent, so the stored plan
            // carries the day it was marked for.
            val userActionPlan = ModelMapper.toUserActionPlan((resource as ApiSuccess).value, date)
            storage.addOrUpdateUserActionPlan(
                userActionPlan
            )

            // Recuperamos el nuevo user action plan con el id local.
            val newUserActionPlan = storage.getActionPlanByLocalId(userActionPlan.id)
            // Emits the copy re-read from storage, which includes the local id assigned on save.
            // When that lookup returns null, the mapped object is emitted instead.
            emit(
                Resource.success(
                    newUserActionPlan ?: userActionPlan
                )
            )
        }
    }

    fun checkDeviceType(type: DeviceTypes): ApiResult<Boolean> {
        // The identity lambda leaves the value as the service returned it, so this only changes
        // the wrapper to ApiResult.
        return service.checkDeviceType(type).map { it }
    }

    /**
     * Envia el feedback del usuario al servidor.
     */
    fun sendUserFeedback(
        facilityId: String, feedback: String,
        topic: UserFeedbackTopic,
        firstRating: Int?,
        secondRating: Int?,
        thirdRating: Int?,
        fourthRating: Int?,
        type: FeedbackTypes
    ): LiveData<Resource<Boolean>> {
        // The four ratings are optional and go to the service as given, nulls included. The reply
        // is not stored.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.sendUserFeedback(
                facilityId, feedback, topic, firstRating, secondRating, thirdRating, fourthRating, type
            )
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    fun updateFacilityUserPrivacyPolicy(
        facilityId: String, userPrivacyMap: Map<String, Boolean>
    ): LiveData<Resource<Boolean>> {
        // The map is sent as given. The reply is emitted but not written to storage.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource =
                service.updateFacilityUserPrivacyPolicy(facilityId, userPrivacyMap)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * Actualiza el perfil al servidor.
     * @param profile Perfil del usuario.
     */
    fun updateProfile(
        profile: UserProfile,
        pictureUri: Uri? = null
    ): LiveData<Resource<Boolean>> {
        // The steps run in order: remote profile update, local save, details update, optional
        // picture upload, then reload. Each failure emits an error and ends the sequence. The
        // local save happens as soon as the first call succeeds, so storage already holds the new
        // profile even if the details update or the upload fails afterwards.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val response = service.updateProfileRemote(profile)
            if (response is ApiSuccess) {
                // Guardamos el profile del usuario en la base de datos.
                storage.saveUserProfile(profile)
                val result = service.updateProfileDetails(profile)
                // After every step succeeds, the block follows `getUserProfile(true)`. Each status
                // of that reload is re-emitted with data true and the reload's message, so
                // observers see the reload's loading and its final success or error.
                if (result is ApiSuccess) {
                    pictureUri?.let {
                        val resource = service.uploadPicture(
                            it.path!!
                        )
                        // A failed upload emits its error and returns before the reload, so the
                        // profile is not re-read from the server. A failure that is not an
                        // ApiError gives an error with no message from the service.
                        if (resource !is ApiSuccess) {
                            emit(
                                Resource.error(
                                    (resource as? ApiError)?.message ?: "", null
                                )
                            )
                            return@liveData
                        }
                    }
                    // El resultado sigue a la recarga del perfil desde el servidor.
                    emitSource(getUserProfile(true).map { Resource(it.status, true, it.message) })
                } else {
                    // The details update failed. The local copy saved above stays as written.
                    emit(Resource.error((result as? ApiError)?.message ?: "", null))
                }
            } else {
                // The first remote update failed, and nothing was saved locally.
                emit(Resource.error((response as? ApiError)?.message ?: "", null))
            }
        }
    }

    fun linkDevice(
        serverString: String,
        selectedFacilityId: String,
        type: DeviceTypes
    ): ApiResult<Boolean> {
        // Same identity mapping as `checkDeviceType`: the service's Boolean is returned inside an
        // ApiResult.
        return service.linkDevice(serverString, selectedFacilityId, type).map { it }
    }

    /**
     * Elimina una actividad trackeada de un usuario.
     * @param id string con el id de la actividad.
     */
    fun deleteTrackedActivity(
        id: String
    ): LiveData<Resource<Boolean>> {
        // Only the server is asked to delete. No stored activity or point rows are touched here.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.deleteTrackedActivity(
                id
            )
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * Actualiza el perfil al servidor y a la de la app.
     * @param data Perfil del usuario.
     * @param pictureUri Ruta a la imágen de perfil en el teléfono.
     */
    suspend fun updateProfileSuspend(data: UserProfile, pictureUri: Uri? = null): ApiResult<Boolean> {
        // Runs the same sequence as `updateProfile`, but as a suspend call. `message` starts with
        // no text and takes the ApiError's message at whichever step failed, and each failure
        // returns at once.
        var message = ""
        val profile = service.updateProfileRemote(data)
        if (profile is ApiSuccess) {
            // Guardamos el profile del usuario en la base de datos.
            storage.saveUserProfile(data)
            val result = service.updateProfileDetails(data)
            if (result is ApiSuccess) {
                pictureUri?.let {
                    val resource = service.uploadPicture(
                        it.path!!
                    )
                    if (resource !is ApiSuccess) {
                        message =
                            (resource as? ApiError)?.message ?: message
                        return ApiResult.error(message)
                    }
                }
            } else {
                message = (result as? ApiError)?.message ?: message
                return ApiResult.error(message)
            }
        } else {
            message = (profile as? ApiError)?.message ?: message
            return ApiResult.error(message)
        }
        // The reload's result is not checked. Once the updates and upload succeeded, success(true)
        // is returned even if the reload fails.
        getUserProfileSuspend(true)
        return ApiResult.success(true)
    }

    /**
     * Recupera un array de UserActionPlan del usuario i los actualiza si es necesario.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     */
    fun getUserActionPlans(date: Date, forceFetch: Boolean): LiveData<Resource<List<UserActionPlan>>> {
        // Caching and refresh rules for the day's plans are in UserActionPlansResource, which
        // receives the flag, this repository and the date.
        return UserActionPlansResource(forceFetch, this, date).asLiveData()
    }

    /**
     * Recupera las actividades entre la fecha de inicio y fin.
     * @param startDate Fecha de incio.
     * @param endDate fecha final.
     * @return Un array de actividades.
     */
    fun getActivities(startDate: Date, endDate: Date, forceFetch: Boolean): LiveData<Resource<List<Activity>>> {
        // ActivitiesResource receives both dates and the flag and decides what to read from
        // storage and what to request.
        return ActivitiesResource(startDate, endDate, forceFetch, this).asLiveData()
    }

    /**
     * Recupera una actividad en concreto por su ID.
     * @param id id de la actividad.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     * @return Activity.
     */
    fun getActivity(id: String, partitionDate: Int, forceFetch: Boolean): LiveData<Resource<Activity>> {
        // `partitionDate` is passed to ActivityResource together with the id, and both locate the
        // activity there.
        return ActivityResource(forceFetch, this, partitionDate, id).asLiveData()
    }

    /**
     * Recupera los datos del repositorio.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     * @return Un array de idiomas disponibles.
     */
    fun getAvailableLanguages(forceFetch: Boolean = false): LiveData<Resource<List<Language>>> {
        // The language list's cache and refresh decision are handled by
        // AvailableLanguagesResource.
        return AvailableLanguagesResource(forceFetch, this).asLiveData()
    }

    /**
     * Recupera los datos del repositorio.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     * @return Un array de TimeZone
     */
    fun getAvailableTimeZones(forceFetch: Boolean = false): LiveData<Resource<List<TimeZone>>> {
        // Same pattern as the languages, with AvailableTimeZonesResource.
        return AvailableTimeZonesResource(forceFetch, this).asLiveData()
    }

    /**
     * Recupera los detalles de un usuario.
     * @param userId id del usuario.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     */
    fun getUserDetails(userId: String, forceFetch: Boolean): LiveData<Resource<UserDetails?>> {
        // The LiveData value type is nullable, so a success may carry no details.
        return UserDetailsResource(forceFetch, this, userId).asLiveData()
    }

    /**
     * Buscar usuarios dado un centro.
     * @param facilityId Id del center donde buscar los usuarios.
     */
    fun getFacilityUsers(forceFetch: Boolean, facilityId: String?): LiveData<Resource<List<UserDetails>>> {
        // A null `facilityId` is passed on to FacilityUsersResource unchanged.
        return FacilityUsersResource(forceFetch, this, facilityId).asLiveData()
    }

    /**
     * Observa las acciones del usuario en el centro.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     */
    fun observeFacilityUserActions(
        facilityId: String,
        isCustomApp: Boolean,
        forceFetch: Boolean
    ): LiveData<Resource<List<FacilityActions>>> {
        // Two sources are chained into one LiveData. The user's action names come first, and once
        // they load, the observer adds a second source that resolves those names into
        // FacilityActions. The mediator starts at loading so observers have a value before either
        // source emits.
        val result = MediatorLiveData<Resource<List<FacilityActions>>>()
        result.value = Resource.loading()
        result.addSource(
            getFacilityUserActions(facilityId, forceFetch),
            FacilityActionsObserver(
                result,
                this,
                facilityId,
                isCustomApp,
                forceFetch))
        return result
    }

    /**
     * Builds the resource that turns the action names into FacilityActions. Only the flag, this
     * repository, the facility and the names reach FacilityActionsListResource.
     */
    private fun loadFacilityActions(
        facilityId: String,
        actions: List<String>,
        isCustomApp: Boolean,
        forceFetch: Boolean
    ): LiveData<Resource<List<FacilityActions>>> {
        return FacilityActionsListResource(forceFetch, this, facilityId, actions).asLiveData()
    }

    /**
     * Recupera las acciones del usuario en el centro.
     * @param forceFetch Si true, obliga a recuperar los datos del servidor.
     */
    fun getFacilityUserActions(
        facilityId: String,
        forceFetch: Boolean = false
    ): LiveData<Resource<List<String>>> {
        // Yields the user's action names at the facility. It feeds `observeFacilityUserActions`
        // and `getUserFlags`.
        return FacilityActionsResource(forceFetch, this, facilityId).asLiveData()
    }

    fun getFacilityUserPrivacyPolicy(
        facilityId: String
    ): LiveData<Resource<FacilityPrivacySettings>> {
        // A one-shot read of the facility's privacy settings for the user, uncached. Errors carry
        // the ApiError message.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getFacilityUserPrivacyPolicy(
                facilityId
            )
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * Recupera la última métrica de un usuario.
     * @param type Tipo de métrica a recuperar.
     */
    /** The latest measurement of a biometric (the maximum heart rate for FCMax). */
    fun getBiometric(type: BiometricTypes): LiveData<Resource<HeartRateSample>> = getLastBiometricsMeasurement2(type)

    /**
     * Storage is asked for the last measurement of `type`. The server is called only when nothing
     * is stored or the stored sample reports itself expired. Each returned item is mapped with
     * `ModelMapper.toBiometricsMeasurement` and the whole list is written in one call.
     */
    fun getLastBiometricsMeasurement2(type: BiometricTypes): LiveData<Resource<HeartRateSample>> {
        return object :
            NetworkBoundResource<HeartRateSample?, List<BiometricsItem>>() {
            override suspend fun loadFromDatabase(): HeartRateSample? =
                storage.getLastBiometricsMeasurement(type)

            override suspend fun saveCallResult(result: List<BiometricsItem>) {
                storage.addOrUpdateBiometricsMeasurement(result.map {
                    ModelMapper.toBiometricsMeasurement(it)
                })
            }

            override suspend fun shouldFetch(data: HeartRateSample?): Boolean {
                return data == null || data.isExpired()
            }

            override suspend fun createCall(): ApiResponse<List<BiometricsItem>> {
                return service.getLastBiometricsMeasurement(type)
            }
        }.asLiveData()
    }

    /**
     * Recupera la leaderboard de un centro.
     */
    fun getLeaderboard(
        facilityId: String,
        offset: Int,
        limit: Int
    ): LiveData<Resource<UserLeaderboardContent>> {
        // A paged, uncached request for the facility leaderboard. Errors use the named `msg`
        // argument with the ApiError's message.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getLeaderboard(facilityId, offset, limit)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error(msg = (resource as ApiError).message))
                    return@liveData
                }
            }
        }
    }

    fun getFacilityDetails(facilityId: String, forceFetch: Boolean): LiveData<Resource<FacilityActionsData?>> {
        // The nullable value type lets a success carry no facility data. FacilityDetailsResource
        // decides when to refresh.
        return FacilityDetailsResource(forceFetch, this, facilityId).asLiveData()
    }

    /**
     * Indica si hay acciones guardadas en la db para el centro.
     */
    fun hasFacilityUserActions(
        facilityId: String): LiveData<Resource<Boolean>> {
        // Answers from storage whether the facility has any saved user actions. For example, a
        // stored empty list gives false, a non-empty one gives true, and no record or no list
        // gives null. A null answer, or storage reporting the actions are due for update, triggers
        // a request whose reply is mapped and saved.
        return object : NetworkBoundResource<Boolean?, FacilityActionsResponse>() {
            override suspend fun createCall(): ApiResponse<FacilityActionsResponse> {
                return service.getFacilityUserActions(
                    facilityId
                )
            }

            override suspend fun loadFromDatabase(): Boolean? {
                val localFacilityActions = storage.getUserFacilityActions(
                    facilityId)
                return localFacilityActions?.actions?.isNotEmpty()
            }

            override suspend fun saveCallResult(result: FacilityActionsResponse) {
                storage.addOrUpdateUserFacilityActions(
                    ModelMapper.toFacilityUserActions(result))
            }

            override suspend fun shouldFetch(data: Boolean?): Boolean {
                // Either condition triggers a request. `mustUpdateUserFacilityActions` can force a
                // refresh even when a true or false answer is already stored.
                return data == null || storage.mustUpdateUserFacilityActions(facilityId)
            }
        }.asLiveData()
    }

    fun isEventRated(partitionDate: Int, calendarEventId: String): LiveData<Resource<Boolean>> {
        // Reads the event participation and reduces it to a single Boolean without storing it.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.getEventParticipation(partitionDate, calendarEventId)
            when (resource) {
                is ApiSuccess -> {
                    val participation = resource.value
                    // Sin el indicador activo cuenta como valorado; con él hace falta algún valor.
                    val rated = if (participation.ratingEnabled != null && participation.ratingEnabled != false) {
                        !participation.rating?.values.isNullOrEmpty()
                    } else {
                        true
                    }
                    emit(Resource.success(data = rated))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    fun isFacilityMember(facilityId: String): LiveData<Resource<Boolean>> {
        // FacilityMembershipResource takes no force flag, so its refresh policy is fixed inside
        // it.
        return FacilityMembershipResource(this, facilityId).asLiveData()
    }

    fun joinFacility(
        facilityId: String, privacySettings: Map<String, Boolean>
    ): LiveData<Resource<Boolean>> {
        // Sends the join request with the chosen privacy flags. Local facility lists are not
        // updated here.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.joinFacility(facilityId, privacySettings)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    fun leaveFacility(facilityId: String, deleteData: Boolean): LiveData<Resource<Boolean>> {
        // `deleteData` is forwarded to the server, and nothing local is removed here.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val resource = service.leaveFacility(facilityId, deleteData)
            when (resource) {
                is ApiSuccess -> {
                    emit(Resource.success(data = resource.value))
                    return@liveData
                }
                else -> {
                    emit(Resource.error((resource as ApiError).message, null))
                    return@liveData
                }
            }
        }
    }

    /**
     * @param facilityId center del usuario.
     */
    fun addFacilityUserAction(facilityId: String, userAction: String): LiveData<Resource<Boolean?>> {
        // The nullable Boolean lets FacilityUserActionResource report success without a value.
        return FacilityUserActionResource(this, facilityId, userAction).asLiveData()
    }

    /**
     * Receives each state of the user's action names for `observeFacilityUserActions` and forwards
     * results into the shared mediator. It holds the repository so it can start the second lookup
     * with the same facility, flags and force setting.
     */
    private class FacilityActionsObserver(
        private val result: MediatorLiveData<Resource<List<FacilityActions>>>,
        private val repository: UserRepository,
        private val facilityId: String,
        private val isCustomApp: Boolean,
        private val forceFetch: Boolean
    ) : Observer<Resource<List<String>>> {

        override fun onChanged(changed: Resource<List<String>>) {
            when (changed.status) {
                Resource.Status.SUCCESS -> {
                    // Each successful list adds a new resource built from those names as a source,
                    // and copies every value it emits into `result`. Missing names become an empty
                    // list.
                    result.addSource(
                        repository.loadFacilityActions(
                            facilityId,
                            changed.data ?: mutableListOf(),
                            isCustomApp,
                            forceFetch
                        )
                    ) {
                        result.value = it
                    }
                }
                else -> {
                    // Loading and error states are forwarded with their status and message but no
                    // data, so observers never see a partial list here.
                    result.value =
                        Resource(
                            changed.status,
                            null,
                            changed.message
                        )
                }
            }
        }
    }

    /** The devices linked to the user (heart-rate bands…), from the device service. */
    fun getUserDevices(): result.ApiResult<List<device.UserDevice>> = try {
        // Runs synchronously on the caller's thread. Any exception while reading the account,
        // building the API or fetching becomes an ApiResult error instead of propagating.
        val account = app.account.AccountHelper.getAccount(context)
        // With no account, the account name passed is empty and the account argument is null.
        val api = app.device.api.UserDeviceApi(
            context, DeviceApiClient(app.api.AppInstance.getInstance()), null,
            account?.let { app.account.AccountHelper.getAccountName(context, it) }.orEmpty(), account
        )
        // A null reply or a reply with no device list yields success with an empty list.
        result.ApiResult.success(
            api.getAssignedDevices(com.solnotor.lorlalia.sdk.android.device.service.user.input.AssignedDevicesInput())?.devices.orEmpty()
        )
    } catch (e: Exception) {
        result.ApiResult.error(e)
    }

    /** The user's flags at the facility (its user actions, e.g. "tp_wizard" once the program wizard was done). */
    fun getUserFlags(facilityId: String): LiveData<Resource<List<String>>> = getFacilityUserActions(facilityId, true)

    /** Saves the profile as the user changed it. */
    fun updateUserProfile(profile: UserProfile): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        // The suspend profile update is used with no picture, so only the remote update, the local
        // save, the details update and the reload run.
        emit(Resource.loading())
        emit(updateProfileSuspend(profile).toResource())
    }

    /** The user's events from [pastDays] days ago to [futureDays] days ahead, as the coach sees them. */
    fun getEvents(pastDays: Int, futureDays: Int): LiveData<Resource<List<CoachEvent>>> = liveData(Dispatchers.IO) {
        // The day range goes to the service as given, and the events are emitted without being
        // stored.
        emit(Resource.loading())
        emit(service.getCoachEvents(pastDays, futureDays).toResource())
    }

    /** One challenge with its prizes, as the service now has it. */
    fun getChallenge(challengeId: String): LiveData<Resource<Challenge>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // A new ChallengesRemoteSource is built for each call. Unlike `getChallenges`, the reply
        // is not written to ChallengeDatabase.
        emit(ChallengesRemoteSource(context).getChallenge(challengeId).toResource())
    }

    /** Switches to one of the user's facilities; an error, and no switch, for a facility the user has not joined. */
    fun updateUserFacility(facilityId: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // `onlyJoined = true` limits the switch to joined facilities. A false reply emits an error
        // whose data is false.
        if (service.selectFacility(facilityId, onlyJoined = true)) emit(Resource.success(true))
        else emit(Resource.error("Not a member of this facility", false))
    }

    /** The user's membership at the facility; [FacilityMembership.isMember] while the facility lists the user. */
    fun getFacilityMembership(facilityId: String): LiveData<Resource<FacilityMembership>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // Exceptions from building the end-user API or making the call become an ApiResponse
        // error, so the `when` below handles them like any failed reply.
        val response = try {
            EndUserApis.endUser(context).getFacilityUserDetail(facilityId).parseBaseResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        // Any response that is neither success nor error gives an error with no detail.
        when (response) {
            is ApiResponse.ApiSuccess -> {
                val detail = response.data
                // Membership is true for any status other than the literal "None". The status,
                // membership name and expiration date are copied as the server sent them.
                emit(Resource.success(FacilityMembership(
                    facilityId, detail.membershipStatus != "None", detail.membershipStatus, detail.membershipName, detail.expirationDate
                )))
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null, response.throwable))
            else -> emit(Resource.error(""))
        }
    }
}
