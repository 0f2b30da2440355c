package app.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import resource.Resource
import resource.ResultCallback
import result.ApiResult

/** Zips two resource streams into one of pairs (see [zipResources]). */
infix fun <A, B> LiveData<Resource<A>>.zipResources(other: LiveData<Resource<B>>): LiveData<Resource<Pair<A, B>>> =
    zipResources(this, other)

/** Observes [data] with [callback] until it leaves the loading state. */
fun <T> observeUntilSettled(data: LiveData<Resource<T>>, owner: LifecycleOwner, callback: Observer<Resource<T>>) =
    data.observeUntilSettled(owner, callback)

/** Delivers each resource state to [callback]. */
fun <T> LiveData<Resource<T>>.observeResult(owner: LifecycleOwner, callback: ResultCallback<T>) = observe(owner, callback)

/**
 * Delivers the resource states to [callback] until the first settled one (success or error), then stops.
 * A nullable payload is handed to the callback of its non-null type.
 */
fun <T : Any> LiveData<out Resource<T?>>.observeResultOnce(owner: LifecycleOwner, callback: ResultCallback<T>) {
    observe(owner, object : Observer<Resource<T?>> {
        override fun onChanged(value: Resource<T?>) {
            @Suppress("UNCHECKED_CAST")
            callback.onChanged(value as Resource<T>)
            if (value.status != Resource.Status.LOADING) removeObserver(this)
        }
    })
}

/** Delivers the first value to [observer] and stops observing. */
fun <T> LiveData<T>.observeOnceWithOwner(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            observer(value)
        }
    })
}

fun <T> ApiResult<T>.dataOrNull(): T? = getDataOrNull()

fun <T> ApiResult<T>.errorMessage(): String? = getErrorMessage()

/** The cause of an error result, or its message as an exception. */
fun <T> ApiResult<T>.getError(): Throwable? =
    (this as? ApiResult.ApiError)?.let { it.throwable ?: RuntimeException(it.message) }
