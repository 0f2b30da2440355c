package im

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope

/** A connection to a fitness service; [result] tells whether the app may read the user's activity there. */
abstract class GoogleFitClientBase(protected val context: Context) {
    protected val resultData = MutableLiveData<Boolean?>()
    val result: LiveData<Boolean?> = resultData

    abstract fun connect(activity: Activity?)
}

/**
 * Google Fit: connected when the user signed in with Google and granted the app the activity-reading scope. Google
 * sign-in is not rebuilt here, so with no signed-in Google account the answer is "not connected".
 */
class GoogleFitClient(context: Context) : GoogleFitClientBase(context.applicationContext) {
    override fun connect(activity: Activity?) {
        val account = GoogleSignIn.getLastSignedInAccount(context)
        resultData.postValue(account != null && GoogleSignIn.hasPermissions(account, Scope(FITNESS_ACTIVITY_READ)))
    }

    companion object {
        const val FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read"
    }
}
