package com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout

/** The payment provider's state of a payment, e.g. "requires_payment_method" or "succeeded". */
class PaymentState(val paymentId: String?, val status: String?)

/** A rule the cart must keep, as the service describes it. */
class CartRule(val id: String?, val description: String?, val maxItems: Int?)
