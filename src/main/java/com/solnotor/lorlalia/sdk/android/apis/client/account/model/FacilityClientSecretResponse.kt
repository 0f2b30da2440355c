package com.solnotor.lorlalia.sdk.android.apis.client.account.model

/** A facility's secret for an outside client (by client id). */
class FacilityClientSecretResponse(val clientId: String?, val clientSecret: String?)
