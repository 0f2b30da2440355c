/*
 * Retrofit service for publishing events as a JSON request body.
 */
package events.api

import com.solnotor.lorlalia.sdk.android.apis.client.iot.model.event.PublishEventRequest
import com.solnotor.lorlalia.sdk.android.apis.client.iot.model.event.PublishEventsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface EventApi {

    /**
     * Returning Response keeps the HTTP status and error body rather than throwing on non-2xx
     * replies.
     */
    @POST("events")
    @Headers("Content-Type: application/json")
    suspend fun publishEvents(@Body request: PublishEventRequest): Response<PublishEventsResponse>

}
