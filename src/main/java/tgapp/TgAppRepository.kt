package tgapp

import app.api.parseResponse
import app.api.toResult
import com.solnotor.lorlalia.core.local.CoreStorage
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.OneTimeTokenDto
import resource.ApiResponse
import result.ApiResult
import tgappapi.TgAppClientFactory

/** The companion app: the link that opens it for the user's facility, and one-time tokens to sign in there. */
class TgAppRepository(private val storage: CoreStorage, private val factory: TgAppClientFactory) {

    /** The access link; an error when the service has none for the user. */
    suspend fun getTgAppAccessLink(): ApiResult<String> = try {
        when (val response = factory.createAccessApi().getTgAppAccessLink().parseResponse()) {
            is ApiResponse.ApiSuccess -> response.data.url?.takeIf { it.isNotBlank() }
                ?.let { ApiResult.success(it) } ?: ApiResult.error<String>("No access link")
            else -> ApiResult.error((response as ApiResponse.ApiError).message, response.throwable, response.errors)
        }
    } catch (e: Exception) {
        ApiResult.error(e)
    }

    suspend fun getOneTimeToken(tokenType: String): ApiResult<OneTimeTokenDto> = try {
        factory.createAccessApi().getOneTimeToken(tokenType).parseResponse().toResult()
    } catch (e: Exception) {
        ApiResult.error(e)
    }
}
