package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about a chain of facilities. */
class ChainClient(
    context: Context,
    instance: ApiConfig,
    clientConfig: String?,
    chainId: String?,
    account: Account?
) : ApiRequest(context, instance, clientConfig, chainId, account)
