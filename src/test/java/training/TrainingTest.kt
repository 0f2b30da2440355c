/*
 * Covers logging activities and browsing training programs along three paths: AddActivityViewModel
 * used directly, the home, activities and totals screens, and TrainingRepository as built by
 * repository(). Before each test, the seeded member signs in and "fac-1" is made the current
 * facility. The assertions then read app.backend.training, filtered by "user-1", the id the seeded
 * member is expected to have. Waits go through app.waitFor, whose lambdas give null until the
 * wanted state appears.
 */
package training

import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.activity.AddActivityViewModel
import app.remote.TrainingRemoteDataSource
import backend.training
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasuredValue
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.sdk.android.training.model.UserTrainingTargetTypes
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity
import com.solnotor.lorlalia.v2.data.training.program.local.TrainingProgramStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.user.activity.ActivitiesActivity
import com.solnotor.lorlalia.v2.features.user.activity.add.AddActivityLocation
import com.solnotor.lorlalia.v2.features.user.results.TotalResultsActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalValueView
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule
import testing.tap
import training.ui.ProgramAdapter
import training.ui.TrainingProgramViewModel
import wizard.WizardSelection
import java.util.Calendar

/** A manual activity logged through AddActivityViewModel (from home on its screen), the program list and a program copied. */
@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    @get:Rule val app = AppTestRule()

    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
        // Sets the current facility globally before each test, ahead of any screen or view model
        // that reads it.
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
    }

    /**
     * Builds a new repository on each call; only the local program storage and the backend persist
     * between calls.
     */
    private fun repository() = TrainingRepository(TrainingProgramStorage(app.context), TrainingRemoteDataSource(app.context, AppDispatchers))

    @Test
    fun loggedActivityIsSavedWithItsMovesAndListed() {
        val vm = AddActivityViewModel(app.context as Application)
        // Empty observers keep these LiveData active, so any value derived from another is
        // computed and readable through value.
        vm.programs.observeForever { }
        vm.summaryLive.observeForever { }
        vm.summary.observeForever { }
        vm.loadProgram("act-run")
        assertEquals("Running", app.waitFor { vm.programs.value }.name)

        // 1800 seconds is 30 minutes, and 5000 metres is 5 km.
        vm.setDuration(MeasuredValue(PhysicalPropertyTypes.Duration, 1800.0, MeasurementUnitTypes.Sec))
        vm.setDistance(MeasuredValue(PhysicalPropertyTypes.Distance, 5000.0, MeasurementUnitTypes.Meter))
        vm.setLocation(AddActivityLocation.Gym)
        // applyTimeTo takes the day from this calendar and setTime supplies 07:30; the check below
        // reads both back from the stored millis in the default time zone.
        vm.applyTimeTo(Calendar.getInstance().apply { set(2026, Calendar.MARCH, 3) })
        vm.setTime(7, 30)
        vm.saveActivity()

        val result = app.waitFor { vm.summaryLive.value }
        // These figures are what the service returns for 1800 s and 5000 m; the calorie check
        // allows a difference of 0.01.
        assertEquals(3600, result.moves)
        assertEquals(315.0, result.calories, 0.01)
        // single fails on zero entries or on more than one, so this also proves the activity was
        // saved exactly once.
        val logged = app.backend.training.logged.single { it.userId == "user-1" }
        assertEquals("act-run", logged.physicalActivityId)
        assertTrue(logged.isGym)
        assertEquals(5000.0, logged.distanceMeters!!, 0.1)
        val day = Calendar.getInstance().apply { timeInMillis = logged.date }
        assertEquals(listOf(3, 7, 30), listOf(day[Calendar.DAY_OF_MONTH], day[Calendar.HOUR_OF_DAY], day[Calendar.MINUTE]))

        // Listed: the service's list of the user's activities now holds it.
        val listed = app.backend.training.logged.filter { it.userId == "user-1" }.map { it.id }
        assertEquals(listOf(result.id), listed)
    }

    @Test
    fun fromHomeActivitiesPickedByNameAreLoggedOneRefusedWithoutItsDurationAndCountInTheTotals() {
        // The seeded member opens the tile with no set-up: she has done a facility action.
        fun log(name: String, minutes: String?): ActivitiesActivity {
            // Each call opens a fresh home screen, clicks the "addResults" tile inside
            // mymovement_tiles, and launches ActivitiesActivity with the intent that home started.
            val home = app.launch(HomeActivity::class.java)
            app.waitFor { home.findViewById<View>(R.id.mymovement_tiles).findViewWithTag<View>("addResults") }.performClick()
            val screen = app.launch(ActivitiesActivity::class.java, app.nextStarted(home))
            app.tap(screen, name, exact = true)
            // Waits until the picked activity's name shows, so the pick is applied before minutes
            // are typed or save is pressed.
            app.waitFor { screen.findViewById<TextView>(R.id.add_activity_name).text.toString().takeIf { it == name } }
            // A null argument leaves the minutes field empty, which is the case that gets refused.
            minutes?.let { screen.findViewById<EditText>(R.id.add_activity_minutes).setText(it) }
            screen.findViewById<Button>(R.id.add_activity_save).performClick()
            return screen
        }
        val refused = log("Swimming", null)
        val message = refused.findViewById<TextView>(R.id.add_activity_message)
        app.waitFor { message.text.toString().takeIf { it == "A duration is needed" } }
        assertTrue(app.backend.training.logged.none { it.userId == "user-1" })

        // The same refused screen is retried with 30 minutes; this time saving opens home on its
        // results tab.
        refused.findViewById<EditText>(R.id.add_activity_minutes).setText("30")
        refused.findViewById<Button>(R.id.add_activity_save).performClick()
        assertEquals(HomeActivity.TAB_RESULTS, app.nextStarted(refused).getStringExtra(HomeActivity.EXTRA_TAB))
        app.nextStarted(log("Running", "20"))
        // Sorted by activity id so that "act-run" comes before "act-swim". Durations are minutes
        // times 60: 20 gives 1200 and 30 gives 1800.
        val logged = app.backend.training.logged.filter { it.userId == "user-1" }.sortedBy { it.physicalActivityId }
        assertEquals(listOf("act-run" to 1200.0, "act-swim" to 1800.0), logged.map { it.physicalActivityId to it.durationSeconds })

        val totals = app.launch(TotalResultsActivity::class.java)
        app.waitFor { totals.findViewById<View>(R.id.content).takeIf { it.visibility == View.VISIBLE } }
        // The first total counts both logged activities.
        assertEquals("2", totals.findViewById<TotalValueView>(R.id.first_count_view).valueView.text.toString())
    }

    @Test
    fun programListFollowsTheWizardAndShowsEachProgram() {
        val vm = TrainingProgramViewModel()
        vm.programs.observeForever { }
        vm.start(repository(), WizardSelection(UserTrainingTargetTypes.Wellness, 3, 30, "Beginner", WorkoutIntensity.Cardio))
        // Waits past any list still holding a program with an empty name.
        val programs = app.waitFor { vm.programs.value?.takeIf { list -> list.none { it.name.isEmpty() } } }
        assertEquals(listOf("Fit in 4 weeks"), programs.map { it.name })

        var opened: TrainingProgram? = null
        // The click handler records the program that was opened, so the row click can be checked.
        val adapter = ProgramAdapter(programs) { opened = it }
        // viewType 0 is the only type this adapter is asked for here.
        val holder = adapter.createViewHolder(FrameLayout(app.context), 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals("Beginner • 4 weeks", holder.subtitleView.text.toString())
        assertEquals("Cardio • 3 times a week", holder.captionView.text.toString())
        holder.itemView.performClick()
        assertEquals("prg-1", opened?.id)

        val byAspiration = TrainingProgramViewModel()
        byAspiration.programs.observeForever { }
        // An aspirations selection, with an empty level, no intensity and the "tone_up"
        // aspiration.
        byAspiration.start(repository(), WizardSelection(UserTrainingTargetTypes.Aspirations, 5, 60, "", null, listOf("tone_up")))
        assertEquals(listOf("Strong core"), app.waitFor { byAspiration.programs.value?.takeIf { it.isNotEmpty() } }.map { it.name })
    }

    @Test
    fun copyingAProgramAddsItOnceToTheUsersPrograms() {
        val copies = ArrayList<Pair<TrainingProgram, Boolean>>()
        for (n in 1..2) {
            // Each pass uses a fresh repository and a new observer, and no observer is removed.
            // The wait for size n makes sure each pass's emission has arrived before the next pass
            // starts.
            repository().getSuggestedPrograms("prg-2", "fac-1").observeForever { r -> r.data?.let { copies += it } }
            app.waitFor { copies.takeIf { it.size == n } }
        }
        // The flag is true for the first copy and false for the repeat, and the backend keeps a
        // single user program made from template "prg-2".
        assertEquals(listOf(true, false), copies.map { it.second })
        assertEquals("Strong core", copies[0].first.name)
        assertEquals(1, app.backend.training.userPrograms.count { it.userId == "user-1" && it.templateId == "prg-2" })
        // The copy gets an id of its own, distinct from the template's.
        assertFalse(copies[0].first.id == "prg-2")
    }
}
