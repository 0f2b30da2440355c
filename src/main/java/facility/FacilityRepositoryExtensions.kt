package facility

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.toResource
import com.solnotor.lorlalia.sdk.android.core.model.ChainFacility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes
import converter.FacilitySummaryConverter
import facilitymodel.FacilityConfig
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource

// The facility calls the facility screens' view model makes besides FacilityRepository's own members.

/** Whether the facility can be found on the service (so it can be joined). */
fun FacilityRepository.checkFacility(facilityId: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    when (val response = service.getFacilityById(facilityId)) {
        is ApiResponse.ApiSuccess -> emit(Resource.success(response.data.facilityId == facilityId))
        is ApiResponse.ApiError -> emit(Resource.error(response.message, false))
    }
}

/** The features the facility offers. */
fun FacilityRepository.getFacilityFeatures(facilityId: String): LiveData<Resource<Set<String>>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    emit(service.getFacilityFeatures(facilityId).toResource().let { Resource(it.status, it.data?.toSet(), it.message, it.throwable) })
}

/** The permissions the user holds at the facility (none until the facility grants some). */
fun FacilityRepository.getFacilityPermissions(facilityId: String): LiveData<Resource<Set<String>>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    emit(service.getFacilityPermissions(facilityId).toResource().let { Resource(it.status, it.data?.toSet(), it.message, it.throwable) })
}

/**
 * Open facilities within [maxDistance] metres of the point, nearest first; [filterChainId] keeps one chain's,
 * [filterVirtual] leaves out virtual facilities.
 */
fun FacilityRepository.searchFacilities(
    latitude: Double, longitude: Double, maxDistance: Int, filterChainId: String, filterVirtual: Boolean
): LiveData<Resource<List<FacilitySummary>>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    when (val response = service.searchGeoFacilities(latitude, longitude, maxDistance)) {
        is ApiResponse.ApiSuccess -> {
            var facilities = response.data.map { FacilitySummaryConverter.convert(it) }.filter { it.isClosed != true }
            if (filterChainId.isNotBlank()) facilities = facilities.filter { it.chainId == filterChainId }
            if (filterVirtual) facilities = facilities.filter { it.facilityType != FacilityTypes.Virtual }
            emit(Resource.success(facilities.sortedBy { it.distance ?: Double.MAX_VALUE }))
        }
        is ApiResponse.ApiError -> emit(Resource.error(response.message))
    }
}

fun FacilityRepository.getChainFacilities(chainId: String): LiveData<Resource<List<ChainFacility>>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    emit(service.getChainFacilities(chainId).toResource())
}

fun FacilityRepository.getFacilityDetails(facilityId: String): LiveData<Resource<FacilityDetails>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    emit(service.getFacilityDetails(facilityId).toResource())
}

/** The selected facility's features and the user's permissions there; an error when none is selected. */
fun FacilityRepository.getFacilityConfig(): LiveData<Resource<FacilityConfig>> = liveData(Dispatchers.IO) {
    emit(Resource.loading())
    val facilityId = storage.getSelectedFacility()?.facilityId
    if (facilityId == null) {
        emit(Resource.error("No facility selected"))
        return@liveData
    }
    val features = service.getFacilityFeatures(facilityId)
    val permissions = service.getFacilityPermissions(facilityId)
    if (features is ApiResponse.ApiSuccess && permissions is ApiResponse.ApiSuccess) {
        emit(Resource.success(FacilityConfig(facilityId, features.data.toSet(), permissions.data.toSet())))
    } else {
        emit(Resource.error(((features as? ApiResponse.ApiError) ?: (permissions as ApiResponse.ApiError)).message))
    }
}
