package com.solnotor.lorlalia.sdk.android.core.model

enum class LoginStatusTypes { Logged, NotLogged }

/** The service's view of the current session: signed in or not, and whether the user has several profiles. */
class LoginStatus(val type: LoginStatusTypes?, val hasMultipleUsers: Boolean?)
