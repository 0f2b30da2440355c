/*
 * Loads the equipment availabilities and the last-update time for the facility chosen in
 * initialize. Each fetch returns a LiveData that runs on the IO dispatcher, first emits loading,
 * then emits success or error. The list is kept in this view model, so later calls answer from it
 * until a refresh is forced. A failed refresh still hands back the kept list. initialize must run
 * before any fetch, because call needs the application context.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ClientFactory
import app.api.toApiResponse
import availability.EquipmentAvailability
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import config.Constants
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource
import java.util.Date

/** The equipment of the selected facility with its free slots; the last list is kept until a refresh is forced. */
class EquipmentAvailabilitiesViewModel : ViewModel() {

    class AvailabilitiesInput(facilityId: String) : ApiInput<List<EquipmentAvailability>>(
        Method.GET, "/v2/enduser/equipment/Availabilities", object : TypeToken<List<EquipmentAvailability>>() {}.type
    ) {
        init { parameters["facilityId"] = facilityId }
    }

    class LastUpdate(val lastUpdate: Long = 0)

    class LastUpdateInput(facilityId: String) :
        ApiInput<LastUpdate>(Method.GET, "/v2/enduser/equipment/LastUpdate", LastUpdate::class.java) {
        init { parameters["facilityId"] = facilityId }
    }

    private lateinit var appContext: Context
    private var facilityId = ""
    private var cached: List<EquipmentAvailability>? = null

    /**
     * The facility is read only here. A later change of the selected facility reaches this view
     * model only through another initialize call.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        facilityId = Constants.SELECTED_FACILITY_ID
    }

    /**
     * Any exception while building the client or running the request becomes an error response, so
     * the LiveData builders always get an answer to emit.
     */
    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        ClientFactory(appContext, ClientFactory.AppConfig("", 0, false)).createRecordsClient().execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /** When the facility's equipment last reported its state. */
    fun fetchLastUpdate(): LiveData<Resource<Date>> = liveData(Dispatchers.IO) {
        emit(Resource.loading())
        // lastUpdate is read as milliseconds since the epoch. A failure that is not an ApiError
        // gives an error with a null message.
        emit(when (val answer = call(LastUpdateInput(facilityId))) {
            is ApiResponse.ApiSuccess -> Resource.success(Date(answer.data.lastUpdate))
            else -> Resource.error((answer as? ApiResponse.ApiError)?.message, null)
        })
    }

    fun fetchAvailabilities(context: Context, isForceRefresh: Boolean): LiveData<Resource<List<EquipmentAvailability>>> =
        liveData(Dispatchers.IO) {
            // The list is read once, so the early answer and the data carried by loading and error
            // use the same list.
            val kept = cached
            if (kept != null && !isForceRefresh) {
                emit(Resource.success(kept))
                return@liveData
            }
            // Loading and error both carry the kept list, so a screen can keep showing it. For
            // example, a forced refresh that fails emits an error along with the old list.
            emit(Resource.loading(kept))
            emit(when (val answer = call(AvailabilitiesInput(facilityId))) {
                is ApiResponse.ApiSuccess -> Resource.success(answer.data).also { cached = answer.data }
                else -> Resource.error((answer as? ApiResponse.ApiError)?.message, kept)
            })
        }
}
