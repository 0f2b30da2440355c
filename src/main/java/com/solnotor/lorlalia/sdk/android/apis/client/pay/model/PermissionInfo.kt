package com.solnotor.lorlalia.sdk.android.apis.client.pay.model

/**
 * Whether the user may take part in an activity: access granted outright, or a purchase whose credits would be
 * spent (upselling), or the products that could be bought for it.
 */
class PermissionInfo(
    val hasAccess: Boolean? = null,
    val upsellingRequired: Boolean? = null,
    val purchaseId: String? = null,
    val purchase: Purchase? = null,
    val purchaseOptions: List<String>? = null,
    val productId: Int? = null,
    val productName: String? = null,
    val credits: Int? = null,
    val activityName: String? = null,
) {
    val isAllowed: Boolean? get() = hasAccess
    val hasPermission: Boolean? get() = hasAccess
    val canBook: Boolean? get() = hasAccess

    fun isUpsellingRequired(): Boolean = upsellingRequired == true
}
