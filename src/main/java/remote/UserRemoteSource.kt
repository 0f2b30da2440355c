package remote

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatus
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import request.ApiRequest
import resource.ApiResponse

/** The user's calls to the service. Each call blocks: run it off the main thread. */
class UserRemoteSource(private val context: Context, private val dispatchers: AppDispatchers) {

    class LoginStatusInput : ApiInput<LoginStatus>(Method.GET, "/v2/enduser/account/LoginStatus", LoginStatus::class.java)
    class FacilitiesInput : ApiInput<List<Facility>>(
        Method.GET, "/v2/enduser/facilityuser/Facilities", object : TypeToken<List<Facility>>() {}.type
    )
    class ProfileInput : ApiInput<Map<String, Any?>>(
        Method.GET, "/v2/enduser/user/Profile", object : TypeToken<Map<String, Any?>>() {}.type
    )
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
        init { parameters["facilityId"] = facilityId }
    }

    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context))
            .execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    val loginStatus: ApiResponse<LoginStatus> get() = call(LoginStatusInput())

    val facilities: ApiResponse<List<Facility>> get() = call(FacilitiesInput())

    val profile: ApiResponse<Map<String, Any?>> get() = call(ProfileInput())

    val settings: ApiResponse<Map<String, String>> get() = call(SettingsInput())

    fun joinFacility(facilityId: String, privacySettings: Map<String, Boolean>): ApiResponse<Boolean> =
        call(JoinFacilityInput(facilityId, privacySettings))

    fun leaveFacility(facilityId: String, deleteData: Boolean): ApiResponse<Boolean> =
        call(LeaveFacilityInput(facilityId, deleteData))

    /** The privacy settings the user accepted at the facility's chain. */
    fun getFacilityUserPrivacyPolicy(facilityId: String): ApiResponse<FacilityPrivacyPolicy> =
        call(PrivacyPolicyInput(facilityId))
}
