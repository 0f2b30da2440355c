/*
 * Loaders over a FacilityRepository's storage and service. The NetworkBoundResource subclasses
 * fill in its four steps, with forceFetch handed to the base class. Two plain classes do the same
 * work in one call and return an ApiResult. Profile and staff loaders read storage first, ask for
 * a fetch only when nothing is stored, and save the fetched answer. Item and list loaders have no
 * storage, so they always fetch and keep the answer in a field that loadFromDb returns.
 */
package facility

import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import domain.FacilityItem
import domain.FacilityListItem
import domain.StaffMember
import resource.ApiResponse
import resource.NetworkBoundResource
import result.ApiResult
import app.api.toResult

/** Loads a facility's public profile: the stored one, fetched again when missing or when [forceFetch]. */
class FacilityLoader(forceFetch: Boolean, private val repository: FacilityRepository, private val facilityId: String) :
    NetworkBoundResource<FacilityPublicProfile, FacilityPublicProfile>(forceFetch) {
    override suspend fun loadFromDb(): FacilityPublicProfile? = repository.storage.getFacilityPublicProfile(facilityId)
    /**
     * Only a missing profile asks for a fetch here; a stored one is reused however old it is.
     */
    override suspend fun shouldFetch(data: FacilityPublicProfile?): Boolean = data == null
    override suspend fun createCall(): ApiResponse<FacilityPublicProfile> = repository.service.getFacility(facilityId)
    override suspend fun saveCallResult(item: FacilityPublicProfile) = repository.storage.saveFacilityPublicProfile(item)
}

/** The same load as [FacilityLoader], answered once as an [ApiResult]. */
class SuspendFacilityLoader(private val forceFetch: Boolean, private val repository: FacilityRepository, private val facilityId: String) {
    suspend fun load(): ApiResult<FacilityPublicProfile> {
        val stored = repository.storage.getFacilityPublicProfile(facilityId)
        // With forceFetch false and a stored profile, it is returned without a call. With
        // forceFetch true, the service is always called even if a profile is stored.
        if (!forceFetch && stored != null) return ApiResult.success(stored)
        val response = repository.service.getFacility(facilityId)
        // Only a success is saved. An error is turned into a result and leaves the stored copy
        // untouched.
        if (response is ApiResponse.ApiSuccess) repository.storage.saveFacilityPublicProfile(response.data)
        return response.toResult()
    }
}

/** Loads the selected facility's public profile; an error when no facility is selected. */
class SelectedFacilityProfileLiveLoader(forceFetch: Boolean, private val repository: FacilityRepository) :
    NetworkBoundResource<FacilityPublicProfile, FacilityPublicProfile>(forceFetch) {
    /**
     * This is read on each use, so it follows whatever facility is selected at the time of the
     * call.
     */
    private val facilityId get() = repository.storage.getSelectedFacility()?.facilityId
    /**
     * This reads the selected facility's stored profile rather than looking one up by id, so both
     * this step and createCall depend on the current selection.
     */
    override suspend fun loadFromDb(): FacilityPublicProfile? = repository.storage.getSelectedFacilityPublicProfile()
    override suspend fun shouldFetch(data: FacilityPublicProfile?): Boolean = data == null
    override suspend fun createCall(): ApiResponse<FacilityPublicProfile> =
        facilityId?.let { repository.service.getFacility(it) } ?: ApiResponse.ApiError("No facility selected")
    override suspend fun saveCallResult(item: FacilityPublicProfile) = repository.storage.saveFacilityPublicProfile(item)
}

/** The selected facility's public profile, answered once as an [ApiResult]. */
class SelectedFacilityPublicProfileFetch(private val forceFetch: Boolean, private val repository: FacilityRepository) {
    suspend fun load(): ApiResult<FacilityPublicProfile> {
        // Once the id is known, this delegates to SuspendFacilityLoader, so both follow the same
        // stored-or-fetched rule.
        val facilityId = repository.storage.getSelectedFacility()?.facilityId ?: return ApiResult.error("No facility selected")
        return SuspendFacilityLoader(forceFetch, repository, facilityId).load()
    }
}

/** A facility's items on a day, from the service. */
class FacilityItemsLoader(
    forceFetch: Boolean, private val repository: FacilityRepository, private val facilityId: String, private val partitionDate: Int
) : NetworkBoundResource<List<FacilityItem>, List<FacilityItem>>(forceFetch) {
    /**
     * Starts null, so loadFromDb has nothing before the first successful fetch.
     */
    private var fetched: List<FacilityItem>? = null
    override suspend fun loadFromDb(): List<FacilityItem>? = fetched
    /**
     * Always true, since there is no stored copy to reuse.
     */
    override suspend fun shouldFetch(data: List<FacilityItem>?): Boolean = true
    override suspend fun createCall() = repository.service.getFacilityItems(facilityId, partitionDate)
    /**
     * Saving only remembers the answer in this instance; nothing outlives the loader.
     */
    override suspend fun saveCallResult(item: List<FacilityItem>) { fetched = item }
}

/** A facility's list entries, from the service. */
class FacilityListLoader(forceFetch: Boolean, private val repository: FacilityRepository, private val facilityId: String) :
    NetworkBoundResource<List<FacilityListItem>, List<FacilityListItem>>(forceFetch) {
    private var fetched: List<FacilityListItem>? = null
    override suspend fun loadFromDb(): List<FacilityListItem>? = fetched
    override suspend fun shouldFetch(data: List<FacilityListItem>?): Boolean = true
    override suspend fun createCall() = repository.service.getFacilityList(facilityId)
    override suspend fun saveCallResult(item: List<FacilityListItem>) { fetched = item }
}

/** A staff member: the stored one, fetched when missing or when [forceFetch]. */
class StaffLoader(forceFetch: Boolean, private val repository: FacilityRepository, private val staffId: String) :
    NetworkBoundResource<StaffMember, StaffMember>(forceFetch) {
    override suspend fun loadFromDb(): StaffMember? = repository.storage.getStaff(staffId)
    /**
     * Fetched only when storage has no member with this id.
     */
    override suspend fun shouldFetch(data: StaffMember?): Boolean = data == null
    override suspend fun createCall() = repository.service.getStaff(staffId)
    override suspend fun saveCallResult(item: StaffMember) = repository.storage.saveStaff(item)
}
