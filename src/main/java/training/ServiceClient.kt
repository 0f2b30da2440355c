package training

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import app.api.model.ResponseWrapper
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import chart.ChartEntry
import chart.ChartResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.training.service.user.input.SaveOutdoorActivityInput
import request.ApiRequest

/** The service's calls about a facility's services for the training user. */
class ServiceClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, accountId, account) {

    class SaveOutdoorActivityCall(private val input: SaveOutdoorActivityInput) :
        ApiInput<String>(Method.POST, "/v2/training/user/SaveOutdoorActivity", String::class.java) {
        override val body: Any get() = input
    }

    /** Saves a tracked outdoor activity; the answer's data is the id the service gave it. */
    fun saveOutdoorActivity(input: SaveOutdoorActivityInput): ResponseWrapper<String> =
        execute(SaveOutdoorActivityCall(input))

    class OutdoorHeartRate(val samplingRate: Int = 1, val values: List<Int>? = null)

    private open class ByIdCall<T>(path: String, type: java.lang.reflect.Type, id: String) : ApiInput<T>(Method.GET, path, type) {
        init {
            parameters["id"] = id
        }
    }

    /** A saved outdoor activity's properties (AvgSpeed, HDistance…). */
    fun getOutdoorActivitySummary(id: String): ResponseWrapper<ChartResponse> =
        execute(ByIdCall<ChartResponse>("/v2/training/user/OutdoorActivitySummary", ChartResponse::class.java, id))

    /** Speed and altitude along a saved outdoor activity. */
    fun getOutdoorActivityChart(id: String): ResponseWrapper<List<ChartEntry>> =
        execute(ByIdCall<List<ChartEntry>>("/v2/training/user/OutdoorActivityChart", object : TypeToken<List<ChartEntry>>() {}.type, id))

    /** The heart-rate samples of a saved outdoor activity. */
    fun getOutdoorActivityHeartRate(id: String): ResponseWrapper<OutdoorHeartRate> =
        execute(ByIdCall<OutdoorHeartRate>("/v2/training/user/OutdoorActivityHeartRate", OutdoorHeartRate::class.java, id))
}
