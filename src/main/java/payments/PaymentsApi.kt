/*
 * Builds one Retrofit instance for the payment endpoints and exposes lazily created service
 * interfaces on top of it, plus suspend wrappers that answer ApiResult. Every request passes
 * through an interceptor that adds the app headers and the account's bearer token, both read when
 * the request is sent, so a change of account applies to the next call. The shared call helper in
 * the companion turns each Response wrapping a BaseResponse into either its data or an error that
 * carries the service's own message.
 */
package payments

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.withScheme
import com.google.gson.Gson
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CheckoutPrepareBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CheckoutPrepareResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CustomerPaymentMethod
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RedeemBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RedeemItem
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.CartRule
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.stripe.ConnectedAccountInfo
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import jf.Product
import okhttp3.OkHttpClient
import pay.api.CheckoutApi
import pay.api.PermissionsApi
import pay.api.PurchaseApi
import pay.api.StripeAccountApi
import pay.api.SubscriptionApi
import result.ApiResult
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

/**
 * The payment endpoints of the backend for the signed-in account: the Retrofit services of pay.api, built on the
 * service address with the app's headers and the account's token, and the calls the product screens make.
 */
class PaymentsApi(private val context: Context) {

    /** Payment calls with no interface of their own in pay.api. */
    interface ProductsApi {
        /**
         * Relative paths resolve against the base address, which is built to end in exactly one
         * slash.
         */
        @GET("app/products/{productId}")
        suspend fun getProduct(@Path("productId") productId: String): Response<BaseResponse<Product>>

        @POST("app/feedback")
        suspend fun sendFeedback(@Body body: FeedbackBody): Response<BaseResponse<Boolean>>
    }

    /**
     * Gson serializes it as the JSON body of the feedback POST.
     */
    class FeedbackBody(val facilityId: String, val topic: String, val feedback: String)

    /**
     * Built once, on first access of any service below.
     */
    private val retrofit: Retrofit by lazy {
        /**
         * Connect and read timeouts are ten seconds each; the interceptor runs on every request
         * sent through this client.
         */
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val config = AppInstance.getInstance()
                val builder = chain.request().newBuilder()
                // Each app header is added only when its config value is non-null.
                config.appId?.let { builder.header("x-mwapps-appid", it) }
                config.client?.let { builder.header("x-mwapps-client", it) }
                config.clientVersion?.let { builder.header("x-mwapps-clientversion", it) }
                // The token is looked up anew for each request; when there is no token, no
                // Authorization header is sent.
                AccountHelper.getToken(context, AccountHelper.getAccount(context))
                    ?.let { builder.header("Authorization", "Bearer $it") }
                chain.proceed(builder.build())
            }
            .build()
        /**
         * Trailing slashes are trimmed and one slash is added back, so an address with or without
         * a trailing slash gives the same base URL.
         */
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.lorlalia_service_address).withScheme().trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each service is created on its first access, and all of them share the one client and its
     * headers.
     */
    val checkoutApi: CheckoutApi by lazy { retrofit.create(CheckoutApi::class.java) }
    val purchaseApi: PurchaseApi by lazy { retrofit.create(PurchaseApi::class.java) }
    val permissionsApi: PermissionsApi by lazy { retrofit.create(PermissionsApi::class.java) }
    val subscriptionApi: SubscriptionApi by lazy { retrofit.create(SubscriptionApi::class.java) }
    val stripeAccountApi: StripeAccountApi by lazy { retrofit.create(StripeAccountApi::class.java) }
    val productsApi: ProductsApi by lazy { retrofit.create(ProductsApi::class.java) }

    /** Prepares a checkout of [productIds] at the payment provider; the provider's page then takes the payment. */
    suspend fun checkout(
        productIds: List<String>,
        paymentType: PaymentType,
        priceId: String,
        cart: List<String>,
        redirectSuccessUrl: String,
        redirectFailureUrl: String,
        cloudId: String?,
        facilityId: String?,
        userId: String?,
        email: String?,
        name: String?,
        pay: Boolean,
        referralCode: String?,
    ): ApiResult<CheckoutPrepareResponse> = call {
        checkoutApi.prepareCheckout(
            CheckoutPrepareBody(
                productIds, paymentType, priceId, cart, redirectSuccessUrl, redirectFailureUrl,
                cloudId, facilityId, userId, email, name, pay, referralCode
            )
        )
    }

    suspend fun redeem(productIds: List<String>): ApiResult<List<RedeemItem>> =
        call { purchaseApi.redeemProduct(RedeemBody(productIds)) }

    suspend fun getCartRules(): ApiResult<List<CartRule>> = call { checkoutApi.getCartRules() }

    suspend fun getConnectedAccountInfo(): ApiResult<ConnectedAccountInfo> = call { stripeAccountApi.getConnectedAccountInfo() }

    suspend fun getProductInfo(productId: String): ApiResult<Product> = call { productsApi.getProduct(productId) }

    /**
     * A success gives the methods list, or an empty list when the service sends none; an error is
     * rebuilt with its message, cause and field errors kept.
     */
    suspend fun getPaymentMethods(): ApiResult<List<CustomerPaymentMethod>> =
        call { checkoutApi.getPaymentMethods() }.let { result ->
            when (result) {
                is ApiResult.ApiSuccess -> ApiResult.success(result.data.methods.orEmpty())
                is ApiResult.ApiError -> ApiResult.ApiError(result.message, result.throwable, result.errors)
            }
        }

    suspend fun sendFeedback(facilityId: String, topic: String, feedback: String): ApiResult<Boolean> =
        call { productsApi.sendFeedback(FeedbackBody(facilityId, topic, feedback)) }

    companion object {
        /**
         * Used only to parse error bodies when a response carries no parsed body.
         */
        private val gson = Gson()

        /**
         * The data of a successful answer; otherwise an error with the service's message and, for an HTTP error
         * status, the HttpException (so callers can tell a 403 from other failures).
         */
        suspend fun <T> call(request: suspend () -> Response<out BaseResponse<T>?>): ApiResult<T> = try {
            // The request runs in the caller's coroutine context; call does not switch dispatchers
            // itself.
            val response = request()
            val data = response.body()?.data
            // A 2xx answer whose data is null is treated as a failure too.
            if (response.isSuccessful && data != null) {
                ApiResult.success(data)
            } else {
                // The message comes from the first error in the parsed body, else from the first
                // error parsed out of the raw error body, else from the status; for example, a 404
                // whose body cannot be parsed gives "HTTP 404".
                val message = response.body()?.errors?.firstOrNull()?.message
                    ?: response.errorBody()?.string()?.let { text ->
                        runCatching { gson.fromJson(text, BaseResponse::class.java)?.errors?.firstOrNull()?.message }.getOrNull()
                    }
                    ?: "HTTP ${response.code()}"
                // An HttpException is attached only for a non-2xx status, so a 2xx answer without
                // data carries no cause.
                ApiResult.error(message, if (response.isSuccessful) null else HttpException(response))
            }
        } catch (e: Exception) {
            // Network and conversion exceptions thrown by the request become errors as well.
            ApiResult.error(e)
        }
    }
}
