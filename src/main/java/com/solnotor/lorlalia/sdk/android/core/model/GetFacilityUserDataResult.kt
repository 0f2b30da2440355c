package com.solnotor.lorlalia.sdk.android.core.model

/** The user's data kept by a facility (name → value), as its web pages read it. */
class GetFacilityUserDataResult(val properties: Map<String, String>?)
