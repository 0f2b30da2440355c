package training

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about the user's appointments. */
class AppointmentClient(
    context: Context,
    instance: ApiConfig,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, null, accountId, account)
