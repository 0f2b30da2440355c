/*
 * Feeds LiveData of Resource into a MediatorLiveData. Each status becomes a loading flag, a
 * message pair whose Boolean marks an error, and a payload. One variant passes the value through,
 * and the other maps it only on success. A null emission posts an error flag with no text.
 */
package ui.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import resource.Resource

fun <T> MediatorLiveData<T>.observeResource(
        data: LiveData<Resource<T>>,
        loading: MutableLiveData<Boolean>? = null,
        message: MutableLiveData<Pair<Boolean, String?>>? = null
) = addSource(data) {
    it?.let { resource ->
        loading?.postValue(true)
        when (resource.status) {
            Status.LOADING -> {
                loading?.postValue(true)
                message?.postValue(false to resource.message)
            }

            Status.SUCCESS -> {
                loading?.postValue(false)
                message?.postValue(false to resource.message)

                // The ERROR branch below also forwards the value, which may be null.
                setValue(resource.value)
            }

            Status.ERROR -> {
                loading?.postValue(false)
                message?.postValue(true to resource.message)

                setValue(resource.value)
            }
        }
        Unit
    } ?: message?.postValue(true to null)
}

fun <I, O> MediatorLiveData<O>.observeResourceMapped(
        data: LiveData<Resource<I>>,
        loading: MutableLiveData<Boolean>? = null,
        message: MutableLiveData<Pair<Boolean, String?>>? = null,
        onSuccess: (I) -> O
) = addSource(data) {
    it?.let { resource ->
        loading?.postValue(true)
        when (resource.status) {
            Status.LOADING -> {
                loading?.postValue(true)
            }

            Status.SUCCESS -> {
                loading?.postValue(false)
                message?.postValue(false to resource.message)

                // `!!` throws if a SUCCESS resource holds null. ERROR sets nothing, so observers
                // keep the last mapped value.
                setValue(onSuccess(resource.value!!))
            }

            Status.ERROR -> {
                loading?.postValue(false)
                message?.postValue(true to resource.message)
            }
        }
        Unit
    } ?: message?.postValue(true to null)
}
