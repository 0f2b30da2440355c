package mf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.localchanges.LocalChangesManager

/** Passes the in-process "values and trends by dates" broadcasts on as local changes, keyed by the action. */
class TrendsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { LocalChangesManager.sendChanges(it) }
    }
}
