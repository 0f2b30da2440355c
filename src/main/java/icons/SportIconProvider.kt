/*
 * Gives the drawable to show for each workout intensity.
 */
package icons

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity

/** The icon of each kind of workout. */
object SportIconProvider {
    /**
     * As an expression with no else branch, the when must cover every WorkoutIntensity case to
     * compile.
     */
    fun iconFor(intensity: WorkoutIntensity): Int = when (intensity) {
        WorkoutIntensity.Cardio -> R.drawable.ic_sport_cardio
        WorkoutIntensity.Strength -> R.drawable.ic_sport_strength
        WorkoutIntensity.Flexibility -> R.drawable.ic_sport_flexibility
        WorkoutIntensity.Mixed -> R.drawable.ic_sport_mixed
    }
}
