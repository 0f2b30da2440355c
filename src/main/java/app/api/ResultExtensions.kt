package app.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import resource.ApiResponse
import resource.Resource
import result.ApiResult
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import retrofit2.HttpException

/**
 * Transform this [ApiResult] instance to it's corrispondent data instance or throws
 * an exception if it's error.
 */
fun <T> ApiResult<T>.getOrThrow(): T {
    // A stored throwable is rethrown as it is; only when none is present is the message wrapped in
    // a RuntimeException.
    return getDataOrNull() ?: (this as ApiResult.ApiError).let {
        throw it.throwable ?: RuntimeException(it.message)
    }
}

/**
 * Gets the error message or the given default one
 */
fun <T> ApiResult<T>.getErrorMessage(defaultMessage: String? = null) =
    (this as? ApiResult.ApiError)
        ?.message
        ?.takeIf(String::isNotBlank)
        ?: defaultMessage

/**
 * Returns the data of this [ApiResult] if it's a success, `null` otherwise.
 */
fun <T> ApiResult<T>.getDataOrNull(): T? = (this as? ApiResult.ApiSuccess<T>)?.data

@JvmName("dataOrNullOf")
fun <T> getDataOrNull(result: ApiResult<T>): T? = result.getDataOrNull()

/**
 * Extracts the [HttpException] from this [ApiResult.ApiError] if available or `null`.
 */
fun <T> ApiResult<T>.getHttpException(): HttpException? =
    (this as? ApiResult.ApiError)?.throwable as? HttpException

fun <T> ApiResult<T>.isError() = this is ApiResult.ApiError

fun <T> ApiResult<T>.isSuccess() = this is ApiResult.ApiSuccess


/**
 * Perform a transformation operation over the contents of this [ApiResult].
 */
inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> {
    // The error is rebuilt with the same message, throwable and errors so only its type parameter
    // changes.
    return when (this) {
        is ApiResult.ApiSuccess -> ApiResult.success(transform(data))
        is ApiResult.ApiError -> ApiResult.ApiError(message, throwable, errors)
        else -> ApiResult.error(RuntimeException("Result instance not valid: $this"))
    }
}

/**
 * Converts a stream of [Resource] into a stream of [ApiResult], skipping loading states.
 */
fun <T> LiveData<Resource<T>>.asResultLiveData(): LiveData<ApiResult<T>> {
    // Null and LOADING emissions are dropped here, so the mapped stream only ever sees SUCCESS or
    // error states.
    val mediator = MediatorLiveData<Resource<T>>().apply {
        addSource(this@asResultLiveData) { resource ->
            if (resource == null || resource.status == Status.LOADING) return@addSource

            value = resource
        }
    }

    return mediator.map { resource ->
        if (resource.status == Status.SUCCESS) {
            // A SUCCESS resource must carry data; null data throws here.
            ApiResult.success(resource.data!!)
        } else {
            // Cause precedence: the resource's throwable, then its message wrapped in a
            // RuntimeException, then a generic text.
            val throwable =
                resource.throwable ?: resource.message?.let(::RuntimeException) ?: RuntimeException(
                    "Generic Error: no error returned by Resource -> $resource"
                )
            ApiResult.error(throwable)
        }
    }
}

/**
 * Converts this [ApiResponse] to the corresponding [ApiResult].
 */
fun <T> ApiResponse<T>.toResult() = when (this) {
    is ApiResponse.ApiSuccess -> ApiResult.success(data)
    is ApiResponse.ApiError -> {
        // An errors payload that is itself a Throwable becomes the error cause directly.
        if (errors is Throwable) {
            ApiResult.error(errors as Throwable)
        } else {
            ApiResult.error(message, throwable, errors)
        }
    }
    else -> ApiResult.error(RuntimeException("ApiResponse conversion not valid: $this"))
}

/**
 * Transform this [ApiResponse] instance to an [ApiResult], applying [transform] to the data
 * if this is a success.
 */
inline fun <T, Z> ApiResponse<T>.mapResult(transform: (T) -> Z) = when (this) {
    is ApiResponse.ApiSuccess -> ApiResult.success(transform(data))
    is ApiResponse.ApiError -> ApiResult.error(message, throwable, errors)
    else -> ApiResult.error(RuntimeException("ApiResponse conversion not valid: $this"))
}
