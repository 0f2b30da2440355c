/*
 * Deletes a subscription by id with HTTP DELETE. The response wraps a Subscription in BaseResponse
 * for the caller to unwrap.
 */
package pay.api

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Subscription
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Path

interface SubscriptionApi {

    @DELETE("app/subscriptions/{subscriptionId}")
    suspend fun deleteSubscription(@Path("subscriptionId") subscriptionId: String): Response<BaseResponse<Subscription>>

}
