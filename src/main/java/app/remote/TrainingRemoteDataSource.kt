/*
 * Wraps each training endpoint in an ApiInput subclass that fixes its HTTP method, path and result
 * type and carries its query parameters or body. One suspend function per endpoint builds the
 * matching input and passes it to call. call switches to the IO dispatcher, builds a training
 * client and turns both the client's reply and any thrown exception into an ApiResponse, so
 * callers get failures as values.
 */
package app.remote

import android.content.Context
import app.api.ClientFactory
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.common.model.GenericPhysicalProperty
import com.solnotor.lorlalia.sdk.android.training.model.Exercise
import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivity
import com.solnotor.lorlalia.sdk.android.training.model.TrackingResult
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.withContext
import resource.ApiResponse
import java.util.Date

/** The training service's program, workout and manual-activity calls, made with the signed-in account. */
class TrainingRemoteDataSource(context: Context, private val dispatchers: AppDispatchers) {
    private val appContext = context.applicationContext

    /**
     * A new client is built from the application context for every request; nothing is cached
     * between calls.
     */
    private fun client() = ClientFactory(appContext, ClientFactory.AppConfig("", 0, false)).createTrainingClient()

    /**
     * Any Exception thrown while executing or converting the reply becomes ApiResponse.error, and
     * withContext keeps the blocking execute off the caller's thread.
     */
    private suspend fun <T> call(input: ApiInput<T>): ApiResponse<T> = withContext(dispatchers.io) {
        try {
            client().execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    class TrackingActivityInput(id: String) :
        ApiInput<TrackingActivity>(Method.GET, "/v2/training/user/TrackingActivity", TrackingActivity::class.java) {
        init { parameters["id"] = id }
    }

    /**
     * List results use a TypeToken so the element type survives erasure when the reply is parsed.
     */
    class TrackingActivitiesInput : ApiInput<List<TrackingActivity>>(
        Method.GET, "/v2/training/user/TrackingActivities", object : TypeToken<List<TrackingActivity>>() {}.type
    )

    class TrackPhysicalActivityInput(
        facilityId: String, physicalActivityId: String, isGym: Boolean, date: Date, properties: List<GenericPhysicalProperty?>
    ) : ApiInput<TrackingResult>(Method.POST, "/v2/training/user/TrackPhysicalActivity", TrackingResult::class.java) {
        // The date is sent as epoch milliseconds from Date.time, and null entries in properties
        // are passed through as given.
        override val body: Any = mapOf(
            "facilityId" to facilityId, "physicalActivityId" to physicalActivityId, "isGym" to isGym,
            "date" to date.time, "properties" to properties
        )
    }

    class ProgramsInput(facilityId: String, filters: Map<String, String>) : ApiInput<List<TrainingProgram>>(
        Method.GET, "/v2/training/programs/Programs", object : TypeToken<List<TrainingProgram>>() {}.type
    ) {
        init {
            parameters["facilityId"] = facilityId
            // putAll runs after facilityId is set, so a filter keyed "facilityId" replaces the
            // argument's value.
            parameters.putAll(filters)
        }
    }

    class AddProgramInput(programId: String, facilityId: String) :
        ApiInput<String>(Method.POST, "/v2/training/user/AddProgram", String::class.java) {
        override val body: Any = mapOf("programId" to programId, "facilityId" to facilityId)
    }

    /**
     * Both fields have defaults, so a CopyResult built without arguments has no program and copied
     * false.
     */
    class CopyResult(val program: TrainingProgram? = null, val copied: Boolean = false)

    class CopyProgramInput(programId: String, facilityId: String) :
        ApiInput<CopyResult>(Method.POST, "/v2/training/user/CopyProgram", CopyResult::class.java) {
        override val body: Any = mapOf("programId" to programId, "facilityId" to facilityId)
    }

    class WorkoutInput(workoutId: String, facilityId: String) :
        ApiInput<Workout>(Method.GET, "/v2/training/programs/Workout", Workout::class.java) {
        init {
            parameters["id"] = workoutId
            parameters["facilityId"] = facilityId
        }
    }

    class ExercisesInput : ApiInput<List<Exercise>>(
        Method.GET, "/v2/training/programs/Exercises", object : TypeToken<List<Exercise>>() {}.type
    )

    /**
     * Each public function maps to exactly one input class above and returns what call produces
     * for it.
     */
    suspend fun getTrackingActivity(id: String) = call(TrackingActivityInput(id))

    suspend fun getTrackingActivities() = call(TrackingActivitiesInput())

    suspend fun trackPhysicalActivity(
        facilityId: String, physicalActivityId: String, isGym: Boolean, date: Date, properties: List<GenericPhysicalProperty?>
    ) = call(TrackPhysicalActivityInput(facilityId, physicalActivityId, isGym, date, properties))

    suspend fun getPrograms(facilityId: String, filters: Map<String, String>) = call(ProgramsInput(facilityId, filters))

    suspend fun addProgram(programId: String, facilityId: String) = call(AddProgramInput(programId, facilityId))

    suspend fun copyProgram(programId: String, facilityId: String) = call(CopyProgramInput(programId, facilityId))

    suspend fun getWorkout(workoutId: String, facilityId: String) = call(WorkoutInput(workoutId, facilityId))

    suspend fun getExercises() = call(ExercisesInput())
}
