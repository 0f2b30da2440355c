/*
 * Wraps four inbox endpoints of the service in blocking calls that never throw. Each public method
 * hands a Retrofit call builder to run, which executes it on the calling thread, turns the answer
 * into an ApiResponse with parseResponse, and turns any exception into ApiResponse.error. The
 * Retrofit interface is built on first use from the constructor's context.
 */
package services

import android.content.Context
import api.enduser.EndUserApis
import app.api.parseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.Notification
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationDeletedList
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationList
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationUnread
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationUpdatedList
import resource.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The notifications inbox on the service; answers come in the `{"data": …}` envelope. */
interface NotificationsApi {
    @GET("/v2/notifications/List")
    fun getNotifications(): Call<BaseResponse<List<Notification>>>

    @GET("/v2/notifications/UnreadCount")
    fun getUnreadCount(): Call<BaseResponse<NotificationUnread>>

    /**
     * Delete and MarkRead take the same NotificationList body but answer with different list
     * types.
     */
    @POST("/v2/notifications/Delete")
    fun delete(@Body body: NotificationList): Call<BaseResponse<NotificationDeletedList>>

    @POST("/v2/notifications/MarkRead")
    fun markRead(@Body body: NotificationList): Call<BaseResponse<NotificationUpdatedList>>
}

/** The inbox calls; each blocks, so run them off the main thread. */
class NotificationsService(private val context: Context) {
    /**
     * Built on first use, so the constructor does no work and a failure to build the client
     * surfaces inside run.
     */
    private val api: NotificationsApi by lazy { EndUserApis.create(context, NotificationsApi::class.java) }

    /**
     * The call is built inside try, so an exception from building it is caught as well as one from
     * execute.
     */
    private fun <T> run(call: () -> Call<T>): ApiResponse<T> = try {
        call().execute().parseResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    fun fetchNotifications(): ApiResponse<BaseResponse<List<Notification>>> = run { api.getNotifications() }

    fun fetchUnreadCount(): ApiResponse<BaseResponse<NotificationUnread>> = run { api.getUnreadCount() }

    fun deleteNotifications(body: NotificationList): ApiResponse<BaseResponse<NotificationDeletedList>> = run { api.delete(body) }

    fun updateNotifications(body: NotificationList): ApiResponse<BaseResponse<NotificationUpdatedList>> = run { api.markRead(body) }
}
