package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A country the service knows. */
class CountryInfo(val code: String?, val name: String?)
