package com.solnotor.lorlalia.sdk.android.core.model

/** The user as the service describes them in a chain: name, e-mail and the policy choices made. */
class UserResult(
    val userId: String?,
    val email: String?,
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val privacyPolicyAccepted: Boolean?,
    val marketingPolicy: Boolean?
)
