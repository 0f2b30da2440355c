package com.solnotor.lorlalia.sdk.android.apis.client.pay.model

import jf.Product

/** A product the user bought: its state ("unpaid", "active", "paused", "cancelled"), payment and what is left of it. */
class Purchase(
    val id: String,
    val status: String? = null,
    val paymentId: String? = null,
    val subscriptionId: String? = null,
    val product: Product? = null,
    val isExpired: Boolean? = null,
    val expiresAt: String? = null,
    val creditsLeft: Int? = null,
    val usesCredits: Boolean? = null,
    val maxPurchases: Double? = null,
    val singleUse: Boolean? = null,
)

/** One use or top-up of a purchase. */
class PurchaseHistoryItem(val id: String, val date: String?, val description: String?, val credits: Int?)

class ProductGroup(val products: List<Product>?, val total: Int?)

class Subscription(val id: String, val status: String?)

class UnpausePurchaseBody(val purchaseId: String)

class UnpausePurchaseResponse(val purchaseId: String?, val status: String?)

class UseProductBody(
    val executionMode: ExecutionMode,
    val physicalActivityId: String,
    val itemId: String,
    val checkPermission: Boolean,
    val createActivity: Boolean,
    val title: String?,
)

class UseProductResponse(val used: Boolean?, val purchaseId: String?)

class RevertProductUsageBody(val physicalActivityId: String, val itemId: String)

class RevertProductUsageResponse(val reverted: Boolean?)

class RedeemBody(val productIds: List<String>)

class RedeemItem(val productId: String?, val purchaseId: String?)

/** Redirect addresses for the payment provider's page when a purchase's payment method is set. */
class PaymentMethodBody(val redirectSuccessUrl: String, val redirectFailureUrl: String)

/** A checkout the provider's page completes; it stays unpaid until the provider reports the payment. */
class Checkout(val id: String?, val url: String?, val paymentId: String?)
