/*
 * Runs a free workout session from one screen built in code. On a fresh start with the new-session
 * flag it starts a session; otherwise it continues the one in `WorkoutStorage`, and closes when
 * there is none. The screen lists the session's exercises and adds one button for each exercise
 * the repository returns. A tap on one of these buttons stores the exercise and redraws the list.
 * Finish ends the session in storage and closes the screen.
 */
package com.solnotor.lorlalia.workout.activity.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.remote.TrainingRemoteDataSource
import com.solnotor.lorlalia.sdk.android.training.model.Exercise
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.fninefitnesstraining.R
import config.Constants
import resource.Resource
import training.TrainingRepository
import utils.format
import workout.WorkoutStorage
import java.util.Date

/** The free workout: starts a session (when asked to), adds exercises to it and keeps it until the user finishes it. */
class AddExerciseActivity : AppCompatActivity() {

    /** How the screen opens; [setFlag] true starts a new session. */
    class Options {
        /**
         * False by default, so `Options()` without `setFlag` reopens the current session.
         */
        var newSession = false
            private set

        /**
         * Returns the same `Options` so it can be chained inside the `start` call.
         */
        fun setFlag(flag: Boolean) = apply { newSession = flag }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val storage = WorkoutStorage.getInstance(this)
        // The `savedInstanceState` check stops a recreated screen, such as after rotation, from
        // starting a second session. `start` puts no name, so sessions it opens take the
        // `workout_free` string.
        val session = if (intent.getBooleanExtra(EXTRA_NEW, false) && savedInstanceState == null) {
            storage.startSession(Constants.SELECTED_FACILITY_ID, intent.getStringExtra(EXTRA_NAME) ?: getString(R.string.workout_free))
        } else {
            storage.getCurrentSession()
        }
        // With no session there is nothing to show.
        if (session == null) {
            finish()
            return
        }
        // The exercises added so far, then one button for each exercise the service holds.
        val added = LinearLayout(this).apply { id = R.id.workout_exercises; orientation = LinearLayout.VERTICAL }
        // Rebuilds the whole list each time, from the initial session or from the updated one
        // after an add.
        fun list(exercises: List<Exercise>) {
            added.removeAllViews()
            exercises.forEach { added.addView(TextView(this).apply { text = it.name }) }
        }
        list(session.exercises)
        val choices = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        TrainingRepository(TrainingProgramStorage(this), TrainingRemoteDataSource(this, AppDispatchers)).getExercises().observe(this) {
            // Loading and error states add nothing; a success with null data adds no buttons.
            if (it.status == Resource.Status.SUCCESS) it.data.orEmpty().forEach { exercise ->
                choices.addView(Button(this).apply {
                    text = getString(R.string.workout_add_exercise, exercise.name)
                    // A null return from `addExercise` leaves the shown list as it was.
                    setOnClickListener { storage.addExercise(exercise)?.let { list(it.exercises) } }
                })
            }
        }
        setContentView(ScrollView(this).apply { addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding in raw pixels, not dp.
            setPadding(32, 32, 32, 32)
            addView(TextView(context).apply { id = R.id.workout_session_name; text = session.name; textSize = 22f })
            addView(TextView(context).apply { text = getString(R.string.workout_started_at, Date(session.startedAt).format("HH:mm")) })
            addView(added)
            addView(TextView(context).apply { setText(R.string.workout_add_exercises) })
            addView(choices)
            addView(Button(context).apply {
                id = R.id.workout_finish
                setText(R.string.workout_finish)
                // The session is finished in storage before the screen closes.
                setOnClickListener { storage.finishSession(); finish() }
            })
        }) })
    }

    companion object {
        const val EXTRA_NEW = "newSession"
        const val EXTRA_NAME = "name"

        fun start(activity: Activity, options: Options) {
            // Only the flag is passed, so a new session uses the default name.
            activity.startActivity(Intent(activity, AddExerciseActivity::class.java).putExtra(EXTRA_NEW, options.newSession))
        }
    }
}
