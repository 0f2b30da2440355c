/*
 * Builds every answer with liveData on the IO dispatcher. Most calls emit a loading state first;
 * some of these carry the stored copy. Then they emit the service's answer as a Resource, and
 * successful data is written back to storage. Fetching a tracking activity and logging one also
 * feed a long-lived mediator, so trackingActivityLiveData and trackingResult follow the latest
 * call without the caller keeping the returned LiveData. Program lists are stored under a key
 * built from the facility id and the filter map.
 */
package training

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.common.model.GenericPhysicalProperty
import com.solnotor.lorlalia.sdk.android.training.model.Exercise
import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivity
import com.solnotor.lorlalia.sdk.android.training.model.TrackingResult
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import app.remote.TrainingRemoteDataSource
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource
import java.util.Date

/**
 * Training programs, workouts and manually logged activities: asks the service and keeps the last answers in
 * [storage], which a screen sees first while the service answers.
 */
class TrainingRepository(
    private val storage: TrainingProgramStorage,
    private val remote: TrainingRemoteDataSource
) {
    /**
     * These mediators outlive single calls: follow attaches one source per call and removes it
     * once that source stops loading.
     */
    private val trackingActivityMediator = MediatorLiveData<Resource<TrackingActivity>>()
    private val trackingResultMediator = MediatorLiveData<Resource<TrackingResult>>()

    /** The activity fetched last by [fetchTrackingActivity]. */
    val trackingActivityLiveData: LiveData<Resource<TrackingActivity>> = trackingActivityMediator

    /** The answer to the activity logged last by [trackPhysicalActivity]. */
    val trackingResult: LiveData<Resource<TrackingResult>> = trackingResultMediator

    /**
     * Success becomes Resource.success. Any other response becomes an error with no data, carrying
     * the ApiError's message, or a null message if the response is not an ApiError.
     */
    private fun <T> ApiResponse<T>.asResource(): Resource<T> = when (this) {
        is ApiResponse.ApiSuccess -> Resource.success(data)
        else -> Resource.error((this as? ApiResponse.ApiError)?.message, null)
    }

    private fun <T> MediatorLiveData<Resource<T>>.follow(source: LiveData<Resource<T>>) {
        // The source runs only while it has an active observer: through the mediator or through
        // the returned LiveData.
        addSource(source) {
            value = it
            // Removing the source after its first non-loading value stops the mediator from
            // following a finished call. If a second call starts while one is still loading, both
            // sources stay attached, and the one that emits last wins.
            if (it.status != Resource.Status.LOADING) removeSource(source)
        }
    }

    fun fetchTrackingActivity(id: String): LiveData<Resource<TrackingActivity>> {
        val source = liveData(Dispatchers.IO) {
            // The loading state carries the stored activity, so a screen has something to show
            // before the service answers.
            emit(Resource.loading(storage.getTrackingActivity(id)))
            val answer = remote.getTrackingActivity(id).asResource()
            // Only a success carries data, so an error leaves the stored copy as it was.
            answer.data?.let { storage.saveTrackingActivity(it) }
            // On error the screen gets the error without data, even if the loading state showed a
            // stored copy.
            emit(answer)
        }
        trackingActivityMediator.follow(source)
        // The same source is returned, so a caller may also observe it directly.
        return source
    }

    /** The activities a user can log by hand, as the service holds them. */
    fun getTrackingActivities(): LiveData<Resource<List<TrackingActivity>>> = liveData(Dispatchers.IO) {
        // Nothing is stored for this list, so the loading state carries no data.
        emit(Resource.loading<List<TrackingActivity>>())
        emit(remote.getTrackingActivities().asResource())
    }

    /**
     * Logs the activity with the service. Nothing is stored locally; the answer also reaches
     * trackingResult.
     */
    fun trackPhysicalActivity(
        facilityId: String, physicalActivityId: String, isGym: Boolean, date: Date, properties: List<GenericPhysicalProperty?>
    ): LiveData<Resource<TrackingResult>> {
        val source = liveData(Dispatchers.IO) {
            emit(Resource.loading<TrackingResult>())
            emit(remote.trackPhysicalActivity(facilityId, physicalActivityId, isGym, date, properties).asResource())
        }
        trackingResultMediator.follow(source)
        return source
    }

    /**
     * Stores each answer under its key, so every distinct filter set keeps its own list.
     */
    private fun programs(key: String, facilityId: String, filters: Map<String, String>): LiveData<Resource<List<TrainingProgram>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading(storage.getPrograms(key)))
            val answer = remote.getPrograms(facilityId, filters).asResource()
            answer.data?.let { storage.savePrograms(key, it) }
            emit(answer)
        }

    /**
     * The filters the program queries share; the numbers are sent as decimal strings.
     */
    private fun filters(timesForWeek: Int, timeForWorkout: Int, expertiseLevel: String) = mapOf(
        "timesForWeek" to timesForWeek.toString(), "timeForWorkout" to timeForWorkout.toString(), "expertiseLevel" to expertiseLevel
    )

    fun getTrainingPrograms(
        facilityId: String, timesForWeek: Int, timeForWorkout: Int, expertiseLevel: String, workoutIntensity: WorkoutIntensity?
    ): LiveData<Resource<List<TrainingProgram>>> {
        // Adding a list of pairs puts workoutIntensity in the map only when one is given, and the
        // page is fixed to 0 until 10. For example, facility f1, 3 times a week, 45 minutes,
        // Beginner and no intensity give the key "f1:{timesForWeek=3, timeForWorkout=45,
        // expertiseLevel=Beginner, from=0, to=10}".
        val filters = filters(timesForWeek, timeForWorkout, expertiseLevel) +
            listOfNotNull(workoutIntensity?.let { "workoutIntensity" to it.name }) + mapOf("from" to "0", "to" to "10")
        return programs("$facilityId:$filters", facilityId, filters)
    }

    fun getAspirationPrograms(
        facilityId: String, timesForWeek: Int, timeForWorkout: Int, expertiseLevel: String, aspirations: List<String>
    ): LiveData<Resource<List<TrainingProgram>>> {
        // Aspirations are joined with commas; an empty list gives an empty value.
        val filters = filters(timesForWeek, timeForWorkout, expertiseLevel) +
            mapOf("aspirations" to aspirations.joinToString(","), "from" to "0", "to" to "10")
        return programs("$facilityId:$filters", facilityId, filters)
    }

    /** One page ([from] until [to]) of programs with the wizard's filters. */
    fun getWorkouts(
        facilityId: String, timesForWeek: Int, timeForWorkout: Int, expertiseLevel: String,
        workoutIntensity: WorkoutIntensity?, from: Int, to: Int
    ): LiveData<Resource<List<TrainingProgram>>> {
        // With from 0 and to 10, this map equals getTrainingPrograms' map, so both calls read and
        // write the same stored list.
        val filters = filters(timesForWeek, timeForWorkout, expertiseLevel) +
            listOfNotNull(workoutIntensity?.let { "workoutIntensity" to it.name }) + mapOf("from" to "$from", "to" to "$to")
        return programs("$facilityId:$filters", facilityId, filters)
    }

    /** Adds the program to the user's own programs; the answer is the id of the user's new program. */
    fun getTrainingProgramName(trainingProgramId: String, facilityId: String): LiveData<Resource<String>> = liveData(Dispatchers.IO) {
        // Only a loading state and then the answer; nothing is stored.
        emit(Resource.loading<String>())
        emit(remote.addProgram(trainingProgramId, facilityId).asResource())
    }

    /** Copies the program into the user's programs: the copy, and whether it is new (false when the user had it). */
    fun getSuggestedPrograms(trainingProgramId: String, facilityId: String): LiveData<Resource<Pair<TrainingProgram, Boolean>>> =
        liveData(Dispatchers.IO) {
            emit(Resource.loading<Pair<TrainingProgram, Boolean>>())
            // The raw answer is kept because a success is usable only if it holds a program.
            val answer = remote.copyProgram(trainingProgramId, facilityId)
            // A success without a program becomes the error "No program". Otherwise the result
            // pairs the program with the service's copied flag.
            emit(
                when (answer) {
                    is ApiResponse.ApiSuccess -> answer.data.program?.let { Resource.success(it to answer.data.copied) }
                        ?: Resource.error("No program", null)
                    else -> Resource.error((answer as? ApiResponse.ApiError)?.message, null)
                }
            )
        }

    /**
     * Works like fetchTrackingActivity, but without a mediator: the stored workout is shown while
     * loading and replaced when the answer succeeds.
     */
    fun getWorkoutSession(workoutId: String, facilityId: String): LiveData<Resource<Workout>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(storage.getWorkout(workoutId)))
        val answer = remote.getWorkout(workoutId, facilityId).asResource()
        answer.data?.let { storage.saveWorkout(it) }
        emit(answer)
    }

    /** The exercises the service holds, to add to a free workout. */
    fun getExercises(): LiveData<Resource<List<Exercise>>> = liveData(Dispatchers.IO) {
        // No stored copy, so loading comes without data.
        emit(Resource.loading<List<Exercise>>())
        emit(remote.getExercises().asResource())
    }
}
