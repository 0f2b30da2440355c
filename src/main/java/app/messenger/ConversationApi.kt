/*
 * Retrofit declarations for the messenger's conversation endpoints: listing a user's
 * conversations, creating a group conversation and fetching one by id. Each returns a Call that
 * the caller must enqueue or execute.
 */
package app.messenger

import com.solnotor.lorlalia.sdk.android.apis.model.messenger.Conversation
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.NewConversation
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConversationApi {
    /**
     * The memberGroupId argument is sent as the chainId query parameter.
     */
    @GET("/v2/conversations/GetByUserId")
    fun getConversations(
        @Query("Channel") channel: String,
        @Query("userId") userId: String,
        @Query("FacilityId") facilityId: String,
        @Query("chainId") memberGroupId: String
    ): Call<List<Conversation>>

    @POST("/v2/conversations/CreateGroupConversation")
    fun createGroupConversation(@Body conversation: NewConversation): Call<List<Conversation>>

    @GET("/v2/conversations/GetById")
    fun getConversationById(
        @Query("id") id: String
    ): Call<Conversation>
}
