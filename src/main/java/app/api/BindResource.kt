package app.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import resource.Resource

/**
 * Feeds [mediator] with the data of [data]'s successes, and reports its loading state to [loading] and its errors
 * (true and the message) to [error], as the view models that hold their error text as a plain String call it.
 */
@JvmName("bindResourceTo")
fun <T> bindResource(
    mediator: MediatorLiveData<T>,
    data: LiveData<Resource<T>>,
    loading: MutableLiveData<Boolean>? = null,
    error: MutableLiveData<Pair<Boolean, String>>? = null
) {
    mediator.addSource(data) { resource ->
        when (resource?.status) {
            null -> error?.postValue(Pair(true, ""))
            Resource.Status.LOADING -> {
                loading?.postValue(true)
                error?.postValue(Pair(false, resource.message.orEmpty()))
            }
            Resource.Status.SUCCESS -> {
                loading?.postValue(false)
                error?.postValue(Pair(false, resource.message.orEmpty()))
                mediator.value = resource.data
            }
            Resource.Status.ERROR -> {
                loading?.postValue(false)
                error?.postValue(Pair(true, resource.message.orEmpty()))
            }
        }
    }
}
