package payments

import android.content.Context
import jf.PurchaseItem
import zr.PaymentUtils

/** Texts of a purchase's details. */
object PurchaseTexts {

    /** The purchase's title line: its product's name. */
    fun title(item: PurchaseItem, context: Context): String? = item.product?.name?.ifEmpty { null }

    /** The unit of the product's validity ("months"), or null when it has none. */
    fun validityUnit(item: PurchaseItem, context: Context): String? {
        val product = item.product ?: return null
        val unit = product.validityUnit ?: return null
        return PaymentUtils.getPeriodUnitLabel(context, unit, (product.validityCount ?: 0.0) > 1)
    }

    /** The unit of the credits' expiry period ("weeks"). */
    fun productUnit(item: PurchaseItem, context: Context): String =
        PaymentUtils.getPeriodUnitLabel(context, item.product?.limits?.type, (item.product?.limits?.count ?: 0L) > 1)
}
