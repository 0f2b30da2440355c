package com.solnotor.lorlalia.sdk.android.core.model

/**
 * The user's data kept by a facility (name → value), as its web pages read it, and the user's id in the
 * facility's cloud (the checkout names the customer by it).
 */
class GetFacilityUserDataResult(val properties: Map<String, String>?, val cloudId: String? = null)
