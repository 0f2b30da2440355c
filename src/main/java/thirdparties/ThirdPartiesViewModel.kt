/*
 * Hands each token operation (logout, revoke, refresh, read) to a token manager that is built
 * lazily. It also fetches a one-time token through the base class service on the IO dispatcher.
 * Two live-data holders are exposed as mutable, so other code is expected to write to them.
 */
package thirdparties

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import app.api.getDataOrNull
import base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import app.settings.ListPreferenceStore
import token.TokenManager

class ThirdPartiesViewModel : BaseViewModel() {

    private var repository: TokenManager? = null
    private val ranges = MutableLiveData<Pair<Float, Float>>()
    private val ready = MutableLiveData<Boolean>()

    /**
     * The manager is built once, on the first call, from the application context, so later calls
     * reuse it whatever context they pass.
     */
    private fun getRepository(context: Context): TokenManager {
        return repository ?: synchronized(this) {
            val preferenceStore = ListPreferenceStore(context.applicationContext)
            val tokenManager = TokenManager(preferenceStore)
            repository = tokenManager
            tokenManager
        }
    }

    fun logout(context: Context) {
        getRepository(context).logout()
    }

    fun revoke(context: Context) {
        getRepository(context).revoke()
    }

    fun refresh(context: Context) {
        getRepository(context).refresh()
    }

    fun getToken(context: Context): String {
        return getRepository(context).getToken()
    }

    fun getOneTimeToken(context: Context): LiveData<String> = liveData(Dispatchers.IO) {
        // If the call returns no data, an empty string is emitted.
        val token = getService(context).call<String>("LoginByAccessCode").getDataOrNull().orEmpty()
        emit(token)
    }

    fun getRanges(): MutableLiveData<Pair<Float, Float>> {
        return ranges
    }

    fun getReady(): MutableLiveData<Boolean> {
        return ready
    }
}
