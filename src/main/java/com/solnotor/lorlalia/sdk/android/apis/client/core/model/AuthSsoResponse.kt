package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A single-sign-on token for the user. */
class AuthSsoResponse(val token: String?)
