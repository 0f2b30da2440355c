package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** A token for one use, e.g. to sign the user in to the companion app. */
class OneTimeTokenDto(val token: String?, val tokenType: String?)
