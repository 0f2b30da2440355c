package com.solnotor.lorlalia.sdk.android.core.model

/** One of the user profiles an account can sign in as. */
class AccountItem(val userId: String, val name: String?, val email: String?)
