/*
 * Retrofit suspend endpoints that fetch a one-time token of a given type, a facility's details and
 * an access link. Each returns the raw Response, so callers handle the status themselves.
 */
package api.enduser

import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.OneTimeTokenDto
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.TgAppAccessLink
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface AccessApi {
    @GET("/v2/enduser/authentication/OneTimeToken")
    suspend fun getOneTimeToken(
        @Query("OneTimeTokenType") tokenType: String
    ): Response<OneTimeTokenDto>

    @GET("/v2/enduser/facility/detail")
    suspend fun getFacilityDetails(
        @Query("facilityId") facilityId: String? = null,
        @Query("facilityUrl") facilityUrl: String? = null
    ): Response<Facility>

    @GET("/v2/enduser/facility/GetTgAppAccessLink")
    suspend fun getTgAppAccessLink(): Response<TgAppAccessLink>
}
