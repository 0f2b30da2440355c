package service

import android.content.Context

/** The SDK's own session token, for apps that don't keep it in an Android account. */
object TokenStore {
    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences("sdk_token", Context.MODE_PRIVATE)

    @JvmStatic
    fun saveToken(context: Context, token: String) = prefs(context).edit().putString("token", token).apply()

    @JvmStatic
    fun getToken(context: Context): String? = prefs(context).getString("token", null)
}
