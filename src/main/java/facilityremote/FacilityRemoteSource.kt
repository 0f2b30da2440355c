/*
 * Serves FacilityService in two ways: SDK ApiRequests made for the current account, and Retrofit
 * calls run inside runBlocking. Both kinds are turned into ApiResponse. Most methods go through
 * get, which captures the answer type with a reified TypeToken. Exceptions from either path are
 * caught and returned as error responses, not thrown. Callers in this document, such as the
 * liveData(Dispatchers.IO) builders, run these blocking calls off the main thread. The selected
 * facility id alone comes from local storage.
 */
package facilityremote

import android.content.Context
import api.enduser.EndUserApis
import app.account.AccountHelper
import app.api.AppInstance
import app.api.parseBaseResponse
import app.api.parseResponse
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.account.model.FacilityClientSecretResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.FacilityUserDetailResponse
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.ChainFacility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityCart
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.GeoFacilityItem
import com.solnotor.lorlalia.sdk.android.core.model.GetFacilityUserDataResult
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import domain.FacilityItem
import domain.FacilityListItem
import domain.StaffMember
import kotlinx.coroutines.runBlocking
import remote.FacilityService
import request.ApiRequest
import resource.ApiResponse
import java.lang.reflect.Type
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPublicProfile as CoreFacilityPublicProfile

/**
 * The facility calls to the service: SDK requests for profiles, searches and lists, and the end-user Retrofit
 * interfaces for facility details and the membership barcode. Each call blocks.
 */
open class FacilityRemoteSource(private val context: Context, private val dispatchers: AppDispatchers) : FacilityService {

    /**
     * Carries its own query map and optional body, so one class serves every SDK path here.
     */
    class Input<T>(method: Method, path: String, type: Type, query: Map<String, String?> = emptyMap(), private val json: Any? = null) :
        ApiInput<T>(method, path, type) {
        init {
            // Null query values are dropped, so an absent clientId is left off the request rather
            // than sent empty.
            query.forEach { (k, v) -> if (v != null) parameters[k] = v }
        }

        /**
         * Returns whatever json was given; the GET calls here pass none, so it is null for them.
         */
        override val body: Any? get() = json
    }

    /**
     * Because T is reified, TypeToken keeps generic arguments such as List<GeoFacilityItem>, which
     * a plain Class could not describe for parsing.
     */
    private inline fun <reified T> get(path: String, vararg query: Pair<String, String?>): ApiResponse<T> =
        call(Input(Method.GET, path, object : TypeToken<T>() {}.type, query.toMap()))

    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        // A new ApiRequest is built for each call and the account is looked up each time, so a
        // change of account applies from the next call on.
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context))
            .execute(input).toApiResponse()
    } catch (e: Exception) {
        // Any exception, from the network or from parsing, becomes an error response; callers
        // never see it thrown.
        ApiResponse.error(e)
    }

    private fun <T> retrofit(block: suspend () -> ApiResponse<T>): ApiResponse<T> = try {
        // runBlocking makes the suspend Retrofit call wait on the calling thread.
        runBlocking { block() }
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /**
     * Reads local storage only; no request is made.
     */
    override fun getSelectedFacilityId(): String? = FacilityStorage(context).getSelectedFacility()?.facilityId

    override fun getFacility(facilityId: String): ApiResponse<FacilityPublicProfile> =
        get("/v2/enduser/facility/PublicProfile", "facilityId" to facilityId)

    override fun getFacilityById(facilityId: String): ApiResponse<Facility> =
        retrofit { EndUserApis.access(context).getFacilityDetails(facilityId = facilityId).parseResponse() }

    override fun getFacilityByUrl(facilityUrl: String): ApiResponse<Facility> =
        retrofit { EndUserApis.access(context).getFacilityDetails(facilityUrl = facilityUrl).parseResponse() }

    override fun getFacilityProfileByUrl(facilityUrl: String): ApiResponse<CoreFacilityPublicProfile> =
        get("/v2/enduser/facility/PublicProfileByUrl", "facilityUrl" to facilityUrl)

    override fun searchGeoFacilities(latitude: Double, longitude: Double, radius: Int): ApiResponse<List<GeoFacilityItem>> =
        get(
            "/v2/enduser/facility/GeoSearch",
            "latitude" to latitude.toString(), "longitude" to longitude.toString(), "radius" to radius.toString()
        )

    override fun getGeoFacilitiesByChain(chainId: String): ApiResponse<List<GeoFacilityItem>> =
        get("/v2/enduser/chain/GeoFacilities", "chainId" to chainId)

    override fun getChainFacilities(chainId: String): ApiResponse<List<ChainFacility>> =
        get("/v2/enduser/chain/Facilities", "chainId" to chainId)

    override fun getFacilityFeatures(facilityId: String): ApiResponse<List<String>> =
        get("/v2/enduser/facility/Features", "facilityId" to facilityId)

    override fun getFacilityPermissions(facilityId: String): ApiResponse<List<String>> =
        get("/v2/enduser/facilityuser/Permissions", "facilityId" to facilityId)

    override fun getFacilityDetails(facilityId: String): ApiResponse<FacilityDetails> =
        get("/v2/enduser/facility/Details", "facilityId" to facilityId)

    override fun getFacilityItems(facilityId: String, partitionDate: Int): ApiResponse<List<FacilityItem>> =
        get("/v2/enduser/facility/Items", "facilityId" to facilityId, "partitionDate" to partitionDate.toString())

    override fun getFacilityList(facilityId: String): ApiResponse<List<FacilityListItem>> =
        get("/v2/enduser/facility/List", "facilityId" to facilityId)

    override fun getStaff(staffId: String): ApiResponse<StaffMember> =
        get("/v2/enduser/staff/Detail", "staffId" to staffId)

    override fun getFacilityUserData(facilityId: String): ApiResponse<GetFacilityUserDataResult> =
        get("/v2/enduser/facilityuser/UserData", "facilityId" to facilityId)

    override fun getFacilityUserDetails(facilityId: String): ApiResponse<FacilityUserDetailResponse> =
        retrofit { EndUserApis.endUser(context).getFacilityUserDetail(facilityId).parseBaseResponse() }

    override fun getCartItems(facilityId: String): ApiResponse<FacilityCart> =
        get("/v2/enduser/facilityuser/Cart", "facilityId" to facilityId)

    override fun getFacilityPrivacyPolicy(facilityId: String): ApiResponse<FacilityPrivacyPolicy> =
        get("/v2/enduser/facilityuser/PrivacyPolicy", "facilityId" to facilityId)

    override fun getFacilityClientSecret(facilityId: String, clientId: String?): ApiResponse<FacilityClientSecretResponse> =
        get("/v2/enduser/facility/ClientSecret", "facilityId" to facilityId, "clientId" to clientId)

    override fun getBarcode(facilityId: String, createInCaseOfMissingBarcode: Boolean): ApiResponse<BarcodeResponse> =
        retrofit { EndUserApis.endUser(context).getBarcode(facilityId, createInCaseOfMissingBarcode).parseResponse() }

    override fun saveBarcode(body: BarcodeBody): ApiResponse<Unit> =
        retrofit { EndUserApis.endUser(context).saveBarcode(body).parseResponse() }
}
