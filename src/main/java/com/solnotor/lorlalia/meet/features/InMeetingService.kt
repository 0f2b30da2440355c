/*
 * Android service that keeps a meeting going in the foreground and ends it when the meeting
 * manager reports a stop. On creation it makes sure the minimal-importance "LiveStream"
 * notification channel exists and, on API 26 and above, goes foreground with a notification that
 * opens InMeetingActivity; it then registers itself as a MeetingListener. onStop launches
 * MeetingStopper for the reported externalId and stops the service. onDestroy then leaves the
 * foreground state and unregisters the listener.
 */
package com.solnotor.lorlalia.meet.features

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.IBinder
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.meeting.MeetingManager
import app.meeting.MeetingManager.MeetingListener
import repository.MeetingStopper

class InMeetingService : Service(), MeetingListener {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, InMeetingService::class.java)
        }
    }

    /**
     * Binding is not supported; the service is only started, so onBind returns null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (mNotificationManager.getNotificationChannel("LiveStream") == null) {
                val channel = NotificationChannel("LiveStream", getString(R.string.live_streaming), NotificationManager.IMPORTANCE_MIN)
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)

                mNotificationManager.createNotificationChannel(channel)
            }

            // 85 is the id of the ongoing notification; stopForeground(true) in onDestroy removes
            // it again.
            startForeground(85, createNotification())
        }

        MeetingManager.addMeetingListener(this)
    }

    private fun createNotification(): Notification {
        val builder = Notification.Builder(this, "LiveStream")
        builder.setSmallIcon(android.graphics.drawable.Icon.createWithResource(this, R.drawable.status_bar_icon))
        builder.setContentTitle(getString(R.string.live_streaming))
                .setContentText(getString(R.string.live_streaming_notification_message))
                .setAutoCancel(false)
                .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, InMeetingActivity::class.java), if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT))

        return builder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        MeetingManager.removeMeetingListener(this)
    }

    override fun onStop(externalId: String) {
        // The stop runs in a new scope that is not tied to the service, so it keeps running even
        // though stopSelf below is called before it starts.
        CoroutineScope(Dispatchers.Main).launch {
            MeetingStopper(this@InMeetingService, AppDispatchers.io).stopMeeting(externalId)
        }

        stopSelf()
    }

    /**
     * Removed attendees need no handling in this service.
     */
    override fun onAttendeeRemoved(externalId: String) {
    }
}
