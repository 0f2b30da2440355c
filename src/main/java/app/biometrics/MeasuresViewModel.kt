/*
 * Backs a screen that enters new biometric measures or edits one existing measure. When its
 * measurement id, edit key or date changes, selectMeasure loads the latest measures into a map
 * from each biometric to its starting value and label. selectMeasure also sets the selected date.
 * The screen changes the map and date through putMeasure, setDate and setTime. recalculateSummary
 * then sends them to the repository and reports through savingStateLive when editing or
 * errorMessageLive when saving.
 */
package app.biometrics

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import measures.MeasuresRepository
import model.Biometric
import model.ChartDataPoint
import remote.MeasuresRemoteSource
import ui.extensions.observeResource
import ui.extensions.observeResourceMapped
import java.util.Calendar
import java.util.Date

class MeasuresViewModel(application: Application) : AndroidViewModel(application) {

    private var repository = MeasuresRepository(
        MeasuresStorage(application),
        MeasuresRemoteSource(application, AppDispatchers.io)
    )

    /**
     * Empty until selectMeasure runs. Used as the descriptor that picks the biometric group and as
     * the id for new saves.
     */
    private var measurementId: String = ""
    /**
     * Non-null means edit mode. It matches the id of the chart point being edited and chooses the
     * edit path in recalculateSummary.
     */
    private var measureKey: String? = null
    /**
     * Starts null, so the first selectMeasure call always loads, because its date argument is
     * non-null.
     */
    private var editMeasureDate: Date? = null

    private val refreshTrigger: MutableLiveData<Boolean> = MutableLiveData()
    val refreshTriggerLive: LiveData<Boolean> = refreshTrigger

    private val measuresData: MediatorLiveData<ChartDataPoint> = MediatorLiveData()
    private val measuresLive: LiveData<ChartDataPoint> = measuresData

    private val savingState: MediatorLiveData<Boolean> = MediatorLiveData()
    val savingStateLive: LiveData<Boolean> = savingState

    private val errorMessage: MediatorLiveData<String> = MediatorLiveData()
    val errorMessageLive: LiveData<String> = errorMessage

    private val dateSelection: MutableLiveData<Calendar> = MutableLiveData()
    val dateSelectionLive: LiveData<Calendar> = dateSelection

    private val measuresMap: MediatorLiveData<Map<Biometric, Pair<Double, String>>> =
        MediatorLiveData()
    val measuresMapLive: LiveData<Map<Biometric, Pair<Double, String>>> = measuresMap

    private fun loadMeasures(biometricId: String, descriptor: String, initialDate: Date) {
        // Each result from loadLastMeasures is mapped by the lambda into measuresMap, with
        // refreshTrigger handed to the same helper.
        measuresMap.observeResourceMapped(repository.loadLastMeasures(), refreshTrigger) { measures ->
            // Without a matching group, only the biometric with the given id is shown
            val biometrics =
                measures.getBiometricsByDescriptor(descriptor)
                    ?: listOf(measures.biometrics.find { it.descriptor == biometricId }).filterNotNull()

            biometrics.associate { bio ->
                // An edit starts from the value being edited (its key is the measure's id).
                val edited = bio.chartPoints.firstOrNull { it.id == measureKey }
                val measureValue = edited ?: bio.chartPoints.firstOrNull() ?: bio.defaultPoints.firstOrNull()
                // A new entry starts at the biometric's default value, clamped to its range. The
                // label comes from the edited or latest chart point, then the first default point,
                // else it is empty.
                val selectedValue = clampSelection(bio, (edited?.value ?: bio.defaultValue).toFloat()).toDouble()
                bio to (selectedValue to (measureValue?.label ?: ""))
            }
        }

        dateSelection.value = Calendar.getInstance().apply { time = initialDate }
    }

    fun recalculateSummary() {
        // Nothing is sent until a map has loaded with at least one entry.
        val measureMap = measuresMap.value ?: return
        if (measureMap.isEmpty()) return

        val selectedDate = dateSelection.value?.time ?: Calendar.getInstance().time

        val existingKey: String? = measureKey
        if (existingKey != null) {
            // Editing stores only the first entry's biometric and value under the existing key.
            val (biometric, values) = measureMap.entries.first()
            savingState.observeResource(
                repository.editBiometricMeasure(selectedDate, biometric, values.first, existingKey),
                refreshTrigger
            )
        } else {
            // New entries save the whole map under measurementId.
            errorMessage.observeResource(
                repository.saveMeasureValueMap(selectedDate, measureMap, measurementId),
                refreshTrigger
            )
        }
    }

    /**
     * Limits a value to the biometric's range: with min 40 and max 200, 250 becomes 200, 30
     * becomes 40 and 75 stays 75.
     */
    fun clampSelection(bio: Biometric, selection: Float): Float {
        val min = bio.minValue.toFloat()
        val max = bio.maxValue.toFloat()
        return when {
            selection < min -> min
            selection > max -> max
            else -> selection
        }
    }

    fun putMeasure(bio: Biometric, values: Pair<Double, String>) {
        // A new map is built so the LiveData emits a fresh instance. Before any load, the entry is
        // dropped and the map becomes empty.
        measuresMap.value =
            measuresMap.value?.toMutableMap()?.apply { put(bio, values) } ?: emptyMap()
    }

    fun setDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The month uses Calendar's zero-based numbering, and the chosen hour and minute are kept.
        dateSelection.value = (dateSelection.value ?: Calendar.getInstance()).apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, monthOfYear)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
    }

    fun setTime(hourOfDay: Int, minute: Int) {
        dateSelection.value = (dateSelection.value ?: Calendar.getInstance()).apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
        }
    }

    fun selectMeasure(biometricId: String, measurementId: String, key: String?, editMeasureDate: Date) {
        // Reloading only on a change keeps putMeasure edits when the same selection is repeated.
        if (measurementId != this.measurementId || key != measureKey || editMeasureDate != this.editMeasureDate) {
            this.measurementId = measurementId
            measureKey = key
            this.editMeasureDate = editMeasureDate
            loadMeasures(biometricId, measurementId, editMeasureDate)
        }
    }
}
