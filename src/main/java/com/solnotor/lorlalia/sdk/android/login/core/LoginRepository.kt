package com.solnotor.lorlalia.sdk.android.login.core

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.account.AccountHelper
import app.api.toApiResponse
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import environment.LoginEnvironment
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource

/** The user's session with the service: whether it still holds, and signing out. */
class LoginRepository(
    private val context: Context,
    private val environment: LoginEnvironment,
    private val userStorage: UserStorage
) {
    /** Read now, so that a logout after the local session is cleared still closes the session on the service. */
    private val account = AccountHelper.getAccount(context)
    private val token = account?.let { AccountHelper.getToken(context, it) }

    class LogoutInput : ApiInput<Boolean>(Method.POST, "/v2/enduser/account/Logout", java.lang.Boolean::class.java)

    /** A user kept on this device whose Android account is gone (removed in the system settings) must sign in again. */
    fun shouldLogout(): Boolean = userStorage.hasUser() && account == null

    fun logout(): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        if (token == null) {
            emit(Resource.success(true))
            return@liveData
        }
        val response = try {
            environment.createRequest(null).apply { addHeader("Authorization", "Bearer $token") }
                .execute(LogoutInput()).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        when (response) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(true))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, false))
        }
    }
}
