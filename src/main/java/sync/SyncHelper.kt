package sync

import android.accounts.Account
import android.content.Context
import android.content.SyncResult
import com.google.gson.Gson
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import preferences.AppPreferences
import remote.UserRemoteSource
import resource.ApiResponse

/**
 * Refreshes the local copies of the signed-in user's data from the service. A failed call is counted in the
 * SyncResult and leaves the local copy as it was; with no account nothing is done.
 */
object SyncHelper {

    private fun <T> sync(context: Context, account: Account?, result: SyncResult, call: (UserRemoteSource) -> ApiResponse<T>, save: (T) -> Unit) {
        if (account == null) return
        when (val response = call(UserRemoteSource(context, AppDispatchers))) {
            is ApiResponse.ApiSuccess -> save(response.data)
            else -> result.stats.numIoExceptions++
        }
    }

    /** The user's facilities. */
    fun syncData(context: Context, account: Account?, result: SyncResult) =
        sync(context, account, result, { it.facilities }) { FacilityStorage(context).setFacilities(it) }

    /** The settings the service keeps for the user. */
    fun syncSettings(context: Context, account: Account?, result: SyncResult) =
        sync(context, account, result, { it.settings }) { AppPreferences.getInstance(context).settings = it }

    /** The user's profile, kept as the UserProfile its readers read; the tracker chosen on this device stays. */
    fun syncUser(context: Context, account: Account?, result: SyncResult) =
        sync(context, account, result, { it.profile }) {
            val storage = UserStorage(context)
            val profile = Gson().fromJson(Gson().toJson(it), UserProfile::class.java)
            profile.lifestyleCode = storage.getUserProfile()?.lifestyleCode
            storage.saveUserProfile(profile)
        }
}
