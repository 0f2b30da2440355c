/*
 * Holds the result of a sign-in through another service. Chained setters fill the private fields
 * and return the same instance, and plain getters read them back, as the social login reads
 * getEmail.
 */
package com.solnotor.lorlalia.sdk.android.core.model

/** A sign-in through another service (Google): its token and the profile it gave. Built with chained setters. */
class SocialLoginModel {
    private var token: String? = null
    private var userId: String? = null
    private var email: String? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var country: String? = null

    fun token(value: String?) = apply { token = value }
    fun userId(value: String?) = apply { userId = value }
    fun email(value: String?) = apply { email = value }
    /**
     * These name setters take non-null strings, unlike the others, but their getters stay nullable
     * for a model that was never given a name.
     */
    fun firstName(value: String) = apply { firstName = value }
    fun lastName(value: String) = apply { lastName = value }
    fun country(value: String?) = apply { country = value }

    fun getToken(): String? = token
    fun getUserId(): String? = userId
    fun getEmail(): String? = email
    fun getFirstName(): String? = firstName
    fun getLastName(): String? = lastName
    fun getCountry(): String? = country
}
