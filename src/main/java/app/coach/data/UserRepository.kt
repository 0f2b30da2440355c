package app.coach.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import api.enduser.EndUserApis
import app.api.parseBaseResponse
import app.api.parseResponse
import app.api.toResource
import com.google.gson.Gson
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import config.Constants
import domain.SelectedFacility
import facilitymodel.FacilityMembership
import kotlinx.coroutines.Dispatchers
import remote.UserRemoteSource
import resource.ApiResponse
import resource.Resource
import session.SessionManager

/**
 * The user's side of facilities: the facilities the user belongs to, membership, joining, leaving and switching
 * the selected facility (the one the next start opens).
 */
open class UserRepository(
    private val context: Context,
    private val session: SessionManager,
    private val storage: UserStorage,
    private val service: UserRemoteSource,
) {
    private val facilityStorage = FacilityStorage(context)

    fun getFacilityUserPrivacyPolicy(facilityId: String): LiveData<Resource<FacilityPrivacyPolicy>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(service.getFacilityUserPrivacyPolicy(facilityId).toResource())
    }

    /** Joins the facility; once the service confirms, it is the user's selected facility. */
    fun joinFacility(facilityId: String, privacySettings: Map<String, Boolean>): LiveData<Resource<Boolean>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            when (val response = service.joinFacility(facilityId, privacySettings)) {
                is ApiResponse.ApiSuccess -> {
                    val facilities = refreshFacilities()
                    select(facilities?.firstOrNull { it.facilityId == facilityId } ?: Facility(facilityId, null, null))
                    emit(Resource.success(response.data))
                }
                is ApiResponse.ApiError -> emit(Resource.error(response.message, null, response.throwable))
            }
        }

    /** Leaves the facility; when it was the selected one, none is selected afterwards. */
    fun leaveFacility(facilityId: String, deleteData: Boolean): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = service.leaveFacility(facilityId, deleteData)) {
            is ApiResponse.ApiSuccess -> {
                refreshFacilities()
                if (facilityStorage.getSelectedFacility()?.facilityId == facilityId) facilityStorage.setSelectedFacility(null)
                emit(Resource.success(response.data))
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null, response.throwable))
        }
    }

    /** Switches to one of the user's facilities; an error, and no switch, for a facility the user has not joined. */
    fun updateUserFacility(facilityId: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val facilities = refreshFacilities() ?: facilityStorage.getFacilities()
        val facility = facilities.firstOrNull { it.facilityId == facilityId }
        if (facility == null) {
            emit(Resource.error("Not a member of this facility", false))
        } else {
            select(facility)
            emit(Resource.success(true))
        }
    }

    /** The user's membership at the facility; [FacilityMembership.isMember] only for an active membership. */
    fun getFacilityMembership(facilityId: String): LiveData<Resource<FacilityMembership>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val response = try {
            EndUserApis.endUser(context).getFacilityUserDetail(facilityId).parseBaseResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        when (response) {
            is ApiResponse.ApiSuccess -> {
                val detail = response.data
                emit(Resource.success(FacilityMembership(
                    facilityId, detail.membershipStatus == "Active", detail.membershipStatus, detail.membershipName, detail.expirationDate
                )))
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null, response.throwable))
        }
    }

    fun getMyFacilities(chainId: String?, facilityType: FacilityTypes?): LiveData<Resource<List<Facility>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val response = try {
            EndUserApis.endUser(context).getMyFacilities(chainId.orEmpty(), facilityType?.name.orEmpty()).parseResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        emit(response.toResource())
    }

    /** The user's facilities (of one chain when [chainId] is set); the stored list unless [forceFetch] or none is stored. */
    fun getUserFacilities(chainId: String = "", forceFetch: Boolean = false): LiveData<Resource<List<FacilityItem>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            val stored = facilityStorage.getFacilities()
            val facilities = if (forceFetch || stored.isEmpty()) refreshFacilities() else stored
            val items = (facilities ?: stored)
                .filter { chainId.isBlank() || it.chainId == chainId }
                .map { FacilityItem(it.facilityId.orEmpty(), it.name, it.url, it.chainId, FacilityItem.FacilityType.values().firstOrNull { t -> t.name == it.facilityType }) }
            if (facilities == null) emit(Resource.error("Facilities could not be loaded", items)) else emit(Resource.success(items))
        }

    fun getUserProfile(forceFetch: Boolean = false): LiveData<Resource<UserProfile>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val stored = storage.getUserProfileJson()
        if (!forceFetch && stored != null) {
            emit(Resource.success(Gson().fromJson(stored, UserProfile::class.java)))
            return@liveData
        }
        when (val response = service.profile) {
            is ApiResponse.ApiSuccess -> {
                val json = Gson().toJson(response.data)
                storage.saveUserProfile(json)
                emit(Resource.success(Gson().fromJson(json, UserProfile::class.java)))
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message))
        }
    }

    private fun refreshFacilities(): List<Facility>? =
        (service.facilities as? ApiResponse.ApiSuccess)?.data?.also { facilityStorage.setFacilities(it) }

    private fun select(facility: Facility) {
        val id = facility.facilityId ?: return
        facilityStorage.setSelectedFacility(SelectedFacility(id, facility.name))
        Constants.setCurrentFacility(id, facility.name)
    }
}
