package domain

import com.solnotor.lorlalia.sdk.android.core.model.GetFacilityUserDataResult

/** What a facility's web page gets: the user's data kept by the facility, under the facility's ids. */
class FacilityWebViewData(val properties: GetFacilityUserDataResult, val webStorageId: String, val facilityId: String)
