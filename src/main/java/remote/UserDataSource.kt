/*
 * Holds the account calls made before or while a session is set up. Each public function wraps its
 * request in Body (a JSON body) or Query (a GET with query parameters) and hands it to call. call
 * builds the request through environment and maps any exception to ApiResponse.error. Login,
 * social login, registration, e-mail status and the password check pass no account. The profile
 * list, profile choice and login status pass the signed-in Account along with the request.
 */
package remote

import android.accounts.Account
import android.content.Context
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.AccountItem
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatus
import com.solnotor.lorlalia.sdk.android.core.model.SocialLoginModel
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import com.solnotor.lorlalia.sdk.android.login.core.model.ValidatePasswordModel
import environment.LoginEnvironment
import resource.ApiResponse

/** The sign-in calls to the service: login, registration, e-mail status, the account's profiles. Each call blocks. */
class UserDataSource(private val context: Context, val environment: LoginEnvironment = LoginEnvironment(context)) {

    /** The service's answer to a sign-in: the session token, the user, and which policies still wait for an answer. */
    class LoginAnswer(
        val token: String,
        val userId: String,
        val name: String?,
        val policyAccepted: Boolean?,
        val marketingPolicy: Boolean?,
        val hasMultipleUsers: Boolean?
    )

    class RegisterAnswer(val userId: String)

    class EmailStatusAnswer(val registered: Boolean, val socialOnly: Boolean?)

    /**
     * Generic over the answer type; the request serialises whatever map is passed as body to JSON.
     */
    private class Body<T>(method: Method, path: String, type: java.lang.reflect.Type, override val body: Any?) :
        ApiInput<T>(method, path, type)

    private class Query<T>(path: String, type: java.lang.reflect.Type, query: Map<String, String>) :
        ApiInput<T>(Method.GET, path, type) {
        init {
            // Fills the inherited parameter map, which the request appends as the query string; an
            // empty map gives a bare GET.
            parameters.putAll(query)
        }
    }

    /**
     * account defaults to null; only accountItems, chooseProfile and loginStatus pass one.
     */
    private fun <T> call(input: ApiInput<T>, account: Account? = null): ApiResponse<T> = try {
        environment.createRequest(account).execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    fun login(email: String, password: String): ApiResponse<LoginAnswer> = call(
        Body(Method.POST, "/v2/enduser/account/Login", LoginAnswer::class.java, mapOf("email" to email, "password" to password))
    )

    /**
     * The provider is always sent as google; every other field is read from the model as it is.
     */
    fun socialLogin(model: SocialLoginModel): ApiResponse<LoginAnswer> = call(
        Body(
            Method.POST, "/v2/enduser/account/SocialLogin", LoginAnswer::class.java, mapOf(
                "provider" to "google", "token" to model.getToken(), "socialUserId" to model.getUserId(),
                "email" to model.getEmail(), "firstName" to model.getFirstName(), "lastName" to model.getLastName(),
                "country" to model.getCountry()
            )
        )
    )

    /**
     * The model's privacyPolicyAccepted is sent under the key termsAccepted, so renaming either
     * side must keep this mapping.
     */
    fun register(model: UserModel): ApiResponse<RegisterAnswer> = call(
        Body(
            Method.POST, "/v2/enduser/account/Register", RegisterAnswer::class.java, mapOf(
                "email" to model.email, "password" to model.password, "firstName" to model.firstName,
                "lastName" to model.lastName, "phoneNumber" to model.phoneNumber, "country" to model.country,
                "termsAccepted" to model.privacyPolicyAccepted, "marketingPolicy" to model.marketingPolicyAccepted
            )
        )
    )

    fun emailStatus(email: String): ApiResponse<EmailStatusAnswer> =
        call(Query("/v2/enduser/account/EmailStatus", EmailStatusAnswer::class.java, mapOf("email" to email)))

    fun validatePassword(password: String): ApiResponse<ValidatePasswordModel> = call(
        Body(Method.POST, "/v2/enduser/account/ValidatePassword", ValidatePasswordModel::class.java, mapOf("password" to password))
    )

    /**
     * The answer is a list, so a TypeToken keeps the AccountItem element type for parsing.
     */
    fun accountItems(account: Account, userId: String): ApiResponse<List<AccountItem>> = call(
        Query("/v2/enduser/account/Accounts", object : TypeToken<List<AccountItem>>() {}.type, mapOf("userId" to userId)),
        account
    )

    /** Opens the session of [userId], another profile of the signed-in [account]. */
    fun chooseProfile(account: Account, userId: String): ApiResponse<LoginAnswer> =
        call(Body(Method.POST, "/v2/enduser/account/ChooseProfile", LoginAnswer::class.java, mapOf("userId" to userId)), account)

    /**
     * Sends an empty query, so the request carries nothing but the account.
     */
    fun loginStatus(account: Account): ApiResponse<LoginStatus> =
        call(Query("/v2/enduser/account/LoginStatus", LoginStatus::class.java, emptyMap()), account)
}
