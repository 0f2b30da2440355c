package app.facility

import androidx.lifecycle.LiveData
import resource.Resource
import testing.AppTestRule

/** Observes [live] until it leaves the loading state and returns that value. */
fun <T> AppTestRule.settled(live: LiveData<Resource<T>>): Resource<T> {
    var last: Resource<T>? = null
    live.observeForever { last = it }
    return waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
}

/** Observes [live] until it has a value. */
fun <T : Any> AppTestRule.first(live: LiveData<T>): T {
    var last: T? = null
    live.observeForever { last = it }
    return waitFor { last }
}
