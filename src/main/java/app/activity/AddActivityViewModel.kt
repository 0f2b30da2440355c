/*
 * Holds the form for logging one physical activity and sends it to a TrainingRepository on save.
 * At construction, the repository's tracking-activity and tracking-result streams are bound to
 * mediators that share one enabled flag and one validation pair. Callers pick an activity with
 * loadProgram, fill date, location, duration and distance through the setters, then call
 * saveActivity, which reads those values as they stand.
 */
package app.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.api.bindResource
import config.Constants
import app.date.getField
import app.mapper.toPhysicalProperty
import app.remote.TrainingRemoteDataSource
import com.solnotor.lorlalia.sdk.android.common.model.MeasuredValue
import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivity
import com.solnotor.lorlalia.sdk.android.training.model.TrackingResult
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import com.solnotor.lorlalia.v2.features.user.activity.add.AddActivityLocation
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import training.TrainingRepository
import java.util.Calendar
import java.util.Date

class AddActivityViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = TrainingRepository(
        TrainingProgramStorage(application),
        TrainingRemoteDataSource(application, AppDispatchers)
    )
    /**
     * Empty until loadProgram runs; saveActivity sends whatever id is held here.
     */
    private var selectedId = ""

    private val programsMediator = MediatorLiveData<TrackingActivity>()
    val programs: LiveData<TrackingActivity> = programsMediator

    private val summaryMediator = MediatorLiveData<TrackingResult>()
    val summaryLive: LiveData<TrackingResult> = summaryMediator

    private val dateMutable = MutableLiveData<Date>()
    val date: LiveData<Date> = dateMutable

    private val locationMutable = MutableLiveData<AddActivityLocation>()
    val location: LiveData<AddActivityLocation> = locationMutable

    private val durationMutable = MutableLiveData<MeasuredValue>()
    val duration: LiveData<MeasuredValue> = durationMutable

    private val distanceMutable = MutableLiveData<MeasuredValue>()
    val distance: LiveData<MeasuredValue> = distanceMutable

    private val enabledMutable = MutableLiveData<Boolean>()
    val enabled: LiveData<Boolean> = enabledMutable

    /**
     * Exposed as summary below; it carries the validation pair, while the TrackingResult goes out
     * as summaryLive.
     */
    private val validationMutable = MutableLiveData<Pair<Boolean, String>>()
    val summary: LiveData<Pair<Boolean, String>> = validationMutable

    init {
        // Both streams are bound to the same enabledMutable and validationMutable, so either
        // source can update those two values.
        bindResource(programsMediator, repository.trackingActivityLiveData, enabledMutable, validationMutable)
        bindResource(summaryMediator, repository.trackingResult, enabledMutable, validationMutable)
    }

    /** The activities that can be logged, to pick one by its name. */
    fun loadActivities() = repository.getTrackingActivities()

    /**
     * The id is stored once the fetch call returns, so saveActivity logs the last activity
     * requested.
     */
    fun loadProgram(id: String) = repository.fetchTrackingActivity(id).also {
        selectedId = id
    }


    fun saveActivity() {
        // The boolean is true only for the Gym location. An unset date falls back to now, and an
        // unset distance or duration becomes a null entry in the list.
        repository.trackPhysicalActivity(
            Constants.SELECTED_FACILITY_ID,
            selectedId,
            location.value == AddActivityLocation.Gym,
            date.value ?: Date(),
            listOf(distance.value?.toPhysicalProperty(), duration.value?.toPhysicalProperty())
        )
    }

    /**
     * Keeps the calendar's day but takes hour and minute from the current date when one is set.
     * For example, a date at 14:30 and a calendar on Friday 09:00 give Friday 14:30. With no date
     * set, the calendar's own time is published as it is.
     */
    fun applyTimeTo(calendar: Calendar) {
        date.value?.let { calendar[Calendar.HOUR_OF_DAY] = it.getField(Calendar.HOUR_OF_DAY) }
        date.value?.let { calendar[Calendar.MINUTE] = it.getField(Calendar.MINUTE) }
        dateMutable.value = calendar.time
    }

    fun setDistance(distance: MeasuredValue) {
        this.distanceMutable.value = distance
    }

    fun setDuration(duration: MeasuredValue) {
        this.durationMutable.value = duration
    }

    fun setLocation(location: AddActivityLocation) {
        this.locationMutable.value = location
    }

    /**
     * Keeps the day of the current date, or today when none is set, and replaces only hour and
     * minute; seconds and milliseconds stay as they were.
     */
    fun setTime(hour: Int, minute: Int) {
        Calendar.getInstance().apply {
            time = date.value ?: Date()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            dateMutable.value = time
        }
    }
}
