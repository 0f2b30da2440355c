package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import request.ApiRequest

/** The service's calls about a facility's calendar events. */
class CalendarEventClient(
    context: Context,
    instance: ApiConfig,
    facilityUrl: String?,
    calendarEventId: String?,
    account: Account?
) : ApiRequest(context, instance, facilityUrl, calendarEventId, account)
