/*
 * Starts connections to Google Fit and SHealth and reacts to the status each one reports. Each
 * check notes a start time, creates a client, and on the main dispatcher observes its result bound
 * to the lifecycle owner. On failure the observer shows a dialog for Google Fit, or passes the
 * activity to the SHealth error's resolve. Only the latest Google Fit client is kept.
 */
package integrations

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.solnotor.lorlalia.fninefitnesstraining.R
import im.GoogleFitClient
import im.GoogleFitClientBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import uj.isSHealthInstalled
import vj.logError
import vj.requiresSHealth
import vj.showAlertDialog

class IntegrationsHelper(
    private val context: Context,
    val activity: Activity?,
    val lifeCycleOwner: LifecycleOwner
) {
    companion object {
        /**
         * Available when SHealth is not required, or when it is required and installed.
         */
        fun isHealthAppAvailable(context: Context): Boolean =
            !requiresSHealth(context) || isSHealthInstalled(context)

        /** True when Google Fit can be offered: the user chose it as the integrator. */
        fun isGoogleFitAvailable(context: Context): Boolean = app.settings.ListPreferenceStore(context).getListPreference() == "Google Fit"
    }

    /**
     * Null until checkGoogleFitConnected runs; each call replaces it.
     */
    private var client: GoogleFitClientBase? = null
    val googleFitClient get() = client

    fun checkGoogleFitConnected() {
        val startTime = System.currentTimeMillis()
        val client = GoogleFitClient(context)
        CoroutineScope(Dispatchers.Main).launch {
            client.result.observe(
                lifeCycleOwner,
                GoogleFitResultCallback(this, startTime, activity)
            )
            // The observer is registered before connect, so it is in place when the result is
            // posted.
            client.connect(activity)
        }
        // Set without waiting for the launched block, so googleFitClient may return a client that
        // is still connecting.
        this.client = client
    }

    fun checkSHealthConnected() {
        val startTime = System.currentTimeMillis()
        val client = SHealthClient(context)
        CoroutineScope(Dispatchers.Main).launch {
            client.connect(activity).observe(lifeCycleOwner) { status: SHealthClient.Status ->
                val sec = (System.currentTimeMillis() - startTime).div(1000f)
                this.logError("sHealthStatus $status sec $sec")
                if (status is SHealthClient.Status.Error) {
                    // With a null activity the error is only logged.
                    activity?.let { status.resolve(it) }
                }
            }
        }
    }

    private class GoogleFitResultCallback constructor(
        private val caller: CoroutineScope,
        private val startTime: Long,
        private val activity: Activity?
    ) : (Boolean?) -> Unit {
        override fun invoke(isConnected: Boolean?) {
            val sec = (System.currentTimeMillis() - startTime) / 1000f
            caller.logError("GoogleFitConnected $isConnected sec $sec")
            // A null result shows no dialog; only an explicit false does.
            if (isConnected == false) {
                activity?.let {
                    it.showAlertDialog(
                        message = R.string.google_fit_error,
                        positiveButtonText = R.string.common_ok
                    )
                }
            }
        }
    }
}
