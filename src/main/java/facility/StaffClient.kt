package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import model.Staff
import request.ApiRequest

/** The service's calls about a facility's staff. */
class StaffClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    staffId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, staffId, account) {

    /** A staff member's profile; with [serviceId], as a staff member of that service. */
    class StaffInput(staffId: String, facilityId: String? = null, serviceId: String? = null) :
        ApiInput<Staff>(Method.GET, "/v2/enduser/staff/Staff", Staff::class.java) {
        init {
            parameters["staffId"] = staffId
            facilityId?.let { parameters["facilityId"] = it }
            serviceId?.let { parameters["serviceId"] = it }
        }
    }
}
