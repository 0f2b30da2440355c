package com.solnotor.lorlalia.sdk.android.login.core.model

/** The service's verdict on a password: whether it is valid, and the rule it breaks if not. */
class ValidatePasswordModel(val isValid: Boolean, val message: String?)
