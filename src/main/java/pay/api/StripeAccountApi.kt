/*
 * Fetches Stripe connected-account info. The leading slash resolves the path from the host root,
 * and the body may be null.
 */
package pay.api

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.stripe.ConnectedAccountInfo
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import retrofit2.Response
import retrofit2.http.GET

interface StripeAccountApi {

    @GET("/stripe/connectedaccountinfo")
    suspend fun getConnectedAccountInfo(): Response<BaseResponse<ConnectedAccountInfo>?>

}
