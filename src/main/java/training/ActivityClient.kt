package training

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about physical activities. */
class ActivityClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, accountId, account)
