/*
 * Runs the training-program screen's data requests and shares their results with the fragments of
 * one activity through LiveData. Repositories are built on first use from the application context
 * and then reused. Each request returns a repository LiveData that is attached to a long-lived
 * MediatorLiveData through a ResultCallback, which sets the shared loading flag and posts the
 * outcome. Call setProgramIds before the fetch methods, or they send an empty program id and the
 * default facility. Call setWorkoutId before loadWorkout, which reads workoutId at call time.
 */
package app.trainingprogram

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.coach.data.UserRepository
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import resource.Resource
import resource.ResultCallback
import training.TrainingRepository
import trainingremote.TrainingRemoteSource
import remote.UserRemoteSource

class TrainingProgramViewModel : ViewModel() {

    /**
     * Empty until setProgramIds runs, and fetchProgramId and copyProgram pass it through
     * unchanged.
     */
    private var trainingProgramId = ""
    /**
     * Starts as Constants.SELECTED_FACILITY_ID and is replaced by setProgramIds;
     * checkWizardCompleted reads the constant directly instead of this field.
     */
    private var facilityId: String = Constants.SELECTED_FACILITY_ID
    /**
     * Built and cached by obtainUserRepository on first use.
     */
    private var userRepository: UserRepository? = null
    private var programRepository: TrainingRepository? = null

    /**
     * Shared by fetchProgramId, copyProgram and loadWorkout: each callback posts true in onLoading
     * and false on success or error.
     */
    val loading = MutableLiveData<Boolean>()
    val copyResult = MediatorLiveData<Pair<TrainingProgram, Boolean>>()
    /**
     * Receives the program name on success, or the error response, or "" when that response is
     * null; only this class can replace it.
     */
    var createResult = MediatorLiveData<String>()
        private set
    val workoutId = MediatorLiveData<String>()
    val workout = MediatorLiveData<Workout>()

    var showWizard = false

    /**
     * Called only from the confirm dialog's OK button; it attaches a new repository source to
     * createResult on each call.
     */
    private fun fetchProgramId(context: Context) {
        val program = obtainProgramRepository(context)
        val result = program.getTrainingProgramName(trainingProgramId, facilityId)
        createResult.addSource(result, object : ResultCallback<String>() {
            override fun onLoading() {
                super.onLoading()
                loading.postValue(true)
            }

            override fun onError(response: String?, message: String) {
                super.onError(response, message)
                loading.postValue(false)
                createResult.postValue(response ?: "")
            }

            override fun onSuccess(data: String) {
                loading.postValue(false)
                createResult.postValue(data)
            }
        })
    }

    private fun obtainProgramRepository(context: Context): TrainingRepository {
        // Returns the cached repository if there is one; otherwise it builds one from the
        // application context, so the Activity passed in is not held by the ViewModel.
        return programRepository ?: synchronized(this) {
            val appContext = context.applicationContext
            val storage = TrainingProgramStorage(appContext)
            val dataSource = TrainingRemoteSource(appContext, AppDispatchers)
            TrainingRepository(storage, dataSource).also { programRepository = it }
        }
    }

    private fun obtainUserRepository(context: Context): UserRepository {
        return userRepository ?: synchronized(this) {
            val appContext = context.applicationContext
            val storage = UserStorage(appContext)
            val dataSource = UserRemoteSource(appContext, AppDispatchers)
            UserRepository(appContext, storage, dataSource).also { userRepository = it }
        }
    }

    // True once the user's flags for the selected facility include the training program wizard
    fun checkWizardCompleted(
        context: Context,
    ): LiveData<Resource<Boolean>> {
        // setValue is only allowed on the main thread, so this method must be called from there.
        val result = MediatorLiveData<Resource<Boolean>>()
        result.setValue(Resource.loading())
        val repository = obtainUserRepository(context)
        val sourceProfile = repository.getUserFlags(Constants.SELECTED_FACILITY_ID)
        result.addSource(sourceProfile, object : ResultCallback<List<String>>() {
            override fun onSuccess(data: List<String>) {
                // Dropping the source after the first result fixes the answer, so later emissions
                // from the repository LiveData cannot overwrite it.
                result.removeSource(sourceProfile)
                result.setValue(Resource.success(data.contains("tp_wizard")))
            }

            override fun onError(error: List<String>?, message: String) {
                result.removeSource(sourceProfile)
                // An error still carries false as its data, along with the message.
                result.setValue(Resource.error(message, false))
            }
        })
        return result
    }

    fun setProgramIds(trainingProgramId: String, facilityId: String) {
        this.trainingProgramId = trainingProgramId
        this.facilityId = facilityId
    }

    /**
     * Each call returns a new LiveData: true after OK, false after Cancel, and no value if the
     * dialog closes any other way.
     */
    fun showConfirmDialog(context: FragmentActivity): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val builder = MaterialDialog(context)
        builder.lifecycleOwner(context)
        builder.message(R.string.confirm_new_training_program_msg)
        builder.positiveButton(R.string.common_ok) {
            result.postValue(true)
            // OK also starts the program-name request, whose result arrives on createResult.
            fetchProgramId(context)
        }
        builder.negativeButton(R.string.common_cancel) {
            result.postValue(false)
        }
        builder.show()
        return result
    }

    fun copyProgram(context: Context) {
        val program = obtainProgramRepository(context)
        val result = program.getSuggestedPrograms(trainingProgramId, facilityId)
        copyResult.addSource(result, object : ResultCallback<Pair<TrainingProgram, Boolean>>() {
            override fun onLoading() {
                super.onLoading()
                loading.postValue(true)
            }

            override fun onError(response: Pair<TrainingProgram, Boolean>?, message: String) {
                super.onError(response, message)
                loading.postValue(false)
                // Posts the error payload as it is, which may be null.
                copyResult.postValue(response)
            }

            override fun onSuccess(data: Pair<TrainingProgram, Boolean>) {
                loading.postValue(false)
                copyResult.postValue(data)
            }
        })
    }

    fun loadWorkout(context: Context) {
        val program = obtainProgramRepository(context)
        // Reads the current value, so a setWorkoutId call from a background thread whose post has
        // not yet arrived is not seen here.
        val result = program.getWorkoutSession(workoutId.value ?: "", facilityId)
        workout.addSource(result, object : ResultCallback<Workout>() {
            override fun onLoading() {
                super.onLoading()
                loading.postValue(true)
            }

            // An error clears loading but posts nothing to workout, so observers keep the last
            // workout they received.
            override fun onError(response: Workout?, message: String) {
                super.onError(response, message)
                loading.postValue(false)
            }

            override fun onSuccess(data: Workout) {
                loading.postValue(false)
                workout.postValue(data)
            }
        })
    }

    fun setWorkoutId(workoutId: String) {
        // On the main thread the value is set immediately and a following loadWorkout sees it;
        // from other threads it must be posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.workoutId.value = workoutId
        } else {
            this.workoutId.postValue(workoutId)
        }
    }

}
