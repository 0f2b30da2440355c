package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about a facility's staff. */
class StaffClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    staffId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, staffId, account)
