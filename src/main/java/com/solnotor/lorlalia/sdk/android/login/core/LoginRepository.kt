package com.solnotor.lorlalia.sdk.android.login.core

import android.accounts.Account
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.account.AccountHelper
import app.api.toApiResponse
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.AccountItem
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatusTypes
import com.solnotor.lorlalia.sdk.android.core.model.SocialLoginModel
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import com.solnotor.lorlalia.sdk.android.login.core.model.ValidatePasswordModel
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import environment.LoginEnvironment
import kotlinx.coroutines.Dispatchers
import local.Converters
import preferences.AppPreferences
import remote.UserDataSource
import resource.ApiResponse
import resource.Resource
import result.ApiResult
import session.SessionStore

/** The user's session with the service: signing in and up, the e-mail's status, the account's profiles, signing out. */
class LoginRepository(
    private val context: Context,
    private val environment: LoginEnvironment,
    private val userStorage: UserStorage,
    private val dataSource: UserDataSource = UserDataSource(context, environment),
    private val converters: Converters = Converters(context)
) {
    constructor(context: Context, converters: Converters, dataSource: UserDataSource) :
        this(context, dataSource.environment, converters.userStorage, dataSource, converters)

    /** Read now and kept at each sign-in, so that a logout after the local session is cleared still closes the session on the service. */
    @Volatile private var account = AccountHelper.getAccount(context)
    @Volatile private var token = account?.let { AccountHelper.getToken(context, it) }

    class LogoutInput : ApiInput<Boolean>(Method.POST, "/v2/enduser/account/Logout", java.lang.Boolean::class.java)

    /** A finished sign-in: who signed in, and whether the privacy policy or the marketing choice still wait. */
    data class LoginResult(
        val userId: String,
        val email: String,
        val name: String?,
        val needPrivacyPolicy: Boolean,
        val needMarketingPolicy: Boolean,
        val hasMultipleUsers: Boolean,
        val afterSignup: Boolean
    )

    /** A registration: the new user's id, or the service's reason for refusing it. */
    data class RegisterResult(val userId: String?, val message: String?)

    /** Whether an e-mail belongs to a user of the service (and whether that user signs in only through Google). */
    data class EmailStatus(val email: String, val registered: Boolean, val socialOnly: Boolean)

    enum class AccountState { NoAccount, SignedOut, SignedIn, MultipleUsers }

    /** A user kept on this device whose Android account is gone (removed in the system settings) must sign in again. */
    fun shouldLogout(): Boolean = userStorage.hasUser() && account == null

    fun login(username: String, password: String, afterSignup: Boolean = false): LiveData<Resource<LoginResult>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading())
            emit(signIn(username, dataSource.login(username, password), afterSignup))
        }

    fun socialLogin(model: SocialLoginModel): LiveData<Resource<LoginResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(signIn(model.getEmail().orEmpty(), dataSource.socialLogin(model), false))
    }

    /** Switches to [userId], one of the account's profiles: its session, and none of the earlier one's facility. */
    fun chooseProfile(account: Account, userId: String): LiveData<Resource<LoginResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        resetSession()
        emit(signIn(account.name, dataSource.chooseProfile(account, userId), false))
    }

    /** Keeps a successful sign-in as the device's Android account and the stored profile. */
    private fun signIn(email: String, response: ApiResponse<UserDataSource.LoginAnswer>, afterSignup: Boolean): Resource<LoginResult> {
        if (response !is ApiResponse.ApiSuccess) return Resource.error((response as ApiResponse.ApiError).message, null)
        val answer = response.data
        AccountHelper.addAccount(context, email, answer.userId, answer.token)
        account = AccountHelper.getAccount(context)
        token = answer.token
        userStorage.saveUserProfile(converters.profileJson(email, answer))
        return Resource.success(
            LoginResult(
                answer.userId, email, answer.name,
                needPrivacyPolicy = answer.policyAccepted != true,
                needMarketingPolicy = answer.marketingPolicy == null,
                hasMultipleUsers = answer.hasMultipleUsers == true,
                afterSignup = afterSignup
            )
        )
    }

    fun register(userModel: UserModel): LiveData<Resource<RegisterResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = dataSource.register(userModel)) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(RegisterResult(response.data.userId, null)))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, RegisterResult(null, response.message)))
        }
    }

    fun checkEmailStatus(email: String): LiveData<Resource<EmailStatus>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = dataSource.emailStatus(email)) {
            is ApiResponse.ApiSuccess ->
                emit(Resource.success(EmailStatus(email, response.data.registered, response.data.socialOnly == true)))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null))
        }
    }

    fun checkEmailRegistered(email: String): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = dataSource.emailStatus(email)) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(response.data.registered))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null))
        }
    }

    suspend fun validatePassword(password: String): ApiResult<ValidatePasswordModel> =
        when (val response = dataSource.validatePassword(password)) {
            is ApiResponse.ApiSuccess -> ApiResult.success(response.data)
            is ApiResponse.ApiError -> ApiResult.error(response.message, response.throwable, response.errors)
            else -> ApiResult.error(response.toString())
        }

    fun fetchAccountItems(account: Account, userId: String): LiveData<Resource<List<AccountItem>>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        when (val response = dataSource.accountItems(account, userId)) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(response.data))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, emptyList()))
        }
    }

    /** The device's account and what the service says of its session. */
    fun getAccountState(): LiveData<Resource<AccountState>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val current = AccountHelper.getAccount(context)
        if (current == null) {
            emit(Resource.success(AccountState.NoAccount))
            return@liveData
        }
        when (val response = dataSource.loginStatus(current)) {
            is ApiResponse.ApiSuccess -> emit(
                Resource.success(
                    when {
                        response.data.type == LoginStatusTypes.NotLogged -> AccountState.SignedOut
                        response.data.hasMultipleUsers == true -> AccountState.MultipleUsers
                        else -> AccountState.SignedIn
                    }
                )
            )
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null))
        }
    }

    /** Removes an Android account of the app; removing the signed-in one also forgets the session on this device. */
    fun removeAccount(account: Account): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val signedIn = AccountHelper.getAccount(context) == account
        AccountHelper.removeAccount(context, account)
        if (signedIn) SessionStore.clear(context, false)
        emit(Resource.success(true))
    }

    /** Forgets the signed-in user's credentials on this device: the Android account and the stored profile. */
    fun clearCredentials() {
        SessionStore.clear(context, true)
    }

    /** Drops what the device kept of an earlier session (the chosen facility, the synced settings). */
    fun resetSession() {
        FacilityStorage(context).clear()
        AppPreferences.getInstance(context).settings = emptyMap()
    }

    /** Forgets the session on this device, unless another user signed in meanwhile. */
    private fun forgetSession() {
        if (AccountHelper.getAccount(context) == account) SessionStore.clear(context, true)
    }

    /** Closes the session on the service, then forgets it on this device and removes the Android account. */
    fun logout(): LiveData<Resource<Boolean>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        if (token == null) {
            forgetSession()
            emit(Resource.success(true))
            return@liveData
        }
        val response = try {
            environment.createRequest(null).apply { addHeader("Authorization", "Bearer $token") }
                .execute(LogoutInput()).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
        forgetSession()
        when (response) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(true))
            is ApiResponse.ApiError -> emit(Resource.error(response.message, false))
        }
    }
}
