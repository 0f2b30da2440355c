/*
 * Wraps a repository call's outcome in one of two subclasses. Because the class is sealed, a
 * `when` over an ApiResult needs no else branch. The companion's factories build both cases,
 * turning a null message or an exception's null message into an empty string.
 */
package result

/** The result of a repository call as the view models read it: data, or an error with its cause. */
sealed class ApiResult<out T> {

    class ApiSuccess<T>(val data: T) : ApiResult<T>() {
        override fun toString() = "ApiSuccess(data=$data)"
    }

    class ApiError<T>(
        val message: String = "",
        val throwable: Throwable? = null,
        val errors: Any? = null
    ) : ApiResult<T>() {
        override fun toString() = "ApiError(message=$message, throwable=$throwable)"
    }

    val isSuccess: Boolean get() = this is ApiSuccess
    val isError: Boolean get() = this is ApiError

    companion object {
        fun <T> success(data: T): ApiResult<T> = ApiSuccess(data)

        /**
         * A null message becomes "", so ApiError.message is never null; for example,
         * error<Int>(null) gives message "" with no cause and no errors.
         */
        fun <T> error(message: String?, throwable: Throwable? = null, errors: Any? = null): ApiResult<T> =
            ApiError(message.orEmpty(), throwable, errors)

        fun <T> error(throwable: Throwable): ApiResult<T> = ApiError(throwable.message.orEmpty(), throwable)

        fun <T> failure(throwable: Throwable): ApiResult<T> = error(throwable)
    }
}

typealias ResultSuccess<T> = ApiResult.ApiSuccess<T>
typealias ResultError<T> = ApiResult.ApiError<T>
