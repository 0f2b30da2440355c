/*
 * Sets up process-wide state at app start: colours and flags from resources, the API client
 * configuration, push messaging, background operation and broadcast registrations, a notification
 * channel and several SDKs. onCreate fixes the order and applies the API configuration before the
 * registrations and initializers. In-process broadcasts go two ways: trend actions to
 * TrendsReceiver, and workout-engine actions to LocalChangesReceiver, which passes the action name
 * to LocalChangesManager. Each time the process-wide foreground state emits, an application
 * request is sent for the stored account on an IO coroutine, and its result is logged.
 */
package com.solnotor.lorlalia

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import notifications.NotificationChannels as ChannelIds
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.service.application.input.ApplicationInput
import com.solnotor.lorlalia.v2.features.splash.SplashActivity
import com.solnotor.lorlalia.v2.utils.AppStateHandler
import app.config.ApiConfig
import app.account.AccountHelper
import ji.HttpHeader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import analytics.Analytics
import request.ApiRequest
import resource.ApiResponse
import utils.log
import app.api.AppInstance
import app.api.toApiResponse
import app.api.withScheme
import fs.DataCollector
import gg.BuildRowerBundleOp
import ad.FacilityPublicProfileRequestOp
import eg.GetApplicationContentsOp
import bd.DeleteTrackingActivityResultOp
import j4.AsyncOpsManager
import mf.TrendsReceiver
import config.Constants
import app.localchanges.LocalChangesManager
import tu.CrashReporter
import ek.PushSetup
import xj.LibraryInitializer
import j1.BaseContextHelper
import gm.AppContextSetup

open class Application : android.app.Application() {

    class LocalChangesReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // TextUtils.isEmpty covers both null and empty actions, which makes the !! below hold;
            // only the action string is forwarded, and extras are not read.
            if (!TextUtils.isEmpty(intent.action)) {
                LocalChangesManager.sendChanges(intent.action!!)
            }
        }
    }

    /**
     * super must run first so the base context is attached before it is passed to the two helpers.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        BaseContextHelper.attach(context)
        AppContextSetup.install(context)
    }

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        Constants.isCustomApp = resources.getBoolean(R.bool.is_custom_app)
        Constants.primaryColor =
            ContextCompat.getColor(this, R.color.color_facility_primary)
        Constants.secondaryColor =
            ContextCompat.getColor(this, R.color.color_facility_secondary)
        // The API configuration is set first, before push setup, operation registration and the
        // SDK initializers that follow.
        initServiceConfig()
        initOneSignal()

        registerAsyncOps()
        registerTrendsReceiver()
        registerWorkoutReceiver(this)
        LibraryInitializer.initialize(this)
        CrashReporter.initialize(this)
        PushSetup.initialize(this)
        ensureNotificationChannel()
        FirebaseApp.initializeApp(context)
        DataCollector.initialize(context)
        Analytics.initialize(context)
        initForegroundTracking()
    }

    private fun ensureNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notificationChannel: NotificationChannel?
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channelId: String = ChannelIds.getDefaultChannelId(this)
            notificationChannel = notificationManager.getNotificationChannel(channelId)
            // A channel is created only when none exists under the id, so an existing channel's
            // settings are left in place; the id also serves as the visible channel name.
            if (notificationChannel == null) {
                notificationChannel = NotificationChannel(
                    channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    private fun initOneSignal() {
        // Consent is declared not required before initWithContext; the app id then comes from
        // resources, and location sharing is turned off.
        OneSignal.setRequiresUserPrivacyConsent(false)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.onesignal_app_id))
        OneSignal.setLocationShared(false)
        OneSignal.setNotificationOpenedHandler { openedResult ->
            val intent = Intent(applicationContext, SplashActivity::class.java)
            // NEW_TASK is needed because the start comes from the application context, not an
            // activity; REORDER_TO_FRONT brings an existing SplashActivity forward instead of
            // stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
        OneSignal.deleteTag("chainId")
    }

    private fun registerAsyncOps() {
        // Registers four operation classes under string keys; lookups must use these exact
        // strings, one of which is a namespaced action name rather than a class name.
        AsyncOpsManager.getInstance(this.applicationContext)
            .register("BuildRowerBundleOp", BuildRowerBundleOp::class.java)
        AsyncOpsManager.getInstance(this.applicationContext).register(
            "com.solnotor.lorlalia.asyncop.FACILITY_PUBLIC_PROFILE_REQUEST",
            FacilityPublicProfileRequestOp::class.java
        )
        AsyncOpsManager.getInstance(this.applicationContext)
            .register("GetApplicationContentsOp", GetApplicationContentsOp::class.java)
        AsyncOpsManager.getInstance(this.applicationContext)
            .register("DeleteTrackingActivityResultOp", DeleteTrackingActivityResultOp::class.java)
    }

    private fun registerTrendsReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("MOVE_VALUES_AND_TRENDS_BY_DATES")
        intentFilter.addAction("CALORIES_VALUES_AND_TRENDS_BY_DATES")
        intentFilter.addAction("RUNNING_VALUES_AND_TRENDS_BY_DATES")
        intentFilter.addAction("CYCLING_VALUES_AND_TRENDS_BY_DATES")
        // LocalBroadcastManager delivers only broadcasts sent within this process, and the
        // receiver stays registered for the life of the process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            TrendsReceiver(), intentFilter
        )
    }

    private fun registerWorkoutReceiver(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.WORKOUT_ID_NEW_SUGGESTED_UPDATE")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_UPDATED")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.WORKOUT_TARGETS_UPDATE")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.FACILITY_USER_TRAINING_PROGRAM_UPDATED")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_CLOSED")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_DELETED")
        intentFilter.addAction("com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_UPDATED")
        // All seven workout-engine actions share one LocalChangesReceiver, which passes on
        // whichever action arrived.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            LocalChangesReceiver(), intentFilter
        )
    }

    private fun initServiceConfig() {
        ApiConfig.serviceAddress = getString(R.string.lorlalia_service_address).withScheme()
        ApiConfig.appId = getString(R.string.lorlalia_app_id)
        ApiConfig.client = getString(R.string.lorlalia_client)
        // Four comma-separated fields: a fixed version, the client version name, the lorlalia
        // version and BRAND_MODEL; commas in the brand or model become dots so the field count
        // stays four, e.g. brand abc and model d,e give abc_d.e.
        ApiConfig.clientVersion =
            "6.7.7.27," + getString(R.string.client_version_name) + "," + getString(
                R.string.lorlalia_version
            ) + "," + (Build.BRAND + "_" + Build.MODEL).replace(",", ".", false)
        ApiConfig.timeouts = intArrayOf(6000, 8000, 10000)
        // Locale and time zone are read once here, so changes to device settings while the process
        // runs do not reach requests; the header carries a zone ID such as Europe/Berlin.
        ApiConfig.locale = Locale.getDefault()
        ApiConfig.logEnabled = false
        ApiConfig.headers = LinkedList(listOf(HttpHeader("x-mwapps-tz-olson", TimeZone.getDefault().id)))
    }

    private fun initForegroundTracking() {
        // Any exception while subscribing is swallowed, so a failure here does not stop
        // application startup.
        try {
            // Observed with the process lifecycle owner, so emissions arrive while any part of the
            // app is started.
            AppStateHandler.foregroundState.observe(ProcessLifecycleOwner.get()
            ) { token ->
                CoroutineScope(Dispatchers.IO).launch {
                    val account =
                        AccountHelper.getAccount(this@Application.applicationContext)
                    // Nothing is sent when no account is stored.
                    if (account != null) {
                        val response: ApiResponse<*> = try {
                            ApiRequest(
                                applicationContext,
                                AppInstance.getInstance(),
                                null,
                                getString(R.string.lorlalia_app_id),
                                account
                            )
                                .execute(ApplicationInput()).toApiResponse()
                        } catch (e: Exception) {
                            Log.e(
                                "CatchApiResponse",
                                e.message.toString(),
                                e
                            )
                            // A failed request becomes an error response, so the log line below
                            // runs on both success and failure.
                            ApiResponse.fromException<Any?>(e)
                        }
                        log("foreground: $response")
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
