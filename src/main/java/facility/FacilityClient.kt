package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about one facility. */
class FacilityClient(
    context: Context,
    instance: ApiConfig,
    clientConfig: String?,
    facilityId: String?,
    account: Account?
) : ApiRequest(context, instance, clientConfig, facilityId, account)
