package livedata.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import resource.Resource

/**
 * Get the value of this [LiveData] only once (only once it changes)
 */
internal fun <T> LiveData<T>.observeOnce(observer: (T) -> Unit) {
    // observeForever needs no owner. It fires with the current value if one is set, else with the
    // next one, then unregisters.
    observeForever(object : Observer<T> {
        override fun onChanged(it: T) {
            observer(it)
            removeObserver(this)
        }
    })
}

/**
 * Observes this [LiveData] until it delivers a [Resource] that is no longer loading
 */
internal fun <T> LiveData<Resource<T>>.observeResultOnce(
    owner: LifecycleOwner,
    observer: Observer<Resource<T>>
) {
    observe(owner, object : Observer<Resource<T>> {
        override fun onChanged(item: Resource<T>) {
            observer.onChanged(item)
            // Loading states are forwarded too. The first non-loading one ends the observation.
            if (item.status != Status.LOADING) {
                removeObserver(this)
            }
        }
    })
}

/**
 * Get the value of this [LiveData] only once (only once it changes)
 */
internal fun <T> LiveData<T>.observeOnceWithOwner(
    owner: LifecycleOwner,
    observer: (T) -> Unit
) {
    // If owner is destroyed before any value arrives, the observer is removed without firing.
    observe(owner, object : Observer<T> {
        override fun onChanged(it: T) {
            observer(it)
            removeObserver(this)
        }
    })
}

/**
 * Exposes the non-null values of this [MutableLiveData], resetting it to null after each one
 * is delivered
 */
internal fun <T : Any?> MutableLiveData<T>.distinctUntilChanged(): LiveData<T> {
    val mediatorLiveData = MediatorLiveData<T>()
    mediatorLiveData.addSource(this) {
        // Nulls, including the reset below, never reach the mediator.
        if (it != null) {
            mediatorLiveData.value = it
        }
    }
    return Transformations.map(mediatorLiveData) {
        // Resets the source after each delivered value, so setting an equal value again emits it
        // again. This runs only while the result has an active observer.
        value = null
        it
    }
}

/**
 * Merges two different sources in one
 */
internal fun <A, B> combineLatestPair(
    dataA: LiveData<A>,
    dataB: LiveData<B>
): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()
    var a: A? = null
    var b: B? = null

    fun emitIfNotNull() {
        // Waits until both sources have given non-null values. A later null emits nothing and
        // keeps the last pair.
        if (a != null && b != null) {
            result.value = Pair(a!!, b!!)
        }
    }
    result.addSource(dataA) {
        a = it
        emitIfNotNull()
    }
    result.addSource(dataB) {
        b = it
        emitIfNotNull()
    }
    return result
}

/**
 * Merges three different sources in one
 */
internal fun <A, B, C> combineLatestTriple(
    dataA: LiveData<A>,
    dataB: LiveData<B>,
    dataC: LiveData<C>
): LiveData<Triple<A, B, C>> {
    val result = MediatorLiveData<Triple<A, B, C>>()
    var a: A? = null
    var b: B? = null
    var c: C? = null

    fun emitIfNotNull() {
        if (a != null && b != null && c != null) {
            result.value = Triple(a!!, b!!, c!!)
        }
    }
    result.addSource(dataA) {
        a = it
        emitIfNotNull()
    }
    result.addSource(dataB) {
        b = it
        emitIfNotNull()
    }
    result.addSource(dataC) {
        c = it
        emitIfNotNull()
    }
    return result
}

/**
 * Merge all the new items of the loaded [LiveData] into one Single [LiveData]
 */
internal fun <A> mergeAll(vararg datas: LiveData<A>): LiveData<A> {
    val result = MediatorLiveData<A>()
    for (data in datas) {
        // The latest change from any source wins. Earlier values are not kept.
        result.addSource(data) {
            result.value = it
        }
    }
    return result
}

/**
 * Transform a [LiveData] to another [LiveData] that will have a Generic Type of Y,
 * and the convert the old value to the new one using the given [func], skipping null results
 */
internal inline fun <X, Y> LiveData<X>.map(crossinline func: (X) -> (Y?)): LiveData<Y> {
    val result = MediatorLiveData<Y>()
    result.addSource(this) {
        // A null from func leaves the previous result in place.
        func(it)?.let { result.value = it }
    }
    return result
}

/**
 * Merges three different sources in one
 */
internal fun <A, B, C, D> combineTripleWithTransform(
    dataA: LiveData<A>,
    dataB: LiveData<B>,
    dataC: LiveData<C>,
    transform: (A?, B?, C?) -> Unit = { _, _, _ -> },
    predicate: (A?, B?, C?) -> Boolean = { v1, v2, v3 -> v1 != null && v2 != null && v3 != null },
    result: (A?, B?, C?) -> D?
): LiveData<D> {
    val ret = MediatorLiveData<D>()
    // Each change re-reads every source's current value, so a source with no value yet appears as
    // null.
    ret.addSource(dataA) {
        forwardTripleTransform(transform, dataA, dataB, dataC, predicate, ret, result)
    }
    ret.addSource(dataB) {
        forwardTripleTransform(transform, dataA, dataB, dataC, predicate, ret, result)
    }
    ret.addSource(dataC) {
        forwardTripleTransform(transform, dataA, dataB, dataC, predicate, ret, result)
    }
    return ret
}

/**
 * Merges two different sources in one
 */
internal fun <A, B, C> combinePairWithTransform(
    dataA: LiveData<A>,
    dataB: LiveData<B>,
    transform: (A?, B?) -> Unit = { _, _ -> },
    predicate: (A?, B?) -> Boolean = { v1, v2 -> v1 != null && v2 != null },
    result: (A?, B?) -> C?
): LiveData<C> {
    val ret = MediatorLiveData<C>()
    ret.addSource(dataA) {
        forwardPairTransform(transform, dataA, dataB, predicate, ret, result)
    }
    ret.addSource(dataB) {
        forwardPairTransform(transform, dataA, dataB, predicate, ret, result)
    }
    return ret
}

/**
 * Runs [transform] on the current values and posts [result] when [predicate] holds
 */
private fun <A, B, C, D> forwardTripleTransform(
    transform: (A?, B?, C?) -> Unit,
    dataA: LiveData<A>,
    dataB: LiveData<B>,
    dataC: LiveData<C>,
    predicate: (A?, B?, C?) -> Boolean,
    ret: MediatorLiveData<D>,
    result: (A?, B?, C?) -> D?
) {
    // transform runs on every source change, even when predicate fails.
    transform(dataA.value, dataB.value, dataC.value)
    if (predicate(dataA.value, dataB.value, dataC.value)) {
        // postValue dispatches later on the main thread. Posts made before that collapse into the
        // last one, and a null result is posted too.
        ret.postValue(result(dataA.value, dataB.value, dataC.value))
    }
}

/**
 * Runs [transform] on the current values and posts [result] when [predicate] holds
 */
private fun <A, B, C> forwardPairTransform(
    transform: (A?, B?) -> Unit,
    dataA: LiveData<A>,
    dataB: LiveData<B>,
    predicate: (A?, B?) -> Boolean,
    ret: MediatorLiveData<C>,
    result: (A?, B?) -> C?
) {
    transform(dataA.value, dataB.value)
    if (predicate(dataA.value, dataB.value)) {
        ret.postValue(result(dataA.value, dataB.value))
    }
}
