/*
 * Bodies and answers for preparing a checkout and for listing the customer's saved payment
 * methods. A prepare body answers with a checkout id, a payment id, a URL and a status.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.pay.model

import com.google.gson.annotations.SerializedName

enum class PaymentType {
    @SerializedName("card") Card,
    @SerializedName("sepa_debit") SepaDebit,
}

/**
 * Product, price, cart, redirect addresses and pay are required. The ids of the user and facility,
 * the email, the name and the referral code may be null.
 */
class CheckoutPrepareBody(
    val productIds: List<String>,
    val paymentType: PaymentType,
    val priceId: String,
    val cart: List<String>,
    val redirectSuccessUrl: String,
    val redirectFailureUrl: String,
    val cloudId: String?,
    val facilityId: String?,
    val userId: String?,
    val email: String?,
    val name: String?,
    val pay: Boolean,
    val referralCode: String?,
)

class CheckoutPrepareResponse(val checkoutId: String?, val paymentId: String?, val url: String?, val status: String?)

/** A saved payment method of the customer at the payment provider. */
class CustomerPaymentMethod(val isDefault: Boolean?, val details: Details?) {
    /**
     * The card or account type, its brand and its last four digits.
     */
    class Details(val type: String?, val brand: String?, val last4: String?)
}

/**
 * methods is null when the service sends no list.
 */
class CustomerPaymentMethodsResponse(val methods: List<CustomerPaymentMethod>?)
