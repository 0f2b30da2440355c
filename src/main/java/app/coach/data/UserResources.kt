/*
 * Supplies the user repository's cached loads: nearly every class plugs four hooks into
 * NetworkBoundResource, reading from repository.storage, calling repository.service, and writing
 * the answer back. UserProfileFetch does the same steps inline and returns an ApiResult rather
 * than LiveData. OptionalBoundResource offers the same four hooks but hands the caller LiveData
 * whose data may be null. Several classes key their stored data by facility id, date, date range
 * or user id. The facility-actions classes share one stored record, so an action posted through
 * FacilityUserActionResource changes what FacilityActionsResource and FacilityDetailsResource load
 * afterwards.
 */
package app.coach.data

import app.api.toResult
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityActionsResponse
import com.solnotor.lorlalia.sdk.android.core.model.MembershipData
import com.solnotor.lorlalia.sdk.android.training.model.ActivityItem
import com.solnotor.lorlalia.sdk.android.training.model.UserActionItem
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserActionPlan
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.data.user.local.model.result.Activity
import local.FacilityActions
import local.FacilityActionsData
import local.Language
import local.TimeZone
import local.UserDetails
import mapper.ModelMapper
import resource.ApiResponse
import resource.ApiSuccess
import resource.NetworkBoundResource
import resource.Resource
import androidx.lifecycle.LiveData
import result.ApiResult
import java.util.Date

// The user repository's cached loads: each reads what the phone stores, asks the service when told to or when
// nothing is stored, and stores the answer.

/** The user's profile: the stored one unless [forceFetch] or none is stored; a fetched profile is stored. */
class UserProfileFetch(private val forceFetch: Boolean, private val repository: UserRepository) {
    suspend fun fetch(): ApiResult<UserProfile> {
        val stored = repository.storage.getUserProfile()
        // A stored profile is returned without a service call unless forceFetch is set.
        if (!forceFetch && stored != null) return ApiResult.success(stored)
        val response = repository.service.getUserProfile()
        // Only a successful response is stored. A failed one passes through toResult as a failure,
        // even when a stored profile exists.
        if (response is ApiSuccess) repository.storage.saveUserProfile(response.value)
        return response.toResult()
    }
}

class FacilityItemsResource(
    forceFetch: Boolean,
    private val repository: UserRepository,
    private val filterFacilityId: String,
    private val filterFacilityType: FacilityItem.FacilityType?
) : NetworkBoundResource<List<FacilityItem>, List<Facility>>(forceFetch) {
    /**
     * The filter runs over all stored items. An empty filterFacilityId disables the id test, and a
     * non-empty one matches either facilityId or chainId: with "c1", items with facility "c1" or
     * chain "c1" both pass. A null filterFacilityType disables the type test.
     */
    override suspend fun loadFromDatabase(): List<FacilityItem>? = repository.storage.getFacilityItems()?.filter {
        (filterFacilityId.isEmpty() || it.facilityId == filterFacilityId || it.chainId == filterFacilityId) &&
            (filterFacilityType == null || it.facilityType == filterFacilityType)
    }
    override suspend fun createCall(): ApiResponse<List<Facility>> = repository.service.facilities
    override suspend fun saveCallResult(item: List<Facility>) =
        repository.storage.setFacilityItems(item.map {
            // A null facilityId becomes "". The type is matched by enum constant name, so a name
            // with no matching constant gives a null type.
            FacilityItem(it.facilityId.orEmpty(), it.name, it.url, it.chainId,
                FacilityItem.FacilityType.values().firstOrNull { t -> t.name == it.facilityType })
        })
    /**
     * The fetch decision ignores the filtered data and checks the whole stored list. A filter that
     * matches nothing therefore does not cause a fetch once any list is stored.
     */
    override suspend fun shouldFetch(data: List<FacilityItem>?) = repository.storage.getFacilityItems() == null
}

class UserActionPlansResource(forceFetch: Boolean, private val repository: UserRepository, private val date: Date) :
    NetworkBoundResource<List<UserActionPlan>, List<UserActionItem>>(forceFetch) {
    override suspend fun loadFromDatabase() = repository.storage.getUserActionPlans(date)
    override suspend fun createCall() = repository.service.getUserActionPlans(date)
    override suspend fun saveCallResult(item: List<UserActionItem>) {
        // Plans are stored under the requested date, and that date is marked loaded only after
        // they are stored.
        repository.storage.addOrUpdateUserActionPlans(item.map { ModelMapper.toUserActionPlan(it, date) })
        repository.storage.setUserActionPlansLoaded(date)
    }
    /**
     * The service is also asked when storage reports that the stored plans for this date need
     * updating.
     */
    override suspend fun shouldFetch(data: List<UserActionPlan>?) = data == null || repository.storage.mustUpdateUserActionPlans(date)
}

/**
 * A null id becomes "". The date is wrapped in a Date only when present, and stays null otherwise.
 */
private fun ActivityItem.toActivity() = Activity(id.orEmpty(), partitionDate, name, date?.let { Date(it) }, minutes, calories)

class ActivitiesResource(
    private val startDate: Date,
    private val endDate: Date,
    forceFetch: Boolean,
    private val repository: UserRepository
) : NetworkBoundResource<List<Activity>, List<ActivityItem>>(forceFetch) {
    // Activities are stored and read per startDate–endDate pair, so a different range does not
    // reuse another range's entries.
    override suspend fun loadFromDatabase() = repository.storage.getActivities(startDate, endDate)
    override suspend fun createCall() = repository.service.getActivities(startDate, endDate)
    override suspend fun saveCallResult(item: List<ActivityItem>) =
        repository.storage.setActivities(startDate, endDate, item.map { it.toActivity() })
    override suspend fun shouldFetch(data: List<Activity>?) = data == null
}

class ActivityResource(
    forceFetch: Boolean,
    private val repository: UserRepository,
    private val partitionDate: Int,
    private val id: String
) : NetworkBoundResource<Activity, ActivityItem>(forceFetch) {
    /**
     * The stored activity is looked up by id alone, while the service call also needs
     * partitionDate.
     */
    override suspend fun loadFromDatabase() = repository.storage.getActivity(id)
    override suspend fun createCall() = repository.service.getActivity(id, partitionDate)
    override suspend fun saveCallResult(item: ActivityItem) = repository.storage.setActivity(item.toActivity())
    override suspend fun shouldFetch(data: Activity?) = data == null
}

class AvailableLanguagesResource(forceFetch: Boolean, private val repository: UserRepository) :
    NetworkBoundResource<List<Language>, List<Language>>(forceFetch) {
    override suspend fun loadFromDatabase() = repository.storage.getLanguages()
    override suspend fun createCall() = repository.service.getAvailableLanguages()
    override suspend fun saveCallResult(item: List<Language>) = repository.storage.setLanguages(item)
    /**
     * An empty stored list counts as missing here, so an empty language list is fetched again.
     */
    override suspend fun shouldFetch(data: List<Language>?) = data.isNullOrEmpty()
}

class AvailableTimeZonesResource(forceFetch: Boolean, private val repository: UserRepository) :
    NetworkBoundResource<List<TimeZone>, List<TimeZone>>(forceFetch) {
    override suspend fun loadFromDatabase() = repository.storage.getTimeZones()
    override suspend fun createCall() = repository.service.getAvailableTimeZones()
    override suspend fun saveCallResult(item: List<TimeZone>) = repository.storage.setTimeZones(item)
    /**
     * As with languages, an empty stored list triggers a fetch.
     */
    override suspend fun shouldFetch(data: List<TimeZone>?) = data.isNullOrEmpty()
}

/**
 * A cached load whose LiveData carries `Resource<T?>` (the data may be absent), for the repository members
 * declared that way.
 */
abstract class OptionalBoundResource<T : Any, Q>(private val forceFetch: Boolean) {
    protected abstract suspend fun loadFromDatabase(): T?
    protected abstract suspend fun createCall(): ApiResponse<Q>
    protected abstract suspend fun saveCallResult(item: Q)
    protected abstract suspend fun shouldFetch(data: T?): Boolean

    @Suppress("UNCHECKED_CAST")
    fun asLiveData(): LiveData<Resource<T?>> = object : NetworkBoundResource<T, Q>(forceFetch) {
        override suspend fun loadFromDatabase() = this@OptionalBoundResource.loadFromDatabase()
        override suspend fun createCall() = this@OptionalBoundResource.createCall()
        override suspend fun saveCallResult(item: Q) = this@OptionalBoundResource.saveCallResult(item)
        override suspend fun shouldFetch(data: T?) = this@OptionalBoundResource.shouldFetch(data)
    }.asLiveData() as LiveData<Resource<T?>>
}

class UserDetailsResource(forceFetch: Boolean, private val repository: UserRepository, private val userId: String) :
    OptionalBoundResource<UserDetails, UserDetails>(forceFetch) {
    /**
     * User details are stored and fetched per userId. A fetch happens only when none are stored
     * for that user.
     */
    override suspend fun loadFromDatabase() = repository.storage.getUserDetails(userId)
    override suspend fun createCall() = repository.service.getUserDetails(userId)
    override suspend fun saveCallResult(item: UserDetails) = repository.storage.setUserDetails(item)
    override suspend fun shouldFetch(data: UserDetails?) = data == null
}

class FacilityUsersResource(forceFetch: Boolean, private val repository: UserRepository, private val facilityId: String?) :
    NetworkBoundResource<List<UserDetails>, List<UserDetails>>(forceFetch) {
    /**
     * The nullable facilityId is passed unchanged to both storage and the service, and it is also
     * the key the fetched list is saved under.
     */
    override suspend fun loadFromDatabase() = repository.storage.getFacilityUsers(facilityId)
    override suspend fun createCall() = repository.service.getFacilityUsers(facilityId)
    override suspend fun saveCallResult(item: List<UserDetails>) = repository.storage.setFacilityUsers(facilityId, item)
    override suspend fun shouldFetch(data: List<UserDetails>?) = data == null
}

/** The ids of the actions the user has done at the facility. */
class FacilityActionsResource(forceFetch: Boolean, private val repository: UserRepository, private val facilityId: String) :
    NetworkBoundResource<List<String>, FacilityActionsResponse>(forceFetch) {
    /**
     * Reads the ids out of the stored facility-actions record. A missing record gives null, which
     * makes shouldFetch ask the service.
     */
    override suspend fun loadFromDatabase() = repository.storage.getUserFacilityActions(facilityId)?.actions
    override suspend fun createCall() = repository.service.getFacilityUserActions(facilityId)
    override suspend fun saveCallResult(item: FacilityActionsResponse) =
        repository.storage.addOrUpdateUserFacilityActions(ModelMapper.toFacilityUserActions(item))
    override suspend fun shouldFetch(data: List<String>?) = data == null || repository.storage.mustUpdateUserFacilityActions(facilityId)
}

/** The facility's actions, each marked done when its id is in [actions]. */
class FacilityActionsListResource(
    forceFetch: Boolean,
    private val repository: UserRepository,
    private val facilityId: String,
    private val actions: List<String>
) : NetworkBoundResource<List<FacilityActions>, List<FacilityActions>>(forceFetch) {
    /**
     * The done flag is computed on each load from actions and is never stored. For example, with
     * actions ["a"] and catalog ids a and b, a is marked done and b is not.
     */
    override suspend fun loadFromDatabase() = repository.storage.getFacilityActionsCatalog(facilityId)
        ?.map { it.copy(done = it.id in actions) }
    override suspend fun createCall() = repository.service.getFacilityActions(facilityId)
    /**
     * The catalog is saved exactly as the service returned it, without the done flags.
     */
    override suspend fun saveCallResult(item: List<FacilityActions>) = repository.storage.setFacilityActionsCatalog(facilityId, item)
    override suspend fun shouldFetch(data: List<FacilityActions>?) = data == null
}

class FacilityDetailsResource(forceFetch: Boolean, private val repository: UserRepository, private val facilityId: String) :
    OptionalBoundResource<FacilityActionsData, FacilityActionsResponse>(forceFetch) {
    /**
     * Loads the whole stored facility-actions record, which is the same record
     * FacilityActionsResource reduces to its action list.
     */
    override suspend fun loadFromDatabase() = repository.storage.getUserFacilityActions(facilityId)
    override suspend fun createCall() = repository.service.getFacilityUserActions(facilityId)
    override suspend fun saveCallResult(item: FacilityActionsResponse) =
        repository.storage.addOrUpdateUserFacilityActions(ModelMapper.toFacilityUserActions(item))
    /**
     * Uses the same fetch rule as FacilityActionsResource: fetch when there is no record, or when
     * storage says the facility's actions need updating.
     */
    override suspend fun shouldFetch(data: FacilityActionsData?) = data == null || repository.storage.mustUpdateUserFacilityActions(facilityId)
}

/** Whether the user is a member of the facility; always asked of the service. */
class FacilityMembershipResource(private val repository: UserRepository, private val facilityId: String) :
    NetworkBoundResource<Boolean, MembershipData>(true) {
    /**
     * Held only in memory for this instance, so it is null until a call succeeds and is lost with
     * the instance.
     */
    private var member: Boolean? = null
    override suspend fun loadFromDatabase() = member
    override suspend fun createCall() = repository.service.getMembershipData(facilityId)
    override suspend fun saveCallResult(item: MembershipData) { member = item.isMember }
    /**
     * Always true, together with forceFetch being true, so the membership is never answered from
     * member alone.
     */
    override suspend fun shouldFetch(data: Boolean?) = true
}

/** Tells the service the user did [userAction] at the facility and stores the actions it now lists. */
class FacilityUserActionResource(
    private val repository: UserRepository,
    private val facilityId: String,
    private val userAction: String
) : OptionalBoundResource<Boolean, FacilityActionsResponse>(true) {
    /**
     * Null when no record is stored for the facility. Otherwise it says whether the stored list
     * already contains userAction.
     */
    override suspend fun loadFromDatabase() = repository.storage.getUserFacilityActions(facilityId)?.actions?.contains(userAction)
    /**
     * The call posts the action. Its response is the facility's updated action list, which
     * saveCallResult stores.
     */
    override suspend fun createCall() = repository.service.addFacilityUserAction(facilityId, userAction)
    override suspend fun saveCallResult(item: FacilityActionsResponse) =
        repository.storage.addOrUpdateUserFacilityActions(ModelMapper.toFacilityUserActions(item))
    override suspend fun shouldFetch(data: Boolean?) = true
}
