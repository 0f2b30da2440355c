/*
 * Declares the Retrofit suspend calls used for class bookings: booking and unbooking with a
 * request body, a live-streaming notification, and a filtered class search. Book, unbook and
 * search return the raw response body for the caller to read, while the notification call discards
 * its body.
 */
package app.booking.network

import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.NotifyUserInput
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BookInput
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.UnbookInput
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BookingApi {

    @POST("/v2/enduser/class/Book")
    suspend fun book(@Body input: BookInput): Response<ResponseBody>

    @POST("/v2/enduser/class/Unbook")
    suspend fun unbook(@Body input: UnbookInput): Response<ResponseBody>

    @POST("v2/enduser/class/NotifyUserAboutLiveStreamingEvent")
    suspend fun notifyUserAboutLiveStreamingEvent(@Body body: NotifyUserInput): Response<Unit>

    /**
     * Every filter is nullable, and Retrofit leaves out any query parameter whose value is null,
     * so callers pass null for the filters they do not want.
     */
    @GET("/v2/enduser/class/Search")
    suspend fun search(
        @Query("LoadParticipants") loadParticipants: Boolean?,
        @Query("EventTypes") eventTypes: String?,
        @Query("StaffId") staffId: String?,
        @Query("RoleId") roleId: String?,
        @Query("RoomId") roomId: String?,
        @Query("LiveEvent") liveEvent: String?,
        @Query("ShowParticipantDetails") showParticipantDetails: Boolean?,
        @Query("ShowAlsoEventsWithSyncErrors") showAlsoEventsWithSyncErrors: Boolean?,
        @Query("FacilityId") facilityId: String?,
        @Query("EventTypeId") eventTypeId: String?,
        @Query("FromDate") fromDate: String?,
        @Query("ToDate") toDate: String?,
        @Query("From") from: Int?,
        @Query("To") to: Int?,
    ): Response<ResponseBody>
}
