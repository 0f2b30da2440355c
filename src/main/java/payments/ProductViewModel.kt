/*
 * Builds LiveData streams for a product purchase screen, each running on the IO dispatcher and
 * emitting ApiResult values, except the facility lookup, which hands back the repository's stream.
 * Checkout preparation chains three lookups from sessionStore and repositoryFeature, stops with an
 * error at the first one whose data is null, and then passes their results to
 * paymentsApi.checkout. Product info loading fetches the product and the saved payment methods,
 * maps the methods to PaymentMethodItem rows with exactly one selected when any exist, and turns
 * the product's fields into an ordered list of localized PurchaseDetailLine texts. The redeem,
 * cart rules and connected account calls emit a single API result unchanged.
 */
package payments

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CheckoutPrepareResponse
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CustomerPaymentMethod
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentType
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails as FacilityDetail
import base.BaseViewModel
import hf.isBankAccount
import jf.Product
import kotlinx.coroutines.Dispatchers
import resource.Resource
import result.ApiResult
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.getOrThrow
import app.api.map
import yr.PaymentMethodItem
import yr.ProductDetails
import yr.PurchaseDetailLine
import yt.orFalse
import zr.PaymentUtils

class ProductViewModel : BaseViewModel() {

    fun prepareCheckout(
        context: Context,
        product: Product,
        paymentType: PaymentType,
        facilityId: String?,
        pay: Boolean,
        redirectSuccessUrl: String,
        redirectFailureUrl: String,
        referralCodeToTransfer: String?,
    ): LiveData<ApiResult<CheckoutPrepareResponse>> = liveData(Dispatchers.IO) {
        // Each of the three checks below ends the stream early, so checkout is only reached once
        // the profile, cloud id and cart ids all have data.
        val userInfo = sessionStore(context).getUserProfileSuspend(false)
        if (userInfo.getDataOrNull() == null) {
            // A profile failure emits ApiResult.error with its message, or an empty string when
            // there is none, while the later checks wrap their message in a RuntimeException
            // failure.
            emit(ApiResult.error(userInfo.getErrorMessage().orEmpty()))
            return@liveData
        }

        // A null facility user maps to a null cloud id, so it fails the same check as a missing
        // id.
        val cloudId = repositoryFeature(context).getSuspendFacilityUserData().map { it?.cloudId }
        if (cloudId.getDataOrNull() == null) {
            emit(ApiResult.failure(RuntimeException(cloudId.getErrorMessage())))
            return@liveData
        }

        // An empty cart gives an empty list, which passes the null check; only a cart with no data
        // stops the stream.
        val cart = repositoryFeature(context).getSuspendCartItems().map {
            it?.items?.map { it.id.toString() }
        }
        if (cart.getDataOrNull() == null) {
            emit(ApiResult.failure(RuntimeException(cart.getErrorMessage())))
            return@liveData
        }
        // The non-null assertion on the cart relies on the check above, and each redirect URL
        // becomes an empty string when formatting returns null.
        val response = paymentsApi(context).checkout(
            listOf(product.j()),
            paymentType,
            product.q()?.b().orEmpty(),
            cart.getOrThrow()!!,
            PaymentUtils.formatRedirectUrl(redirectSuccessUrl).orEmpty(),
            PaymentUtils.formatRedirectUrl(redirectFailureUrl).orEmpty(),

            cloudId.getOrThrow(),
            facilityId,
            userInfo.getOrThrow().userId,
            userInfo.getOrThrow().email,
            userInfo.getOrThrow().name,
            pay,
            referralCodeToTransfer,
        )
        emit(response)
    }

    fun redeem(context: Context, productIds: List<String>) = liveData(Dispatchers.IO) {
        val res = paymentsApi(context).redeem(productIds)
        emit(res)
    }

    fun getCartRules(context: Context) = liveData(Dispatchers.IO) {
        val res = paymentsApi(context).getCartRules()
        emit(res)
    }

    fun getConnectedAccountInfo(context: Context) = liveData(Dispatchers.IO) {
        val res = paymentsApi(context).getConnectedAccountInfo()
        emit(res)
    }

    /**
     * Returns the repository's LiveData directly, with no IO block of its own.
     */
    fun getFacilityDetail(context: Context, facilityId: String): LiveData<Resource<FacilityDetail>> =
        repositoryFeature(context).getFacilityDetail(facilityId)

    /**
     * Bank accounts get the bank icon; every other details type gets the credit card icon.
     */
    fun CustomerPaymentMethod.Details.getPaymentMethodIcon(): Int {
        return if (isBankAccount) R.drawable.ic_payment_bank_account else R.drawable.ic_payment_credit_card
    }

    fun CustomerPaymentMethod.Details.getPaymentMethodLabel(): String {
        // With last4 "4242" and brand "Visa", a card reads "Visa *****4242", while a bank account
        // shows only asterisks before the last four digits.
        return if (isBankAccount) "*****************${last4}" else "${brand} *****${last4}"
    }

    /**
     * Only a failed product lookup stops the stream; a failed payment methods call leaves the list
     * empty and the product still loads.
     */
    fun getProductInfoLiveData(context: Context, id: String): LiveData<ApiResult<ProductDetails>> = liveData(Dispatchers.IO) {
        val details = paymentsApi(context).getProductInfo(id)
        val product = details.getDataOrNull()
        if (product == null) {
            emit(ApiResult.failure(RuntimeException(details.getErrorMessage())))
            return@liveData
        }
        val methods = paymentsApi(context).getPaymentMethods().getDataOrNull()

        // Methods without details still get a row, using the credit card icon and an empty label.
        val paymentMethods = methods?.map { method ->
            PaymentMethodItem(icon = method.details?.getPaymentMethodIcon()
                    ?: R.drawable.ic_payment_credit_card,
                label = method.details?.getPaymentMethodLabel().orEmpty(),
                selected = method.isDefault.orFalse(),
                rawMethod = method)
        }.orEmpty()

        // With no default flagged, the first method becomes selected; an empty list stays empty.
        if (paymentMethods.none { it.selected }) {
            paymentMethods.firstOrNull()?.selected = true

        } else {
            // Keep only the first selected method when several are flagged
            if (paymentMethods.count { it.selected } > 1) {
                // For example, flags [false, true, true] become [false, true, false].
                val selectedIndex = paymentMethods.indexOfFirst { it.selected }
                paymentMethods.forEachIndexed { index, paymentMethod ->
                    paymentMethod.selected = index == selectedIndex
                }
            }
        }

        val permission = product.e()
        // The per-day and per-week lines are each built only when their flag on permission is
        // true, with a count of 0 when the value is null.
        val perDay = permission?.let {
            if (it.c().orFalse()) {
                PurchaseDetailLine(context.getString(
                    R.string.product_permission_per_day,
                    it.e() ?: 0))
            } else {
                null
            }
        }

        val perWeek = permission?.let {
            if (it.d().orFalse()) {
                PurchaseDetailLine(context.getString(
                    R.string.product_permission_per_week,
                    it.f() ?: 0))
            } else {
                null
            }
        }

        // getValidityLabel may return null, in which case no validity line is added.
        val validity = product.let {
            it.getValidityLabel(context)
        }?.let { PurchaseDetailLine(it) }

        // A value above 1 is written before the unit label fetched with the true flag, so 3 gives
        // "3 " plus that label; 1, lower values or null use the plain unit label.
        val expirationPeriod = product.e()?.b()?.let {
            if (it > 1) {
                String.format("%s %s", it, PaymentUtils.getPeriodUnitLabel(context, product.e()?.a(), true))
            } else {
                PaymentUtils.getPeriodUnitLabel(context, product.e()?.a())
            }
        } ?: PaymentUtils.getPeriodUnitLabel(context, product.e()?.a())

        // A non-zero i() gives a credits line; a null or zero i() falls through to the unlimited
        // pass text.
        val description = if (product.e()?.i() != null && product.e()?.i() != 0) {
            // A null or empty h() falls back to common_credit_unit_name for a count of exactly 1
            // and common_credits_unit_name otherwise.
            val creditUnit = product.e()?.h()?.takeIf { it.isNotEmpty() }
                ?: context.getString(
                    if (product.e()?.i() == 1) R.string.common_credit_unit_name else R.string.common_credits_unit_name
                )
            val recurrence = product.q()?.c()
            if (recurrence != null) {
                // With 10 credits and a recurrence b() of 2, this reads "10 <unit> / 2 <period
                // label>".
                var label = "${product.e()?.i()} $creditUnit / ${recurrence.b()} ${product.getRecurringPeriodLabel(context)}"
                // The expiry suffix is added only when g() is null or false.
                if (product.e()?.g() == null || product.e()?.g() == false) {
                    val expiration = "${product.e()?.b()} ${product.getExpirationUnitLabel(context)}"
                    label = label + " - " + String.format(context.getString(R.string.product_expire_after), expiration)
                }
                PurchaseDetailLine(label)
            } else {
                val credits = "${product.e()?.i()} $creditUnit"
                val expiration = "${product.e()?.b()} ${product.getExpirationUnitLabel(context)}"
                PurchaseDetailLine(credits + " - " + String.format(context.getString(R.string.product_expire_after), expiration))
            }
        } else {
            // expirationPeriod is used only in this branch; when g() is true, the line is just the
            // unlimited pass text.
            var limitUserLabel = ""
            if (product.e()?.g() == null || product.e()?.g() == false) {
                limitUserLabel = String.format(context.getString(R.string.product_expire_after), expirationPeriod)
            }
            PurchaseDetailLine(
                if (limitUserLabel.isEmpty()) {
                    context.getString(R.string.product_unlimited_pass)
                } else {
                    "${context.getString(R.string.product_unlimited_pass)} - $limitUserLabel"
                }
            )
        }

        // An m() above 0 picks one of four format strings by y() and by whether m() is 1, then
        // fills in m(); a null or zero m() adds no line.
        val additionalTxt =
            if ((product.m() ?: 0) > 0) PurchaseDetailLine(String.format(context.getString(if (product.y()) {
                if (product.m() == 1) {
                    R.string.product_max_purchases_use
                } else {
                    R.string.product_max_purchases_uses
                }
            } else {
                if (product.m() == 1) {
                    R.string.product_max_purchase
                } else {
                    R.string.product_max_purchases
                }
            }), product.m() ?: 0)) else null

        // listOfNotNull drops the lines that were not built and keeps this order in the emitted
        // details.
        val extraNeeds = listOfNotNull(perDay, perWeek, description, validity, additionalTxt)

        emit(ApiResult.success(ProductDetails(product, extraNeeds, paymentMethods)))
    }
}
