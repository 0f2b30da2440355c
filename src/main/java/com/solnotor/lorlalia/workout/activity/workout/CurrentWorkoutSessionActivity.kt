/*
 * Reopens `AddExerciseActivity` with the new-session flag false, so it shows the stored session or
 * closes when none exists.
 */
package com.solnotor.lorlalia.workout.activity.workout

import android.app.Activity
import android.content.Intent
import com.solnotor.lorlalia.workout.activity.add.AddExerciseActivity

/** Goes back to the free workout under way. */
object CurrentWorkoutSessionActivity {
    class Options

    fun start(activity: Activity, options: Options) {
        activity.startActivity(Intent(activity, AddExerciseActivity::class.java).putExtra(AddExerciseActivity.EXTRA_NEW, false))
    }
}
