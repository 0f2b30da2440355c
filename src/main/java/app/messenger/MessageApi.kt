/*
 * Retrofit declarations for paging through messages, counting unread messages, requesting upload
 * URLs for resources, and uploading a resource by PUT to an absolute URL.
 */
package app.messenger

import com.solnotor.lorlalia.sdk.android.apis.model.messenger.GetMessages
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.UnreadMessage
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface MessageApi {
    @GET("/v2/messages/GetMessages")
    fun getMessages(
        @Query("conversationId") conversationId: String,
        @Query("from") from: Int,
        @Query("to") to: Int
    ): Call<GetMessages>

    /**
     * Uses the same endpoint as getMessages, narrowed by afterOn and beforeOn; the size argument
     * is sent as the to parameter.
     */
    @GET("/v2/messages/GetMessages")
    fun getMessagesInRange(
        @Query("conversationId") conversationId: String,
        @Query("afterOn") afterOn: String,
        @Query("beforeOn") beforeOn: String,
        @Query("from") from: Int,
        @Query("to") size: Int
    ): Call<GetMessages>

    @GET("/v2/messages/GetUnreadMessageCount")
    fun getUnreadMessageCount(
        @Query("channel") channel: String,
        @Query("facilityId") facilityId: String
    ): Call<List<UnreadMessage>>

    /**
     * Each vararg value becomes a repeated resources query parameter.
     */
    @GET("/v2/messages/GetUploadResourcesUrl")
    fun getUploadResourcesUrls(
        @Query("conversationId") conversationId: String,
        @Query("resources") vararg resources: String
    ): Call<List<String>>

    @Headers("x-amz-server-side-encryption: AES256")
    @PUT
    fun uploadResource(@Url url: String, @Body imageBody: RequestBody): Call<Void>

}
