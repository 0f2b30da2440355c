package zr

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R

/** Texts and addresses the product and checkout screens share. */
object PaymentUtils {

    /** The name of a period unit ("day", "week", "month", "year"), singular or plural; unknown units read as days. */
    fun getPeriodUnitLabel(context: Context, type: String?, plural: Boolean = false): String =
        context.getString(
            when (type?.lowercase()) {
                "week" -> if (plural) R.string.common_weeks else R.string.common_week
                "month" -> if (plural) R.string.common_months else R.string.common_month
                "year" -> if (plural) R.string.common_years else R.string.common_year
                else -> if (plural) R.string.common_days else R.string.common_day
            }
        )

    /** A redirect address as the payment provider takes it: with a scheme, or null when there is none. */
    fun formatRedirectUrl(url: String?): String? =
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { if (it.contains("://")) it else "https://$it" }
}

object ProductTexts {
    fun unitLabel(context: Context, type: String?, plural: Boolean = false): String =
        PaymentUtils.getPeriodUnitLabel(context, type, plural)
}
