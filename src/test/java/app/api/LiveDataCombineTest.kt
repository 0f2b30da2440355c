/*
 * Drives the LiveData helpers for Resource values by hand. Each test sets MutableLiveData sources,
 * idles the Robolectric main looper so queued work runs, then reads what the observers received.
 * zipResources and zipAll combine several sources into one Resource. bindResource and
 * observeResource split one source's data, loading state and error message into separate LiveData.
 */
package app.api

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import android.os.Looper
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resource.Resource
import ui.extensions.observeResource

@RunWith(RobolectricTestRunner::class)
class LiveDataCombineTest {

    /**
     * Registers a permanent observer and returns the list it appends to, so every emitted value is
     * recorded. The observer also makes a MediatorLiveData active, which it needs before it
     * observes its sources. The observer is never removed.
     */
    private fun <T> androidx.lifecycle.LiveData<T>.collect(): MutableList<T> =
        mutableListOf<T>().also { seen -> observeForever(Observer { seen += it }) }

    /**
     * Runs every task queued on the paused main looper, so queued LiveData work has finished
     * before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun zipWaitsForBothThenSucceedsWithBothValues() {
        val a = MutableLiveData<Resource<Int>>()
        val b = MutableLiveData<Resource<String>>()
        val seen = zipResources(a, b).collect()
        a.value = Resource.success(1); idle()
        // With only the first source successful, the zipped result is still LOADING.
        assertEquals(Status.LOADING, seen.last().status)
        b.value = Resource.success("x"); idle()
        assertEquals(Status.SUCCESS, seen.last().status)
        assertEquals(1 to "x", seen.last().data)
    }

    @Test
    fun zipFailsWhenEitherSourceFails() {
        val a = MutableLiveData<Resource<Int>>()
        val b = MutableLiveData<Resource<String>>()
        val seen = zipResources(a, b).collect()
        a.value = Resource.success(1)
        // One source failing is enough: the zipped value becomes ERROR and carries no data, even
        // though the other source succeeded.
        b.value = Resource.error("down"); idle()
        assertEquals(Status.ERROR, seen.last().status)
        assertNull(seen.last().data)
    }

    @Test
    fun zipAllSucceedsWithEveryValueInOrder() {
        val a = MutableLiveData<Resource<Int>>(Resource.success(1))
        val b = MutableLiveData<Resource<String>>(Resource.success("two"))
        // Both sources already hold values, so zipAll can succeed as soon as it is observed and
        // the looper idles.
        val seen = zipAll(a, b).collect(); idle()
        assertEquals(Status.SUCCESS, seen.last().status)
        // The values come back in argument order, as an array-like collection, hence the toList
        // before comparing.
        assertEquals(listOf(1, "two"), seen.last().data!!.toList())
    }

    @Test
    fun boundResourceSetsDataLoadingAndErrorFlags() {
        val source = MutableLiveData<Resource<String>>()
        val loading = MutableLiveData<Boolean>()
        val error = MutableLiveData<Pair<Boolean, String?>>()
        val target = MediatorLiveData<String>().apply { bindResource(source, loading, error) }
        target.collect()
        // A loading resource sets the loading flag to true without touching the target's value.
        source.value = Resource.loading(); idle()
        assertEquals(true, loading.value)
        source.value = Resource.success("done"); idle()
        assertEquals("done", target.value)
        assertEquals(false, loading.value)
        assertEquals(false, error.value!!.first)
        // An error keeps the last successful value in the target and sets the error pair to true
        // with the message.
        source.value = Resource.error("failed"); idle()
        assertEquals(true to "failed", error.value)
        assertEquals("done", target.value)
    }

    @Test
    fun observedResourceMapsErrorToMessageFlag() {
        val source = MutableLiveData<Resource<String>>()
        val message = MutableLiveData<Pair<Boolean, String?>>()
        val target = MediatorLiveData<String>().apply { observeResource(source, null, message) }
        target.collect()
        // This error carries both a message and data. The data still reaches the target, and the
        // message goes into the flag pair.
        source.value = Resource.error("no network", "cached"); idle()
        assertEquals(true to "no network", message.value)
        assertEquals("cached", target.value)
    }
}
