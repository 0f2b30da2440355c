package notifications

import android.content.Context

/** The id (and visible name) of the app's default notification channel, which Application creates. */
object NotificationChannels {
    @JvmStatic
    fun getChannelId(context: Context): String = context.packageName + ".default"

    @JvmStatic
    fun getDefaultChannelId(context: Context): String = getChannelId(context)
}
