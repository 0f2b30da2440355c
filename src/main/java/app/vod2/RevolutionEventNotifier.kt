/*
 * Schedules and cancels a reminder notification that fires at an event's planned start.
 * createPendingIntent builds the notification, wraps it in a broadcast to
 * BroadcastNotificationPublisher, and returns that broadcast as a PendingIntent.
 * scheduleNotification hands it to an exact alarm, and cancelNotification rebuilds it to cancel
 * the same alarm. Both PendingIntents use getNotificationId as their request code, which ties the
 * notification, its tap target and the alarm to the event's start time.
 */
package app.vod2

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.events.model.Category
import app.events.model.Event
import app.events.model.Trainer
import notifications.NotificationChannels
import analytics.Analytics
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.shared.BroadcastNotificationPublisher
import com.solnotor.lorlalia.v2.utils.AlarmUtils
import com.solnotor.lorlalia.vod.features.event.VodEventActivity
import com.solnotor.sdk.theme.SolnotorTheme
import java.util.concurrent.TimeUnit

object RevolutionEventNotifier {

    private fun createPendingIntent(context: Context, event: Event, trainer: Trainer?, categories: List<Category>): PendingIntent {
        val notificationId = getNotificationId(event)

        // Only the categories assigned to this event
        val productCategories = categories.filter { event.categoriesId.contains(it.id) }
        // The title uses the first assigned category of type "ProgramType" and the first of type
        // "Duration"; a missing one, or a missing trainer, leaves an empty string in its slot.
        val category = productCategories.firstOrNull { it.type == "ProgramType" }?.name.orEmpty()
        val losses = productCategories.firstOrNull { it.type == "Duration" }?.name.orEmpty()
        val coachName = trainer?.name.orEmpty()

        val title = context.getString(R.string.vods_notification_title, category, losses, coachName)

        val builder = NotificationCompat.Builder(context, NotificationChannels.getChannelId(context))
            .setWhen(event.plannedStart?.time ?: 0L)
            .setColor(SolnotorTheme.from(context).getThemeColor())
            .setSmallIcon(R.drawable.status_bar_icon)
            .setContentTitle(title)
            .setContentText(context.getString(R.string.live_notification_message_started))
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        val contentIntent = VodEventActivity.createIntent(context, event, trainer, categories, forceFetch = true)

        // Android 12 (API 31) and later require a mutability flag, hence FLAG_IMMUTABLE there;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
        // rescheduling the same event refreshes its content.
        val contentPendingIntent = PendingIntent.getActivity(context, notificationId, contentIntent,
            if (Build.VERSION.SDK_INT >= 31)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT)

        builder.setContentIntent(contentPendingIntent)

        // The built notification and its id travel inside the broadcast intent, for the receiver
        // to post when the alarm fires.
        val notificationIntent = Intent(context, BroadcastNotificationPublisher::class.java)
            .putExtra("notification_id", notificationId)
            .putExtra("notification", builder.build())

        return PendingIntent.getBroadcast(context,
            notificationId,
            notificationIntent,
            if (Build.VERSION.SDK_INT < 31)
                PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    // The notification id is taken from the planned start time
    fun getNotificationId(event: Event): Int {
        // toInt keeps only the low 32 bits of the millisecond timestamp; an event without a
        // planned start gets id 0.
        return event.plannedStart?.time?.toInt() ?: 0
    }

    fun scheduleNotification(context: Context, event: Event, trainer: Trainer?, category: List<Category>) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Without a planned start, the alarm time is 0, the epoch.
        val futureInMillis = event.plannedStart?.time ?: 0L

        Log.d("RevolutionEventNot", "futureInMillis $futureInMillis == ${TimeUnit.MINUTES.convert(futureInMillis, TimeUnit.MILLISECONDS)}")

        val pendingIntent = createPendingIntent(context, event, trainer, category)

        AlarmUtils.scheduleExactAlarm(alarmManager,
            futureInMillis,
            pendingIntent,
            callback = {
                val deepIntent = it
                Analytics.getInstance().logEvent("OpenSystemSettingsForAlarmPermission")
                ContextCompat.startActivity(context, deepIntent, null)
            })
    }

    fun cancelNotification(context: Context, event: Event) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Trainer and categories only change extras, which PendingIntent matching ignores, so this
        // matches the scheduled alarm as long as plannedStart, and thus the request code, is
        // unchanged.
        val pendingIntent = createPendingIntent(context, event, null, listOf())

        alarmManager.cancel(pendingIntent)
    }
}
