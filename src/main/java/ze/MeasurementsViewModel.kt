/*
 * Loads the user's last measurements through a repository built from local storage and a remote
 * source. It publishes them grouped by category, together with a loading flag. Each refresh swaps
 * the mediator's source, so only the newest load feeds it. Choosing a measurement posts a one-time
 * event for the add-measure screen.
 */
package ze

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import measures.MeasuresRepository
import model.LastMeasures
import model.Measure
import model.MeasureCategory
import remote.MeasuresRemoteSource
import resource.Resource
import ui.extensions.Event

/** The measurements the user can take, by category; choosing one opens the add-measure screen. */
class MeasurementsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MeasuresRepository(
        MeasuresStorage(application),
        MeasuresRemoteSource(application, AppDispatchers.io)
    )

    private val measures = MediatorLiveData<Map<MeasureCategory, List<Measure>>>()
    private val loading = MutableLiveData<Boolean>()
    private val addMeasure = MutableLiveData<Event<Measure>>()
    private var source: LiveData<Resource<LastMeasures>>? = null

    init {
        refresh()
    }

    fun refresh() {
        // Dropping the previous source first keeps an older load from overwriting newer results.
        source?.let { measures.removeSource(it) }
        val next = repository.loadLastMeasures()
        source = next
        measures.addSource(next) { resource ->
            loading.value = resource.status == Resource.Status.LOADING
            // Measurements without a category or biometrics are dropped, and the rest are sorted
            // by position before grouping, so each category keeps that order. A resource without
            // data leaves the map unchanged.
            resource.data?.let { last ->
                measures.value = last.measurements
                    .filter { it.category != null && it.biometrics.isNotEmpty() }
                    .sortedBy { it.position }
                    .groupBy { it.category!! }
            }
        }
    }

    fun measures(): LiveData<Map<MeasureCategory, List<Measure>>> = measures

    fun loading(): LiveData<Boolean> = loading

    fun addMeasureEvent(): LiveData<Event<Measure>> = addMeasure

    fun onMeasureSelected(measure: Measure) {
        addMeasure.value = Event(measure)
    }
}
