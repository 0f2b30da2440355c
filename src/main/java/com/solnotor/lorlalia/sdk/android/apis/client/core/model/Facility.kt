package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A gym facility the user belongs to. */
class Facility(val facilityId: String?, val name: String?, val url: String?)
