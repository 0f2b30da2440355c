/*
 * Converts the SDK's response and result types into Resource values, and maps Resource data while
 * keeping its status.
 */
package app.api

import com.solnotor.lorlalia.sdk.android.arch.core.Status
import resource.ApiError
import resource.ApiResponse
import resource.ApiSuccess
import resource.Resource
import result.ApiResult
import result.ResultError
import result.ResultSuccess

/**
 * A loading resource loses its data; success and error keep their status, message and throwable,
 * and null data or a null transform result gives null data.
 */
fun <T, R : Any> Resource<T?>.mapData(transform: (T) -> R?): Resource<R?> {
  return when (status) {
    Status.LOADING -> Resource.loading()
    Status.SUCCESS, Status.ERROR ->
      Resource(status, data?.let(transform), message, throwable)
  }
}

fun <T> ApiResponse<T>.toResource(): Resource<T> {
  if (this is ApiSuccess) return Resource.success(data)

  // Anything that is not ApiSuccess is treated as ApiError; a throwable error keeps its own
  // message unless the response message is non-empty.
  this as ApiError
  return when {
    error is Throwable -> Resource.error<T>(error as Throwable).also {
      if (message.isNotEmpty()) it.message = message
    }
    else -> Resource.error(message = message)
  }
}

/**
 * The error branch carries only the message and drops any throwable.
 */
fun <T, Z> ApiResponse<T>.mapSuccessToResource(transform: (T) -> Z): Resource<Z> {
  return if (this is ApiSuccess) Resource.success(
    transform(this.data)
  ) else Resource.error((this as ApiError<T>).message)
}

/**
 * A ResultError uses its throwable in preference to its message; any other ApiResult subtype
 * becomes an error that wraps a RuntimeException.
 */
fun <T> ApiResult<T>.convertResult(): Resource<T> {
  return when (this) {
    is ResultSuccess -> Resource.success(this.data)
    is ResultError -> throwable?.let { Resource.error(it) } ?: Resource.error(this.message)
    else -> Resource.error(RuntimeException("Result instance not valid: $this"))
  }
}
