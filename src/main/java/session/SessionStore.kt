package session

import android.content.Context
import app.account.AccountHelper
import config.Constants
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import preferences.AppPreferences

/** Forgets the signed-in user on this device: profile, facility, session settings and, if asked, the account. */
object SessionStore {
    @JvmStatic
    fun clear(context: Context, removeAccount: Boolean) {
        UserStorage(context).clear()
        FacilityStorage(context).clear()
        Constants.setCurrentFacility("", null)
        AppPreferences.getInstance(context).clearSession()
        if (removeAccount) AccountHelper.getAccount(context)?.let { AccountHelper.removeAccount(context, it) }
    }
}
