/*
 * Builds a log body from the caller's message, level, facility and two maps, adds the device model
 * and OS version to the values, and posts it. Each run of the returned LiveData emits loading,
 * then one success or error Resource.
 */
package applog

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.solnotor.lorlalia.core.local.CoreStorage
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import localdata.LocalDataSource
import request.ApiRequest
import resource.ApiResponse
import resource.Resource

/** Sends the app's event logs (e.g. a live session joined or left) to the service's log. */
class AppLogRepository(private val storage: CoreStorage, private val localDataSource: LocalDataSource) {

    /**
     * Posts to a fixed path and expects a Boolean reply. The body is whatever map sendLog passes
     * in.
     */
    private class LogInput(override val body: Any) : ApiInput<Boolean>(Method.POST, "/v2/enduser/applog/Log", Boolean::class.javaObjectType)

    fun sendLog(
        message: String,
        logLevel: String,
        facilityId: String,
        values: Map<String, String>,
        parameters: Map<String, String>
    ): LiveData<Resource<Unit>> = liveData(localDataSource.dispatchers.io) {
        emit(Resource.loading())
        val context = localDataSource.context
        /**
         * Map plus replaces existing keys, so caller-supplied "device" or "os" entries are
         * overwritten by the local data source's values.
         */
        val body = mapOf(
            "message" to message, "logLevel" to logLevel, "facilityId" to facilityId,
            "values" to values + ("device" to localDataSource.deviceModel) + ("os" to localDataSource.osVersion),
            "parameters" to parameters
        )
        /**
         * Any exception while building or running the request becomes an error response, so the
         * LiveData still ends with an error Resource.
         */
        val response = try {
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(LogInput(body)).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error<Boolean>(e)
        }
        /**
         * A success ignores the Boolean in the reply. Any other response gives an error carrying
         * its message, or an empty string when it has none or is not an ApiError.
         */
        emit(if (response is ApiResponse.ApiSuccess) Resource.success(Unit) else Resource.error((response as? ApiResponse.ApiError)?.message ?: ""))
    }
}
