package resource

/**
 * The outcome of one backend call: [ApiSuccess] with the parsed data, or [ApiError] with the message and the
 * errors the server sent (or the exception that stopped the call).
 */
abstract class ApiResponse<T> {

    class ApiSuccess<T>(val data: T) : ApiResponse<T>() {
        val body: T get() = data
        val value: T get() = data
        override fun toString() = "ApiSuccess(data=$data)"
    }

    class ApiError<T>(
        val message: String = "",
        val errors: Any? = null,
        val throwable: Throwable? = null
    ) : ApiResponse<T>() {
        val errorMessage: String get() = message
        val error: Any? get() = throwable ?: errors
        override fun toString() = "ApiError(message=$message, errors=$errors, throwable=$throwable)"
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> success(data: T?): ApiResponse<T> = ApiSuccess(data as T)

        fun <T> error(throwable: Throwable): ApiResponse<T> = ApiError(throwable.message.orEmpty(), throwable = throwable)

        fun <T> failure(throwable: Throwable): ApiResponse<T> = error(throwable)

        fun <T> fromException(e: Throwable): ApiResponse<T> = error(e)
    }
}

typealias ApiSuccess<T> = ApiResponse.ApiSuccess<T>
typealias ApiError<T> = ApiResponse.ApiError<T>
