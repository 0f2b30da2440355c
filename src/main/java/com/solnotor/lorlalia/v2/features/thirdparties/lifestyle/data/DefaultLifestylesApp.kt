/*
 * Builds the list of lifestyle-tracker integrations offered to the user and keeps each entry's
 * flags in step with the user's profile. onCreate fills one shared list with fixed entries and
 * prepends optional ones after install and availability checks. getLifestylesApps then reads the
 * extended profile, sets active, enabled and visible on every Connection in place, and posts that
 * same list. select and the disconnect check read the user profile through one cached repository,
 * and select writes the new lifestyle code back. onCreate must run before getLifestylesApps, or
 * the posted list is empty.
 */
package com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.data

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.coach.data.UserRepository
import app.connection.Connection
import app.connection.Typed
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.model.ProfileResponse
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import integrations.IntegrationsHelper
import remote.UserRemoteSource
import config.Constants
import resource.Resource
import resource.ResultCallback
import utils.PermissionUtils

open class DefaultLifestylesApp : LifestylesAppsInterface {
    /**
     * Backing list shared by onCreate, the availability checks and getLifestylesApps; entries are
     * mutated in place, and each onCreate call appends a fresh set, so calling it twice duplicates
     * entries.
     */
    private val accounts = mutableListOf<Typed>()
    /**
     * Built once by getUserRepository and reused by every later call.
     */
    private var userRepository: UserRepository? = null
    /**
     * Mode and code share one string, so the settings lookup by code and the mode comparisons in
     * getLifestylesApps match on the same value.
     */
    private fun getTgAppItem(context: Context): Connection {
        val resource = Connection()
        resource.timeout = R.string.tga
        resource.code = context.getString(R.string.lifestyle_code_tgapp)
        resource.mode = context.getString(R.string.lifestyle_code_tgapp)
        resource.status = R.drawable.ic_lifestyle_tgapp
        resource.connectUrl = context.getString(R.string.connect_technogymapp)
        resource.disconnectUrl = context.getString(R.string.disconnect_technogymapp)
        return resource
    }

    /**
     * Inserts at index 0 only when the package is installed and the helper also reports
     * availability; since checkSHealthAvailable runs after this in onCreate, its entry ends up
     * ahead of this one when both pass.
     */
    protected fun checkGoogleFitAvailable(context: Context) {
        if (PermissionUtils.isAppInstalled(context, "com.google.android.apps.fitness")) {
            if (IntegrationsHelper.isGoogleFitAvailable(context)) {
                accounts.add(0, getGoogleFitItem(context))
            }
        }
    }

    protected fun checkSHealthAvailable(context: Context) {
        if (PermissionUtils.isAppInstalled(context, "com.sec.android.app.shealth")) {
            // Because && binds tighter than ||, this reads as (enabled and resource flag true) or
            // support constant false, always behind the install check.
            if (PermissionUtils.isSamsungHealthEnabled(context) && context.resources.getBoolean(R.bool.samsung_health_integration) || !Constants.isSHealthSupported) {
                accounts.add(0, getSHealthItem(context))
            }
        }
    }

    /**
     * Passes the item's mode, not its code, as the lifestyle code, and drops the LiveData that
     * select returns.
     */
    override fun connect(activity: FragmentActivity, item: Connection) {
        select(activity, item.mode)
    }

    override fun disconnect(activity: FragmentActivity, item: Connection) {}
    /**
     * Returns the backing list itself, so callers see and share later flag changes.
     */
    protected fun getAccounts(): List<Typed> {
        return accounts
    }

    protected fun getFitBitItem(context: Context): Connection {
        val resource = Connection()
        resource.timeout = R.string.fit
        resource.description = context.getString(R.string.third_parties_fitbit_info)
        resource.mode = context.getString(R.string.lifestyle_code_fit_bit)
        resource.code = context.getString(R.string.code_fit_bit)
        resource.status = R.drawable.ic_lifestyle_fitbit
        resource.connectUrl = context.getString(R.string.connect_fitbit)
        resource.disconnectUrl = context.getString(R.string.disconnect_fitbit)
        return resource
    }

    protected fun getGarminItem(context: Context): Connection {
        val resource = Connection()
        resource.timeout = R.string.gar
        resource.description = context.getString(R.string.third_parties_garmin_info)
        resource.mode = context.getString(R.string.lifestyle_code_garmin)
        resource.code = context.getString(R.string.code_garmin)
        resource.status = R.drawable.ic_lifestyle_garmin
        resource.connectUrl = context.getString(R.string.connect_garmin)
        resource.disconnectUrl = context.getString(R.string.disconnect_garmin)
        return resource
    }

    /**
     * Unlike the first three entries, this one has no description or connect and disconnect URLs.
     */
    protected fun getGoogleFitItem(context: Context): Connection {
        val resource = Connection()
        resource.status = R.drawable.ic_google_fit
        resource.timeout = R.string.google_fit
        resource.mode = context.getString(R.string.lifestyle_code_googlefit)
        resource.code = context.getString(R.string.gft)
        return resource
    }

    override fun getLifestylesApps(context: Context, integratorChoice: String): LiveData<Resource<List<Typed>>> {
        val result = MediatorLiveData<Resource<List<Typed>>>()
        // postValue hands off to the main thread; if success is posted before that runs, only the
        // last value reaches observers.
        result.postValue(Resource.loading())
        result.addSource(getUserRepository(context).userExtendedProfile, object : ResultCallback<ProfileResponse>() {
            override fun onError(profile: ProfileResponse?, message: String) {
                // An error still publishes the list, with flags left as earlier calls set them.
                updateAccounts()
            }

            override fun onSuccess(data: ProfileResponse) {
                // With no settings every entry turns inactive here and, in the visibility block
                // below, hidden.
                val settings = data.settings ?: emptyMap()
                getAccounts().forEach { account ->
                    if (account is Connection) {
                        account.active = settings.containsKey(account.code)
                        // Only the two optional entries are gated: an entry with the gft code
                        // passes only when integratorChoice is exactly "Google Fit", the shl one
                        // only for "S Healtht"; all others pass.
                        val isItemCorrespondingToDeviceIsAvaliable = when {
                            account.code == context.getString(R.string.gft) -> {
                                integratorChoice == "Google Fit"
                            }
                            account.code == context.getString(R.string.shl) -> {
                                integratorChoice == "S Healtht"
                            }
                            else -> true
                        }
                        // Example: property "a", entry mode "a" and a passing gate give enabled
                        // true; missing properties yield null, which never equals a mode.
                        account.enabled = data.properties.orEmpty()["mwc_active_lifestyle_tracker"] == account.mode && isItemCorrespondingToDeviceIsAvaliable

                        // For the three modes that shouldOverrideItemClicked also names, being the
                        // chosen tracker counts as connected even with no settings key.
                        if (!account.active) {
                            if (account.mode == context.getString(R.string.lifestyle_code_tgapp) ||
                                    //Google Fit
                                    account.mode == context.getString(R.string.lifestyle_code_googlefit) ||
                                    //Samsung
                                    account.mode ==  context.getString(R.string.lifestyle_code_shealth)) {
                                account.active = account.enabled
                            }
                        }

                        // With the token key present, every entry gets the same visibility: true
                        // if any setting value is "pending". Otherwise only an entry whose code
                        // contains the token name is shown, and only when plr_status is "pending";
                        // all others are hidden.
                        if (settings.containsKey("plr_oauth_token")) {
                            val constainsValueInstallYourWearable = settings.containsValue("pending")
                            account.visible = constainsValueInstallYourWearable
                        } else if (!account.code.isNullOrEmpty() && account.code?.contains("plr_oauth_token") == true &&
                                settings.containsKey("plr_status") && settings["plr_status"] == "pending") {
                            // In this branch plr_status already holds "pending", so this check is
                            // always true.
                            val constainsValueInstallYourWearable = settings.containsValue("pending")
                            account.visible = constainsValueInstallYourWearable
                        } else {
                            account.visible = false
                        }
                    }
                }
                // Posts the same list instance, not a copy.
                updateAccounts()
            }

            private fun updateAccounts() {
                result.postValue(Resource.success(getAccounts()))
            }
        })
        return result
    }

    /**
     * Placeholder entry with no code or icon, so the settings lookup never marks it active by key.
     */
    protected fun getNoneItem(context: Context): Connection {
        val resource = Connection()
        resource.timeout = R.string.common_none
        resource.mode = context.getString(R.string.lifestyle_code_none)
        return resource
    }

    protected fun getSHealthItem(context: Context): Connection {
        val resource = Connection()
        resource.status = R.drawable.samsung_health_icon
        resource.timeout = R.string.samsung_health
        resource.mode = context.getString(R.string.lifestyle_code_shealth)
        resource.code = context.getString(R.string.shl)
        return resource
    }

    /**
     * Created on first call from that context; contexts passed later are ignored.
     */
    protected fun getUserRepository(context: Context): UserRepository {
        if (userRepository == null) {
            userRepository = UserRepository(context,
                    UserStorage(context.applicationContext),
                    UserRemoteSource(context.applicationContext, AppDispatchers))
        }
        return userRepository!!
    }

    /**
     * Resolves true when the profile's stored lifestyle code equals the given code, false
     * otherwise.
     */
    override fun isDisconnectedLifestyleCodeTheSameSelectedAsLifestyleTracker(activity: FragmentActivity, disconnectedLifestyleCode: String): LiveData<Resource<Boolean>> {
        val result = MediatorLiveData<Resource<Boolean>>()
        result.postValue(Resource.loading())
        result.addSource(getUserRepository(activity).getUserProfile(),
                DisconnectCodeCallback(result, disconnectedLifestyleCode))
        return result
    }

    /**
     * Fixed entries are added first; the two checks then prepend their entries.
     */
    override fun onCreate(context: Context) {
        accounts.addAll(mutableListOf(getFitBitItem(context),
                getGarminItem(context),
                getTgAppItem(context),
                getNoneItem(context)))
        checkGoogleFitAvailable(context)
        checkSHealthAvailable(context)
    }

    /**
     * Two steps on one mediator: read the profile, then SelectCallback adds the update call as a
     * second source that posts the final result.
     */
    override fun select(activity: FragmentActivity, lifestyleCode: String): LiveData<Resource<Boolean>> {
        val result = MediatorLiveData<Resource<Boolean>>()
        result.postValue(Resource.loading())
        result.addSource(getUserRepository(activity).getUserProfile(),
                SelectCallback(lifestyleCode, result, this, activity))
        return result
    }

    /**
     * Exactly the three modes whose inactive entries take their enabled state as active in
     * getLifestylesApps.
     */
    override fun shouldOverrideItemClicked(context: Context, item: Connection): Boolean {
        return item.mode == context.getString(R.string.lifestyle_code_tgapp) ||
                //Google Fit
                item.mode == context.getString(R.string.lifestyle_code_googlefit) ||
                //Samsung
                item.mode == context.getString(R.string.lifestyle_code_shealth)
    }

    private class DisconnectCodeCallback(private val result: MediatorLiveData<Resource<Boolean>>,
                                         private val disconnectedLifestyleCode: String?) : ResultCallback<UserProfile>() {
        /**
         * Posts nothing itself, so the result stays loading unless the base class posts.
         */
        override fun onError(profile: UserProfile?, message: String) {
            super.onError(profile, message)
        }

        override fun onSuccess(data: UserProfile) {
            result.postValue(Resource.success(data.lifestyleCode == disconnectedLifestyleCode))
        }

    }

    private class SelectCallback(private val lifestyleCode: String,
                                 private val result: MediatorLiveData<Resource<Boolean>>,
                                 private val app: DefaultLifestylesApp,
                                 private val activity: FragmentActivity) : ResultCallback<UserProfile>() {
        override fun onError(profile: UserProfile?, message: String) {
            super.onError(profile, message)
        }

        /**
         * Changes the fetched profile in place before sending it, so the update carries every
         * other field unchanged.
         */
        override fun onSuccess(data: UserProfile) {
            data.lifestyleCode = lifestyleCode
            result.addSource(app.getUserRepository(activity).updateUserProfile(data),
                    SelectResultCallback(result))
        }

        private class SelectResultCallback(private val result: MediatorLiveData<Resource<Boolean>>) : ResultCallback<Boolean>() {
            override fun onError(data: Boolean?, message: String) {
                super.onError(data, message)
            }

            override fun onSuccess(data: Boolean) {
                // Passes the repository's Boolean through, so a false update still arrives as
                // success(false).
                result.postValue(Resource.success(data))
            }

        }

    }
}
