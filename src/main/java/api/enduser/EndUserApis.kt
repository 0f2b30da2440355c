/*
 * Each create call builds a new OkHttpClient with 10-second connect and read timeouts and a new
 * Retrofit instance. The interceptor reads ApiConfig and the account on every request, so later
 * config or sign-in changes apply to later calls.
 */
package api.enduser

import android.content.Context
import app.account.AccountHelper
import app.config.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the end-user Retrofit interfaces ([EndUserApi], [AccessApi]) against the configured service address,
 * with the app headers and the signed-in account's Bearer token on every call.
 */
object EndUserApis {

    fun <T> create(context: Context, api: Class<T>): T {
        val appContext = context.applicationContext
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().apply {
                    // Each app header is added only when its config value is non-null.
                    ApiConfig.appId?.let { header("x-mwapps-appid", it) }
                    ApiConfig.client?.let { header("x-mwapps-client", it) }
                    ApiConfig.clientVersion?.let { header("x-mwapps-clientversion", it) }
                    ApiConfig.headers.forEach { header(it.name, it.value) }
                    // The Authorization header is added only when an account exists and it holds a
                    // token.
                    AccountHelper.getAccount(appContext)?.let { AccountHelper.getToken(appContext, it) }
                        ?.let { header("Authorization", "Bearer $it") }
                }.build()
                chain.proceed(request)
            }
            .build()
        // A missing address throws IllegalStateException; otherwise the address ends in exactly
        // one slash, so "host/api//" becomes "host/api/".
        val base = (ApiConfig.serviceAddress ?: error("No service address configured")).trimEnd('/') + "/"
        return Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api)
    }

    /**
     * Wraps the generated EndUserApi in an EndUserRequest.
     */
    fun endUser(context: Context): EndUserRequest = EndUserRequest(create(context, EndUserApi::class.java))

    fun access(context: Context): AccessApi = create(context, AccessApi::class.java)
}
