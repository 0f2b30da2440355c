/*
 * Backs the splash screen with two calls through getProvider. One checks the user's extended
 * profile for Google Fit and enables it in the token store; the other returns the user's
 * facilities.
 */
package app.splash

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.getDataOrNull
import base.BaseViewModel
import resource.Resource
import app.settings.ListPreferenceStore
import token.TokenManager
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes as FacilityType
import kotlinx.coroutines.Dispatchers

class SplashViewModel : BaseViewModel() {


    private var storage: TokenManager? = null


    /**
     * Returns the cached TokenManager, or builds one over a ListPreferenceStore on the application
     * context and caches it in storage.
     */
    private fun lazyStorage(context: Context): TokenManager =
        storage ?: synchronized(this) {
            TokenManager(ListPreferenceStore(context.applicationContext)).also { storage = it }
        }

    /**
     * Runs on the IO dispatcher and emits true whether or not the profile loads or the tracker
     * matches; a missing properties map is read as empty.
     */
    fun checkThirdPartiesIntegration(context: Context): LiveData<Boolean> = liveData(Dispatchers.IO) {
        getProvider(context).getUserExtendedProfileSuspend().getDataOrNull()?.let { profile ->
            // Google Fit is the user's active lifestyle tracker
            if ((profile.properties ?: mapOf())["mwc_active_lifestyle_tracker"] == context.getString(R.string.lifestyle_code_googlefit))
                lazyStorage(context).enableGoogleFit()

        }
        emit(true)
    }

    /**
     * Passes both filters through unchanged, so the null defaults are handed on as null.
     */
    fun getFacilities(
        context: Context,
        chainId: String?=null,
        facilityType: FacilityType?=null
        ) : LiveData<Resource<List<Facility>>> = getProvider(context).getMyFacilities(
        chainId,
        facilityType)

}
