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
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.ParticipantsResponse
import model.Service
import model.Staff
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
    /** The facility's services; with [ids], only those. */
    class ServicesInput(facilityId: String, ids: List<String>) : ApiInput<List<Service>>(
        Method.GET, "/v2/enduser/services/Services", object : TypeToken<List<Service>>() {}.type
    ) {
        init {
            parameters["facilityId"] = facilityId
            if (ids.isNotEmpty()) parameters["ids"] = ids.joinToString(",")
        }
    }

    class ServiceInput(facilityId: String, serviceId: String) :
        ApiInput<Service>(Method.GET, "/v2/enduser/services/Service", Service::class.java) {
        init {
            parameters["facilityId"] = facilityId
            parameters["serviceId"] = serviceId
        }
    }

    /** The staff who give a service. */
    class ServiceStaffInput(facilityId: String, serviceId: String) : ApiInput<List<Staff>>(
        Method.GET, "/v2/enduser/services/Staff", object : TypeToken<List<Staff>>() {}.type
    ) {
        init {
            parameters["facilityId"] = facilityId
            parameters["serviceId"] = serviceId
        }
    }

    /** The staff of a service with their free slots on one day (partition date yyyyMMdd). */
    class AvailabilitiesInput(facilityId: String, serviceId: String, partitionDate: Int) : ApiInput<List<Staff>>(
        Method.GET, "/v2/enduser/services/Availabilities", object : TypeToken<List<Staff>>() {}.type
    ) {
        init {
            parameters["facilityId"] = facilityId
            parameters["serviceId"] = serviceId
            parameters["date"] = partitionDate.toString()
        }
    }

    /** One staff member of a service with the free slots on one day, live (online) slots when [isLive]. */
    class AvailabilityInput(facilityId: String, serviceId: String, staffId: String, partitionDate: Int, isLive: Boolean?) :
        ApiInput<Staff>(Method.GET, "/v2/enduser/services/Availability", Staff::class.java) {
        init {
            parameters["facilityId"] = facilityId
            parameters["serviceId"] = serviceId
            parameters["staffId"] = staffId
            parameters["date"] = partitionDate.toString()
            isLive?.let { parameters["isLive"] = it.toString() }
        }
    }

    /** Who is booked on one slot. */
    class ParticipantsInput(facilityId: String, serviceId: String, staffId: String, time: Long) :
        ApiInput<ParticipantsResponse>(Method.GET, "/v2/enduser/services/Participants", ParticipantsResponse::class.java) {
        init {
            parameters["facilityId"] = facilityId
            parameters["serviceId"] = serviceId
            parameters["staffId"] = staffId
            parameters["time"] = time.toString()
        }
    }
}
