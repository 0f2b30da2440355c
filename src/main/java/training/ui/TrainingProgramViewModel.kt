package training.ui

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.api.bindResource

import com.solnotor.lorlalia.sdk.android.training.model.UserTrainingTargetTypes
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram

import config.Constants

import training.TrainingRepository

import wizard.WizardSelection

/**
 * viewModel used to show a list of programs.
 *
 */
class TrainingProgramViewModel : ViewModel() {
    /**
     * repository for get programs.
     */
    private lateinit var trainingProgramRepository: TrainingRepository

    /**
     * offset used as indicator for pagination.
     */
    private var offset: Int = 0

    /**
     * list of fetched programs.
     */
    val programs = MediatorLiveData<List<TrainingProgram>>()

    /**
     * indicator for show ui progress bar.
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * used for show any kind of error to the user.
     */
    private val error = MutableLiveData<Pair<Boolean, String>>()

    /**
     * Replaced in start(); loadMore reads its filters from here.
     */
    private var wizardSelection = WizardSelection()

    /**
     * utility method for load more items.
     */
    fun loadMore() {
        // Pages come only from getWorkouts, which cannot filter by aspirations.
        if (wizardSelection.trainingTarget == UserTrainingTargetTypes.Aspirations) return

        // Requires start() first, since it sets the lateinit repository, which throws if read
        // before then. Offset grows before the request, so after start() the first call asks for
        // 10 to 20 and the next for 20 to 30.
        offset += 10

        // retrieve and cache all needed parameters
        val timesForWeek = wizardSelection.timesForWeek
        val timeForWorkout = wizardSelection.timeForWorkout
        val expertiseLevel = wizardSelection.expertiseLevel
        val workoutIntensity = wizardSelection.workoutIntensity

        // Pages come from getWorkouts with workoutIntensity for every goal except aspirations,
        // and go to bindResource with the same programs LiveData.
        bindResource(
            programs,
            trainingProgramRepository.getWorkouts(
                Constants.SELECTED_FACILITY_ID,
                timesForWeek,
                timeForWorkout,
                expertiseLevel,
                workoutIntensity,
                offset,
                offset + 10,
            ),
            loading,
            error,
        )
    }

    /**
     * automatic load all programs available for the selected goal.
     *
     * @param trainingProgramRepository repository used for getting programs
     * @param wizardSelection wizard selection for filtering program
     */
    fun start(
        trainingProgramRepository: TrainingRepository,
        wizardSelection: WizardSelection,
    ) {
        // save injected dependencies
        this.trainingProgramRepository = trainingProgramRepository
        this.wizardSelection = wizardSelection

        // caching all available parameters
        val goal = wizardSelection.trainingTarget
        val timesForWeek = wizardSelection.timesForWeek
        val timeForWorkout = wizardSelection.timeForWorkout
        val expertiseLevel = wizardSelection.expertiseLevel
        val workoutIntensity = wizardSelection.workoutIntensity
        val aspirations = wizardSelection.aspirations

        // check which api call needs be taken based on goal selected
        when (goal) {
            // Wellness and Sports make the same request, and aspirations are not sent on this
            // path.
            UserTrainingTargetTypes.Wellness,
            UserTrainingTargetTypes.Sports,
            -> {
                // Paging restarts from zero for each start() call that loads programs.
                offset = 0

                bindResource(
                    programs,
                    trainingProgramRepository.getTrainingPrograms(
                        Constants.SELECTED_FACILITY_ID,
                        timesForWeek,
                        timeForWorkout,
                        expertiseLevel,
                        workoutIntensity,
                    ),
                    loading,
                    error,
                )
            }
            // This path sends aspirations instead of workoutIntensity.
            UserTrainingTargetTypes.Aspirations -> {
                // Same reset as above; loadMore does not page this goal.
                offset = 0

                bindResource(
                    programs,
                    trainingProgramRepository.getAspirationPrograms(
                        Constants.SELECTED_FACILITY_ID,
                        timesForWeek,
                        timeForWorkout,
                        expertiseLevel,
                        aspirations,
                    ),
                    loading,
                    error,
                )
            }
            else -> {
                // no goal selected: nothing is loaded
            }
        }
    }

    companion object
}
