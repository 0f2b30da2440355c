/*
 * Wraps PaymentsApi for the product, purchase and permission screens. Each method sends its
 * request through the shared call helper and reshapes a successful answer with map. Some methods
 * chain requests: they read the purchase first, go on only when it was found, and otherwise hand
 * on its error. Dates are sent as UTC text, and the two LiveData methods run their single call on
 * the IO dispatcher once they are observed.
 */
package payments

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.getDataOrNull
import app.api.map
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Checkout
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentMethodBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Purchase
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RevertProductUsageBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.RevertProductUsageResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Subscription
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UnpausePurchaseBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UnpausePurchaseResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.UseProductBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.PaymentState
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateBody
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateResponse
import jf.Product
import jf.PurchaseItem
import jf.UserPurchase
import kotlinx.coroutines.Dispatchers
import payments.PaymentsApi.Companion.call
import result.ApiResult
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Products, purchases, permissions and payments of the signed-in user, from the backend's payment endpoints. */
class PaymentsRepository(private val context: Context, private val api: PaymentsApi = PaymentsApi(context)) {

    /** Whether the user may take part in [entityId] (of [entityType]) on [date] (now when null). */
    suspend fun getPermissionInfo(
        executionMode: ExecutionMode,
        entityId: String,
        entityItemId: String?,
        entityType: EntityType,
        date: Date?
    ): ApiResult<PermissionInfo> = call {
        // A null date is replaced by the current time before formatting.
        api.permissionsApi.permissionsInfo(
            executionMode = executionMode,
            entityId = entityId,
            entityItemId = entityItemId,
            entityType = entityType,
            referenceDate = isoDate(date ?: Date())
        )
    }

    /**
     * Delegates to getPermissionInfo without changing anything.
     */
    suspend fun fetchPermissionInfo(
        executionMode: ExecutionMode,
        entityId: String,
        entityItemId: String?,
        entityType: EntityType,
        date: Date?
    ): ApiResult<PermissionInfo> = getPermissionInfo(executionMode, entityId, entityItemId, entityType, date)

    /** The products that can be bought for [entityId], in [currency]. */
    suspend fun getPurchasableProducts(
        executionMode: ExecutionMode,
        entityId: String,
        entityType: EntityType,
        redemptionType: String,
        currency: String = runCatching { Currency.getInstance(Locale.getDefault()).currencyCode }.getOrDefault("EUR"),
        isPackage: Boolean? = null
    ): ApiResult<List<Product>> = call {
        // The currency defaults to the default locale's currency code, or "EUR" when that lookup
        // throws. The three fixed numbers are passed to PurchaseApi as they are, and a null
        // products list becomes an empty one.
        api.purchaseApi.getPurchasableProducts(executionMode, entityId, entityType, currency, 0, 50, 50, isPackage, redemptionType)
    }.map { it.products.orEmpty() }

    /**
     * The single purchase read that getPayment, getUserPurchases, enrichPurchase and
     * deletePurchase build on.
     */
    suspend fun getPurchase(purchaseId: String): ApiResult<Purchase> = call { api.purchaseApi.getPurchase(purchaseId) }

    /** The purchase with its payment, as the payment check of a pending purchase reads it. */
    suspend fun getPayment(purchaseId: String): ApiResult<Purchase> = getPurchase(purchaseId)

    /** Spends the activity on the user's product; true when the service counted the use. */
    suspend fun useProduct(
        executionMode: ExecutionMode,
        physicalActivityId: String,
        itemId: String,
        checkPermission: Boolean,
        createActivity: Boolean,
        title: String?
    ): ApiResult<Boolean> = call {
        // Only an explicit used == true counts as used; a null or false flag gives false.
        api.purchaseApi.useProduct(UseProductBody(executionMode, physicalActivityId, itemId, checkPermission, createActivity, title))
    }.map { it.used == true }

    /** Gives back a use spent on [itemId] of [physicalActivityId]. */
    suspend fun revertUsage(physicalActivityId: String, itemId: String): ApiResult<RevertProductUsageResponse> =
        call { api.purchaseApi.revertProductUsage(RevertProductUsageBody(physicalActivityId, itemId)) }

    suspend fun prevalidateCoupon(code: String, productId: String): ApiResult<CouponsPrevalidateResponse> =
        call { api.checkoutApi.prevalidateCoupons(CouponsPrevalidateBody(code, productId)) }

    /**
     * The fetched purchase is wrapped in a UserPurchase.
     */
    suspend fun getUserPurchases(purchaseId: String): ApiResult<UserPurchase?> =
        getPurchase(purchaseId).map { UserPurchase(it) }

    /**
     * With history it reads both the purchase and its use history, always with isPackage false;
     * without history it reads only the purchase.
     */
    suspend fun refreshPurchase(purchaseId: String, withHistory: Boolean): ApiResult<UserPurchase?> =
        if (withHistory) enrichPurchase(purchaseId, false) else getUserPurchases(purchaseId)

    /** The purchase with the history of its uses. */
    suspend fun enrichPurchase(purchaseId: String, isPackage: Boolean): ApiResult<UserPurchase?> {
        val purchase = getPurchase(purchaseId)
        // When the purchase read gives no data, its result is returned with null data and the
        // history is never requested.
        val item = purchase.getDataOrNull() ?: return purchase.map { null }
        // The purchase already read and the history answer together build the UserPurchase.
        return call { api.purchaseApi.getPurchaseHistory(purchaseId, isPackage) }.map { UserPurchase(item, it) }
    }

    /** All of the user's purchases, expired ones included. */
    suspend fun getSuspendPurchases(): ApiResult<List<PurchaseItem>?> = call { api.purchaseApi.getPurchases() }

    suspend fun unpausePurchase(purchaseId: String): ApiResult<UnpausePurchaseResponse> =
        call { api.purchaseApi.unpausePurchase(UnpausePurchaseBody(purchaseId)) }

    suspend fun getPaymentState(paymentId: String): ApiResult<PaymentState> = call { api.checkoutApi.getPaymentState(paymentId) }

    /** A checkout at the payment provider to set the purchase's payment method; the provider's page completes it. */
    fun createCheckout(purchaseId: String, redirectSuccessUrl: String, redirectFailureUrl: String): LiveData<ApiResult<Checkout>> =
        liveData(Dispatchers.IO) {
            // Emits exactly one value, the checkout or its error.
            emit(call { api.purchaseApi.updatePurchasePaymentMethod(purchaseId, PaymentMethodBody(redirectSuccessUrl, redirectFailureUrl)) })
        }

    /** Ends the purchase: its subscription is cancelled. */
    suspend fun deletePurchase(purchaseId: String): ApiResult<Subscription> {
        val purchase = getPurchase(purchaseId)
        // A purchase without a subscription id gives an error that names the purchase; a failed
        // read passes on the service's message instead.
        val subscriptionId = purchase.getDataOrNull()?.subscriptionId
            ?: return ApiResult.error(purchase.getDataOrNull()?.let { "No subscription for purchase $purchaseId" } ?: (purchase as ApiResult.ApiError).message)
        // Only reached with a subscription id, so the delete always targets the purchase's own
        // subscription.
        return call { api.subscriptionApi.deleteSubscription(subscriptionId) }
    }

    /**
     * The product comes from the products endpoint in PaymentsApi, not from purchaseApi.
     */
    suspend fun getProduct(productId: String): ApiResult<Product> = api.getProductInfo(productId)

    /**
     * Emits one result on the IO dispatcher once observed.
     */
    fun sendFeedback(facilityId: String, topic: String, feedback: String): LiveData<ApiResult<Boolean>> =
        liveData(Dispatchers.IO) { emit(api.sendFeedback(facilityId, topic, feedback)) }

    /**
     * A new formatter is made for each call; it writes the same UTC layout with a literal Z as the
     * messenger's date text.
     */
    private fun isoDate(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
