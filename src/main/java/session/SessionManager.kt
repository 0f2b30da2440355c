package session

import android.accounts.Account
import android.content.Context
import app.account.AccountHelper

/** The signed-in session on this device: the Android account the app keeps the user's token in. */
class SessionManager private constructor(private val context: Context) {

    val account: Account? get() = AccountHelper.getAccount(context)

    val isSignedIn: Boolean get() = account?.let { AccountHelper.getToken(context, it) } != null

    companion object {
        /** Reads the session from the app's account on each call, so it never outlives a sign-out. */
        @JvmStatic
        fun getInstance(context: Context): SessionManager = SessionManager(context.applicationContext)
    }
}
