package app.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import resource.Resource

/** The same resources without the loading ones. */
fun <T> LiveData<Resource<T>>.ignoreLoading(): LiveData<Resource<T>> {
    val out = MediatorLiveData<Resource<T>>()
    out.addSource(this) { if (it.status != Status.LOADING) out.value = it }
    return out
}

/**
 * Once this succeeds, follows the resource [next] makes of its data; an error is passed on as an error.
 * Each new success replaces the followed source.
 */
fun <T, R> LiveData<Resource<T>>.switchMapResource(next: (T) -> LiveData<Resource<R>>): LiveData<Resource<R>> {
    val out = MediatorLiveData<Resource<R>>()
    var current: LiveData<Resource<R>>? = null
    out.addSource(this) { resource ->
        current?.let { out.removeSource(it) }
        current = null
        when (resource.status) {
            Status.SUCCESS -> {
                current?.let { out.removeSource(it) }
                val source = resource.data?.let(next) ?: MutableLiveData(Resource.error<R>(resource.message ?: "", null))
                current = source
                out.addSource(source) { out.value = it }
            }
            Status.ERROR -> out.value = Resource.error(resource.message ?: "", null)
            Status.LOADING -> out.value = Resource.loading()
        }
    }
    return out
}
