/*
 * Retrofit endpoints for permissions: a show-pay check whose body is discarded as Unit, so only
 * the status matters, and permission info for an entity.
 */
package pay.api

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PermissionInfo
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface PermissionsApi {

    @GET("app/permissions/show-pay")
    suspend fun getShowPayPermissions(): Response<Unit>

    /**
     * The accept-version header defaults to "2.0.0". A null entityItemId leaves that query
     * parameter out, while entityType and referenceDate are always sent.
     */
    @GET("app/permissions/{executionMode}/{entityId}")
    suspend fun permissionsInfo(
        @Path("executionMode") executionMode: ExecutionMode,
        @Path("entityId") entityId: String,
        @Header("accept-version") version: String = "2.0.0",
        @Query("entityItemId") entityItemId: String? = null,
        @Query("entityType") entityType: EntityType,
        @Query("referenceDate") referenceDate: String
    ): Response<BaseResponse<PermissionInfo>>

}
