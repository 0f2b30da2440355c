/*
 * Holds the state behind a biometric detail screen. setBiometricId or loadMeasurement attach
 * repository sources to three mediators: the measures sorted by date, the matched measurement
 * descriptor and the biometric. chartsData then combines the measures with the selected interval
 * and the biometric, gated by a predicate that needs non-empty measures, an interval and a
 * biometric. selectedDate2 snaps a requested date onto the chart's header dates. The latest value,
 * the trend and the empty flag are all mapped from the same measures source, and user actions
 * leave as Event wrappers on separate LiveData streams.
 */
package app.measures

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import ui.extensions.Event
import ui.extensions.findNearestDate
import ui.extensions.observeResource
import ui.extensions.observeResourceMapped
import kotlin.collections.isNullOrEmpty
import model.Biometric
import model.ChartDataPoint
import model.MeasurementDescriptor
import remote.MeasuresRemoteSource
import measures.MeasuresRepository
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.myprogress.features.measures.biometric.BiometricChartView
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import java.util.Date
import livedata.ext.combinePairWithTransform
import livedata.ext.combineTripleWithTransform
import livedata.ext.map

class BiometricViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MeasuresRepository(
        MeasuresStorage(application),
        MeasuresRemoteSource(application, AppDispatchers.io)
    )

    /**
     * Id of the biometric on screen. Only setBiometricId changes it, and favorite, the request
     * methods, reloadBiometric and toggleFavorite all read it.
     */
    private var biometricId: String = ""

    private val interval = MutableLiveData<ChartTimeInterval>()
    val interval2: LiveData<ChartTimeInterval> = interval
    private val measureSource = MediatorLiveData<List<ChartDataPoint>>()

    private val bindingId = MediatorLiveData<Biometric?>()
    val bindingId2 = bindingId as LiveData<Biometric?>

    /**
     * Header dates come from grouping the measures by interval.getHeaderDate. groupBy keeps keys
     * in first-seen order and the measures are sorted by ascending date, so reversing puts the
     * newest header first. For example, measures with headers A, A, B give dates [B, A].
     */
    val chartsData = combineTripleWithTransform(
        measureSource,
        interval2,
        bindingId2,
        predicate = { measures, interval, bindingId ->
            !measures.isNullOrEmpty() && interval != null && bindingId != null
        }
    ) { measures, interval, bindingId ->
        val measures = measures ?: listOf()
        val interval = interval ?: ChartTimeInterval.MONTH
        val dates = measures.groupBy { interval.getHeaderDate(it.date) }
        BiometricChartView.Data(
            measures,
            dates.keys.toList().reversed(),
            interval,
            bindingId ?: measures.first().biometric
        )
    }

    private val selectedDate = MutableLiveData<Date>()
    /**
     * The requested date is first turned into its header date for the current interval. If the
     * chart has no such header, findNearestDate picks one of the chart's dates instead. The !!
     * calls mean both chartsData and selectedDate must hold values when the transform runs.
     */
    val selectedDate2 = combinePairWithTransform(
        chartsData,
        selectedDate
    ) { chartData, date ->
        val mDate = chartData!!.timeInterval.getHeaderDate(date!!)
        if (chartData.dates.contains(mDate)) mDate
        else mDate.findNearestDate(chartData.dates)
    }

    private val descriptorId = MediatorLiveData<MeasurementDescriptor?>()
    val descriptorId2: LiveData<MeasurementDescriptor?> =
        Transformations.map(descriptorId) { it?.let { it } }

    /**
     * This only re-emits when the favorites change, and it reads biometricId at that moment.
     * Changing the id alone does not refresh it until the favorites emit again.
     */
    val favorite: LiveData<Boolean> = Transformations.map(repository.getFavorites2()) {
        it.contains(biometricId)
    }
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    fun selectMeasurement(measurementDescriptor: MeasurementDescriptor) {
        descriptorEventSource.value = Event(measurementDescriptor)
    }

    fun requestMeasurement() {
        // The descriptor id is null while no descriptor matching the biometric has loaded.
        measureEventSource.value = Event(biometricId to descriptorId.value?.id)
    }

    fun requestBiometric() {
        biometricEventSource.value = Event(biometricId)
    }

    fun reloadBiometric() {
        loadBiometric(biometricId)
    }

    /**
     * Measures are sorted by ascending date here, and chartsData, measures and trend depend on
     * that order. Only the measures source drives _loading.
     */
    private fun loadBiometric(id: String) {
        measureSource.observeResourceMapped(
            repository.getMeasuresByBiometricDescriptor(biometricId = id),
            _loading
        ) {
            it.sortedBy { it.date }
        }
        descriptorId.observeResourceMapped(
            repository.loadMeasurementDescriptorsLive()
        ) {
            it.firstOrNull { it.matches(id) }
        }
        bindingId.observeResource(repository.getBiometricDescriptor2(id))

    }

    fun setBiometricId(v: String) {
        // The guard stops re-setting the same id from attaching the sources again. reloadBiometric
        // skips this check on purpose.
        if (biometricId != v) {
            biometricId = v
            loadBiometric(v)
        }
    }


    fun setInterval(interval: ChartTimeInterval) {
        this.interval.value = interval
    }


    private val descriptorEventSource = MutableLiveData<Event<MeasurementDescriptor>>()
    val updateMeasurements: LiveData<Event<MeasurementDescriptor>> = descriptorEventSource

    private val biometricEventSource = MutableLiveData<Event<String>>()
    val biometricEvent: LiveData<Event<String>> = biometricEventSource


    private val measureEventSource = MutableLiveData<Event<Pair<String, String?>>>()
    val measureEvent: LiveData<Event<Pair<String, String?>>> = measureEventSource

    val dates: LiveData<List<Date>>
        get() = Transformations.map(chartsData) { data -> data.dates }

    fun setDate(date: Date) {
        selectedDate.value = date
    }

    /**
     * The new value is the opposite of the cached favorites. If the favorites have not loaded yet,
     * the biometric counts as not a favorite, so it becomes one.
     */
    fun toggleFavorite(): Boolean = repository.setFavorite(
        biometricId, !(repository.getFavorites2().value?.contains(biometricId) ?: false)
    )

    /**
     * This is the most recent measure, because the list is sorted by ascending date.
     */
    val measures
        get() = measureSource.map { it?.lastOrNull() }

    /**
     * Both a null and an empty list count as empty.
     */
    val isEmpty: LiveData<Boolean>
        get() = Transformations.map(measureSource) { it?.isEmpty() ?: true }

    /**
     * Unlike loadBiometric, this leaves biometricId unchanged. The descriptor and the biometric
     * come from loadLastMeasures. The chained first calls throw unless both ids are present in
     * that result.
     */
    fun loadMeasurement(measurementDescriptorId: String, biometricId: String) {
        val measurements = repository.loadLastMeasures()
        measureSource.observeResourceMapped(
            repository.getMeasuresByBiometricDescriptor(biometricId),
            _loading
        ) {
            it.sortedBy { it.date }
        }
        descriptorId.observeResourceMapped(
            measurements, _loading
        ) {
            it.measurements.firstOrNull { it.matches(biometricId) }
        }
        bindingId.observeResourceMapped(
            measurements, _loading
        ) {
            it.measurements.first { it.id == measurementDescriptorId }
                .biometrics.first { it.id == biometricId }
        }
    }

    /**
     * Gives the latest value minus the one before it, paired with the first measure's unit. For
     * example, values 70.5 then 72.0 give 1.5. With fewer than two measures the result is null.
     */
    val trend
        get() = measureSource.map {
            if (it != null && it.size > 1) {
                val last = it.last()
                val previous = it[it.size - 2]
                last.value - previous.value to it.first().unit
            } else {
                null
            }
        }

    // Charts start on the yearly view.
    init {
        (interval2 as MutableLiveData<ChartTimeInterval>).value = ChartTimeInterval.YEAR
    }
}
