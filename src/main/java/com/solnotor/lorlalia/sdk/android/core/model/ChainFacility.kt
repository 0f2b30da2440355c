package com.solnotor.lorlalia.sdk.android.core.model

/** A facility of a chain. */
class ChainFacility(val facilityId: String, val name: String?, val url: String?, val address: String?)
