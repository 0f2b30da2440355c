/*
 * Keeps only items not flagged expired by orDefault, and turns a null list into an empty one.
 */
package payments

import jf.PurchaseItem

import yt.orDefault

object NotExpiredFilter : (List<PurchaseItem>?) -> List<PurchaseItem> {

    override fun invoke(list: List<PurchaseItem>?): List<PurchaseItem> {
        return list?.filter { !it.isExpired.orDefault() } ?: emptyList()
    }
}
