package integrations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import uj.isSHealthInstalled

/**
 * Samsung Health: its data SDK is not part of this build, so a connection is only possible where the app is
 * installed; otherwise the answer is an error the user can resolve by installing it.
 */
class SHealthClient(private val context: Context) {
    sealed class Status {
        object Connected : Status()
        class Error(val message: String) : Status() {
            /** Opens Samsung Health's store page. */
            fun resolve(activity: Activity) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE")))
            }
        }
    }

    fun connect(activity: Activity?): LiveData<Status> = MutableLiveData<Status>().apply {
        value = if (isSHealthInstalled(context)) Status.Error("Samsung Health does not answer") else Status.Error("Samsung Health is not installed")
    }

    companion object {
        const val PACKAGE = "com.sec.android.app.shealth"
    }
}
