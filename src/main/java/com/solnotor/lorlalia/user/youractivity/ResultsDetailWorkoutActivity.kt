package com.solnotor.lorlalia.user.youractivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R

/** The detail of one workout of the user's results, opened once a workout is saved. */
class ResultsDetailWorkoutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this).apply {
            id = R.id.workout_detail
            text = getString(R.string.results_workout_detail, intent.getIntExtra(EXTRA_WORKOUT, 0), intent.getIntExtra(EXTRA_DAY, 0))
        }
        setContentView(text)
    }

    companion object {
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
