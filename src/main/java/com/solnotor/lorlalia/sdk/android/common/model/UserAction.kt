package com.solnotor.lorlalia.sdk.android.common.model

/** Something the user did that the service counts (opened a class, saved a measure…); [date] in epoch ms. */
class UserAction(val id: String? = null, val type: String? = null, val date: Long? = null)
