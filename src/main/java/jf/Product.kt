package jf

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R
import zr.PaymentUtils

/**
 * A product the facility sells: a pass or credit pack with its price (one-off or recurring), its usage limits and
 * how long it stays valid.
 */
class Product(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val price: Price? = null,
    val limits: Limits? = null,
    val validityCount: Double? = null,
    val validityUnit: String? = null,
    val maxPurchases: Int? = null,
    val singleUse: Boolean = false,
) {
    class Price(val priceId: String?, val amount: Double?, val currency: String?, val recurring: Recurring?) {
        // The names the product view model calls.
        fun b(): String? = priceId
        fun c(): Recurring? = recurring
    }

    class Recurring(val interval: String?, val intervalCount: Int?) {
        fun b(): Int? = intervalCount
    }

    /**
     * Credits (or unlimited use when none) that expire after [count] periods of [type] unless [limited] is set;
     * optional daily and weekly caps.
     */
    class Limits(
        val type: String? = null,
        val count: Long? = null,
        val credits: Int? = null,
        val unitLabel: String? = null,
        val limited: Boolean? = null,
        val dailyEnabled: Boolean? = null,
        val dailyLimit: Int? = null,
        val weeklyEnabled: Boolean? = null,
        val weeklyLimit: Int? = null,
    ) {
        // The names the product view model calls.
        fun a(): String? = type
        fun b(): Long? = count
        fun c(): Boolean? = dailyEnabled
        fun d(): Boolean? = weeklyEnabled
        fun e(): Int? = dailyLimit
        fun f(): Int? = weeklyLimit
        fun g(): Boolean? = limited
        fun h(): String? = unitLabel
        fun i(): Int? = credits
    }

    // The names the product view model calls.
    fun j(): String = id
    fun q(): Price? = price
    fun e(): Limits? = limits
    fun m(): Int? = maxPurchases
    fun y(): Boolean = singleUse

    /** "Valid for 3 months", or null when the product has no validity period. */
    fun getValidityLabel(context: Context): String? {
        val count = validityCount?.toInt() ?: return null
        val unit = PaymentUtils.getPeriodUnitLabel(context, validityUnit, count > 1)
        return context.getString(R.string.product_valid_for, "$count $unit")
    }

    fun getRecurringPeriodLabel(context: Context): String =
        PaymentUtils.getPeriodUnitLabel(context, price?.recurring?.interval, (price?.recurring?.intervalCount ?: 0) > 1)

    fun getExpirationUnitLabel(context: Context): String =
        PaymentUtils.getPeriodUnitLabel(context, limits?.type, (limits?.count ?: 0L) > 1)
}
