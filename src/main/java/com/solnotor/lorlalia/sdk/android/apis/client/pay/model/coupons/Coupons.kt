/*
 * A coupon code checked against one product, and the discount and final price the service answers
 * with.
 */
package com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons

class CouponsPrevalidateBody(val code: String, val productId: String)

class CouponsPrevalidateResponse(val code: String?, val productId: String?, val discountPercent: Int?, val finalPrice: Double?)
