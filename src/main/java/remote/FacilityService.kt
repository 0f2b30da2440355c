/*
 * Declares the facility lookups, chain and geo searches, per-user facility data, cart, privacy
 * policy, client secret and barcode calls as one contract. Each answer is wrapped in ApiResponse,
 * so callers branch on success or error instead of catching exceptions. Two classes named
 * FacilityPublicProfile are in use: getFacility returns the local model, and
 * getFacilityProfileByUrl returns the core one, imported under an alias.
 */
package remote

import com.solnotor.lorlalia.sdk.android.apis.client.account.model.FacilityClientSecretResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.FacilityUserDetailResponse
import com.solnotor.lorlalia.sdk.android.core.model.ChainFacility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityCart
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.GeoFacilityItem
import com.solnotor.lorlalia.sdk.android.core.model.GetFacilityUserDataResult
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import domain.FacilityItem
import domain.FacilityListItem
import domain.StaffMember
import resource.ApiResponse
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPublicProfile as CoreFacilityPublicProfile

/** The service's facility calls. Each call blocks until the answer is in: run it off the main thread. */
interface FacilityService {
    /**
     * This is the only member whose answer is not an ApiResponse: it returns the id itself, and a
     * null answer carries no error detail.
     */
    fun getSelectedFacilityId(): String?
    fun getFacility(facilityId: String): ApiResponse<FacilityPublicProfile>
    fun getFacilityById(facilityId: String): ApiResponse<Facility>
    fun getFacilityByUrl(facilityUrl: String): ApiResponse<Facility>
    fun getFacilityProfileByUrl(facilityUrl: String): ApiResponse<CoreFacilityPublicProfile>
    fun searchGeoFacilities(latitude: Double, longitude: Double, radius: Int): ApiResponse<List<GeoFacilityItem>>
    fun getGeoFacilitiesByChain(chainId: String): ApiResponse<List<GeoFacilityItem>>
    fun getChainFacilities(chainId: String): ApiResponse<List<ChainFacility>>
    fun getFacilityFeatures(facilityId: String): ApiResponse<List<String>>
    fun getFacilityPermissions(facilityId: String): ApiResponse<List<String>>
    fun getFacilityDetails(facilityId: String): ApiResponse<FacilityDetails>
    fun getFacilityItems(facilityId: String, partitionDate: Int): ApiResponse<List<FacilityItem>>
    fun getFacilityList(facilityId: String): ApiResponse<List<FacilityListItem>>
    fun getStaff(staffId: String): ApiResponse<StaffMember>
    fun getFacilityUserData(facilityId: String): ApiResponse<GetFacilityUserDataResult>
    fun getFacilityUserDetails(facilityId: String): ApiResponse<FacilityUserDetailResponse>
    fun getCartItems(facilityId: String): ApiResponse<FacilityCart>
    fun getFacilityPrivacyPolicy(facilityId: String): ApiResponse<FacilityPrivacyPolicy>
    fun getFacilityClientSecret(facilityId: String, clientId: String?): ApiResponse<FacilityClientSecretResponse>
    /**
     * When createInCaseOfMissingBarcode is set, the call asks for a barcode to be created if none
     * exists, rather than only reading one.
     */
    fun getBarcode(facilityId: String, createInCaseOfMissingBarcode: Boolean): ApiResponse<BarcodeResponse>
    /**
     * Returns Unit on success, so the answer carries no data beyond whether the save went through.
     */
    fun saveBarcode(body: BarcodeBody): ApiResponse<Unit>
}
