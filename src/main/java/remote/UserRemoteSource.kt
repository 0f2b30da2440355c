package remote

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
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
}
