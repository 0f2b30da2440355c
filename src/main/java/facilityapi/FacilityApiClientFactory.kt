package facilityapi

import android.content.Context
import app.api.ClientFactory
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import facilityremote.FacilityRemoteSource
import remote.FacilityService

/** The client factory of the facility-code flow: it serves the facility calls for the current account. */
class FacilityApiClientFactory(context: Context, config: AppConfig) :
    ClientFactory(context, config), FacilityService by FacilityRemoteSource(context, AppDispatchers)
