package com.solnotor.lorlalia.sdk.android.core.model

/** What the user has put in their cart at a facility; a checkout takes these items along with its products. */
class FacilityCart(val facilityId: String?, val items: List<CartItem>?)

class CartItem(val id: String, val name: String?, val quantity: Int?)
