/*
 * Feeds LiveData of Resource values, whose status is LOADING, SUCCESS or ERROR, into
 * MediatorLiveData results. The bind functions add one source to the receiving mediator and turn
 * each status into loading flags, error pairs or callbacks; SUCCESS data is written into the
 * receiver. The combine functions re-read the current value of every source whenever any one of
 * them emits. The zip functions keep the latest Resource from each source under a lock and post
 * one combined Resource. The observe helpers detach their wrapping observer after the first
 * delivery, or after the first delivery that is not LOADING.
 */
package app.api

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import resource.Resource

/**
 * Writes SUCCESS data into the receiver and reports state through the optional holders, with error
 * posted as Pair(isError, message). Loading and error go through postValue, so they arrive later
 * on the main thread, while the data is set at once through value. A null emission posts
 * Pair(true, null) and leaves loading unchanged.
 */
fun <T> MediatorLiveData<T>.bindResource(
    data: LiveData<Resource<T>>,
    loading: MutableLiveData<Boolean>? = null,
    error: MutableLiveData<Pair<Boolean, String?>>? = null
) {
    // The mediator observes data only while the receiver itself has an active observer.
    addSource(data) { resource ->
        if (resource != null) {

            loading?.postValue(true)
            when (resource.status) {
                Status.LOADING -> {
                    loading?.postValue(true)
                    error?.postValue(Pair(false, resource.message))
                }
                Status.SUCCESS -> {
                    loading?.postValue(false)
                    error?.postValue(Pair(false, resource.message))
                    this.value = resource.data
                }
                Status.ERROR -> {
                    loading?.postValue(false)
                    error?.postValue(Pair(true, resource.message))
                }
            }
        } else {
            error?.postValue(Pair<Boolean, String?>(true, null))
        }
    }
}

/**
 * Same flow as bindResource, except SUCCESS data is converted by onSuccess before it is stored,
 * and LOADING only raises loading without posting an error pair.
 */
fun <I, O> MediatorLiveData<O>.bindResourceMapped(
    data: LiveData<Resource<I>>,
    loading: MutableLiveData<Boolean>? = null,
    error: MutableLiveData<Pair<Boolean, String?>>? = null,
    onSuccess: (I) -> O
) {
    addSource(data) { resource ->
        if (resource != null) {
            loading?.postValue(true)
            when (resource.status) {
                Status.LOADING -> loading?.postValue(true)
                Status.SUCCESS -> {
                    loading?.postValue(false)
                    error?.postValue(Pair(false, resource.message))
                    // SUCCESS must carry data here; the !! throws on a null payload before
                    // onSuccess runs.
                    this.value = onSuccess(resource.data!!)
                }
                Status.ERROR -> {
                    loading?.postValue(false)
                    error?.postValue(Pair(true, resource.message))

                }
            }
        } else {
            error?.postValue(Pair<Boolean, String?>(true, null))
        }
    }
}

/**
 * Routes every status to callbacks and never sets the receiver's value; the mediator only keeps
 * data observed. onError runs for every status with the current data, and its flag is true only
 * for ERROR and for null emissions.
 */
fun <I, O> MediatorLiveData<O>.bindResourceWithCallbacks(
    data: LiveData<Resource<I>>,
    onLoading: (Boolean) -> Unit,
    onError: (I?, Pair<Boolean, String?>) -> Unit,
    onSuccess: (I) -> Unit
) {
    addSource(data) { resource ->
        if (resource != null) {
            onLoading(false)
            when (resource.status) {
                Status.LOADING -> {
                    onLoading(true)
                    onError(resource.data, Pair(false, resource.message))
                }
                Status.SUCCESS -> {
                    onLoading(false)
                    // onError with a false flag lets callers clear an earlier error before
                    // onSuccess runs.
                    onError(resource.data, Pair(false, resource.message))
                    onSuccess(resource.data as I)
                }
                // ERROR clears loading and reports the error flag and message.
                Status.ERROR -> {
                    onLoading(false)
                    onError(resource.data, Pair(true, resource.message))
                }
            }
        } else {
            onError(null, Pair(true, null))
        }
    }
}



/**
 * Observes until the resource leaves the loading state, then removes the observer.
 */
fun <T> LiveData<Resource<T>>.observeUntilSettled(owner: LifecycleOwner, observer: Observer<Resource<T>>) {
    // An object expression is used instead of a lambda so that this refers to the wrapper, which
    // can then remove itself.
    observe(owner, object : Observer<Resource<T>> {
        override fun onChanged(item: Resource<T>) {
            observer.onChanged(item)
            // Example: for LOADING, LOADING, SUCCESS, the observer sees all three and is removed
            // right after SUCCESS.
            if (item.status != Status.LOADING) {
                removeObserver(this)
            }
        }
    })
}

/**
 * Delivers a single value to [observer] and removes it afterwards.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    // If the LiveData already holds a value, that value is the one delivered once the owner is
    // started.
    observe(owner, object : Observer<T> {
        override fun onChanged(item: T) {
            observer.onChanged(item)
            // The observer is removed after forwarding, so it sees exactly one value.
            removeObserver(this)
        }
    })
}

/** [LiveData.observeOnce] in the form that takes the data first. */
@JvmName("observeOnceOf")
fun <T> observeOnce(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) = data.observeOnce(owner, observer)

/**
 * Applies [transform] to the latest values and publishes [result] when [predicate] is satisfied.
 */
fun <A, B, C> combineTwoLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    transform: (A?, B?) -> Unit = { _, _ -> },
    predicate: (A?, B?) -> Boolean = { first, second -> first != null && second != null },
    result: (A?, B?) -> C
): LiveData<C> {
    // out has no value until the predicate first passes, so observers see nothing before that.
    val out = MediatorLiveData<C>()
    // Reads the sources' current values rather than the emitted one. transform runs on every
    // emission, even when the predicate fails. Example: a emits 1 while b is empty: transform(1,
    // null) runs, the default predicate fails, and out is unchanged. Then b emits "x" and
    // result(1, "x") is published.
    fun apply() {
        transform(a.value, b.value)
        if (predicate(a.value, b.value)) out.value = result(a.value, b.value)
    }

    out.addSource(a) { apply() }
    out.addSource(b) { apply() }
    return out
}

/**
 * Three-source form of combineTwoLatest, with the same rules.
 */
fun <A, B, C, D> combineThreeLatest(
    a: LiveData<A>,
    b: LiveData<B>,
    c: LiveData<C>,
    transform: (A?, B?, C?) -> Unit = { _, _, _ -> },
    predicate: (A?, B?, C?) -> Boolean = { first, second, third -> first != null && second != null && third != null },
    result: (A?, B?, C?) -> D
): LiveData<D> {
    val out = MediatorLiveData<D>()
    fun apply() {
        transform(a.value, b.value, c.value)
        if (predicate(a.value, b.value, c.value)) out.value = result(a.value, b.value, c.value)
    }

    out.addSource(a) { apply() }
    out.addSource(b) { apply() }
    out.addSource(c) { apply() }
    return out
}

/**
 * Emits loading until both sources have delivered. It then emits success with the pair once both
 * succeed, or error as soon as either fails, carrying the pair only when both resources hold data.
 */
fun <A, B> zipResources(
    dataA: LiveData<Resource<A>>,
    dataB: LiveData<Resource<B>>
): LiveData<Resource<Pair<A, B>>> {

    val result = MediatorLiveData<Resource<Pair<A, B>>>()
    // The lock serializes zip, and postValue lets the result be updated from any thread.
    val lock = Any()

    var resA: Resource<A>? = null
    var resB: Resource<B>? = null
    // sent only gates the branch where both are present but neither all succeeded nor any failed.
    // Once set it stays set. Example: A LOADING and B LOADING post loading once; A SUCCESS with B
    // still LOADING then posts nothing.
    var sent = false

    fun zip() {
        synchronized(lock) {
            val a = resA
            val b = resB

            // wait until both arrive
            if (a == null || b == null) {
                // This branch posts loading on every call while either resource is still missing,
                // and sent does not limit it.
                result.postValue(Resource.loading())
                return
            }

            // SUCCESS case
            if (a.status == Status.SUCCESS &&
                b.status == Status.SUCCESS
            ) {

                // Both SUCCESS resources must carry data, or the !! throws inside the lock.
                result.postValue(
                    Resource.success(
                        Pair(a.data!!, b.data!!)
                    )
                )

                // ERROR case
            } else if (a.status == Status.ERROR || b.status == Status.ERROR) {
                // Example: A is ERROR with null data and B is SUCCESS with data, so the error
                // carries null.
                val data = when (a.data != null && b.data != null) {
                    false -> null
                    true -> Pair(a.data!!, b.data!!)
                }

                result.postValue(
                    Resource.error("", data)
                )

                // otherwise still waiting
            } else {
                if (!sent) {
                    sent = true

                    result.postValue(
                        Resource.loading()
                    )
                }
            }
        }
    }

    // Each emission first replaces the stored Resource, so zip always sees the latest value from
    // both sides.
    result.addSource(dataA) {
        resA = it
        zip()
    }

    result.addSource(dataB) {
        resB = it
        zip()
    }

    return result
}

/**
 * Combines three resources into one that succeeds once all three have succeeded.
 */
fun <A, B, C> zipResources3(
    dataA: LiveData<Resource<A>>,
    dataB: LiveData<Resource<B>>,
    dataC: LiveData<Resource<C>>
): LiveData<Resource<Triple<A, B, C>>> {

    // Three-source form of zipResources, with the same loading, success, error and sent rules.
    val result = MediatorLiveData<Resource<Triple<A, B, C>>>()
    val lock = Any()

    var r1: Resource<A>? = null
    var r2: Resource<B>? = null
    var r3: Resource<C>? = null
    var sent = false

    fun zip() {
        synchronized(lock) {
            val res1 = r1
            val res2 = r2
            val res3 = r3

            if (res1 == null || res2 == null || res3 == null) {
                result.postValue(Resource.loading())
                return
            }

            if (res1.status == Status.SUCCESS &&
                res2.status == Status.SUCCESS &&
                res3.status == Status.SUCCESS
            ) {
                result.postValue(Resource.success(Triple(res1.data!!, res2.data!!, res3.data!!)))
            } else if (res1.status == Status.ERROR || res2.status == Status.ERROR || res3.status == Status.ERROR) {
                val data = when {
                    res1.data != null && res2.data != null && res3.data != null -> Triple(
                        res1.data!!,
                        res2.data!!,
                        res3.data!!
                    )

                    else -> null
                }

                result.postValue(Resource.error("", data))
            } else if (!sent) {
                sent = true

                result.postValue(Resource.loading())
            }
        }
    }

    result.addSource(dataA) {
        r1 = it
        zip()
    }

    result.addSource(dataB) {
        r2 = it
        zip()
    }

    result.addSource(dataC) {
        r3 = it
        zip()
    }

    return result
}

/**
 * Four-source form of zipResources, with the same rules, built on Quadruple.
 */
fun <A, B, C, D> zipResources4(
    dataA: LiveData<Resource<A>>,
    dataB: LiveData<Resource<B>>,
    dataC: LiveData<Resource<C>>,
    dataD: LiveData<Resource<D>>
): LiveData<Resource<Quadruple<A, B, C, D>>> {

    val result = MediatorLiveData<Resource<Quadruple<A, B, C, D>>>()
    val lock = Any()

    var r1: Resource<A>? = null
    var r2: Resource<B>? = null
    var r3: Resource<C>? = null
    var r4: Resource<D>? = null
    var sent = false

    fun zip() {
        synchronized(lock) {
            val a = r1
            val b = r2
            val c = r3
            val d = r4

            if (a == null || b == null || c == null || d == null) {
                result.postValue(Resource.loading())
                return
            }

            if (a.status == Status.SUCCESS &&
                b.status == Status.SUCCESS &&
                c.status == Status.SUCCESS &&
                d.status == Status.SUCCESS
            ) {

                result.postValue(
                    Resource.success(
                        Quadruple(
                            a.data!!,
                            b.data!!,
                            c.data!!,
                            d.data!!
                        )
                    )
                )

            } else if (a.status == Status.ERROR ||
                b.status == Status.ERROR ||
                c.status == Status.ERROR ||
                d.status == Status.ERROR
            ) {

                val data = when {
                    a.data != null &&
                            b.data != null &&
                            c.data != null &&
                            d.data != null ->
                        Quadruple(a.data!!, b.data!!, c.data!!, d.data!!)

                    else -> null
                }

                result.postValue(
                    Resource.error("", data)
                )

            } else {
                if (!sent) {
                    sent = true
                    result.postValue(Resource.loading())
                }
            }
        }
    }

    // Each source stores into its own slot before zipping, so the order in which sources emit does
    // not matter.
    result.addSource(dataA) { r1 = it; zip() }
    result.addSource(dataB) { r2 = it; zip() }
    result.addSource(dataC) { r3 = it; zip() }
    result.addSource(dataD) { r4 = it; zip() }

    return result
}

/**
 * Generalizes zipResources to any number of sources. Slot i holds the latest Resource of argument
 * i, so the arrays follow argument order. With no sources, nothing is ever added to the mediator
 * and the result never emits.
 */
fun zipAll(vararg n: LiveData<out Resource<*>>): LiveData<Resource<Array<Any?>>> {
    val result = MediatorLiveData<Resource<Array<Any?>>>()
    val lock = Any()

    val buffer = arrayOfNulls<Resource<Any>>(n.size)
    var sent = false

    fun zipAll() {
        synchronized(lock) {
            if (buffer.any { it == null }) {
                result.postValue(Resource.loading())
                return
            }

            // Every slot is non-null past the check above, so the !! cannot fail here.
            val values = buffer.map { it!! }

            when {
                // ✅ SUCCESS
                values.all { it.status == Status.SUCCESS } -> {
                    // Every SUCCESS resource must carry data, or the !! throws.
                    result.postValue(
                        Resource.success(
                            values.map { it.data!! }.toTypedArray()
                        )
                    )
                }

                // ❌ ERROR
                values.any { it.status == Status.ERROR } -> {
                    // The error carries the array only if every resource has data; otherwise it
                    // carries null.
                    val data = if (values.all { it.data != null }) {
                        values.map { it.data }.toTypedArray()
                    } else null

                    result.postValue(Resource.error("", data))
                }

                // ⏳ LOADING
                else -> {
                    if (!sent) {
                        sent = true
                        result.postValue(Resource.loading())
                    }
                }
            }
        }
    }

    n.forEachIndexed { index, live ->
        result.addSource(live) {
            // The cast is unchecked; the buffer stores each Resource without regard to its payload
            // type.
            buffer[index] = it as Resource<Any>
            zipAll()
        }
    }

    return result
}

/**
 * Waits until every source has a status other than LOADING, then posts success with a map from
 * argument index to data. Sources that ended in ERROR are left out of the map and do not turn the
 * result into an error. Example: sources 0 and 2 succeed and source 1 fails, giving success with
 * keys 0 and 2.
 */
fun combineAllToMap(vararg n: LiveData<out Resource<*>>): LiveData<Resource<Map<Int, Any>>> {
    val result = MediatorLiveData<Resource<Map<Int, Any>>>()
    val lock = Any()

    val buffer = HashMap<Int, Resource<Any>>()
    var sent = false

    fun combine() {
        synchronized(lock) {
            val allResolved = n.indices.all {
                val status = buffer[it]?.status
                status != null && status != Status.LOADING
            }

            // Loading is posted at most once overall; later unresolved updates post nothing.
            if (!allResolved) {
                if (!sent) {
                    sent = true
                    result.postValue(Resource.loading())
                }
                return
            }

            result.postValue(
                Resource.success(
                    buffer.mapNotNull { entry ->
                        val res = entry.value
                        if (res?.status == Status.SUCCESS)
                            // A SUCCESS resource must carry data, or the !! throws.
                            entry.key to res.data!!
                        else null
                    }.toMap()
                )
            )
        }
    }

    n.forEachIndexed { index, live ->
        result.addSource(live) {
            buffer[index] = it as Resource<Any>
            combine()
        }
    }

    return result
}

/**
 * Binds both sources through bindResourceWithCallbacks, with onLoading and onError shared by both.
 * Each success stores its data and calls check, which sets the receiver's value when the predicate
 * accepts the two sources' current Resource values.
 */
fun <A, B, C> MediatorLiveData<C>.combineWithLoading(
    dataA: LiveData<Resource<A>>,
    dataB: LiveData<Resource<B>>,
    predicate: (Resource<A>?, Resource<B>?) -> Boolean,
    onLoading: (Boolean) -> Unit,
    onError: (Any?, Pair<Boolean, String?>) -> Unit,
    onSuccess: (A, B) -> C
) {

    // a and b keep the latest SUCCESS data of each side and keep it when a later emission is
    // LOADING or ERROR.
    var a: A? = null
    var b: B? = null

    fun check() {
        // The predicate sees the raw Resources, not the stored data, so it alone decides when both
        // sides are ready.
        if (predicate(dataA.value, dataB.value)) {
            this.value = onSuccess(a as A, b as B)
        }
    }

    // Bind resource A
    this.bindResourceWithCallbacks(
        data = dataA,
        onLoading = onLoading,
        onError = onError,
        onSuccess = {
            a = it
            check()
        }
    )

    // Bind resource B
    this.bindResourceWithCallbacks(
        data = dataB,
        onLoading = onLoading,
        onError = onError,
        onSuccess = {
            b = it
            check()
        }
    )
}
