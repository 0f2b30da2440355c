package app.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.widget.Toast

/**
 * The signed-in user as an Android account (AccountManager), with the backend token and user id kept as the
 * account's user data. There is at most one account of the app's type.
 */
object AccountHelper {
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "userId"

    private fun type(context: Context) = context.packageName

    @JvmStatic
    fun getAccount(context: Context): Account? =
        AccountManager.get(context).getAccountsByType(type(context)).firstOrNull()
            .also { config.Constants.loggedIn = it != null }

    @JvmStatic
    fun addAccount(context: Context, name: String, userId: String, token: String): Account {
        getAccount(context)?.let { removeAccount(context, it) }
        val account = Account(name, type(context))
        AccountManager.get(context).addAccountExplicitly(account, null, null)
        setToken(context, account, token)
        AccountManager.get(context).setUserData(account, KEY_USER_ID, userId)
        config.Constants.loggedIn = true
        return account
    }

    @JvmStatic
    fun removeAccount(context: Context, account: Account) {
        AccountManager.get(context).removeAccountExplicitly(account)
        config.Constants.loggedIn = getAccount(context) != null
    }

    @JvmStatic
    fun getToken(context: Context, account: Account?): String? =
        account?.let { AccountManager.get(context).getUserData(it, KEY_TOKEN) }

    @JvmStatic
    fun setToken(context: Context, account: Account, token: String) {
        AccountManager.get(context).setUserData(account, KEY_TOKEN, token)
    }

    @JvmStatic
    fun getAccountId(context: Context, account: Account): String? =
        AccountManager.get(context).getUserData(account, KEY_USER_ID)

    @JvmStatic
    fun getAccountName(context: Context, account: Account): String? = account.name

    /** The signed-in account, or null when nobody is signed in. */
    @JvmStatic
    fun getSession(context: Context): Account? = getAccount(context)

    /** Shows a message from the backend to a signed-in user. */
    @JvmStatic
    fun showMessage(context: Context, session: Account?, message: String) {
        if (session != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
