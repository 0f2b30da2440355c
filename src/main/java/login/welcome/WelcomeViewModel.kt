/*
 * Drives the welcome and login screens, turning repository calls into LiveData of Resource values
 * that the UI observes. Most public methods get a source LiveData from a LoginRepository or
 * ProfileRepository, attach it to a MediatorLiveData with a ResultCallback, and map its outcome to
 * Resource.success or Resource.error. Picture encoding, building the Google profile and sign-out
 * start on AppExecutors.networkIO() and report back through postValue or a hop to
 * AppExecutors.mainThread(). Several results are chained: registration can lead to a privacy save
 * and then a login, and Google sign-in builds a profile before the social login. Every method
 * takes a Context and gets its repositories from it on demand.
 */
package login.welcome

import android.accounts.Account
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.squareup.picasso.Picasso
import com.solnotor.lorlalia.sdk.android.core.model.AccountItem
import com.solnotor.lorlalia.sdk.android.core.model.SocialLoginModel
import com.solnotor.lorlalia.sdk.android.login.core.LoginRepository
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import com.solnotor.lorlalia.sdk.android.login.core.model.ValidatePasswordModel
import common.AppExecutors
import resource.Resource
import resource.ResultCallback
import kotlinx.coroutines.Dispatchers
import local.Converters
import result.ApiResult
import profile.ProfileRepository
import app.user.UserApi
import remote.UserDataSource
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

class WelcomeViewModel : ViewModel() {

    /**
     * Read by obtainRepository, which builds a new LoginRepository from the Context whenever this
     * is null.
     */
    private var repository: LoginRepository? = null
    /**
     * Shared by every login call, including the automatic logins after registration, so observers
     * of loginResult see whichever source last reported.
     */
    private val _loginResult = MediatorLiveData<Resource<LoginRepository.LoginResult>>()
    private val _registerResult = MediatorLiveData<Resource<LoginRepository.RegisterResult>>()
    private val _removeAccountResult = MediatorLiveData<Resource<Boolean>>()
    /**
     * Read by obtainSettingsRepository, which builds a new ProfileRepository whenever this is
     * null.
     */
    private var settingsRepository: ProfileRepository? = null
    /**
     * Shared by every checkEmailStatus call; each call adds another source to it.
     */
    private val _emailCheckResult = MediatorLiveData<Resource<LoginRepository.EmailStatus>>()
    /**
     * Shared by every checkPrivacyPolicy call; each source is removed once it reports success or
     * failure.
     */
    private val _privacyStatus = MediatorLiveData<Resource<HashMap<String, Boolean>>>()
    private val _marketingPolicyResult = MediatorLiveData<Resource<Pair<String?, Boolean>>>()

    val loginResult: LiveData<Resource<LoginRepository.LoginResult>>
        get() = _loginResult

    val removeAccountResult: LiveData<Resource<Boolean>>
        get() = _removeAccountResult

    val registerResult: LiveData<Resource<LoginRepository.RegisterResult>>
        get() = _registerResult

    val privacyStatus: LiveData<Resource<HashMap<String, Boolean>>>
        get() = _privacyStatus

    val marketingPolicyResult: LiveData<Resource<Pair<String?, Boolean>>>
        get() = _marketingPolicyResult

    /**
     * Returns the stored repository if one is set, otherwise a new LoginRepository wired to a
     * Converters and a UserDataSource built from the same Context.
     */
    private fun obtainRepository(context: Context): LoginRepository {
        val repository = repository ?: LoginRepository(
            context,
            Converters(context),
            UserDataSource(context)
        )
        return repository
    }

    private fun obtainSettingsRepository(context: Context): ProfileRepository {
        return settingsRepository ?: ProfileRepository(
            UserApi(context)
        )
    }

    /**
     * Wraps the repository's account list so both outcomes arrive as Resource values through
     * ListCallback; the error carries no message.
     */
    fun fetchAccountItems(
        context: Context,
        account: Account,
        userId: String
    ): LiveData<Resource<List<AccountItem>>> {
        val liveData = MediatorLiveData<Resource<List<AccountItem>>>()
        val source = obtainRepository(context).fetchAccountItems(account, userId)
        liveData.addSource(source, ListCallback(liveData))
        return liveData
    }

    fun chooseProfile(context: Context, account: Account, userId: String): LiveData<Resource<LoginRepository.LoginResult>> =
        obtainRepository(context).chooseProfile(account, userId)

    fun checkEmailRegistered(context: Context, email: String): LiveData<Resource<Boolean>> {
        return obtainRepository(context).checkEmailRegistered(email)
    }

    /**
     * The returned LiveData starts as loading and later gets either the Base64 JPEG string or an
     * error with null data.
     */
    fun encodeProfilePicture(
        context: Context,
        uri: Uri
    ): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        data.value = Resource.loading<String>()
        // Picasso's blocking get must not run on the main thread, so the work goes to the network
        // executor.
        AppExecutors.networkIO().execute { encodePicture(context, uri, data) }
        return data
    }

    /**
     * The result is delivered through the shared loginResult LiveData, so the value returned here
     * is the same object for every call.
     */
    fun login(
        context: Context,
        username: String,
        password: String,
        afterSignup: Boolean = false
    ): LiveData<Resource<LoginRepository.LoginResult>> {
        val source = obtainRepository(context).login(username, password, afterSignup)
        (_loginResult as MediatorLiveData).addSource(
            source,
            object : ResultCallback<LoginRepository.LoginResult>() {
                // Resets the session before publishing success, so observers only see success once
                // the reset call has returned.
                override fun onSuccess(data: LoginRepository.LoginResult) {
                    resetSession(context)
                    _loginResult.value = Resource.success(data)
                }

                override fun onFailure(data: LoginRepository.LoginResult?, message: String) {
                    _loginResult.value = Resource.error(message, data)
                }
            })
        return _loginResult
    }

    /**
     * With a null account nothing is attached, so the returned LiveData never emits.
     */
    fun signInWithGoogle(
        context: Context,
        account: GoogleSignInAccount?
    ): LiveData<Resource<LoginRepository.LoginResult>> {
        val liveData = MediatorLiveData<Resource<LoginRepository.LoginResult>>()
        if (account != null) {
            val source = fetchGoogleProfile(context, account)
            // The callback keeps the source so it can detach it once the profile arrives and
            // switch to the login result.
            liveData.addSource(source, GoogleSignInCallback(liveData, source, this, context))
        }
        return liveData
    }

    private fun fetchGoogleProfile(
        context: Context,
        account: GoogleSignInAccount
    ): LiveData<Resource<SocialLoginModel>> {
        val liveData = MediatorLiveData<Resource<SocialLoginModel>>()
        AppExecutors.networkIO().execute { buildGoogleProfile(account, context, liveData) }
        return liveData
    }

    /**
     * Runs on the network executor because GoogleAuthUtil.getToken blocks; the result is posted
     * rather than set for the same reason.
     */
    private fun buildGoogleProfile(
        account: GoogleSignInAccount,
        context: Context,
        liveData: MediatorLiveData<Resource<SocialLoginModel>>
    ) {
        val email = account.email
        // With no email on the account, an empty string is passed as the account name.
        val token = GoogleAuthUtil.getToken(context, email ?: "", "oauth2:profile email")
        val modelBuilder = SocialLoginModel()
            .token(token)
            .userId(account.id)
            .email(email)
        // orEmpty turns missing names into "", and the next two checks also clear a name that is
        // the literal text "null", so the model never carries either.
        val withFirstName = modelBuilder.firstName(account.givenName.orEmpty())
        val withLastName = withFirstName.lastName(account.familyName.orEmpty())
        if (withLastName.getFirstName() == "null") withLastName.firstName("")
        if (withLastName.getLastName() == "null") withLastName.lastName("")
        // Country comes from the device's default locale, for example "US" for en_US.
        withLastName.country(Locale.getDefault().country)
        liveData.postValue(Resource.success(withLastName))
    }

    /**
     * Loads the image scaled to 400 by 400 pixels, compresses it as JPEG at quality 100 and posts
     * it as Base64 text; Base64.DEFAULT inserts line breaks into long output.
     */
    private fun encodePicture(
        context: Context,
        uri: Uri,
        data: MutableLiveData<Resource<String>>
    ) {
        try {
            val stream = ByteArrayOutputStream()
            val bitmap = Picasso.get().load(uri).resize(400, 400).get()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
            data.postValue(Resource.success(encoded))
        } catch (ignored: IOException) {
            data.postValue(Resource.error("", null))
        }
    }

    /**
     * The returned LiveData is set to loading at once; the final value comes from the account
     * manager logout, not from the Google sign-out.
     */
    fun signOut(context: Context): LiveData<Resource<Boolean>> {
        val result = MediatorLiveData<Resource<Boolean>>()
        result.value = Resource.loading<Boolean>()
        AppExecutors.networkIO().execute { signOutEverywhere(context, result, this) }
        return result
    }

    /**
     * Google sign-out is started only when a Google account is signed in, and it is not awaited:
     * the logout is scheduled right after, whatever the outcome.
     */
    private fun signOutEverywhere(
        context: Context,
        result: MediatorLiveData<Resource<Boolean>>,
        welcomeViewModel: WelcomeViewModel
    ) {
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {
            Log.d("WelcomeViewModel", "Google signOut")
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            GoogleSignIn.getClient(context, options).signOut()
                .addOnSuccessListener(SignOutSuccessListener)
        }
        // addSource on MediatorLiveData must be called on the main thread, so the logout is moved
        // there from the network executor.
        AppExecutors.mainThread().execute { logOutAccountManager(result, welcomeViewModel, context) }
    }

    /**
     * Both outcomes go to the shared removeAccountResult; the failure message is dropped and an
     * empty one is used.
     */
    fun removeAccount(context: Context, account: Account): LiveData<Resource<Boolean>> {
        val source = obtainRepository(context).removeAccount(account)
        (_removeAccountResult as MediatorLiveData).addSource(
            source,
            object : ResultCallback<Boolean>() {
                override fun onSuccess(data: Boolean) {
                    _removeAccountResult.value = Resource.success(data)
                }

                override fun onFailure(data: Boolean?, message: String) {
                    _removeAccountResult.value = Resource.error("", data)
                }
            })
        return _removeAccountResult
    }

    private fun logOutAccountManager(
        result: MediatorLiveData<Resource<Boolean>>,
        welcomeViewModel: WelcomeViewModel,
        context: Context
    ) {
        Log.d("WelcomeViewModel", "AccountManager logOut")
        val repository = welcomeViewModel.obtainRepository(context)
        val source = repository.logout()
        result.addSource(source, BooleanCallback(result))
    }

    /**
     * Saves the privacy policy choice and then publishes a map with keys "result",
     * "needPrivacyPolicy" and "needMergeAccount", echoing the two flags so observers can decide
     * the next screen.
     */
    fun checkPrivacyPolicy(
        context: Context,
        userModel: UserModel,
        needPrivacyPolicy: Boolean,
        needMergeAccount: Boolean
    ): LiveData<Resource<HashMap<String, Boolean>>> {
        val settingsResult = obtainSettingsRepository(context).savePrivacyPolicy(userModel)
        _privacyStatus.addSource(
            settingsResult,
            object : ResultCallback<Boolean>() {
                override fun onSuccess(result: Boolean) {
                    // Detaching first stops later emissions from this save from publishing again.
                    _privacyStatus.removeSource(settingsResult)
                    HashMap<String, Boolean>().apply {
                        put("result", result)
                        put("needPrivacyPolicy", needPrivacyPolicy)
                        put("needMergeAccount", needMergeAccount)
                    }.also { status ->
                        _privacyStatus.value = Resource.success(status)
                    }
                }

                // A failed update is still delivered as a success, with "result" set to false
                override fun onFailure(result: Boolean?, message: String) {
                    _privacyStatus.removeSource(settingsResult)
                    HashMap<String, Boolean>().apply {
                        put("result", false)
                        put("needPrivacyPolicy", needPrivacyPolicy)
                        put("needMergeAccount", needMergeAccount)
                    }.also { status ->
                        _privacyStatus.value = Resource.success(status)
                    }
                }

                // Loading from the save is passed on as loading on the shared LiveData.
                override fun onLoading() {
                    _privacyStatus.value = Resource.loading<HashMap<String, Boolean>>()
                }
            })
        return _privacyStatus
    }

    fun clearCredentials(context: Context) {
        obtainRepository(context).clearCredentials()
    }

    /**
     * On success the session is reset and the pair is the returned email token with isMain; on
     * failure the pair holds whatever data the failure carried.
     */
    fun updateMarketingPolicy(
        context: Context,
        acceptMarketingPolicy: Boolean,
        isMain: Boolean
    ): LiveData<Resource<Pair<String?, Boolean>>> {
        val settingsResult = obtainSettingsRepository(context).acceptMarketingPolicy(acceptMarketingPolicy)
        _marketingPolicyResult.addSource(
            settingsResult,
            object : ResultCallback<String>() {
                override fun onSuccess(emailToken: String) {
                    resetSession(context)
                    _marketingPolicyResult.value =
                        Resource.success(Pair(emailToken, isMain))
                }

                override fun onFailure(result: String?, message: String) {
                    _marketingPolicyResult.value =
                        Resource.error("", Pair(result, isMain))
                }
            })
        return _marketingPolicyResult
    }

    fun getAccountState(
        context: Context
    ): LiveData<Resource<LoginRepository.AccountState>> {
        return obtainRepository(context).getAccountState()
    }

    fun resetSession(context: Context) {
        obtainRepository(context).resetSession()
    }

    fun checkEmailStatus(
        context: Context,
        email: String
    ): LiveData<Resource<LoginRepository.EmailStatus>> {
        val source = obtainRepository(context).checkEmailStatus(email)
        (_emailCheckResult as MediatorLiveData).addSource(
            source,
            object : ResultCallback<LoginRepository.EmailStatus>() {
                override fun onSuccess(data: LoginRepository.EmailStatus) {
                    _emailCheckResult.value = Resource.success(data)
                }

                override fun onFailure(data: LoginRepository.EmailStatus?, message: String) {
                    _emailCheckResult.value = Resource.error("", data)
                }
            })
        return _emailCheckResult
    }

    fun fetchUserModel(
        context: Context,
        chainId: String? = null
    ): LiveData<Resource<UserModel>> {
        return obtainSettingsRepository(context).getUser(chainId)
    }

    /**
     * The liveData builder runs the block on Dispatchers.IO once the result is observed, and emits
     * a single ApiResult from the repository.
     */
    fun validatePassword(
        context: Context,
        password: String
    ): LiveData<ApiResult<ValidatePasswordModel>> {
        return liveData(context = Dispatchers.IO) {
            emit(obtainRepository(context).validatePassword(password))
        }
    }

    /**
     * A failure is published on registerResult, but a success ends in a login whose outcome is
     * published on loginResult, so callers need to observe both.
     */
    fun register(
        context: Context,
        userModel: UserModel
    ): LiveData<Resource<LoginRepository.RegisterResult>> {
        val source = obtainRepository(context).register(userModel)
        (_registerResult as MediatorLiveData).addSource(
            source,
            PhoneCheckCallback(userModel, this, context, source)
        )
        return _registerResult
    }

    /**
     * Unlike checkPrivacyPolicy, the map here holds only the "result" key, and a failed save comes
     * out as an error with "result" false.
     */
    private fun loadPrivacyStatus(
        context: Context,
        userModel: UserModel
    ): LiveData<Resource<HashMap<String, Boolean>>> {
        val liveData = MediatorLiveData<Resource<HashMap<String, Boolean>>>()
        liveData.addSource(
            obtainSettingsRepository(context).savePrivacyPolicy(userModel),
            PrivacyStatusCallback(liveData)
        )
        return liveData
    }

    /**
     * Holds the UserModel so that, after registering, it can use the same email and password to
     * log in, passing afterSignup as true.
     */
    private class PhoneCheckCallback(
        private val userModel: UserModel,
        private val viewModel: WelcomeViewModel,
        private val context: Context,
        private val source: LiveData<Resource<LoginRepository.RegisterResult>>
    ) : ResultCallback<LoginRepository.RegisterResult>() {

        // Without a phone number the user is logged in right away; otherwise the
        // privacy settings are saved first, and the login follows whatever their outcome
        override fun onSuccess(data: LoginRepository.RegisterResult) {
            val phoneNumber = userModel.phoneNumber
            // A null or empty phone number counts as no phone number.
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                viewModel.login(context, userModel.email, userModel.password, true)
                return
            }
            // The registration source is detached before the privacy save is attached, so this
            // callback does not run again on a later emission.
            viewModel._registerResult.removeSource(source)
            val privacySource = viewModel.loadPrivacyStatus(context, userModel)
            viewModel._registerResult.addSource(
                privacySource,
                EmailLoginCallback(viewModel, context, userModel)
            )
        }

        override fun onFailure(data: LoginRepository.RegisterResult?, message: String) {
            viewModel._registerResult.value = Resource.error("", data)
        }

        /**
         * Both outcomes of the privacy save lead to the same login, so a failed save does not stop
         * the user from being signed in.
         */
        private class EmailLoginCallback(
            private val viewModel: WelcomeViewModel,
            private val context: Context,
            private val userModel: UserModel
        ) : ResultCallback<HashMap<String, Boolean>>() {

            override fun onSuccess(map: HashMap<String, Boolean>) {
                viewModel.login(context, userModel.email, userModel.password, true)
            }

            override fun onFailure(map: HashMap<String, Boolean>?, message: String) {
                viewModel.login(context, userModel.email, userModel.password, true)
            }
        }
    }

    /**
     * Copies the account list outcome into the given LiveData; errors keep the data and use an
     * empty message.
     */
    private class ListCallback(
        private val result: MediatorLiveData<Resource<List<AccountItem>>>
    ) : ResultCallback<List<AccountItem>>() {

        override fun onSuccess(data: List<AccountItem>) {
            result.value = Resource.success(data)
        }

        override fun onFailure(data: List<AccountItem>?, message: String) {
            result.value = Resource.error("", data)
        }
    }

    /**
     * Handles the first stage of Google sign-in: when the profile model arrives it detaches the
     * profile source and attaches the repository's social login result to the same LiveData.
     */
    private class GoogleSignInCallback(
        private val result: MediatorLiveData<Resource<LoginRepository.LoginResult>>,
        private val source: LiveData<Resource<SocialLoginModel>>,
        private val viewModel: WelcomeViewModel,
        private val context: Context
    ) : ResultCallback<SocialLoginModel>() {

        override fun onSuccess(data: SocialLoginModel) {
            result.removeSource(source)
            val repository = viewModel.obtainRepository(context)
            val loginResult = repository.socialLogin(data)
            result.addSource(loginResult, LoginCallback(result))
        }

        /**
         * Turns the social login outcome into a success or an error with an empty message, keeping
         * any data.
         */
        private class LoginCallback(
            private val result: MediatorLiveData<Resource<LoginRepository.LoginResult>>
        ) : ResultCallback<LoginRepository.LoginResult>() {

            override fun onSuccess(data: LoginRepository.LoginResult) {
                result.value = Resource.success(data)
            }

            override fun onFailure(data: LoginRepository.LoginResult?, message: String) {
                result.value = Resource.error("", data)
            }
        }
    }

    /**
     * A single shared listener, since it holds no state; it only logs the completed Google
     * sign-out.
     */
    private object SignOutSuccessListener : OnSuccessListener<Void?> {
        override fun onSuccess(result: Void?) {
            Log.d("WelcomeViewModel", "Google signOut success")
        }
    }

    /**
     * Unlike the other callbacks, passes the failure message on to the error Resource.
     */
    private class BooleanCallback(
        private val result: MediatorLiveData<Resource<Boolean>>
    ) : ResultCallback<Boolean>() {

        override fun onSuccess(data: Boolean) {
            result.value = Resource.success(data)
        }

        override fun onFailure(data: Boolean?, message: String) {
            result.value = Resource.error(message, data)
        }
    }

    /**
     * Reports a successful save as a map like {"result": true}, or {"result": false} if the save
     * returned false.
     */
    private class PrivacyStatusCallback(
        private val result: MediatorLiveData<Resource<HashMap<String, Boolean>>>
    ) : ResultCallback<Boolean>() {

        override fun onSuccess(data: Boolean) {
            HashMap<String, Boolean>().apply {
                put("result", data)
            }.also { status ->
                result.value = Resource.success(status)
            }
        }

        override fun onFailure(data: Boolean?, message: String) {
            HashMap<String, Boolean>().apply {
                put("result", false)
            }.also { status ->
                result.value = Resource.error("", status)
            }
        }
    }
}
