/*
 * Loads a saved activity's summary, chart points and heart rate from the training service, plus
 * the stored user profile, each as a LiveData of Resource. The three activity loaders share one
 * generic helper. That helper emits loading first, then runs the service call on the IO
 * dispatcher. It turns a thrown exception, an answer that carries errors, or an answer with no
 * data into an error resource.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.api.ClientFactory
import app.api.model.ResponseWrapper
import chart.ChartEntry
import chart.ChartResponse
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import kotlinx.coroutines.Dispatchers
import resource.Resource
import training.ServiceClient

/** A saved activity's result: its summary, speed/altitude chart and heart rate, read from the training service. */
class ResultsViewModel : ViewModel() {

    /**
     * A new client is built for every load; the view model keeps none between calls.
     */
    private fun client(context: Context): ServiceClient =
        ClientFactory(context.applicationContext, ClientFactory.AppConfig("", 0, false)).getTrainingUserClient()

    private fun <T> load(context: Context, call: (ServiceClient) -> ResponseWrapper<T>): LiveData<Resource<T>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            val answer = try {
                call(client(context))
            } catch (e: Exception) {
                emit(Resource.error(e))
                return@liveData
            }
            val data = answer.data
            // Success needs both an empty error list and non-null data, so an answer that has data
            // and one error still ends as an error carrying that error's message.
            if (answer.errors.isNullOrEmpty() && data != null) emit(Resource.success(data))
            else emit(Resource.error(answer.errors?.firstOrNull()?.message ?: "", null))
        }

    /** The stored profile (its unit system); a metric one when none is stored. */
    fun loadUserProfile(context: Context): LiveData<Resource<UserProfile>> = liveData(Dispatchers.IO) {
        emit(Resource.success(UserStorage(context.applicationContext).getUserProfile() ?: UserProfile()))
    }

    fun getSummary(context: Context, id: String): LiveData<Resource<ChartResponse>> =
        load(context) { it.getOutdoorActivitySummary(id) }

    fun getChartData(context: Context, id: String): LiveData<Resource<List<ChartEntry>>> =
        load(context) { it.getOutdoorActivityChart(id) }

    fun getHeartRate(context: Context, id: String): LiveData<Resource<ServiceClient.OutdoorHeartRate>> =
        load(context) { it.getOutdoorActivityHeartRate(id) }
}
