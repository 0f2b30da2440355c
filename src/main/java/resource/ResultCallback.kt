package resource

import androidx.lifecycle.Observer

/**
 * An observer of a [Resource] stream that calls the hook of each state: [onLoading]; [onSuccess] (and its other
 * names) with the data; [onError] and [onFailure] (and their other names) with the data and the message.
 */
abstract class ResultCallback<T> : Observer<Resource<T>> {

    override fun onChanged(t: Resource<T>) {
        when (t.status) {
            Resource.Status.LOADING -> onLoading()
            Resource.Status.SUCCESS -> {
                @Suppress("UNCHECKED_CAST")
                val data = t.data as T
                onSuccess(data)
                onResult(data)
                success(data)
            }
            Resource.Status.ERROR -> {
                val message = t.message ?: ""
                onError(t.data, message)
                onError()
                onFailure(t.data, message)
                onMessage(t.data, message)
                error(t.data, message)
            }
        }
    }

    open fun onLoading() {}
    open fun onSuccess(data: T) {}
    open fun onError(data: T?, message: String) {}
    open fun onError() {}
    open fun onFailure(data: T?, message: String) {}
    open fun onResult(data: T) {}
    open fun onMessage(data: T?, message: String) {}
    open fun success(data: T) {}
    open fun error(data: T?, message: String) {}
}
