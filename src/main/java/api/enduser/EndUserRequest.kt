/*
 * Turns raw end-user API responses into BaseResponse results chosen by HTTP status. Each wrapper
 * calls a delegated endpoint and decodes a 200 body with a Moshi instance built on
 * JsonAdapterFactory. A 400 comes back as a successful Response carrying the parsed errors, and
 * other statuses pass on as error Responses with the original error body.
 */
package api.enduser

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.CountryInfo
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.FacilityUserDetailResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.SendHRDataBody
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.other.Error
import json.JsonAdapterFactory
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Kotlin delegation forwards every EndUserApi call to seed, so callers can also use the raw
 * endpoints through this class.
 */
class EndUserRequest(private val seed: EndUserApi) : EndUserApi by seed {

    /**
     * Reads the error body as a JSON array of Error. Any exception while reading or decoding
     * yields an empty list instead, so a malformed 400 body still produces a result.
     */
    private fun parseErrors(resp: Response<ResponseBody>): List<Error>? {
        return runCatching {
            val moshi = Moshi
                .Builder()
                .add(JsonAdapterFactory())
                .build()

            val type = Types.newParameterizedType(
                List::class.java,
                Error::class.java
            )

            moshi.adapter<List<Error>>(type)
                .lenient()
                .fromJson(resp.errorBody()?.string())
        }.getOrElse { emptyList() }
    }

    /* ------------------------------------------------------------
     * Country information
     * ---------------------------------------------------------- */
    @Throws(IOException::class)
    suspend fun getCountryInfoList(): Response<BaseResponse<List<CountryInfo>>> {
        val resp = getCountries()

        // Status is matched exactly, so only 200 is decoded, unlike sendHeartRateData, which
        // accepts any 2xx.
        return when (resp.code()) {
            HttpURLConnection.HTTP_OK -> {
                val type = Types.newParameterizedType(
                    List::class.java,
                    CountryInfo::class.java
                )
                val adapter = Moshi
                    .Builder()
                    .add(JsonAdapterFactory())
                    .build()
                    .adapter<List<CountryInfo>>(type)
                    .lenient()

                // Unlike parseErrors, this decoding is not wrapped, so an unreadable or malformed
                // body surfaces as an exception from this call.
                val countries = adapter.fromJson(resp.body()?.string())
                Response.success(
                    BaseResponse(countries, null, null)
                )
            }

            // A 400 is reported as a successful Response with null in the data slot and the errors
            // in the third slot. Callers must therefore inspect the errors rather than
            // isSuccessful.
            HttpURLConnection.HTTP_BAD_REQUEST ->
                Response.success(
                    BaseResponse(null, null, parseErrors(resp))
                )

            else ->
                Response.error(resp.code(), resp.errorBody())
        }
    }

    /* ------------------------------------------------------------
     * Facility user detail
     * ---------------------------------------------------------- */
    @Throws(IOException::class)
    suspend fun getFacilityUserDetail(
        facilityId: String
    ): Response<BaseResponse<FacilityUserDetailResponse>> {
        val resp = getFacilityUserDetailRaw(facilityId)

        return when (resp.code()) {
            HttpURLConnection.HTTP_OK -> {
                // Same status handling as getCountryInfoList, but it decodes a single
                // FacilityUserDetailResponse object instead of a list.
                val adapter = Moshi
                    .Builder()
                    .add(JsonAdapterFactory())
                    .build()
                    .adapter(
                        FacilityUserDetailResponse::class.java
                    )
                    .lenient()

                val detail = adapter.fromJson(resp.body()?.string())
                Response.success(
                    BaseResponse(detail, null, null)
                )
            }

            HttpURLConnection.HTTP_BAD_REQUEST ->
                Response.success(
                    BaseResponse(null, null, parseErrors(resp))
                )

            else ->
                Response.error(resp.code(), resp.errorBody())
        }
    }

    /* ------------------------------------------------------------
     * Heart-rate data
     * ---------------------------------------------------------- */
    suspend fun sendHeartRateData(
        meetingId: String,
        type: String,
        hrValue: Int?
    ): Response<BaseResponse<Boolean>> {
        // SendHRDataBody takes hrValue first, then meetingId and type, and hrValue may be null.
        val body = SendHRDataBody(hrValue, meetingId, type)

        val resp = postHeartRateData(body)

        return when {
            // Any 2xx counts as sent. The response body is never read, and the data is always
            // true.
            resp.isSuccessful ->
                Response.success(BaseResponse(true, null, null))

            resp.code() == HttpURLConnection.HTTP_BAD_REQUEST ->
                Response.success(BaseResponse(null, null, parseErrors(resp)))

            else ->
                Response.error(resp.code(), resp.errorBody())
        }
    }
}
