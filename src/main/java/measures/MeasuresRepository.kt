/*
 * Each LiveData method runs on remote's dispatcher and emits loading first. It then emits success
 * from the service, or an error whose data is read from storage. The suspend methods return
 * ApiResult instead. A service summary always passes through store, which writes categories,
 * descriptors, measurements and values to storage. join then links them into LastMeasures, reading
 * each biometric's points back from storage, so join must run after store has written the values.
 * descriptor is the shared lookup: storage first, then a full summary.
 */
package measures

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import model.Biometric
import model.ChartDataPoint
import model.IdealRange
import model.LastMeasures
import model.MeasureCategory
import model.MeasureValue
import model.Measurement
import model.SpecialValue
import remote.MeasuresRemoteSource
import resource.ApiResponse
import resource.Resource
import java.util.Date
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricDescriptor
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricsItem
import com.solnotor.lorlalia.sdk.android.biometrics.model.MeasurementBiometric
import com.solnotor.lorlalia.sdk.android.biometrics.model.MeasurementItem
import result.ApiResult

/**
 * The user's biometric measures: read from the service and kept in ProgressDatabase (through [storage]), which
 * answers when the service can't. Favourites stay on the device.
 */
class MeasuresRepository(
    private val storage: MeasuresStorage,
    private val remote: MeasuresRemoteSource
) {
    /**
     * Lazy, so storage is read only on the first favourites request. Both getters then return this
     * same LiveData.
     */
    private val favorites by lazy { storage.getFavorites() }

    fun getFavorites(): LiveData<Set<String>> = favorites

    fun getFavorites2(): LiveData<Set<String>> = favorites

    /** Marks the biometric [id] as favourite or not; returns whether it now is one. */
    fun setFavorite(id: String, favorite: Boolean): Boolean {
        storage.favorite(id, favorite)
        // The answer comes from reading storage back, not from echoing the favorite argument.
        return storage.isFavorite(id)
    }

    /** Categories, measurements and biometrics with their latest values (newest first). */
    fun loadLastMeasures(): LiveData<Resource<LastMeasures>> = liveData(remote.dispatcher) {
        emit(Resource.loading())
        // On failure, the error carries the model rebuilt from storage alone.
        when (val answer = remote.getSummary()) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(store(answer.data)))
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, cachedMeasures()))
        }
    }

    fun loadMeasurementDescriptorsLive(): LiveData<Resource<List<Measurement>>> = liveData(remote.dispatcher) {
        emit(Resource.loading())
        // This is the same summary request and store as loadLastMeasures, but only the
        // measurements are emitted.
        when (val answer = remote.getSummary()) {
            is ApiResponse.ApiSuccess -> emit(Resource.success(store(answer.data).measurements))
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, cachedMeasures().measurements))
        }
    }

    /** The biometric [id]'s descriptor, from ProgressDatabase or else from the service. */
    fun getBiometricDescriptor2(id: String): LiveData<Resource<Biometric?>> = liveData(remote.dispatcher) {
        // Always a success. The data is null when neither storage nor the summary holds the id.
        emit(Resource.success(descriptor(id)))
    }

    /** All values of the biometric [biometricId], as the service holds them. */
    fun getMeasuresByBiometricDescriptor(biometricId: String): LiveData<Resource<List<ChartDataPoint>>> =
        liveData(remote.dispatcher) {
            emit(Resource.loading())
            val biometric = descriptor(biometricId)
            // An unknown biometric ends the block with an error and an empty list, and no values
            // request is made.
            if (biometric == null) {
                emit(Resource.error("No such biometric", emptyList<ChartDataPoint>()))
                return@liveData
            }
            when (val answer = remote.getValues(biometricId)) {
                is ApiResponse.ApiSuccess -> {
                    val values = answer.data.map { MeasureValue(it.id, it.biometricId, it.measurementId, it.value, it.date) }
                    // The service's list is handed to storage for this biometric before the points
                    // are built, so the error path below later reads what was stored here.
                    storage.replaceValues(biometricId, values)
                    emit(Resource.success(values.map { it.toPoint(biometric) }))
                }
                is ApiResponse.ApiError ->
                    emit(Resource.error(answer.message, storage.getValues(biometricId).map { it.toPoint(biometric) }))
            }
        }

    /** Saves one value for each biometric of [values], taken at [date] with the measurement [measurementId]. */
    fun saveMeasureValueMap(date: Date, values: Map<Biometric, Pair<Double, String>>, measurementId: String): LiveData<Resource<String>> =
        liveData(remote.dispatcher) {
            emit(Resource.loading())
            // Each map entry becomes one new value made of the biometric's id and the pair's
            // number.
            val newValues = values.map { (biometric, value) -> MeasuresRemoteSource.NewValue(biometric.id, value.first) }
            when (val answer = remote.saveValues(measurementId, date.time, newValues)) {
                is ApiResponse.ApiSuccess -> {
                    answer.data.forEach { storage.insertValue(MeasureValue(it.id, it.biometricId, it.measurementId, it.value, it.date)) }
                    // Success carries an empty string. On error, the message is both the message
                    // and the data.
                    emit(Resource.success(""))
                }
                is ApiResponse.ApiError -> emit(Resource.error(answer.message, answer.message))
            }
        }

    /** Changes the value [key] of [biometric] to [value], taken at [date]. */
    fun editBiometricMeasure(date: Date, biometric: Biometric, value: Double, key: String): LiveData<Resource<Boolean>> =
        liveData(remote.dispatcher) {
            emit(Resource.loading())
            when (val answer = remote.editValue(key, value, date.time)) {
                is ApiResponse.ApiSuccess -> {
                    val saved = answer.data
                    // The stored row takes the biometric passed in, not one read from the answer.
                    storage.insertValue(MeasureValue(saved.id, biometric.id, saved.measurementId, saved.value, saved.date))
                    emit(Resource.success(true))
                }
                is ApiResponse.ApiError -> emit(Resource.error(answer.message, false))
            }
        }

    /** Deletes the value [point]. */
    fun deleteMeasure(point: ChartDataPoint): LiveData<Resource<Boolean>> = liveData(remote.dispatcher) {
        emit(Resource.loading())
        when (val answer = remote.deleteValue(point.id)) {
            is ApiResponse.ApiSuccess -> {
                // Storage changes only after the service has deleted the value. On error, the
                // stored value stays.
                storage.deleteValue(point.id)
                emit(Resource.success(true))
            }
            is ApiResponse.ApiError -> emit(Resource.error(answer.message, false))
        }
    }

    /** The latest value of each biometric of [types] the user has measured (none measured: an empty list). */
    suspend fun getAvailableBiometrics(types: List<BiometricTypes>): ApiResult<List<BiometricsItem>> =
        when (val answer = remote.getSummary()) {
            is ApiResponse.ApiSuccess -> ApiResult.success(answer.data.biometrics.orEmpty().mapNotNull { biometric ->
                val type = types.firstOrNull { it.name.equals(biometric.type, ignoreCase = true) } ?: return@mapNotNull null
                // The latest value wins by date. With values dated 3 and 7, the one dated 7 is
                // returned.
                val last = biometric.values?.maxByOrNull { it.date } ?: return@mapNotNull null
                BiometricsItem(type, last.value, last.date)
            })
            else -> ApiResult.error((answer as ApiResponse.ApiError).message)
        }

    /** The measurements the user can take, each with its biometrics. */
    suspend fun fetchMeasurements(): ApiResult<List<MeasurementItem>> =
        when (val answer = remote.getSummary()) {
            is ApiResponse.ApiSuccess -> {
                // Biometrics are indexed by id, so each measurement's ids resolve without a
                // search. Ids that are absent are skipped.
                val biometrics = answer.data.biometrics.orEmpty().associateBy { it.id }
                // The type is null when no enum name matches the biometric's type.
                ApiResult.success(answer.data.measurements.orEmpty().map { measurement ->
                    MeasurementItem(measurement.id, measurement.name, measurement.biometricIds.mapNotNull { biometrics[it] }.map { b ->
                        MeasurementBiometric(BiometricTypes.values().firstOrNull { it.name.equals(b.type, ignoreCase = true) }, b.id, BiometricDescriptor(b.unit))
                    })
                })
            }
            else -> ApiResult.error((answer as ApiResponse.ApiError).message)
        }

    /** Saves [value] of the biometric [biometricDescriptorId], taken at [date] with the measurement [measurementId]; the new value's id. */
    suspend fun createMeasure(date: Date, value: Int, unitOfMeasure: String?, biometricDescriptorId: String, measurementId: String): ApiResult<String> =
        when (val answer = remote.saveValues(measurementId, date.time, listOf(MeasuresRemoteSource.NewValue(biometricDescriptorId, value.toDouble())))) {
            is ApiResponse.ApiSuccess -> {
                // The int value was sent as a double. Each saved value the service returns is
                // stored.
                answer.data.forEach { storage.insertValue(MeasureValue(it.id, it.biometricId, it.measurementId, it.value, it.date)) }
                // The id of the first saved value is returned, or an empty string when the answer
                // lists none.
                ApiResult.success(answer.data.firstOrNull()?.id.orEmpty())
            }
            else -> ApiResult.error((answer as ApiResponse.ApiError).message)
        }

    /**
     * A storage failure counts as a miss. A miss costs a full summary request that rewrites
     * storage before the id is searched for.
     */
    private suspend fun descriptor(id: String): Biometric? =
        runCatching { storage.getBiometricDescriptor(id) }.getOrNull()
            ?: (remote.getSummary() as? ApiResponse.ApiSuccess)?.data?.let { store(it) }?.biometrics?.firstOrNull { it.id == id }

    /**
     * The stored date is turned into a Date for the chart point, and the biometric is attached to
     * each point.
     */
    private fun MeasureValue.toPoint(biometric: Biometric) = ChartDataPoint(id, value, Date(date), measurementId, biometric)

    /** Keeps the service's answer in ProgressDatabase and joins it into the screens' model. */
    private fun store(summary: MeasuresRemoteSource.SummaryDto): LastMeasures {
        // Null lists in the summary become empty, so store never fails on missing sections.
        val categories = summary.categories.orEmpty().map { MeasureCategory(it.id, it.name, it.position) }
        val biometrics = summary.biometrics.orEmpty().map { dto ->
            Biometric(
                dto.id, dto.name, dto.type, dto.categoryId, dto.measurementId, dto.unit.orEmpty(),
                dto.minValue, dto.maxValue, dto.step, dto.defaultValue,
                dto.idealRange?.let { IdealRange(it.min, it.max) },
                dto.specialValues?.map { SpecialValue(it.value, it.label) },
                dto.isFeetInches ?: false, dto.icon.orEmpty()
            )
        }
        val measurements = summary.measurements.orEmpty().map {
            Measurement(it.id, it.name, it.type, it.categoryId, it.position, it.biometricIds)
        }
        // Descriptors are written before values.
        storage.insertCategories(categories)
        storage.insertBiometricDescriptors(biometrics)
        storage.insertMeasurementDescriptors(measurements)
        // Values are written per biometric from each descriptor's own value list.
        summary.biometrics.orEmpty().forEach { dto ->
            storage.replaceValues(dto.id, dto.values.orEmpty().map { MeasureValue(it.id, it.biometricId, it.measurementId, it.value, it.date) })
        }
        // join runs last because it reads the points back from storage.
        return join(categories, measurements, biometrics)
    }

    /**
     * The offline path, built only from stored rows.
     */
    private fun cachedMeasures(): LastMeasures =
        join(storage.getCategories(), storage.getMeasurementDescriptors(), storage.getBiometricDescriptors())

    /**
     * Changes the given biometrics and measurements in place. Each link is a linear search, and a
     * category id with no match leaves the category null.
     */
    private fun join(categories: List<MeasureCategory>, measurements: List<Measurement>, biometrics: List<Biometric>): LastMeasures {
        biometrics.forEach { biometric ->
            biometric.category = categories.firstOrNull { it.id == biometric.categoryId }
            // Points are newest first.
            biometric.points = storage.getValues(biometric.id).map { it.toPoint(biometric) }.sortedByDescending { it.date }
        }
        measurements.forEach { measurement ->
            measurement.category = categories.firstOrNull { it.id == measurement.categoryId }
            // Biometrics keep the order of biometricIds. Ids with no descriptor are dropped.
            measurement.biometrics = measurement.biometricIds.mapNotNull { id -> biometrics.firstOrNull { it.id == id } }
        }
        return LastMeasures(categories, measurements, biometrics)
    }
}
