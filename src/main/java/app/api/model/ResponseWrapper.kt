package app.api.model

/** The backend's answer to an SDK request: the data, or the errors it reports. */
class ResponseWrapper<T>(val data: T?, val errors: List<ResponseError>?) {
    fun body(): T? = data

    class ResponseError(val message: String?, val code: String? = null)
}
