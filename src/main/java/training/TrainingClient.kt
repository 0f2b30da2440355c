/*
 * Saves a user's training by handing a prepared input to the base request and returning its
 * wrapped result.
 */
package training

import android.accounts.Account
import android.content.Context
import app.api.model.ResponseWrapper
import app.config.ApiConfig
import com.solnotor.lorlalia.sdk.android.training.model.TrainingResult
import com.solnotor.lorlalia.sdk.android.training.service.user.input.SaveTrainingInput
import request.ApiRequest

/** The service's calls that save a user's trainings. */
class TrainingClient(
    context: Context,
    instance: ApiConfig,
    credentials: String?,
    accountId: String?,
    account: Account?
) : ApiRequest(context, instance, credentials, accountId, account) {
    /**
     * The input is sent as the request itself, with no wrapping call class.
     */
    fun saveTraining(input: SaveTrainingInput): ResponseWrapper<TrainingResult> = execute(input)
}
