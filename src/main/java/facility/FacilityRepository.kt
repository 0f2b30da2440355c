/*
 * Serves facility data to screens and coroutine callers from a remote FacilityService and a local
 * FacilityStorage, both held through BaseRepository. Most LiveData methods run on the IO
 * dispatcher, emit a loading Resource, then emit one success or error built from the service's
 * ApiSuccess or ApiErrorResponse. Suspend methods instead return an ApiResult converted from the
 * response. Profile, item, list and staff reads are handed to loader classes given this
 * repository, and getFacilityByFacilityId caches through NetworkBoundResource. Favorites, stored
 * visit logs and the last facility checked for migration live only in storage.
 */
package facility

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.apis.client.account.model.FacilityClientSecretResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.FacilityUserDetailResponse
import resource.ApiError as ApiErrorResponse
import resource.ApiSuccess
import resource.NetworkBoundResource
import resource.Resource
import com.solnotor.lorlalia.sdk.android.core.model.FacilityCart
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.sdk.android.core.model.GeoFacilityItem
import com.solnotor.lorlalia.sdk.android.core.model.GetFacilityUserDataResult
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import converter.FacilitySummaryConverter
import domain.FacilityItem
import domain.FacilityListItem
import domain.FacilityWebViewData
import domain.SelectedFacility
import domain.StaffMember
import domain.VisitLog
import kotlinx.coroutines.Dispatchers
import app.api.mapResult
import app.api.toResource
import app.api.toResult
import remote.FacilityService
import repository.BaseRepository
import result.ApiResult
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPublicProfile as CoreFacilityPublicProfile

/**
 * Open so it can be subclassed; the storage and service named in the bodies below are the ones
 * passed up to BaseRepository. The loader classes receive this repository itself, so they work
 * through the same storage and service.
 */
open class FacilityRepository(service: FacilityService, storage: FacilityStorage) :
    BaseRepository<FacilityStorage, FacilityService>(storage, service) {

    // region Facility public profile
    fun getFacility(facilityId: String, forceFetch: Boolean = false): LiveData<Resource<FacilityPublicProfile>> =
        FacilityLoader(forceFetch, this, facilityId).asLiveData()

    /**
     * Suspend counterpart of getFacility: it uses SuspendFacilityLoader's load() with the same
     * forceFetch flag and returns an ApiResult instead of a LiveData stream.
     */
    suspend fun getSuspendFacility(
        facilityId: String,
        forceFetch: Boolean = false
    ): ApiResult<FacilityPublicProfile> =
        SuspendFacilityLoader(forceFetch, this, facilityId).load()

    /**
     * Takes no facility id; SelectedFacilityProfileLiveLoader is given only the flag and this
     * repository.
     */
    fun getSelectedFacilityPublicProfile(forceFetch: Boolean = false): LiveData<Resource<FacilityPublicProfile>> =
        SelectedFacilityProfileLiveLoader(forceFetch, this).asLiveData()

    /** The public profile of the facility the user works in. */
    fun getFacilityProfile(forceFetch: Boolean = false): LiveData<Resource<FacilityPublicProfile>> =
        getSelectedFacilityPublicProfile(forceFetch)

    /**
     * Suspend form for the selected facility's profile, returning an ApiResult from
     * SelectedFacilityPublicProfileFetch.
     */
    suspend fun getSuspendSelectedFacilityPublicProfile(forceFetch: Boolean = false): ApiResult<FacilityPublicProfile> =
        SelectedFacilityPublicProfileFetch(forceFetch, this).load()

    /**
     * Reads the selected facility from local storage only, on the IO dispatcher, and never calls
     * the service.
     */
    fun getSelectedFacility(): LiveData<Resource<SelectedFacility>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val selectedFacility = storage.getSelectedFacility()
        if (selectedFacility != null) {
            emit(Resource.success(selectedFacility))
        } else {
            // Storage has no selected facility, so an error carrying null data is emitted instead
            // of a success.
            emit(Resource.error("", null))
        }
    }

    // endregion

    // region Facility details and lists

    // Answers at once with an empty visit log; the service is not called.
    fun getFacilityDetails(facilityId: String, forceFetch: Boolean): LiveData<Resource<VisitLog>> {
        // Because value is set directly rather than posted, this method must be called on the main
        // thread. The facilityId and forceFetch arguments are not read.
        val result = MutableLiveData<Resource<VisitLog>>()
        result.value = Resource.success(VisitLog())
        return result
    }

    /**
     * partitionDate is passed unchanged to FacilityItemsLoader together with the facility id and
     * the force flag.
     */
    fun getFacilityItemsByPartition(
        facilityId: String,
        partitionDate: Int,
        forceFetch: Boolean
    ): LiveData<Resource<List<FacilityItem>>> =
        FacilityItemsLoader(forceFetch, this, facilityId, partitionDate).asLiveData()

    fun getFacilityList(facilityId: String, forceFetch: Boolean): LiveData<Resource<List<FacilityListItem>>> =
        FacilityListLoader(forceFetch, this, facilityId).asLiveData()

    /**
     * Two ids are involved: the service's selected facility id goes into facilityId, while the
     * user data is fetched with the id of the stored public profile, which also becomes
     * webStorageId.
     */
    fun getFacilityWebViewData(): LiveData<Resource<FacilityWebViewData>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val selectedFacilityId = service.getSelectedFacilityId() ?: ""
        val facilityStorageId = storage.getSelectedFacilityPublicProfile()?.facilityId ?: ""
        when (val response = service.getFacilityUserData(facilityStorageId)) {
            is ApiSuccess -> emit(
                Resource.success(
                    FacilityWebViewData(
                        properties = response.body,
                        webStorageId = facilityStorageId,
                        facilityId = selectedFacilityId,
                    )
                )
            )

            is ApiErrorResponse -> emit(Resource.error(response.message))
        }
    }

    /**
     * Emits the chain's geo facilities unchanged; toResource turns the service response into the
     * success or error Resource.
     */
    fun getGeoFacilitiesByChain(chainId: String): LiveData<Resource<List<GeoFacilityItem>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            emit(service.getGeoFacilitiesByChain(chainId).toResource())
        }

    fun getFacilitiesByChain(
        chainId: String = "",
        types: FacilityTypes? = null
    ): LiveData<Resource<List<FacilitySummary>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val result = service.getGeoFacilitiesByChain(chainId)) {
            is ApiSuccess -> {
                var facilities = result.body.map { FacilitySummaryConverter.convert(it) }

                if (types != null) {
                    // Types are matched by their string form. For example, with three facilities
                    // whose facilityType strings are X, Y and X and a types value whose string is
                    // X, two remain. A null types keeps the whole list.
                    facilities = facilities.filter { it.facilityType.toString() == types.toString() }
                }

                emit(Resource.success(facilities))
            }

            is ApiErrorResponse -> emit(Resource.error(result.message, null))
        }
    }

    /**
     * Local read only: every stored visit log is emitted as a success, with no error branch.
     */
    fun getAllVisitLogStored(): LiveData<Resource<List<VisitLog>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            emit(Resource.success(storage.getAllVisitLog()))
        }

    // endregion

    // region Facility list and saved data

    fun addFavoriteFacility(facilityId: String): LiveData<Resource<Set<String>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // storage.addFavoriteFacility reports whether the change succeeded. Only then is the
        // updated favorites set re-read and emitted. On failure the error still carries an empty
        // set, so observers get non-null data.
        if (storage.addFavoriteFacility(facilityId)) {
            emit(Resource.success(storage.getFavoriteFacilities()))
        } else {
            emit(Resource.error(message = "", data = emptySet()))
        }
    }

    /**
     * Mirrors addFavoriteFacility: the set is re-read after a successful removal, and an empty set
     * is attached to the error.
     */
    fun removeFavoriteFacility(facilityId: String): LiveData<Resource<Set<String>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        if (storage.removeFavoriteFacility(facilityId)) {
            emit(Resource.success(storage.getFavoriteFacilities()))
        } else {
            emit(Resource.error(message = "", data = emptySet()))
        }
    }

    fun isFavoriteFacility(facilityId: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // The answer comes from the stored favorites set, so it reflects the latest add or remove
        // call.
        emit(Resource.success(storage.getFavoriteFacilities().contains(facilityId)))
    }

    fun isTgAppMigratedAlertNeeded(facilityId: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        // When this facility was the last one checked, success(false) is emitted at once, with no
        // loading state and no service call.
        if (storage.getLastFacilityIdCheckedForTgAppMigration() == facilityId) {
            emit(Resource.success(false))
            return@liveData
        }

        emit(Resource.loading())

        when (val result = service.getFacilityById(facilityId)) {
            is ApiSuccess -> {
                // The id is recorded before the flag is emitted, and only on success. After an
                // error the same facility is fetched again on the next call.
                storage.setLastFacilityIdCheckedForTgAppMigration(facilityId)
                emit(Resource.success(result.body.isTgAppMigrated))
            }

            is ApiErrorResponse -> emit(Resource.error(result.message))
        }
    }

    // endregion

    // region Barcode and facility lookup

    fun saveBarcode(request: BarcodeBody): LiveData<Resource<Unit>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(service.saveBarcode(request).toResource())
    }

    fun getBarcode(facilityId: String, forceFetch: Boolean): LiveData<Resource<BarcodeResponse>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            // forceFetch is handed to the service unchanged; the repository adds no caching of its
            // own here.
            emit(service.getBarcode(facilityId, forceFetch).toResource())
        }

    /**
     * Returns the core SDK profile type, aliased as CoreFacilityPublicProfile, not the locally
     * stored FacilityPublicProfile used by getFacility.
     */
    fun getFacilityByFacilityUrl(facilityUrl: String): LiveData<Resource<CoreFacilityPublicProfile>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())

            when (val result = service.getFacilityProfileByUrl(facilityUrl)) {
                is ApiSuccess -> emit(Resource.success(result.body))
                is ApiErrorResponse -> emit(Resource.error(result.message))
            }
        }

    suspend fun getFacilityByFacilityUrlSuspended(facilityUrl: String): ApiResult<Facility> =
        service.getFacilityByUrl(facilityUrl).toResult()

    /**
     * The facilityUrl argument is passed to getFacilityById as the id.
     */
    suspend fun getFacilityByFacilityIdSuspended(facilityUrl: String): ApiResult<Facility> =
        service.getFacilityById(facilityUrl).toResult()

    fun getFacilityByFacilityId(facilityId: String): LiveData<Resource<Facility>> =
        object : NetworkBoundResource<Facility, Facility>() {
            override suspend fun saveCallResult(item: Facility) {
                storage.setFacilityByFacilityIdNew(item)
            }

            // The network is asked only when the stored value handed in is null. A facility
            // already saved by setFacilityByFacilityIdNew is served from storage and not
            // refreshed.
            override suspend fun shouldFetch(data: Facility?): Boolean = data == null
            override suspend fun createCall() = service.getFacilityById(facilityId)

            override suspend fun loadFromDb(): Facility? =
                storage.getFacilityByFacilityIdNew(facilityId)
        }.asLiveData()

    fun getFacilityClientSecret(facilityId: String, clientId: String?): LiveData<Resource<FacilityClientSecretResponse>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())

            // clientId may be null and is passed to the service as is.
            when (val result = service.getFacilityClientSecret(facilityId, clientId)) {
                is ApiSuccess -> {
                    emit(Resource.success(result.body))
                }

                is ApiErrorResponse -> {
                    emit(Resource.error(result.message, null))
                }
            }
        }

    // endregion

    // region Facility privacy and staff

    fun getFacilityPrivacyPolicy(facilityId: String): LiveData<Resource<FacilityPrivacyPolicy>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            // The service response is turned into a Resource by toResource without any change.
            emit(service.getFacilityPrivacyPolicy(facilityId).toResource())
        }

    /**
     * staffId and forceFetch go unchanged to StaffLoader, which receives this repository.
     */
    fun getStaff(staffId: String, forceFetch: Boolean): LiveData<Resource<StaffMember>> =
        StaffLoader(forceFetch, this, staffId).asLiveData()

    // endregion

    // region Geo facility search

    fun searchFacilityByLocation(
        latitude: Double, longitude: Double, radius: Int = 5000,
        filterChainId: String = "", excludeClosed: Boolean = true
    ): LiveData<Resource<List<FacilitySummary>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val result = service.searchGeoFacilities(latitude, longitude, radius)) {
            is ApiSuccess -> {
                var facilities = result.body.map { FacilitySummaryConverter.convert(it) }

                if (filterChainId.isNotBlank()) {
                    // Chain filtering runs only for a non-blank filterChainId. Then, when
                    // excludeClosed holds, only entries whose isClosed is exactly false remain.
                    // For example, results in chains A, A, B with isClosed false, true, false and
                    // filter A leave one facility.
                    facilities = facilities.filter { it.chainId == filterChainId }
                }

                if (excludeClosed) {
                    facilities = facilities.filter { it.isClosed == false }
                }

                emit(Resource.success(facilities))
            }

            is ApiErrorResponse -> emit(Resource.error(result.message))
        }
    }

    /**
     * Applies the same chain and closed filters as searchFacilityByLocation, but keeps the raw
     * GeoFacilityItem list without conversion, and every argument must be given.
     */
    fun searchGeoFacilityByLocation(
        latitude: Double, longitude: Double, radius: Int,
        filterChainId: String, excludeClosed: Boolean
    ): LiveData<Resource<List<GeoFacilityItem>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())

        when (val response = service.searchGeoFacilities(latitude, longitude, radius)) {
            is ApiSuccess -> {
                var facilities = response.body
                if (filterChainId.isNotBlank()) {
                    facilities = facilities.filter { it.chainId == filterChainId }
                }
                if (excludeClosed) {
                    facilities = facilities.filter { it.isClosed == false }
                }

                emit(Resource.success(facilities))
            }

            is ApiErrorResponse -> emit(Resource.error(response.message))
        }
    }

    // endregion

    suspend fun getSuspendFacilityUserData(facilityId: String? = null): ApiResult<GetFacilityUserDataResult> {
        // An explicit facilityId wins. Otherwise the stored selected profile's id is used, and
        // without a stored profile the empty default is sent to the service.
        val id = facilityId ?: storage.getSelectedFacilityPublicProfile()?.facilityId ?: ""

        return service.getFacilityUserData(id).toResult()
    }

    suspend fun getSuspendFacilityUserDetails(facilityId: String? = null): ApiResult<FacilityUserDetailResponse> {
        val id = facilityId ?: storage.getSelectedFacilityPublicProfile()?.facilityId ?: ""

        // mapResult with an identity lambda only converts the response into an ApiResult, leaving
        // the body unchanged.
        return service.getFacilityUserDetails(id).mapResult { it }
    }

    /** The user's cart at the facility (the selected one unless [facilityId] is given). */
    suspend fun getSuspendCartItems(facilityId: String? = null): ApiResult<FacilityCart> {
        // The id is resolved the same way as in getSuspendFacilityUserData before the cart is
        // requested.
        val id = facilityId ?: storage.getSelectedFacilityPublicProfile()?.facilityId ?: ""

        return service.getCartItems(id).toResult()
    }

    fun getFacilityDetail(facilityId: String): LiveData<Resource<FacilityDetails>> = getFacilityDetails(facilityId)
}
