package jf

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Purchase
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PurchaseHistoryItem

/** A purchase as the purchase list shows it: the service's purchase itself. */
typealias PurchaseItem = Purchase

/** A purchase with the history of its uses, for the purchase details screen. */
class UserPurchase(val item: PurchaseItem?, val history: List<PurchaseHistoryItem>? = null)
