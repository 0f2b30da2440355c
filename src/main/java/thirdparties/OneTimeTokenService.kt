package thirdparties

import android.content.Context
import api.enduser.EndUserApis
import result.ApiResult

/** Asks the service for one-time tokens of a type (e.g. "LoginByAccessCode", which signs the user in elsewhere). */
class OneTimeTokenService(private val context: Context) {
    /** The token for [tokenType]; an error when the service gives none. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> call(tokenType: String): ApiResult<T> = try {
        val response = EndUserApis.access(context).getOneTimeToken(tokenType)
        val token = response.body()?.token
        if (response.isSuccessful && token != null) ApiResult.success(token as T)
        else ApiResult.error("No token (${response.code()})")
    } catch (e: Exception) {
        ApiResult.error(e)
    }
}
