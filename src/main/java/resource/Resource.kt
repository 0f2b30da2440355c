package resource

/**
 * A value with its loading state, as the screens observe it: LOADING while work runs, then SUCCESS with the
 * data or ERROR with a message (and the cached data, when there is some).
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    var message: String?,
    val throwable: Throwable? = null
) {
    enum class Status { SUCCESS, ERROR, LOADING }

    val value: T? get() = data

    /** The exception that made the call fail, if one did. */
    val error: Throwable? get() = throwable

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(msg: String, data: T? = null): Resource<T> = Resource(Status.ERROR, data, msg)

        fun <T> error(message: String?, data: T? = null, throwable: Throwable? = null): Resource<T> =
            Resource(Status.ERROR, data, message, throwable)

        fun <T> error(throwable: Throwable): Resource<T> =
            Resource(Status.ERROR, null, throwable.message, throwable)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
