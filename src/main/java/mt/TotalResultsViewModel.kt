/*
 * Gives the totals screen two LiveData streams, each computed on the IO dispatcher once it is
 * observed. Each stream emits loading first and then one success or error. The profile arrives as
 * a raw map whose measurement system is parsed apart from the rest; the totals come from the
 * records client.
 */
package mt

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ClientFactory
import app.api.toApiResponse
import com.google.gson.Gson
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.Dispatchers
import lp.TotalResults
import remote.UserRemoteSource
import resource.ApiResponse
import resource.Resource

/** The totals screen's data: the user's profile (for the unit system) and the totals the service counts. */
class TotalResultsViewModel : ViewModel() {

    fun loadUserProfile(context: Context): LiveData<Resource<UserProfile>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        emit(when (val answer = UserRemoteSource(context.applicationContext, AppDispatchers).profile) {
            is ApiResponse.ApiSuccess -> {
                // The system is read as an enum name from properties; a missing or unknown name
                // leaves it null.
                val properties = answer.data["properties"] as? Map<*, *>
                val system = (properties?.get("measurementSystem") as? String)
                    ?.let { name -> MeasurementSystemTypes.values().firstOrNull { it.name == name } }
                // The map without properties is turned into JSON and back to build UserProfile,
                // and then the parsed system is set on the result.
                Resource.success(Gson().fromJson(Gson().toJson(answer.data - "properties"), UserProfile::class.java)
                    .apply { measurementSystem = system })
            }
            else -> Resource.error((answer as? ApiResponse.ApiError)?.message, null)
        })
    }

    fun loadTotalResults(context: Context): LiveData<Resource<TotalResults>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        val client = ClientFactory(context.applicationContext, ClientFactory.AppConfig("", 0, false)).createRecordsClient()
        // A thrown request becomes an error here, so the stream still ends with a result after
        // loading.
        emit(when (val answer = try { client.getTotalResults().toApiResponse() } catch (e: Exception) { ApiResponse.error(e) }) {
            is ApiResponse.ApiSuccess -> Resource.success(answer.data)
            else -> Resource.error((answer as? ApiResponse.ApiError)?.message, null)
        })
    }
}
