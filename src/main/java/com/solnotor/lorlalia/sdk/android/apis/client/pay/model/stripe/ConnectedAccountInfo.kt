package com.solnotor.lorlalia.sdk.android.apis.client.pay.model.stripe

/** The facility's account at the payment provider. */
class ConnectedAccountInfo(val accountId: String?, val country: String?, val currency: String?)
