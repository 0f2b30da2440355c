package com.solnotor.lorlalia.v2.data.user.local

import android.content.Context
import com.google.gson.Gson
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile

/** The signed-in user's profile as the service last sent it (JSON). */
class UserStorage(context: Context) {
    private val prefs = context.getSharedPreferences("user_storage", Context.MODE_PRIVATE)

    fun saveUserProfile(json: String) = prefs.edit().putString("profile", json).apply()

    fun getUserProfileJson(): String? = prefs.getString("profile", null)

    fun hasUser(): Boolean = prefs.contains("profile")

    fun clear() = prefs.edit().clear().apply()

    /** The stored profile, or null when none is stored. */
    fun getUserProfile(): UserProfile? =
        getUserProfileJson()?.let { runCatching { Gson().fromJson(it, UserProfile::class.java) }.getOrNull() }
}
