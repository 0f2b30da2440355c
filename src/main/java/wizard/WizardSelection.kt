package wizard

import com.solnotor.lorlalia.sdk.android.training.model.UserTrainingTargetTypes
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity

/** The answers given in the training-program wizard; the program list is filtered by them. */
data class WizardSelection(
    val trainingTarget: UserTrainingTargetTypes? = null,
    val timesForWeek: Int = 0,
    val timeForWorkout: Int = 0,
    val expertiseLevel: String = "",
    val workoutIntensity: WorkoutIntensity? = null,
    val aspirations: List<String> = emptyList()
)
