/*
 * Shows one workout of the user's results. start puts the day of the year, the workout id and a
 * flag into the intent, and onCreate reads the day and id back. onCreate builds a two-line
 * vertical layout in code and shows a placeholder title. It then asks UserRepository for the
 * activity at the date rebuilt from the day. The callback either fills both lines with the
 * workout's data or writes the error message into the second line.
 */
package com.solnotor.lorlalia.user.youractivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.coach.data.UserRepository
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.result.Activity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import dates.toPartitionDate
import remote.UserRemoteSource
import resource.ResultCallback
import utils.format
import java.util.Calendar

/** The detail of one workout of the user's results, opened once a workout is saved: its name, date, duration and calories. */
class ResultsDetailWorkoutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0 for both the day and the workout id.
        val day = intent.getIntExtra(EXTRA_DAY, 0)
        val workoutId = intent.getIntExtra(EXTRA_WORKOUT, 0)
        val text = TextView(this).apply {
            id = R.id.workout_detail
            // This placeholder stays until onSuccess replaces it with the workout's name, and it
            // is never replaced on error.
            text = getString(R.string.results_workout_detail, workoutId, day)
            textSize = 22f
        }
        val values = TextView(this).apply { id = R.id.workout_detail_values }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(text)
            addView(values)
        })
        // The workout of that day of this year (of last year for a day still to come) among the user's results.
        val date = Calendar.getInstance().apply {
            // The year is moved back first, then the day is set. Example: on day 40, a workout day
            // of 300 lies in the future, so day 300 of last year is used. A day equal to today
            // stays in this year.
            if (get(Calendar.DAY_OF_YEAR) < day) add(Calendar.YEAR, -1)
            set(Calendar.DAY_OF_YEAR, day)
        }.time
        // A new repository, with its own storage and remote source, is built on each creation.
        // Results are observed with this activity as the owner.
        UserRepository(applicationContext, UserStorage(applicationContext), UserRemoteSource(applicationContext, AppDispatchers))
            .getActivity(workoutId.toString(), date.toPartitionDate(), true).observe(this, object : ResultCallback<Activity>() {
                override fun onSuccess(data: Activity) {
                    text.text = data.name
                    // A null date formats to an empty string, so the minutes and calories still
                    // show.
                    values.text = getString(
                        R.string.results_workout_values, data.date?.format("dd/MM/yyyy HH:mm").orEmpty(), data.minutes, data.calories
                    )
                }

                override fun onError(data: Activity?, message: String) {
                    // Only the second line shows the message; the title keeps its placeholder.
                    values.text = message
                }
            })
    }

    companion object {
        /**
         * These keys are shared by start and onCreate, so changing one side loses the value on the
         * other.
         */
        private const val EXTRA_DAY = "day_of_year"
        private const val EXTRA_WORKOUT = "workout_id"
        private const val EXTRA_REJECT = "is_reject"

        /** Opens workout [workoutId] of day [dayOfYear]; [isReject] when the user skipped rating it. */
        fun start(context: Context, dayOfYear: Int, workoutId: Int, isReject: Boolean) {
            context.startActivity(
                Intent(context, ResultsDetailWorkoutActivity::class.java)
                    .putExtra(EXTRA_DAY, dayOfYear).putExtra(EXTRA_WORKOUT, workoutId).putExtra(EXTRA_REJECT, isReject)
            )
        }
    }
}
