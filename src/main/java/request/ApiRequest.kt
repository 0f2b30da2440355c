package request

import android.accounts.Account
import android.content.Context
import app.account.AccountHelper
import app.api.model.ResponseWrapper
import app.config.ApiConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * A client of the backend service for one account. [execute] sends an [ApiInput] with the app's headers and the
 * account's token and parses the `{"data": …, "errors": […]}` answer. [clientConfig] and [id] name what a client
 * works on (a facility url, a user or event id) for the calls its subclass builds.
 */
open class ApiRequest(
    protected val context: Context,
    protected val instance: ApiConfig,
    protected val clientConfig: String?,
    protected val id: String?,
    protected val account: Account?
) {
    private val headers = LinkedHashMap<String, String>()
    private var accountName: String? = null
    private var logLevel = HttpLoggingInterceptor.Level.NONE
    var payload: Interceptor? = null

    fun setAccountName(name: String) { accountName = name }
    fun setAppId(appId: String) { headers["x-mwapps-appid"] = appId }
    fun setAppClient(client: String) { headers["x-mwapps-client"] = client }
    fun setAppClientVersion(version: String) { headers["x-mwapps-clientversion"] = version }
    fun addHeader(name: String, value: String) { headers[name] = value }
    fun setLogLevel(level: HttpLoggingInterceptor.Level) { logLevel = level }

    /** The headers set on this client (app id, client, version, time zone and any added). */
    fun headers(): Map<String, String> = headers
    fun logLevel(): HttpLoggingInterceptor.Level = logLevel

    private var signedIn: Pair<Context, Account?>? = null

    /** Signs this client's requests with [account]'s token (for clients built without one). */
    fun useAccount(context: Context, account: Account?) { signedIn = context to account }

    /** The Bearer token the requests carry, if an account is set. */
    fun token(): String? = (signedIn ?: (context to account)).let { (c, a) -> a?.let { AccountHelper.getToken(c, it) } }

    open fun <T> execute(input: ApiInput<T>): ResponseWrapper<T> {
        val base = (instance.serviceAddress ?: error("No service address configured")).trimEnd('/')
        val url = HttpUrl.get(base + input.path).newBuilder().apply {
            input.parameters.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
        val builder = Request.Builder().url(url)
        instance.appId?.let { builder.header("x-mwapps-appid", it) }
        instance.client?.let { builder.header("x-mwapps-client", it) }
        instance.clientVersion?.let { builder.header("x-mwapps-clientversion", it) }
        ApiConfig.headers.forEach { builder.header(it.name, it.value) }
        headers.forEach { (k, v) -> builder.header(k, v) }
        token()?.let { builder.header("Authorization", "Bearer $it") }
        val json = input.body?.let { gson.toJson(it) } ?: "{}"
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)
        when (input.method) {
            Method.GET -> builder.get()
            Method.POST -> builder.post(body)
            Method.PUT -> builder.put(body)
            Method.DELETE -> builder.delete(body)
        }
        val timeout = ApiConfig.timeouts.firstOrNull()?.toLong() ?: 10_000L
        val client = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .apply { payload?.let { addInterceptor(it) } }
            .addInterceptor(HttpLoggingInterceptor().setLevel(if (ApiConfig.logEnabled) HttpLoggingInterceptor.Level.BODY else logLevel))
            .build()
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body()?.string().orEmpty()
            // A Kotlin Boolean/Int answer type is a Java primitive class: the wrapper needs its boxed class.
            val answerType = (input.responseType as? Class<*>)?.kotlin?.javaObjectType ?: input.responseType
            val type = TypeToken.getParameterized(ResponseWrapper::class.java, answerType).type
            val parsed: ResponseWrapper<T>? = runCatching { gson.fromJson<ResponseWrapper<T>>(text, type) }.getOrNull()
            if (parsed != null && (response.isSuccessful || !parsed.errors.isNullOrEmpty())) return parsed
            return ResponseWrapper(null, listOf(ResponseWrapper.ResponseError("HTTP ${response.code()}", response.code().toString())))
        }
    }

    companion object {
        val gson = Gson()
    }
}
