package ui.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import rh.Resource

fun <T> MediatorLiveData<T>.observeResource(
        data: LiveData<Resource<T>>,
        loading: MutableLiveData<Boolean>? = null,
        message: MutableLiveData<Pair<Boolean, String?>>? = null
) = addSource(data) {
    // A null resource reports a message pair of (true, null).
    it?.let { resource ->
        loading?.p(true)
        // loading is set true before every status, so it briefly reads true even on SUCCESS or
        // ERROR. The pair's first value is true only for ERROR.
        when (resource.status) {
            Status.LOADING -> {
                loading?.p(true)
                message?.p(false to resource.message)
            }

            Status.SUCCESS -> {
                loading?.p(false)
                message?.p(false to resource.message)

                m(resource.value)
            }

            Status.ERROR -> {
                loading?.p(false)
                message?.p(true to resource.message)

                m(resource.value)
            }
        }
        Unit
    } ?: message?.p(true to null)
}

fun <I, O> MediatorLiveData<O>.observeMapped(
        data: LiveData<Resource<I>>,
        loading: MutableLiveData<Boolean>? = null,
        message: MutableLiveData<Pair<Boolean, String?>>? = null,
        onSuccess: (I) -> O
) = addSource(data) {
    it?.let { resource ->
        loading?.p(true)
        when (resource.status) {
            // Unlike observeResource, LOADING leaves message untouched here.
            Status.LOADING -> {
                loading?.p(true)
            }

            Status.SUCCESS -> {
                loading?.p(false)
                message?.p(false to resource.message)

                // Throws if a SUCCESS resource carries a null value.
                m(onSuccess(resource.value!!))
            }

            // onSuccess is not called on ERROR.
            Status.ERROR -> {
                loading?.p(false)
                message?.p(true to resource.message)
            }
        }
        Unit
    } ?: message?.p(true to null)
}
