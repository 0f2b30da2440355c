/*
 * Retrofit endpoints for purchases and products: listing and fetching purchases, unpausing,
 * purchasable products, using, redeeming and reverting product usage, changing a purchase's
 * payment method, and usage history. All are suspend calls returning the raw Response around
 * BaseResponse, so callers handle HTTP errors and unwrapping themselves.
 */
package pay.api

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Checkout
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentMethodBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ProductGroup
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Purchase
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PurchaseHistoryItem
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RedeemBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RedeemItem
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RevertProductUsageBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RevertProductUsageResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UnpausePurchaseBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UnpausePurchaseResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UseProductBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UseProductResponse
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PurchaseApi {

    @GET("app/purchases")
    suspend fun getPurchases(): Response<BaseResponse<List<Purchase>>>

    @POST("app/purchases/unpause")
    suspend fun unpausePurchase(@Body requestBody: UnpausePurchaseBody): Response<BaseResponse<UnpausePurchaseResponse>>

    /**
     * All parameters are sent as query values. from, to and limit go as integers, and a null
     * isPackage drops that parameter, so the server applies its own default.
     */
    @GET("app/products/purchasable")
    suspend fun getPurchasableProducts(
        @Query("executionMode") executionMode: ExecutionMode,
        @Query("entityId") entityId: String,
        @Query("entityType") entityType: EntityType,
        @Query("currency") currency: String,
        @Query("from") from: Int,
        @Query("to") to: Int,
        @Query("limit") limit: Int,
        @Query("isPackage") isPackage: Boolean?,
        @Query("redemptionType") redemptionType: String
    ): Response<BaseResponse<ProductGroup>>

    /**
     * Takes a RevertProductUsageBody, even though the parameter is named useProductBody.
     */
    @POST("app/products/revertUsage")
    suspend fun revertProductUsage(@Body useProductBody: RevertProductUsageBody): Response<BaseResponse<RevertProductUsageResponse>>

    @POST("app/products/redeem")
    suspend fun redeemProduct(@Body redeemBody: RedeemBody): Response<BaseResponse<List<RedeemItem>>>

    @GET("app/purchases/{purchaseId}")
    suspend fun getPurchase(@Path("purchaseId") purchaseId: String): Response<BaseResponse<Purchase>>

    @POST("app/products/use")
    suspend fun useProduct(@Body useProductBody: UseProductBody): Response<BaseResponse<UseProductResponse>>

    /**
     * Returns a Checkout rather than a Purchase, so the caller receives checkout data for the new
     * payment method.
     */
    @POST("app/purchases/{purchaseId}/payment-method")
    suspend fun updatePurchasePaymentMethod(
        @Path("purchaseId") purchaseId: String,
        @Body updatePaymentBody: PaymentMethodBody
    ): Response<BaseResponse<Checkout>>

    /**
     * Here isPackage is non-null and always sent, unlike in getPurchasableProducts.
     */
    @GET("app/products/history/{purchaseId}")
    suspend fun getPurchaseHistory(
        @Path("purchaseId") purchaseId: String,
        @Query("isPackage") isPackage: Boolean
    ): Response<BaseResponse<List<PurchaseHistoryItem>>>

}
