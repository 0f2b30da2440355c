/*
 * Wraps the training service's record calls in a request bound to the given account details. Each
 * call builds its input and runs it through execute, which is inherited from ApiRequest.
 */
package records

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import app.api.model.ResponseWrapper
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import lp.TotalResults
import request.ApiRequest

/** The service's calls about the user's records. */
class RecordsClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, accountId, account){

    /**
     * This call takes no parameters; the account the client was built for decides whose totals
     * come back.
     */
    class TotalResultsInput : ApiInput<TotalResults>(Method.GET, "/v2/training/user/TotalResults", TotalResults::class.java)

    /** The user's best value of one kind (Distance, Duration, Calories) for each activity. */
    class Record(val activityName: String = "", val value: Double = 0.0, val unit: String = "", val date: Long = 0)

    class RecordsInput(kind: String) :
        ApiInput<List<Record>>(Method.GET, "/v2/training/user/Records", object : TypeToken<List<Record>>() {}.type) {
        // The kind goes to the service as it is, so its spelling must match the one the service
        // uses.
        init { parameters["kind"] = kind }
    }

    fun getTotalResults(): ResponseWrapper<TotalResults> = execute(TotalResultsInput())

    /**
     * A new input is built for each call, so one client can ask for several kinds in turn.
     */
    fun getRecords(kind: String): ResponseWrapper<List<Record>> = execute(RecordsInput(kind))
}
