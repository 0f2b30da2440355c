/*
 * Retrofit endpoints for checkout: payment status by id, preparing a checkout, coupon
 * prevalidation, the customer's payment methods and cart rules. Each is a suspend function
 * returning the raw Response, so callers check the HTTP status and unwrap BaseResponse themselves.
 */
package pay.api

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CheckoutPrepareBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CheckoutPrepareResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CustomerPaymentMethodsResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.CartRule
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.PaymentState
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateResponse
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CheckoutApi {

    /**
     * paymentId is substituted into the path and URL-encoded by Retrofit.
     */
    @GET("checkout/payment/{id}/status")
    suspend fun getPaymentState(@Path("id") paymentId: String): Response<BaseResponse<PaymentState>>

    @POST("app/checkout/prepare")
    suspend fun prepareCheckout(@Body prepareBody: CheckoutPrepareBody): Response<BaseResponse<CheckoutPrepareResponse>>

    @POST("app/coupons/prevalidate")
    suspend fun prevalidateCoupons(@Body couponsBody: CouponsPrevalidateBody): Response<BaseResponse<CouponsPrevalidateResponse>>

    @GET("app/customer/method")
    suspend fun getPaymentMethods(): Response<BaseResponse<CustomerPaymentMethodsResponse>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL, unlike the relative paths above.
     */
    @GET("/checkout/cart/rules")
    suspend fun getCartRules(): Response<BaseResponse<List<CartRule>>>

}
