/*
 * Wraps the messenger's conversation and message endpoints as suspend calls that answer an
 * ApiResponse instead of throwing. Each call builds a Retrofit Call inside run, which executes it
 * on the IO dispatcher and turns any exception into an error. Both API clients are built on first
 * use, and the signed-in user's id is read afresh on every call. Uploading an image takes two
 * requests: one for upload addresses, then one that sends the file to the first address.
 */
package messagingapi

import android.content.Context
import api.enduser.EndUserApis
import app.account.AccountHelper
import app.api.parseResponse
import app.messenger.ConversationApi
import app.messenger.MessageApi
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.Conversation
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.GetMessages
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.NewConversation
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.UnreadMessage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import resource.ApiResponse
import retrofit2.Call
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The messenger's calls to the service, through [ConversationApi] and [MessageApi]; each runs on the IO dispatcher. */
class MessengerRemoteSource(private val context: Context, private val dispatchers: AppDispatchers) {

    /**
     * Neither client is built until its first call, so constructing the source makes no network
     * setup.
     */
    private val conversations: ConversationApi by lazy { EndUserApis.create(context, ConversationApi::class.java) }
    private val messages: MessageApi by lazy { EndUserApis.create(context, MessageApi::class.java) }

    /** The signed-in user's id ("" when nobody is signed in). */
    val userId: String
        get() = AccountHelper.getAccount(context)?.let { AccountHelper.getAccountId(context, it) }.orEmpty()

    /**
     * execute() blocks the thread, which is why it runs inside withContext(io); network and
     * parsing exceptions both become ApiResponse.error and never reach the caller.
     */
    private suspend fun <T> run(call: () -> Call<T>): ApiResponse<T> = withContext(dispatchers.io) {
        try {
            call().execute().parseResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    /**
     * Null facility or chain ids go out as empty strings, and so does userId when nobody is signed
     * in.
     */
    suspend fun getConversations(channel: String, facilityId: String?, chainId: String?): ApiResponse<List<Conversation>> =
        run { conversations.getConversations(channel, userId, facilityId.orEmpty(), chainId.orEmpty()) }

    suspend fun createConversation(conversation: NewConversation): ApiResponse<List<Conversation>> =
        run { conversations.createGroupConversation(conversation) }

    suspend fun getConversation(id: String): ApiResponse<Conversation> = run { conversations.getConversationById(id) }

    suspend fun getMessages(conversationId: String, from: Int, to: Int): ApiResponse<GetMessages> =
        run { messages.getMessages(conversationId, from, to) }

    /**
     * A missing bound is sent as an empty string; a present one is sent as UTC text in the iso
     * layout.
     */
    suspend fun getMessagesBetween(conversationId: String, after: Date?, before: Date?, from: Int, to: Int): ApiResponse<GetMessages> =
        run { messages.getMessagesInRange(conversationId, after?.let { iso(it) }.orEmpty(), before?.let { iso(it) }.orEmpty(), from, to) }

    suspend fun getUnreadMessageCount(channel: String, facilityId: String?): ApiResponse<List<UnreadMessage>> =
        run { messages.getUnreadMessageCount(channel, facilityId.orEmpty()) }

    /** Asks where to put the image, uploads it there and answers the address it is then known by. */
    suspend fun uploadImage(conversationId: String, file: File): ApiResponse<String> {
        // The answer is checked by hand because a failure here must stop the upload before the
        // file is read.
        val urls = run { messages.getUploadResourcesUrls(conversationId, file.name) }
        // Only the first address is used; an empty list or a failed answer returns an error with
        // the service's message, or "No upload address" when there is none.
        val url = (urls as? ApiResponse.ApiSuccess)?.data?.firstOrNull()
            ?: return ApiResponse.ApiError((urls as? ApiResponse.ApiError)?.message ?: "No upload address")
        // The body is always labelled image/jpeg, whatever the file holds.
        val body = RequestBody.create(MediaType.parse("image/jpeg"), file)
        return withContext(dispatchers.io) {
            try {
                val response = messages.uploadResource(url, body).execute()
                // Everything from the first '?' is cut off, so an address that carries a query
                // string is answered without it.
                if (response.isSuccessful) ApiResponse.ApiSuccess(url.substringBefore('?'))
                else ApiResponse.ApiError("Upload refused (HTTP ${response.code()})")
            } catch (e: Exception) {
                ApiResponse.error<String>(e)
            }
        }
    }

    /**
     * A fresh formatter on each call keeps one SimpleDateFormat from being shared between
     * coroutines; it formats in UTC with a literal Z suffix.
     */
    private fun iso(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
