/*
 * Drives the training-program screens through the running app. The first test goes from home's
 * program tile into a program's workout and checks its info box and exercise list. It then copies
 * the program, adds it through the confirm dialog, and checks the result on the backend, on the
 * view model and on home's tile, before using the up control to open a second program. The second
 * test swaps in a workout whose exercise has a local audio clip and checks that the preview
 * reaches a ready, playing state after the activity is stopped and started again. Both tests sign
 * in and set the current facility through Constants before any screen opens.
 */
package app.trainingprogram

import android.net.Uri
import backend.player
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.solnotor.lorlalia.sdk.android.training.model.Exercise
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import org.robolectric.Robolectric
import player.playUntil
import java.io.File
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.UserProgram
import backend.training
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.shared.widget.WorkoutInfoBox
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppTestRule
import testing.laidOut
import testing.textView
import training.ui.TrainingProgramsActivity

/** From home's program tile, a program's workout opened in TrainingProgramWorkoutFragment, the program copied and added after the confirm dialog. */
@RunWith(RobolectricTestRunner::class)
class TrainingProgramWorkoutTest {
    @get:Rule val app = AppTestRule()

    @Test
    fun workoutShowsItsExercisesAndTheProgramIsCopiedAndAdded() {
        app.signIn("anna@example.com", "secret1")
        // Sets fac-1 as the current facility before any screen opens; fac-1 is also the facility
        // id the user program below carries.
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        // The user follows a program, so home shows its tile; a tap opens the programs.
        app.backend.training.userPrograms += UserProgram("own-1", "user-1", "prg-2", "fac-1")
        val home = app.launch(HomeActivity::class.java)
        // takeIf yields null while the tile is missing or hidden, so the wait's value is the tile
        // only once home has made it visible.
        val tile = app.waitFor {
            home.findViewById<View>(R.id.mymovement_tiles).findViewWithTag<View>("trainingPrograms")?.takeIf { it.visibility == View.VISIBLE }
        }
        tile.performClick()
        // The intent home started on the tap is passed to launch, so the programs activity opens
        // with what home asked for.
        val activity = app.launch(TrainingProgramsActivity::class.java, app.nextStarted(home))
        // Cardio, then the program it lists.
        app.waitFor { activity.findViewById<RecyclerView>(R.id.programs_sports).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        val programs = activity.findViewById<RecyclerView>(R.id.programs_list)
        // Each row's tag holds the TrainingProgram it shows; requiring id prg-1 keeps the click
        // from landing on another program's row while the list fills.
        app.waitFor { programs.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { (it.tag as TrainingProgram).id == "prg-1" } }.performClick()
        val fragment = app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<TrainingProgramWorkoutFragment>().firstOrNull() }
        // Asking the provider with the activity gives the activity-scoped
        // TrainingProgramViewModel, whose copy and create results are read below.
        val vm = ViewModelProvider(activity).get(TrainingProgramViewModel::class.java)

        // Waiting until the title shows the workout's name comes before the info box and the list
        // are read.
        app.waitFor { activity.title?.toString()?.takeIf { it == "Cardio start" } }
        val box = fragment.requireView().findViewById<WorkoutInfoBox>(R.id.box_info)
        assertEquals("30 min", box.durationView.text.toString())
        assertEquals("900 moves", box.movesView.text.toString())
        assertEquals("3 exercises", box.exercisesView.text.toString())
        // Three adapter items match the "3 exercises" shown in the box.
        assertEquals(3, fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)

        // The screen hands the answers on: the copy is the user's program, which home shows.
        vm.copyProgram(activity)
        // copyResult holds a pair of the copied program and a flag; the wait takes its first
        // non-null value.
        val copy = app.waitFor { vm.copyResult.value }
        // Comparing name and flag as one pair reports both values together when the check fails.
        assertEquals("Fit in 4 weeks" to true, copy.first.name to copy.second)
        assertEquals(HomeActivity::class.java.name, app.nextStarted(activity).component?.className)

        // The seeded member did the wizard, so the workout offers to add its program (the copy, while they follow another).
        app.backend.training.userPrograms += UserProgram("own-3", "user-1", "prg-3", "fac-1")
        val add = app.waitFor { fragment.requireView().findViewById<TextView>(R.id.button_add_program).takeIf { it.visibility == View.VISIBLE } }
        add.performClick()
        // getLatestDialog returns the last dialog shown, and the safe cast yields null until that
        // dialog is a MaterialDialog, so the wait covers the dialog appearing later.
        val dialog = app.waitFor { ShadowDialog.getLatestDialog() as? MaterialDialog }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // takeIf skips a null or empty createResult, so the value taken is the id of the program
        // that was actually created.
        val created = app.waitFor { vm.createResult.value?.takeIf { it.isNotEmpty() } }
        val mine = app.backend.training.userPrograms.filter { it.userId == "user-1" && it.templateId == "prg-1" }
        // Exactly one backend program of user-1 built from template prg-1 must exist, and its id
        // must be the one the view model reported.
        assertEquals(listOf(created), mine.map { it.id })
        // The created id equals the earlier copy's id, so adding used the copy and did not make a
        // second program.
        assertTrue(copy.first.id == created)
        // Its progress ended, and home, opened again, names the program on its tile.
        assertTrue(add.isEnabled)
        // The intent the programs activity started is delivered to the home already running, and
        // the tile found at the start is then read again for the new name.
        app.deliver(home, app.nextStarted(activity))
        app.waitFor { tile.textView("Fit in 4 weeks") }

        // Back on the same screen, a second program's workout shows its own exercises.
        fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
            app.waitFor { list.laidOut().findViewHolderForAdapterPosition(it)?.itemView }.findViewById<TextView>(R.id.exercise_name).text.toString()
        }
        assertEquals(listOf("Jumping jacks", "High knees", "Burpees"), rows(fragment.requireView().findViewById(R.id.recycler_view)))
        // The workout's own bar is the screen's bar: its up control returns to the programs.
        val bar = fragment.requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        app.waitFor { activity.findViewById<View>(R.id.programs_sports).takeIf { it.isShown } }
        assertEquals(app.context.getString(R.string.app_name), activity.title.toString())
        // Scrolling to position 2 first lets that row be laid out, so its view holder can be
        // found.
        val sports = activity.findViewById<RecyclerView>(R.id.programs_sports).apply { scrollToPosition(2) }
        app.waitFor { sports.laidOut().findViewHolderForAdapterPosition(2)?.itemView }.performClick()
        app.waitFor { programs.findViewHolderForAdapterPosition(0)?.itemView?.takeIf { (it.tag as TrainingProgram).id == "prg-3" } }.performClick()
        app.waitFor { activity.title?.toString()?.takeIf { it == "Morning stretch" } }
        // single() also checks that the second workout's fragment is the only one and is not
        // stacked on the first.
        val second = activity.supportFragmentManager.fragments.filterIsInstance<TrainingProgramWorkoutFragment>().single()
        assertEquals(listOf("Hamstring stretch"), rows(second.requireView().findViewById(R.id.recycler_view)))
    }

    @Test
    fun anExercisePreviewStillPlaysAfterTheScreenWasStoppedAndStartedAgain() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        // Robolectric's controller is used instead of app.launch, so the test can drive pause,
        // stop, start and resume on this same activity.
        val screen = Robolectric.buildActivity(TrainingProgramsActivity::class.java).setup()
        val activity = screen.get()
        app.waitFor { activity.findViewById<RecyclerView>(R.id.programs_sports).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        app.waitFor { activity.findViewById<RecyclerView>(R.id.programs_list).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        val fragment = app.waitFor { activity.supportFragmentManager.fragments.filterIsInstance<TrainingProgramWorkoutFragment>().firstOrNull() }
        // Test code: the seed's exercises have no clip, so the workout shown gets one (the stand-in's audio).
        val clip = File(app.context.cacheDir, "clip.mp3").apply { writeBytes(app.backend.player.media.getValue("vod-1.mp3")) }
        // Setting the view model's workout replaces the seeded workout with one exercise whose
        // clip is the cached file's URI.
        ViewModelProvider(activity).get(TrainingProgramViewModel::class.java).workout.value =
            Workout("wo-1", "Cardio start", 1800, 900, listOf(Exercise("ex-1", "Jumping jacks", Uri.fromFile(clip).toString(), 60)))

        // Runs the activity through a full stop and back to resumed while keeping the same
        // activity and fragment instances.
        screen.pause().stop().start().resume()
        val row = app.waitFor { fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).laidOut().findViewHolderForAdapterPosition(0)?.itemView }
        row.performClick()
        val preview = row.findViewById<PlayerView>(R.id.exercise_preview)
        // playUntil returns once the preview's player is in STATE_READY with playWhenReady set; it
        // keeps waiting while the player is null.
        playUntil { preview.player?.takeIf { it.playbackState == Player.STATE_READY && it.playWhenReady } }
        // Ends by pausing, stopping and destroying the activity, which runs its teardown before
        // the test finishes.
        screen.pause().stop().destroy()
    }
}
