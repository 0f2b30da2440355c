/*
 * Holds one push notification as stored locally, with value equality over every field. equals and
 * hashCode cover the same nine properties, so two equal instances always hash alike.
 */
package app.notification

class PushNotificationLocalModel(val pushNotificationId: String,
                                 val macroTopic: String,
                                 val topic: String,
                                 val linkUrl: String,
                                 val linkType: String,
                                 val title: String,
                                 val message: String,
                                 var isRead: Boolean,
                                 val timeStamp: Long)
{
    /**
     * Identity is checked first; otherwise the fields are compared in turn and the first
     * difference returns false. This includes the read flag, so a read copy and an unread copy of
     * the same notification are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushNotificationLocalModel) return false

        if (pushNotificationId != other.pushNotificationId) return false
        if (macroTopic != other.macroTopic) return false
        if (topic != other.topic) return false
        if (linkUrl != other.linkUrl) return false
        if (linkType != other.linkType) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (isRead != other.isRead) return false
        if (timeStamp != other.timeStamp) return false

        return true
    }

    /**
     * Folds each field in with the factor 31. isRead is a var and feeds the hash, so an instance
     * held in a HashSet or as a HashMap key must be removed before its read flag changes.
     */
    override fun hashCode(): Int {
        var result = pushNotificationId.hashCode()
        result = 31 * result + macroTopic.hashCode()
        result = 31 * result + topic.hashCode()
        result = 31 * result + linkUrl.hashCode()
        result = 31 * result + linkType.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + (if (isRead) 1 else 0)
        result = 31 * result + timeStamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "PushNotificationsLocalModel(pushNotificationId=$pushNotificationId, macroTopic=$macroTopic, topic=$topic, linkUrl=$linkUrl, linkType=$linkType, title=$title, message=$message, read=$isRead, timeStamp=$timeStamp)"
    }


}
