/*
 * An ApiRequest subclass for one facility that passes its arguments straight through. It adds one
 * request description: a GET of the facility's public profile, with the id sent as the facilityId
 * query parameter and the answer parsed into FacilityPublicProfile.
 */
package facility

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import request.ApiRequest

/** The service's calls about one facility. */
class FacilityClient(
    context: Context,
    instance: ApiConfig,
    clientConfig: String?,
    facilityId: String?,
    account: Account?
) : ApiRequest(context, instance, clientConfig, facilityId, account) {

    class PublicProfileInput(facilityId: String) :
        ApiInput<FacilityPublicProfile>(Method.GET, "/v2/enduser/facility/PublicProfile", FacilityPublicProfile::class.java) {
        init {
            parameters["facilityId"] = facilityId
        }
    }
}
