package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about the user and their bookings. */
class BookingClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    userId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, userId, account)
