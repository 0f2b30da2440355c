package schedules

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about the user's schedules and measurements. */
class SchedulesClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, accountId, account)
