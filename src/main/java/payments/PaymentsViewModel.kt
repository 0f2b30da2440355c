/*
 * Exposes purchase, payment and product operations as LiveData, most of them running one
 * repository call on the IO dispatcher and emitting its result once. The richest path,
 * getUserPurchaseLiveData, maps a fetched purchase into PurchaseDetails with display lines built
 * from the item's product limits, string resources and the PurchaseTexts and ProductTexts helpers.
 * getPaymentStatus polls the payment state until a succeeded state or the timeout, then waits
 * before emitting. Each method gets its repository through repository(context); createCheckout and
 * sendFeedback return the repository's result directly instead of wrapping it in LiveData.
 */
package payments

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.PaymentState

import base.BaseViewModel

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.delay

import result.ApiResult

import vj.pollUntilNotNull

import app.api.getDataOrNull
import app.api.map

import yr.PurchaseDetailLine
import yr.PurchaseDetails

import yt.orDefault

import zr.ProductTexts

class PaymentsViewModel() : BaseViewModel() {

    /**
     * Emits the purchase result with its data mapped to PurchaseDetails, and a null purchase stays
     * null. The details list has five entries in fixed order: daily limit, weekly limit, title,
     * credit or pass line, and max purchases. Because listOf keeps nulls, a skipped line stays in
     * the list as a null entry. The credit or pass entry is always present.
     */
    fun getUserPurchaseLiveData(context: Context, id: String): LiveData<ApiResult<PurchaseDetails?>> =
        liveData(Dispatchers.IO) {
            val repository = repository(context)
            emit(
                repository.getUserPurchases(id)
                    .map { purchase ->
                        purchase?.let {
                            val item = it.item
                            val limits = item?.product?.limits
                            // This converted count only chooses the unit label below; the expiry
                            // texts later insert limits.count as it stands.
                            val count = limits?.count?.toInt()
                            PurchaseDetails(
                                purchase = it,
                                details = listOf(
                                    limits?.takeIf { c -> c.dailyEnabled.orDefault() }
                                        ?.let {
                                            // Built only when dailyEnabled resolves true through
                                            // orDefault; a null dailyLimit is shown as 0.
                                            PurchaseDetailLine(
                                                context.getString(
                                                    R.string.product_permission_per_day,
                                                    it.dailyLimit ?: 0
                                                )
                                            )
                                        },
                                    limits?.takeIf { c -> c.weeklyEnabled.orDefault() }
                                        ?.let {
                                            // Same rule as the daily line, using weeklyEnabled and
                                            // weeklyLimit.
                                            PurchaseDetailLine(
                                                context.getString(
                                                    R.string.product_permission_per_week,
                                                    it.weeklyLimit ?: 0
                                                )
                                            )
                                        },
                                    item
                                        ?.let { i -> PurchaseTexts.title(i, context) }
                                        ?.let { t -> PurchaseDetailLine(t) },
                                    if (count != null && count > 1) {
                                        // A count above 1 prefixes the count to unitLabel called
                                        // with true; for example, count 3 gives "3 " followed by
                                        // that label. A null, 0 or 1 count falls to the else
                                        // branch, which calls unitLabel without the third
                                        // argument.
                                        String.format(
                                            "%s %s",
                                            count,
                                            ProductTexts.unitLabel(
                                                context,
                                                limits?.type,
                                                true
                                            )
                                        )
                                    } else {
                                        ProductTexts.unitLabel(context, limits?.type)
                                    }.let { countText ->
                                        // The credits are those left on the purchase.
                                        val credits = item?.creditsLeft ?: limits?.credits
                                        // A non-empty unitLabel from the limits wins. If it is
                                        // empty or null, the singular resource is used only when
                                        // credits is exactly 1, so a null credits value takes the
                                        // plural.
                                        val unit = limits?.unitLabel?.ifEmpty { null }
                                            ?: context.getString(
                                                if (credits == 1) {
                                                    R.string.common_credit_unit_name
                                                } else {
                                                    R.string.common_credits_unit_name
                                                }
                                            )
                                        // The gate uses limits.credits, not the credits shown. A
                                        // non-null, non-zero total builds a credit line, so total
                                        // 10 with creditsLeft 0 displays 0. A zero or missing
                                        // total, or missing limits, falls to the run block below.
                                        limits?.credits
                                            ?.takeIf { c -> c != 0 }
                                            ?.let {
                                                // Items with usesCredits true get credits with an
                                                // optional validity suffix. All other items get
                                                // credits followed by an expire-after text.
                                                if (item != null && item.usesCredits == true) {
                                                    // Present only when both the validity unit text and
                                                    // the product's validityCount are non-null. For
                                                    // example, validityCount 30 gives "/ 30 " plus the
                                                    // unit text.
                                                    val expiryText = PurchaseTexts.validityUnit(item, context)
                                                        ?.let { unitText ->
                                                            item.product?.validityCount
                                                                ?.let { cnt -> "/ ${cnt.toInt()} $unitText" }
                                                        }
                                                    // For example, 5 credits with the resolved unit and
                                                    // that expiry gives "5 <unit> / 30 <unit>"; with no
                                                    // expiry, only "5 <unit>".
                                                    var text = "$credits $unit" + (expiryText?.let { e -> " $e" } ?: "")
                                                    // The expire-after suffix is added when limited is
                                                    // false or null, and skipped only when it is true.
                                                    if (!(limits?.limited ?: false)) {
                                                        text += " - ${
                                                            String.format(
                                                                context.getString(R.string.product_expire_after),
                                                                "${limits?.count} ${
                                                                    PurchaseTexts.productUnit(
                                                                        item,
                                                                        context
                                                                    )
                                                                }"
                                                            )
                                                        }"
                                                    }
                                                    PurchaseDetailLine(
                                                        text
                                                    )
                                                } else {
                                                    // The format argument joins limits.count as it
                                                    // stands with countText, the label text chosen
                                                    // above.
                                                    val countValue = "${limits?.count} $countText"
                                                    PurchaseDetailLine(
                                                        "$credits $unit - ${
                                                            String.format(
                                                                context.getString(R.string.product_expire_after),
                                                                countValue
                                                            )
                                                        }"
                                                    )
                                                }
                                            }
                                            ?: run {
                                                // No credit limit: an unlimited pass, optionally with an expiry
                                                val limitUserLabel =
                                                    if (limits?.limited != null && limits?.limited != false) {
                                                        ""
                                                    } else {
                                                        // When limited is neither null nor false, the label
                                                        // stays empty. Otherwise it is the expire-after
                                                        // string filled with countText.
                                                        String.format(
                                                            context.getString(R.string.product_expire_after),
                                                            countText
                                                        )
                                                    }
                                                // An empty label yields the plain unlimited-pass
                                                // text. Otherwise " - " and the label follow that
                                                // text.
                                                PurchaseDetailLine(
                                                    if (limitUserLabel.isEmpty()) {
                                                        context.getString(R.string.product_unlimited_pass)
                                                    } else {
                                                        context.getString(R.string.product_unlimited_pass) + " - $limitUserLabel"
                                                    }
                                                )
                                            }
                                    },
                                    item
                                        ?.maxPurchases
                                        ?.toInt()
                                        ?.takeIf { it > 0 }
                                        ?.let {
                                            // singleUse chooses the use/uses resources, and every
                                            // other item the purchase/purchases ones; a value of 1
                                            // picks the singular. Only a maxPurchases above zero
                                            // makes a line; for example, 3 on a non-single-use
                                            // item formats product_max_purchases with 3.
                                            val maxPurchasesResId = if (item?.singleUse == true) {
                                                if (it == 1) R.string.product_max_purchases_use else R.string.product_max_purchases_uses
                                            } else {
                                                if (it == 1) R.string.product_max_purchase else R.string.product_max_purchases
                                            }
                                            PurchaseDetailLine(
                                                String.format(
                                                    context.getString(maxPurchasesResId),
                                                    it
                                                )
                                            )
                                        }
                                )
                            )
                        }
                    }
            )
        }

    /**
     * Emits the repository's unpause result unchanged.
     */
    fun unpausePurchase(context: Context, purchaseId: String) = liveData(Dispatchers.IO) {
        emit(repository(context).unpausePurchase(purchaseId))
    }

    fun getSuspendPurchaseList(context: Context) = liveData(Dispatchers.IO) {
        // Suspended purchases are mapped through NotExpiredFilter, so expired items are dropped
        // and a null list becomes empty.
        emit(repository(context).getSuspendPurchases().map(NotExpiredFilter))
    }

    /**
     * Passes pollUntilNotNull a 60000 ms timeout and a block that returns the state only when its
     * status is "succeeded". An error result or any other status returns null from the block. A
     * null outcome emits an error with an empty message, and a state emits success.
     */
    fun getPaymentStatus(context: Context, paymentId: String, delay: Long): LiveData<ApiResult<PaymentState>> =
        liveData(Dispatchers.IO) {
            val paymentState: PaymentState? = repository(context).let { repository ->
                pollUntilNotNull(timeoutMillis = 60000L) {
                    val result = repository.getPaymentState(paymentId)
                    // Only a succeeded payment ends the polling
                    result.getDataOrNull()
                        ?.takeIf { it.status == "succeeded" }
                }
            }
            // This wait runs whatever the poll returned, so the emission always comes at least
            // delay ms after polling ends.
            delay(delay)
            emit(
                paymentState?.let { state ->
                    ApiResult.success(state)
                } ?: ApiResult.error("")
            )
        }

    /**
     * Refreshes with the second argument true and emits the repository result unchanged.
     */
    fun refreshPurchaseData(context: Context, id: String) = liveData(Dispatchers.IO) {
        emit(repository(context).refreshPurchase(id, true))
    }

    /**
     * Runs on the caller's thread without liveData or the IO dispatcher, and returns whatever the
     * repository returns.
     */
    fun createCheckout(context: Context, id: String, redirectSuccessUrl: String, redirectFailureUrl: String) =
        repository(context).createCheckout(id, redirectSuccessUrl, redirectFailureUrl)

    /**
     * Emits the repository's delete result unchanged.
     */
    fun deletePurchase(context: Context, id: String) = liveData(Dispatchers.IO) {
        emit(repository(context).deletePurchase(id))
    }

    fun performEnrichPurchaseWithHistoryItems(context: Context, purchaseId: String) =
        liveData(Dispatchers.IO) {
            // The enrich call passes true. Mapping through AlwaysTruePredicate replaces any data
            // the result carries with true, whatever the purchase was, null included.
            emit(repository(context).enrichPurchase(purchaseId, true).map(AlwaysTruePredicate))
        }

    /**
     * Emits the fetched product result unchanged.
     */
    fun getProduct(context: Context, id: String) = liveData(Dispatchers.IO) {
        emit(repository(context).getProduct(id))
    }

    /**
     * Like createCheckout, this is not wrapped in liveData and runs on the caller's thread.
     */
    fun sendFeedback(context: Context, facilityId: String, topic: String, feedback: String) =
        repository(context).sendFeedback(facilityId, topic, feedback)
}
