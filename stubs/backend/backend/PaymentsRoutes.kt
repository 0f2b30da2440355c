/*
 * Imitates the app's payment backend in memory with no payment provider contacted: payments use
 * the Stripe PaymentIntent status names, but a payment leaves "requires_payment_method" only when
 * test code calls markPaymentSucceeded, not when a user pays as with Stripe.
 */
package backend

import java.time.Instant
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Products, purchases, payments, coupons and permissions. The payment provider is not rebuilt: a checkout creates
 * an unpaid purchase whose payment stays "requires_payment_method"; only test code marks it paid
 * ([markPaymentSucceeded]). Permissions are granted only by paid, active, unexpired purchases; without one the
 * answer is 403 "NO_PERMISSION" (the app then offers the products to buy). Bookings and uses spend a credit.
 */
class PaymentsState(seed: Seed) {
    class Product(
        val id: String, val name: String, val description: String?, val price: Map<String, Any?>?,
        val limits: Map<String, Any?>?, val validityCount: Double?, val validityUnit: String?,
        val maxPurchases: Int?, val singleUse: Boolean, val usesCredits: Boolean, val covers: List<String>
    )

    class Use(val id: String, val physicalActivityId: String, val itemId: String, val date: String, val title: String?)

    class Purchase(
        val id: String, val userId: String, val productId: String, var status: String, var paid: Boolean,
        var paymentId: String?, val subscriptionId: String?, val expiresAt: String?, var creditsLeft: Int?
    ) {
        @Transient var uses: MutableList<Use>? = null
        fun uses(): MutableList<Use> = uses ?: ArrayList<Use>().also { uses = it }
    }

    class CartItem(val id: String, val name: String?, val quantity: Int?)

    class Cart(val userId: String, val facilityId: String, val items: List<CartItem>)

    class Coupon(val code: String, val discountPercent: Int, val expiresAt: String?, val productIds: List<String>?)

    class Seed(
        val products: List<Product>, val purchases: List<Purchase>, val coupons: List<Coupon>,
        val paymentMethods: Map<String, List<Map<String, Any?>>>, val cartRules: List<Map<String, Any?>>,
        val connectedAccount: Map<String, Any?>, val carts: List<Cart>?
    )

    val products = LinkedHashMap<String, Product>().apply { seed.products.forEach { put(it.id, it) } }
    val purchases = ConcurrentHashMap<String, Purchase>().apply { seed.purchases.forEach { put(it.id, it) } }
    /** Payment id → the provider's state of it. */
    val payments = ConcurrentHashMap<String, String>().apply { seed.purchases.forEach { p -> p.paymentId?.let { put(it, if (p.paid) "succeeded" else "requires_payment_method") } } }
    val coupons = seed.coupons.associateBy { it.code }
    val paymentMethods = seed.paymentMethods
    val cartRules = seed.cartRules
    val connectedAccount = seed.connectedAccount
    /** (userId, facilityId) → the items in the user's cart there. */
    val carts = ConcurrentHashMap<Pair<String, String>, MutableList<CartItem>>().apply {
        seed.carts.orEmpty().forEach { put(it.userId to it.facilityId, it.items.toMutableList()) }
    }
    val feedback = Collections.synchronizedList(ArrayList<Map<String, String>>())

    fun isExpired(p: Purchase, at: Instant = Instant.now()) = p.expiresAt?.let { Instant.parse(it).isBefore(at) } ?: false

    /** A paid, active purchase of [userId] on [at] whose product covers one of [entityIds]; with [paymentId], the purchase that payment paid. */
    fun granting(userId: String, vararg entityIds: String?, at: Instant = Instant.now(), paymentId: String? = null): Purchase? = purchases.values.firstOrNull { p ->
        p.userId == userId && p.paid && p.status == "active" && !isExpired(p, at) && (paymentId == null || p.paymentId == paymentId) &&
            products[p.productId]?.covers?.any { it in entityIds } == true &&
            (products[p.productId]?.usesCredits != true || (p.creditsLeft ?: 0) > 0)
    }

    /** Taking part in [activity] (a booking or a use, [itemId]) spends one credit of [p] when its product uses credits. */
    fun spend(p: Purchase, activity: String, itemId: String, title: String?) {
        if (products[p.productId]?.usesCredits == true) p.creditsLeft = (p.creditsLeft ?: 0) - 1
        p.uses() += Use("use-" + UUID.randomUUID(), activity, itemId, Instant.now().toString(), title)
    }

    /** The payment provider's checkout pages: checkout id → (payment id, success link, failure link). */
    val checkouts = ConcurrentHashMap<String, Triple<String, String, String>>()

    fun json(p: Purchase): Map<String, Any?> {
        val product = products[p.productId]
        return mapOf(
            "id" to p.id, "status" to p.status, "paymentId" to p.paymentId, "subscriptionId" to p.subscriptionId,
            "product" to product, "isExpired" to isExpired(p), "expiresAt" to p.expiresAt, "creditsLeft" to p.creditsLeft,
            "usesCredits" to product?.usesCredits, "maxPurchases" to product?.maxPurchases?.toDouble(), "singleUse" to product?.singleUse
        )
    }
}

private val paymentStates: MutableMap<BackendServer, PaymentsState> = Collections.synchronizedMap(WeakHashMap())

val BackendServer.paymentsState: PaymentsState
    get() = paymentStates.getOrPut(this) { PaymentsState(seed("payments.json", PaymentsState.Seed::class.java)) }

/** What the payment provider reports once the user paid: the payment succeeded and its purchase is active. */
fun BackendServer.markPaymentSucceeded(paymentId: String) {
    val state = paymentsState
    state.payments[paymentId] = "succeeded"
    state.purchases.values.filter { it.paymentId == paymentId }.forEach { it.paid = true; it.status = "active" }
}

fun BackendServer.paymentsRoutes() {
    val state = paymentsState
    val unauthorized = error(401, "Not signed in")

    fun ownPurchase(r: BackendServer.Request, id: String) = state.purchases[id]?.takeIf { it.userId == r.user?.userId }

    route("GET", "/app/purchases") { r ->
        val user = r.user ?: return@route unauthorized
        data(state.purchases.values.filter { it.userId == user.userId }.sortedBy { it.id }.map { state.json(it) })
    }
    route("GET", "/app/purchases/{purchaseId}") { r ->
        r.user ?: return@route unauthorized
        val p = ownPurchase(r, r.path("purchaseId")) ?: return@route error(404, "PURCHASE_NOT_FOUND")
        data(state.json(p))
    }
    route("POST", "/app/purchases/unpause") { r ->
        r.user ?: return@route unauthorized
        val p = ownPurchase(r, r.body.get("purchaseId")?.asString.orEmpty()) ?: return@route error(404, "PURCHASE_NOT_FOUND")
        if (p.status != "paused") return@route error(400, "PURCHASE_NOT_PAUSED")
        // A purchase whose payment never went through resumes unpaid.
        p.status = if (p.paid) "active" else "unpaid"
        data(mapOf("purchaseId" to p.id, "status" to p.status))
    }
    route("POST", "/app/purchases/{purchaseId}/payment-method") { r ->
        r.user ?: return@route unauthorized
        val p = ownPurchase(r, r.path("purchaseId")) ?: return@route error(404, "PURCHASE_NOT_FOUND")
        if (r.body.get("redirectSuccessUrl")?.asString.isNullOrEmpty()) return@route error(400, "REDIRECT_URL_REQUIRED")
        val paymentId = "pay-" + UUID.randomUUID()
        state.payments[paymentId] = "requires_payment_method"
        if (!p.paid) p.paymentId = paymentId
        val checkoutId = "chk-" + UUID.randomUUID()
        r.body.get("redirectSuccessUrl").asString.let { state.checkouts[checkoutId] = Triple(paymentId, it, r.body.get("redirectFailureUrl")?.asString ?: it) }
        data(mapOf("id" to checkoutId, "paymentId" to paymentId, "url" to "http://localhost:$port/checkout/page/$checkoutId"))
    }
    route("GET", "/app/products/purchasable") { r ->
        r.user ?: return@route unauthorized
        val entityId = r.query("entityId").orEmpty()
        val found = state.products.values.filter { entityId in it.covers }
        data(mapOf("products" to found, "total" to found.size))
    }
    route("GET", "/app/products/{productId}") { r ->
        r.user ?: return@route unauthorized
        data(state.products[r.path("productId")] ?: return@route error(404, "PRODUCT_NOT_FOUND"))
    }
    route("GET", "/app/products/history/{purchaseId}") { r ->
        r.user ?: return@route unauthorized
        val p = ownPurchase(r, r.path("purchaseId")) ?: return@route error(404, "PURCHASE_NOT_FOUND")
        data(p.uses().map { mapOf("id" to it.id, "date" to it.date, "description" to it.title, "credits" to 1) })
    }
    route("POST", "/app/products/use") { r ->
        val user = r.user ?: return@route unauthorized
        val activity = r.body.get("physicalActivityId")?.asString.orEmpty()
        val p = state.granting(user.userId, activity) ?: return@route error(403, "NO_PERMISSION")
        state.spend(p, activity, r.body.get("itemId")?.asString.orEmpty(), r.body.get("title")?.takeIf { !it.isJsonNull }?.asString)
        data(mapOf("used" to true, "purchaseId" to p.id))
    }
    route("POST", "/app/products/revertUsage") { r ->
        val user = r.user ?: return@route unauthorized
        val activity = r.body.get("physicalActivityId")?.asString.orEmpty()
        val itemId = r.body.get("itemId")?.asString.orEmpty()
        val p = state.purchases.values.firstOrNull { pur -> pur.userId == user.userId && pur.uses().any { it.physicalActivityId == activity && it.itemId == itemId } }
            ?: return@route error(404, "USAGE_NOT_FOUND")
        p.uses().removeAll { it.physicalActivityId == activity && it.itemId == itemId }
        if (state.products[p.productId]?.usesCredits == true) p.creditsLeft = (p.creditsLeft ?: 0) + 1
        data(mapOf("reverted" to true))
    }
    route("POST", "/app/products/redeem") { r ->
        val user = r.user ?: return@route unauthorized
        val ids = r.body.getAsJsonArray("productIds")?.map { it.asString }.orEmpty()
        val products = ids.map { state.products[it] ?: return@route error(404, "PRODUCT_NOT_FOUND") }
        // Only free products are redeemed without a payment.
        if (products.any { ((it.price?.get("amount") as? Number)?.toDouble() ?: 0.0) > 0.0 }) return@route error(402, "PAYMENT_REQUIRED")
        data(products.map { product ->
            val p = PaymentsState.Purchase("pur-" + UUID.randomUUID(), user.userId, product.id, "active", true, null, null, null, (product.limits?.get("credits") as? Number)?.toInt())
            state.purchases[p.id] = p
            mapOf("productId" to product.id, "purchaseId" to p.id)
        })
    }
    route("DELETE", "/app/subscriptions/{subscriptionId}") { r ->
        val user = r.user ?: return@route unauthorized
        val p = state.purchases.values.firstOrNull { it.userId == user.userId && it.subscriptionId == r.path("subscriptionId") }
            ?: return@route error(404, "SUBSCRIPTION_NOT_FOUND")
        p.status = "cancelled"
        data(mapOf("id" to p.subscriptionId, "status" to "cancelled"))
    }
    route("GET", "/app/permissions/show-pay") { r ->
        r.user ?: return@route unauthorized
        data(true)
    }
    route("GET", "/app/permissions/{executionMode}/{entityId}") { r ->
        val user = r.user ?: return@route unauthorized
        // A class is asked for by its event id, with its class type as the entity item.
        val entityIds = arrayOf(r.path("entityId"), r.query("entityItemId"))
        val at = r.query("referenceDate")?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.now()
        val p = state.granting(user.userId, *entityIds, at = at)
        val options = state.products.values.filter { product -> product.covers.any { it in entityIds } }.map { it.id }
        // Nothing the user holds gives access: the app offers the products to buy.
        if (p == null) return@route error(403, "NO_PERMISSION")
        val product = state.products.getValue(p.productId)
        // Access paid with credits is confirmed by the user first (upselling): it spends one credit.
        data(
            mapOf(
                "hasAccess" to !product.usesCredits, "upsellingRequired" to product.usesCredits, "purchaseId" to p.id,
                "purchase" to state.json(p), "productName" to product.name, "credits" to 1, "activityName" to entityIds[0],
                "purchaseOptions" to options
            )
        )
    }
    route("POST", "/app/checkout/prepare") { r ->
        val user = r.user ?: return@route unauthorized
        val ids = r.body.getAsJsonArray("productIds")?.map { it.asString }.orEmpty()
        if (ids.isEmpty()) return@route error(400, "NO_PRODUCTS")
        if (r.body.get("redirectSuccessUrl")?.asString.isNullOrEmpty() || r.body.get("redirectFailureUrl")?.asString.isNullOrEmpty())
            return@route error(400, "REDIRECT_URL_REQUIRED")
        val cart = r.body.getAsJsonArray("cart")?.size() ?: 0
        state.cartRules.forEach { rule ->
            val max = (rule["maxItems"] as? Number)?.toInt()
            if (max != null && cart > max) return@route error(400, "CART_RULE_VIOLATED")
        }
        val products = ids.map { state.products[it] ?: return@route error(404, "PRODUCT_NOT_FOUND") }
        products.forEach { product ->
            val bought = state.purchases.values.count { it.userId == user.userId && it.productId == product.id && it.paid && it.status != "cancelled" }
            if (product.maxPurchases != null && product.maxPurchases > 0 && bought >= product.maxPurchases) return@route error(400, "MAX_PURCHASES_REACHED")
        }
        val paymentId = "pay-" + UUID.randomUUID()
        state.payments[paymentId] = "requires_payment_method"
        products.forEach { product ->
            val p = PaymentsState.Purchase(
                "pur-" + UUID.randomUUID(), user.userId, product.id, "unpaid", false, paymentId,
                if (product.price?.get("recurring") != null) "sub-" + UUID.randomUUID() else null,
                product.validityCount?.let { Instant.now().plusSeconds((it * 86400 * 30).toLong()).toString() },
                (product.limits?.get("credits") as? Number)?.toInt()
            )
            state.purchases[p.id] = p
        }
        val checkoutId = "chk-" + UUID.randomUUID()
        state.checkouts[checkoutId] = Triple(paymentId, r.body.get("redirectSuccessUrl").asString, r.body.get("redirectFailureUrl").asString)
        data(mapOf("checkoutId" to checkoutId, "paymentId" to paymentId, "url" to "http://localhost:$port/checkout/page/$checkoutId", "status" to "requires_payment_method"))
    }
    // The provider's payment page takes no payment here: it sends the user back to the app, to the success link
    // (with the payment's id) once test code has marked the payment paid, else to the failure link.
    route("GET", "/checkout/page/{checkoutId}") { r ->
        val (paymentId, success, failure) = state.checkouts[r.path("checkoutId")] ?: return@route error(404, "CHECKOUT_NOT_FOUND")
        // A Stripe-hosted checkout page collects the payment before it redirects; this page
        // collects nothing and redirects at once, to the success link only if the payment is
        // already "succeeded", otherwise to the failure link.
        val back = if (state.payments[paymentId] == "succeeded") success + (if ('?' in success) "&" else "?") + "paymentId=" + paymentId else failure
        BackendServer.Answer(302, ByteArray(0), "text/plain", mapOf("Location" to back))
    }
    route("GET", "/checkout/payment/{id}/status") { r ->
        r.user ?: return@route unauthorized
        val status = state.payments[r.path("id")] ?: return@route error(404, "PAYMENT_NOT_FOUND")
        data(mapOf("paymentId" to r.path("id"), "status" to status))
    }
    route("POST", "/app/coupons/prevalidate") { r ->
        r.user ?: return@route unauthorized
        val code = r.body.get("code")?.asString.orEmpty().trim()
        val productId = r.body.get("productId")?.asString.orEmpty()
        val coupon = state.coupons[code] ?: return@route error(404, "COUPON_NOT_FOUND")
        if (coupon.expiresAt?.let { Instant.parse(it).isBefore(Instant.now()) } == true) return@route error(400, "COUPON_EXPIRED")
        if (coupon.productIds != null && productId !in coupon.productIds) return@route error(400, "COUPON_NOT_APPLICABLE")
        val price = (state.products[productId]?.price?.get("amount") as? Number)?.toDouble() ?: return@route error(404, "PRODUCT_NOT_FOUND")
        data(mapOf("code" to code, "productId" to productId, "discountPercent" to coupon.discountPercent, "finalPrice" to price * (100 - coupon.discountPercent) / 100))
    }
    route("GET", "/app/customer/method") { r ->
        val user = r.user ?: return@route unauthorized
        data(mapOf("methods" to state.paymentMethods[user.userId].orEmpty()))
    }
    route("GET", "/v2/enduser/facilityuser/Cart") { r ->
        val user = r.user ?: return@route unauthorized
        val facilityId = r.query("facilityId").orEmpty()
        if (facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        data(mapOf("facilityId" to facilityId, "items" to state.carts[user.userId to facilityId].orEmpty()))
    }
    route("GET", "/checkout/cart/rules") { r ->
        r.user ?: return@route unauthorized
        data(state.cartRules)
    }
    route("GET", "/stripe/connectedaccountinfo") { r ->
        r.user ?: return@route unauthorized
        data(state.connectedAccount)
    }
    route("POST", "/app/feedback") { r ->
        val user = r.user ?: return@route unauthorized
        state.feedback += mapOf(
            "userId" to user.userId, "facilityId" to r.body.get("facilityId")?.asString.orEmpty(),
            "topic" to r.body.get("topic")?.asString.orEmpty(), "feedback" to r.body.get("feedback")?.asString.orEmpty()
        )
        data(true)
    }
}
