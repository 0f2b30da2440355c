/*
 * Builds its layout in code: a title, a horizontal row of workout intensities and a list of
 * programs, inside a frame that also hosts the workout fragment. Picking an intensity starts the
 * program view model with a new repository and a Wellness selection. The programs it publishes
 * fill the list. Picking a program sets its first workout id on the workout view model and stacks
 * the workout fragment over the page. That view model's answers end the add button's progress and,
 * on success, open home.
 */
package training.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.remote.TrainingRemoteDataSource
import app.trainingprogram.TrainingProgramWorkoutFragment
import base.ActivityUtils
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton
import com.solnotor.lorlalia.sdk.android.training.model.UserTrainingTargetTypes
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import sport.ui.SportAdapter
import training.TrainingRepository
import wizard.WizardSelection
import app.trainingprogram.TrainingProgramViewModel as WorkoutViewModel

/** The facility's training programs for the kind of training picked; a program opens its first workout. */
class TrainingProgramsActivity : ActivityUtils() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models are scoped to this activity, so they outlive configuration changes and
        // are shared with anything that asks this activity's provider.
        val vm = ViewModelProvider(this).get(TrainingProgramViewModel::class.java)
        val workout = ViewModelProvider(this).get(WorkoutViewModel::class.java)
        val programs = RecyclerView(this).apply { id = R.id.programs_list; layoutManager = LinearLayoutManager(context) }
        val sports = RecyclerView(this).apply {
            id = R.id.programs_sports
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Each tap builds a new repository. The target type is always Wellness; only the
            // intensity changes.
            adapter = SportAdapter(WorkoutIntensity.values().toList(), null) { intensity ->
                vm.start(
                    TrainingRepository(TrainingProgramStorage(context), TrainingRemoteDataSource(context, AppDispatchers)),
                    WizardSelection(UserTrainingTargetTypes.Wellness, workoutIntensity = intensity)
                )
            }
        }
        val page = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is in raw pixels, not dp.
            setPadding(32, 32, 32, 32)
            addView(TextView(context).apply { setText(R.string.programs_title); textSize = 20f })
            addView(TextView(context).apply { setText(R.string.programs_pick_sport) })
            addView(sports)
            addView(programs)
        }
        // The frame's id is the container the workout fragment is added to, so the fragment lays
        // over the page.
        setContentView(FrameLayout(this).apply { id = R.id.programs_content; addView(page) })
        // The workout shows in place of the list, and names the bar, until the user goes back.
        val ownTitle = title
        // The fragment is added rather than replaced, so the page stays attached. It is hidden
        // while any entry is on the back stack and shown again, with its own title, once the stack
        // is empty.
        supportFragmentManager.addOnBackStackChangedListener {
            page.visibility = if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
            if (supportFragmentManager.backStackEntryCount == 0) title = ownTitle
        }
        // The workout's add-program answers: its button's progress ends with the loading, and the program added (or
        // copied) is the user's training program, which home's tile shows.
        workout.loading.observe(this) { if (it == false) findViewById<RoundButton>(R.id.button_add_program)?.hideProgress() }
        // An empty create answer is ignored; any other answer opens home.
        workout.createResult.observe(this) { if (it.isNotEmpty()) HomeActivity.start(this) }
        workout.copyResult.observe(this) { if (it != null) HomeActivity.start(this) }
        // Each new list gets a new adapter. A program without workouts sets an empty workout id.
        vm.programs.observe(this) { list ->
            programs.adapter = ProgramAdapter(list) { program ->
                workout.setWorkoutId(program.workoutIds.firstOrNull().orEmpty())
                // The fragment goes on the back stack so that back removes it, which lets the
                // listener above show the page again.
                supportFragmentManager.beginTransaction()
                    .add(R.id.programs_content, TrainingProgramWorkoutFragment.newInstance(program.id, Constants.SELECTED_FACILITY_ID))
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    companion object {
        /**
         * Builds the intent that opens this screen.
         */
        fun createIntent(context: Context): Intent = Intent(context, TrainingProgramsActivity::class.java)
    }
}
