package com.solnotor.lorlalia.sdk.android.core.model

/** A facility's public profile as the service sends it when looked up by url. */
class FacilityPublicProfile(val facilityId: String?, val name: String?, val url: String?, val chainId: String?, val address: String?)
