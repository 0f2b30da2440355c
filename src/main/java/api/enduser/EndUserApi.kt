/*
 * Retrofit suspend endpoints for end-user data: countries, barcodes, heart-rate uploads,
 * facilities, shared contacts, facility-user detail, application logs and an SSO token. Three
 * calls return an untyped ResponseBody. EndUserRequest delegates to this interface and wraps those
 * calls into BaseResponse results chosen by status code.
 */
package api.enduser

import com.solnotor.lorlalia.sdk.android.apis.client.core.model.ApplicationLog
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.AuthSsoResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.SendHRDataBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.ShareContactsInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface EndUserApi {
    /**
     * This path has no leading slash, so it resolves under the base URL's own path. The
     * slash-prefixed paths here replace that path instead.
     */
    @GET("v2/enduser/Application/GetCountries")
    suspend fun getCountries(): Response<ResponseBody>

    @POST("/v2/enduser/barcode/SaveBarcode")
    suspend fun saveBarcode(@Body barcode: BarcodeBody): Response<Unit>

    /**
     * EndUserRequest.sendHeartRateData checks only the status of this call and never reads the
     * returned body.
     */
    @POST("/v2/enduser/traininguser/HeartRateData")
    suspend fun postHeartRateData(@Body sendHRDataBody: SendHRDataBody): Response<ResponseBody>

    @GET("/v2/enduser/facility/MyFacilities")
    suspend fun getMyFacilities(
        @Query("chainId") chainId: String,
        @Query("facilityType") facilityType: String
    ): Response<List<Facility>>

    @POST("/v2/enduser/ShareContactsInfo/Save")
    suspend fun saveShareContactsInfo(@Body shareContactsInfo: ShareContactsInfo): Response<Unit>

    /**
     * The body comes back untyped. EndUserRequest.getFacilityUserDetail decodes it with Moshi when
     * the status is 200.
     */
    @GET("v2/enduser/facilityuser/Detail")
    suspend fun getFacilityUserDetailRaw(
        @Query("facilityId") facilityId: String
    ): Response<ResponseBody>

    @POST("/v2/enduser/Application/Log")
    suspend fun postApplicationLog(@Body log: ApplicationLog): Response<Unit>

    /**
     * Retrofit writes the Boolean into the query string as true or false.
     */
    @GET("/v2/enduser/barcode/GetBarcode")
    suspend fun getBarcode(
        @Query("facilityId") facilityId: String,
        @Query("createInCaseOfMissingBarcode") createInCaseOfMissingBarcode: Boolean
    ): Response<BarcodeResponse>

    @GET("v2/enduser/account/GetSsoAuthToken")
    suspend fun getSsoAuthToken(): Response<AuthSsoResponse>
}
