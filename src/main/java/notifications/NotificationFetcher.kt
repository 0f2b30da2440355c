/*
 * Adapts the notification list to NetworkBoundResource. The stored list is loaded from the
 * bridge's storage, the server is queried only when storage returns null, and a fetched list is
 * written back through the same storage.
 */
package notifications

import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.Notification
import items.NotificationItem
import resource.ApiResponse
import resource.NetworkBoundResource

class NotificationFetcher(
    forceUpdate: Boolean,
    private val bridge: NotificationBridge
) : NetworkBoundResource<List<NotificationItem>, BaseResponse<List<Notification>>>(forceUpdate) {

    override suspend fun createCall(): ApiResponse<BaseResponse<List<Notification>>> {
        return bridge.getService().fetchNotifications()
    }

    override suspend fun loadFromDb(): List<NotificationItem>? {
        return bridge.getStorage().getNotifications()
    }

    /**
     * Any non-null stored list, even an empty one, is treated as enough without a fetch.
     */
    override suspend fun shouldFetch(data: List<NotificationItem>?): Boolean {
        return data == null
    }

    /**
     * Only the data field of the response is stored; the response wrapper is dropped.
     */
    override suspend fun saveCallResult(item: BaseResponse<List<Notification>>) {
        bridge.getStorage().setNotificationsSync(item.data)
    }
}
