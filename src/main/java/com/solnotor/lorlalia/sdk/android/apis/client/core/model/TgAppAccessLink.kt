package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** The link that opens (or installs) the companion app for the user's facility. */
class TgAppAccessLink(val url: String?)
