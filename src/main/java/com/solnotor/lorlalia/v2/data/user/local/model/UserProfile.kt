package com.solnotor.lorlalia.v2.data.user.local.model

/** The signed-in user's profile as the service sends it. */
data class UserProfile(
    val userId: String,
    val email: String? = null,
    val name: String? = null,
    val properties: Map<String, String?>? = null,
)
