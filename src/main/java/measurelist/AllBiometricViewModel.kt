/*
 * Holds one biometric's values for a screen. setBiometricId triggers refresh, which swaps the
 * repository LiveData that feeds measures and mirrors its loading state. groupedMeasures derives
 * month groups from measures. editMeasure emits a one-shot event carrying the selected measurement
 * id. deleteMeasure watches the repository's delete result and, on success, removes the value from
 * measures and publishes it through updatedMeasure.
 */
package measurelist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import measures.MeasuresRepository
import model.ChartDataPoint
import remote.MeasuresRemoteSource
import resource.Resource
import ui.extensions.Event
import vj.DateUtils2
import java.util.Date

/** All values of one biometric, newest first and grouped by month; a value can be edited or deleted. */
class AllBiometricViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MeasuresRepository(
        MeasuresStorage(application),
        MeasuresRemoteSource(application, AppDispatchers.io)
    )

    /**
     * Empty until setBiometricId is first called with another id.
     */
    private var biometricId: String = ""
    private var measurementId: String? = null

    private val measures = MediatorLiveData<List<ChartDataPoint>>()
    private val loading = MutableLiveData<Boolean>()
    private val addMeasure = MutableLiveData<Event<Pair<ChartDataPoint, String>>>()
    private val updated = MediatorLiveData<ChartDataPoint?>()
    private var source: LiveData<Resource<List<ChartDataPoint>>>? = null

    fun setBiometricId(id: String) {
        // Repeating the same id does not reload. refresh must be called directly to force a
        // reload.
        if (id != biometricId) {
            biometricId = id
            refresh()
        }
    }

    fun setMeasurementId(id: String?) {
        measurementId = id
    }

    fun selectedMeasurementId(): String? = measurementId

    fun refresh() {
        // The previous source is detached first, so a late answer for an earlier biometric cannot
        // overwrite the list.
        source?.let { measures.removeSource(it) }
        val next = repository.getMeasuresByBiometricDescriptor(biometricId)
        source = next
        measures.addSource(next) { resource ->
            loading.value = resource.status == Resource.Status.LOADING
            // Data is null while loading, so the previous list stays until new values arrive. An
            // error that carries data still replaces the list.
            resource.data?.let { measures.value = it }
        }
    }

    /** The values by the first day of their month, newest month and value first. */
    fun groupedMeasures(): LiveData<Map<Date, List<ChartDataPoint>>> = Transformations.map(measures) { list ->
        list.sortedByDescending { it.date }.groupBy { DateUtils2.startOfMonth(it.date) }
    }

    fun loading(): LiveData<Boolean> = loading

    fun addMeasureEvent(): LiveData<Event<Pair<ChartDataPoint, String>>> = addMeasure

    fun updatedMeasure(): LiveData<ChartDataPoint?> = updated

    /** Opens the value in the add-measure screen to change it. */
    fun editMeasure(measure: ChartDataPoint) {
        // Without a selected measurement id, no event is sent.
        val id = measurementId ?: return
        addMeasure.value = Event(measure to id)
    }

    /** Deletes the value on the service, then takes it out of the list. */
    fun deleteMeasure(measure: ChartDataPoint) {
        val result = repository.deleteMeasure(measure)
        // Each delete adds its own source to updated.
        updated.addSource(result) { resource ->
            loading.value = resource.status == Resource.Status.LOADING
            // Any final state detaches that source, so finished deletes do not pile up on the
            // mediator.
            if (resource.status != Resource.Status.LOADING) updated.removeSource(result)
            if (resource.status == Resource.Status.SUCCESS) {
                // Values are matched by id. If the list was never loaded, it becomes empty.
                measures.value = measures.value.orEmpty().filter { it.id != measure.id }
                updated.value = measure
            }
        }
    }
}
