package errors

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R

/** The user's words for the error codes the service answers with. */
object ErrorMessages {

    /** The text for a known error code, or null when the code is not one of them. */
    fun localize(context: Context, code: String): String? = when (code) {
        "COUPON_NOT_FOUND" -> context.getString(R.string.error_coupon_not_found)
        "COUPON_EXPIRED" -> context.getString(R.string.error_coupon_expired)
        "COUPON_NOT_APPLICABLE" -> context.getString(R.string.error_coupon_not_applicable)
        "PURCHASE_NOT_PAUSED" -> context.getString(R.string.error_purchase_not_paused)
        "PURCHASE_NOT_FOUND" -> context.getString(R.string.error_purchase_not_found)
        "SUBSCRIPTION_NOT_FOUND" -> context.getString(R.string.error_subscription_not_found)
        else -> null
    }
}
