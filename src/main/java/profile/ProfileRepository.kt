package profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.user.UserApi
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource

/** The signed-in user's profile and policy choices on the service. */
class ProfileRepository(private val userApi: UserApi) {

    private fun <T, R> load(call: () -> ApiResponse<T>, map: (T) -> R): LiveData<Resource<R>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = call()) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(map(response.data)))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null))
        }
    }

    /** Saves the profile with the user's acceptance of the privacy policy; true once the service holds it. */
    fun savePrivacyPolicy(userModel: UserModel): LiveData<Resource<Boolean>> =
        load({ userApi.saveUserProfile(userModel) }) { it.privacyPolicyAccepted == true }

    /** Accepts the terms and records the marketing choice; the answer is the e-mail opt-in token. */
    fun acceptMarketingPolicy(accept: Boolean): LiveData<Resource<String>> =
        load({ userApi.acceptMarketingPolicy(accept) }) { it }

    fun getUser(chainId: String?): LiveData<Resource<UserModel>> =
        load({ userApi.getChainInfo(chainId) }) { UserModel.fromUserResult(it) }
}
