package environment

import android.accounts.Account
import android.content.Context
import app.api.AppInstance
import request.ApiRequest

/** Where the sign-in calls go: the app's configured service, for the given account (or nobody). */
class LoginEnvironment(private val context: Context) {
    fun createRequest(account: Account?): ApiRequest =
        ApiRequest(context, AppInstance.getInstance(), null, null, account)
}
