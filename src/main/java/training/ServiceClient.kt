package training

import android.accounts.Account
import android.content.Context
import app.config.ApiConfig
import app.api.model.ResponseWrapper
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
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
}
