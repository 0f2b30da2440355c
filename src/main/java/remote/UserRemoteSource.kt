/*
 * Sends the signed-in user's requests to the service and keeps the facility selection in step with
 * them. Most calls build an ApiInput and pass it to call, which signs it with the current account
 * and maps exceptions to ApiResponse.error. That ApiInput is either a fixed nested class or a
 * UserInput made by get (query parameters) or send (JSON body). getSsoAuthToken and
 * getMyFacilities use the suspend EndUserApis client instead. Joining or leaving a facility chains
 * into selectFacility or clearFacility, which refresh the facility list and write FacilityStorage,
 * UserStorage and Constants.
 */
package remote

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import app.api.toResult
import app.api.parseResponse
import api.enduser.EndUserApis
import android.util.Base64
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.AuthSsoResponse
import com.solnotor.lorlalia.sdk.android.apis.model.leaderboards.ActivityLeaderboard
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricsItem
import com.solnotor.lorlalia.sdk.android.challenges.model.UserLeaderboardContent
import com.solnotor.lorlalia.sdk.android.common.model.DeviceTypes
import com.solnotor.lorlalia.sdk.android.common.model.UserAction
import com.solnotor.lorlalia.sdk.android.core.model.FacilityActionsResponse
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.sdk.android.core.model.MembershipData
import com.solnotor.lorlalia.sdk.android.core.model.ProfileResponse
import com.solnotor.lorlalia.sdk.android.core.model.SelfCandidate
import com.solnotor.lorlalia.sdk.android.core.service.user.input.UploadPictureInput
import com.solnotor.lorlalia.sdk.android.training.model.ActivityItem
import com.solnotor.lorlalia.sdk.android.training.model.OutdoorActivityItem
import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivityResponse
import com.solnotor.lorlalia.sdk.android.training.model.UserActionItem
import com.solnotor.lorlalia.sdk.android.training.model.UserCounterItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import local.FacilityActions
import local.Language
import local.TimeZone
import local.UserDetails
import result.ApiResult
import java.io.File
import java.lang.reflect.Type
import java.util.Date
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatus
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import request.ApiRequest
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import config.Constants
import domain.SelectedFacility
import facilityremote.FacilityRemoteSource
import resource.ApiResponse

/** The user's calls to the service. Each call blocks: run it off the main thread. */
class UserRemoteSource(private val context: Context, private val dispatchers: AppDispatchers) {

    class LoginStatusInput : ApiInput<LoginStatus>(Method.GET, "/v2/enduser/account/LoginStatus", LoginStatus::class.java)
    /**
     * The list answer needs a TypeToken so that Gson parses Facility elements, not untyped maps.
     */
    class FacilitiesInput : ApiInput<List<Facility>>(
        Method.GET, "/v2/enduser/facilityuser/Facilities", object : TypeToken<List<Facility>>() {}.type
    )
    /**
     * Parsed as a raw map, so callers read profile fields by key and must cast the values
     * themselves.
     */
    class ProfileInput : ApiInput<Map<String, Any?>>(
        Method.GET, "/v2/enduser/user/Profile", object : TypeToken<Map<String, Any?>>() {}.type
    )
    /**
     * Settings come back as a plain string map, with the values left unparsed.
     */
    class SettingsInput : ApiInput<Map<String, String>>(
        Method.GET, "/v2/enduser/user/Settings", object : TypeToken<Map<String, String>>() {}.type
    )

    /** Joins a facility with the privacy settings the user accepted (facility id → accepted). */
    class JoinFacilityInput(facilityId: String, privacySettings: Map<String, Boolean>) :
        ApiInput<Boolean>(Method.POST, "/v2/enduser/facilityuser/Join", Boolean::class.javaObjectType) {
        override val body: Any = mapOf("facilityId" to facilityId, "privacySettings" to privacySettings)
    }
    class LeaveFacilityInput(facilityId: String, deleteData: Boolean) :
        ApiInput<Boolean>(Method.POST, "/v2/enduser/facilityuser/Leave", Boolean::class.javaObjectType) {
        override val body: Any = mapOf("facilityId" to facilityId, "deleteData" to deleteData)
    }
    class PrivacyPolicyInput(facilityId: String) :
        ApiInput<FacilityPrivacyPolicy>(Method.GET, "/v2/enduser/facilityuser/PrivacyPolicy", FacilityPrivacyPolicy::class.java) {
        /**
         * A GET with facilityId as a query parameter; updateFacilityUserPrivacyPolicy posts to the
         * same path with a body instead.
         */
        init { parameters["facilityId"] = facilityId }
    }

    /**
     * Builds a new ApiRequest for each call, using the account AccountHelper returns at that
     * moment, with no client config and no id. Any exception, whether from building or from
     * executing, comes back as ApiResponse.error instead of being thrown.
     */
    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context))
            .execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /**
     * These properties are getters, so every read sends a new request; a caller should read once
     * and keep the answer.
     */
    val loginStatus: ApiResponse<LoginStatus> get() = call(LoginStatusInput())

    val facilities: ApiResponse<List<Facility>> get() = call(FacilitiesInput())

    val profile: ApiResponse<Map<String, Any?>> get() = call(ProfileInput())

    val settings: ApiResponse<Map<String, String>> get() = call(SettingsInput())

    /** Joins the facility; once the service confirms, it is the user's selected facility. */
    fun joinFacility(facilityId: String, privacySettings: Map<String, Boolean>): ApiResponse<Boolean> =
        call(JoinFacilityInput(facilityId, privacySettings)).also { if (it is ApiResponse.ApiSuccess) selectFacility(facilityId) }

    /** Leaves the facility; when it was the selected one, none is selected afterwards. */
    fun leaveFacility(facilityId: String, deleteData: Boolean): ApiResponse<Boolean> =
        call(LeaveFacilityInput(facilityId, deleteData)).also { if (it is ApiResponse.ApiSuccess) clearFacility(facilityId) }

    /** The user's facilities as the service now has them, kept on the phone; the kept ones when it can't be reached. */
    private fun refreshFacilities(): List<Facility>? {
        // Reads the facilities property, which is one network request. Storage is written only
        // when that request succeeds; otherwise the function returns null so callers can fall back
        // to the stored list.
        val storage = FacilityStorage(context)
        return (facilities as? ApiResponse.ApiSuccess)?.data?.also { list ->
            storage.setFacilities(list)
            // Mirrors the list into UserStorage as FacilityItem rows. A missing facilityId becomes
            // an empty string, and facilityType maps to the enum constant with exactly the same
            // name, case included, or to null when none matches.
            UserStorage(context).setFacilityItems(list.map {
                FacilityItem(it.facilityId.orEmpty(), it.name, it.url, it.chainId,
                    FacilityItem.FacilityType.values().firstOrNull { t -> t.name == it.facilityType })
            })
        }
    }

    /**
     * Makes [facilityId] the selected facility (the one the next start opens) and keeps its public profile. With
     * [onlyJoined], a facility the user has not joined is not selected and the answer is false.
     */
    fun selectFacility(facilityId: String, onlyJoined: Boolean = false): Boolean {
        val storage = FacilityStorage(context)
        // Refreshes first so that a facility joined a moment ago is found; if the request fails,
        // the list kept on the phone is used.
        val facilities = refreshFacilities() ?: storage.getFacilities()
        // If no facility matches and onlyJoined is set, the call returns false and writes nothing.
        // Otherwise a placeholder Facility with no name is used, so an id missing from the list is
        // still selected, with a null name.
        val facility = facilities.firstOrNull { it.facilityId == facilityId }
            ?: if (onlyJoined) return false else Facility(facilityId, null, null)
        // Sets both the stored selection and the Constants copy, and clearFacility checks each of
        // them separately.
        storage.setSelectedFacility(SelectedFacility(facilityId, facility.name))
        Constants.setCurrentFacility(facilityId, facility.name)
        (FacilityRemoteSource(context, dispatchers).getFacility(facilityId) as? ApiResponse.ApiSuccess)?.data?.let { storage.saveFacilityPublicProfile(it) }
        // Returns true even when the public profile request failed; only the selection is certain
        // to be written.
        return true
    }

    /** After leaving [facilityId]: none is selected when it was the selected one. */
    fun clearFacility(facilityId: String) {
        val storage = FacilityStorage(context)
        // Refreshes the kept list but ignores the answer, so after a failed request the stored
        // list still holds the facility that was left.
        refreshFacilities()
        if (storage.getSelectedFacility()?.facilityId == facilityId) storage.setSelectedFacility(null)
        // Constants is compared on its own, so it is reset to an empty id and a null name even if
        // storage held another selection.
        if (Constants.SELECTED_FACILITY_ID == facilityId) Constants.setCurrentFacility("", null)
    }

    /** The privacy settings the user accepted at the facility's chain. */
    fun getFacilityUserPrivacyPolicy(facilityId: String): ApiResponse<FacilityPrivacyPolicy> =
        call(PrivacyPolicyInput(facilityId))

    /** An SDK request of the user service: [query] values are sent as text, [body] as JSON. */
    class UserInput<T>(method: Method, path: String, type: Type, query: Map<String, Any?> = emptyMap(), override val body: Any? = null) :
        ApiInput<T>(method, path, type) {
        init {
            // Drops null values, so an absent optional id sends no parameter at all. A Date goes
            // as its epoch milliseconds and anything else as its toString, so a limit of 20
            // becomes "20".
            query.forEach { (k, v) -> if (v != null) parameters[k] = if (v is Date) v.time.toString() else v.toString() }
        }
    }

    /**
     * reified T lets the TypeToken keep the full generic answer type, such as List<Challenge>,
     * which ApiRequest needs to parse the data field.
     */
    private inline fun <reified T> get(path: String, vararg query: Pair<String, Any?>): ApiResponse<T> =
        call(UserInput(Method.GET, path, object : TypeToken<T>() {}.type, mapOf(*query)))

    /**
     * The pairs become the JSON body, not the query. Gson serialises the values, so a Date here is
     * not turned into milliseconds the way it is in get.
     */
    private inline fun <reified T> send(method: Method, path: String, vararg body: Pair<String, Any?>): ApiResponse<T> =
        call(UserInput(method, path, object : TypeToken<T>() {}.type, body = mapOf(*body)))

    /**
     * Goes through the suspend EndUserApis client and parseResponse rather than call, but still
     * maps exceptions to ApiResponse.error.
     */
    suspend fun getSsoAuthToken(): ApiResponse<AuthSsoResponse> = try {
        EndUserApis.endUser(context).getSsoAuthToken().parseResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /** The training program the user follows at the facility. */
    fun getTrainingProgram(facilityId: String): ApiResponse<com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram> =
        get("/v2/training/user/CurrentProgram", "facilityId" to facilityId)

    fun getChallenges(): ApiResponse<List<com.solnotor.lorlalia.sdk.android.challenges.model.Challenge>> =
        get("/v2/challenges/user/Challenges")

    fun getClosedChallenges(limit: Int): ApiResponse<List<com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge>> =
        get("/v2/challenges/user/ClosedChallenges", "limit" to limit)

    /** The user's coaches, at one facility when [facilityId] names it. */
    fun getCoaches(facilityId: String?): ApiResponse<List<coach.Coach>> = get("/v2/enduser/coach/Coaches", "facilityId" to facilityId)

    fun getMembershipData(facilityId: String): ApiResponse<MembershipData> =
        get("/v2/enduser/facilityuser/Membership", "facilityId" to facilityId)

    /** The user's facilities, of one chain when [facilityId] names it and of one type when [filter] names it. */
    suspend fun getMyFacilities(facilityId: String?, filter: String?): ApiResponse<List<Facility>> = try {
        // A null facilityId or filter is sent as an empty string, whereas get would leave the
        // parameter out.
        EndUserApis.endUser(context).getMyFacilities(facilityId.orEmpty(), filter.orEmpty()).parseResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    fun getUserCounter(): ApiResponse<UserCounterItem> = get("/v2/enduser/user/Counter")

    fun getUserActions(): ApiResponse<List<UserAction>> = get("/v2/enduser/user/Actions")

    fun getUserExtendedProfile(): ApiResponse<ProfileResponse> = get("/v2/enduser/user/ExtendedProfile")

    /**
     * UserProfile here is the local model, the same type that updateProfileRemote and
     * updateProfileDetails send back.
     */
    fun getUserProfile(): ApiResponse<UserProfile> = get("/v2/enduser/user/UserProfile")

    fun getUserLeaderboardByRace(raceId: String, offset: Int, limit: Int): ApiResponse<ActivityLeaderboard> =
        get("/v2/challenges/leaderboard/Race", "raceId" to raceId, "offset" to offset, "limit" to limit)

    fun getUsersCanBeMySelf(): ApiResponse<List<SelfCandidate>> = get("/v2/enduser/account/UsersCanBeMySelf")

    /** A saved outdoor activity with its points, heart rates and zones. */
    fun getUserActionPlan(id: String): ApiResponse<OutdoorActivityItem> = get("/v2/training/user/OutdoorActivity", "id" to id)

    /**
     * UserInput sends the Date as epoch milliseconds.
     */
    fun getUserActionPlans(date: Date): ApiResponse<List<UserActionItem>> = get("/v2/enduser/actionplan/List", "date" to date)

    /**
     * date is passed as date.time because send puts it in the JSON body, where UserInput's Date
     * conversion does not apply.
     */
    fun markActionPlanHasDone(id: String, date: Date, timezoneId: Int): ApiResponse<UserActionItem> =
        send(Method.POST, "/v2/enduser/actionplan/MarkAsDone", "id" to id, "date" to date.time, "timezoneId" to timezoneId)

    /**
     * The type argument is given explicitly as get<Boolean>, since toResult does not fix it;
     * toResult then turns the ApiResponse into an ApiResult.
     */
    fun checkDeviceType(type: DeviceTypes): ApiResult<Boolean> = get<Boolean>("/v2/enduser/device/Check", "type" to type).toResult()

    fun linkDevice(serverString: String, facilityId: String, type: DeviceTypes): ApiResult<Boolean> =
        send<Boolean>(Method.POST, "/v2/enduser/device/Link", "serverString" to serverString, "facilityId" to facilityId, "type" to type)
            .toResult()

    /**
     * ratings always holds four entries, in order from first to fourth, and a null rating keeps
     * its place in the list.
     */
    fun sendUserFeedback(
        facilityId: String, feedback: String, topic: UserFeedbackTopic, firstRating: Int?, secondRating: Int?,
        thirdRating: Int?, fourthRating: Int?, type: FeedbackTypes
    ): ApiResponse<Boolean> = send(
        Method.POST, "/v2/enduser/feedback/Send", "facilityId" to facilityId, "feedback" to feedback, "topic" to topic,
        "ratings" to listOf(firstRating, secondRating, thirdRating, fourthRating), "type" to type
    )

    fun updateFacilityUserPrivacyPolicy(facilityId: String, settings: Map<String, Boolean>): ApiResponse<Boolean> =
        send(Method.POST, "/v2/enduser/facilityuser/PrivacyPolicy", "facilityId" to facilityId, "settings" to settings)

    /**
     * Sends only the names, device fields and properties; weight, height and measurement system go
     * through updateProfileDetails.
     */
    fun updateProfileRemote(profile: UserProfile): ApiResponse<Boolean> = send(
        Method.POST, "/v2/enduser/user/UpdateProfile", "firstName" to profile.firstName, "lastName" to profile.lastName,
        "displayName" to profile.displayName, "deviceAddress" to profile.deviceAddress, "deviceName" to profile.deviceName,
        "properties" to profile.properties
    )

    fun updateProfileDetails(profile: UserProfile): ApiResponse<Boolean> = send(
        Method.POST, "/v2/enduser/user/UpdateDetails", "weight" to profile.weight, "height" to profile.height,
        "measurementSystem" to profile.measurementSystem
    )

    /** Sends the picture file at [path] (Base64); the answer is the picture's address. */
    fun uploadPicture(path: String): ApiResponse<String> = try {
        // Reads the whole file into memory and encodes it without line breaks. The surrounding try
        // also catches a missing or unreadable file, which happens before call is reached.
        call(UploadPictureInput().setContent(Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)))
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /**
     * A DELETE with id in the query; ApiRequest still attaches an empty JSON object as the body.
     */
    fun deleteTrackedActivity(id: String): ApiResponse<Boolean> =
        call(UserInput(Method.DELETE, "/v2/training/user/OutdoorActivity", Boolean::class.javaObjectType, mapOf("id" to id)))

    fun getLastBiometricsMeasurement(type: BiometricTypes): ApiResponse<List<BiometricsItem>> =
        get("/v2/biometrics/user/Last", "type" to type)

    fun getLeaderboard(facilityId: String, offset: Int, limit: Int): ApiResponse<UserLeaderboardContent> =
        get("/v2/challenges/leaderboard/Facility", "facilityId" to facilityId, "offset" to offset, "limit" to limit)

    /**
     * Uses the same endpoint as getLeaderboard, fixed to offset 0 and limit 50, and parses the
     * answer into a different type.
     */
    fun fetchLeaderboard(facilityId: String): ApiResponse<userdata.Leaderboard> =
        get("/v2/challenges/leaderboard/Facility", "facilityId" to facilityId, "offset" to 0, "limit" to 50)

    fun getFacilityUserActions(facilityId: String): ApiResponse<FacilityActionsResponse> =
        get("/v2/enduser/facilityuser/Actions", "facilityId" to facilityId)

    fun addFacilityUserAction(facilityId: String, action: String): ApiResponse<FacilityActionsResponse> =
        send(Method.POST, "/v2/enduser/facilityuser/AddAction", "facilityId" to facilityId, "action" to action)

    fun getFacilityActions(facilityId: String): ApiResponse<List<FacilityActions>> =
        get("/v2/enduser/facility/Actions", "facilityId" to facilityId)

    /**
     * partitionDate goes into the query as the text of the Int, such as the Int built by
     * fetchTrackingActivity.
     */
    fun getEventParticipation(partitionDate: Int, calendarEventId: String): ApiResponse<TrackingActivityResponse> =
        get("/v2/calendar/user/Participation", "partitionDate" to partitionDate, "calendarEventId" to calendarEventId)

    /**
     * Formats date as eight digits (year, month, day) in the device's default time zone and parses
     * them to the Int partitionDate; the US locale keeps the digits ASCII.
     */
    fun fetchTrackingActivity(calendarEventId: String, date: Date): ApiResponse<TrackingActivityResponse> =
        getEventParticipation(java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(date).toInt(), calendarEventId)

    /**
     * Both bounds go into the query as epoch milliseconds.
     */
    fun getActivities(startDate: Date, endDate: Date): ApiResponse<List<ActivityItem>> =
        get("/v2/training/user/Activities", "start" to startDate, "end" to endDate)

    fun getActivity(id: String, partitionDate: Int): ApiResponse<ActivityItem> =
        get("/v2/training/user/Activity", "id" to id, "partitionDate" to partitionDate)

    fun getAvailableLanguages(): ApiResponse<List<Language>> = get("/v2/enduser/Application/GetLanguages")

    fun getAvailableTimeZones(): ApiResponse<List<TimeZone>> = get("/v2/enduser/Application/GetTimeZones")

    fun getUserDetails(userId: String): ApiResponse<UserDetails> = get("/v2/enduser/user/Detail", "userId" to userId)

    /**
     * UserInput drops a null facilityId from the query.
     */
    fun getFacilityUsers(facilityId: String?): ApiResponse<List<UserDetails>> =
        get("/v2/enduser/facility/Users", "facilityId" to facilityId)

    fun getCoachEvents(pastDays: Int, futureDays: Int): ApiResponse<List<userdata.CoachEvent>> =
        get("/v2/enduser/user/CoachEvents", "pastDays" to pastDays, "futureDays" to futureDays)
}
