package com.solnotor.lorlalia.sdk.android.apis.model.exrp.person

/** A facility's own privacy consent and whether the user gave it. */
class CustomPrivacyConsent(val id: String?, val title: String?, var accepted: Boolean)
