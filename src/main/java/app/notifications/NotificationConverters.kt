package app.notifications

import app.notification.PushNotificationLocalModel
import com.solnotor.lorlalia.v2.features.notifications.NotificationSourceType
import items.NotificationItem

/** Shows push notifications kept on the phone in the inbox beside the service's. */
object NotificationConverters {
    fun toItem(model: PushNotificationLocalModel): NotificationItem = NotificationItem(
        model.pushNotificationId, model.title, model.message, model.topic, model.timeStamp, model.isRead, model.linkUrl,
        NotificationSourceType.Push
    )
}
