/*
 * Seeds class places and a service booking for the signed-in user in app.backend, then reads the
 * my-movement tab of HomeActivity. The first test gathers every TextView under the sections
 * container and waits until the expected lines appear. It checks section order, clicks through to
 * a class and a booking, and makes home reload through LocalChangesManager. The second test drives
 * a free workout from the "diy" tile through AddExerciseActivity. It watches WorkoutStorage's
 * SESSION_UPDATED and SESSION_CLOSED events through an observer registered before home launches.
 */
package com.solnotor.lorlalia.v2.features.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.localchanges.LocalChangesManager
import backend.ServicesState
import backend.classes
import backend.services
import com.solnotor.lorlalia.workout.activity.add.AddExerciseActivity
import config.Constants
import workout.WorkoutStorage
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.book.ServiceBookedActivity
import dates.toPartitionDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule
import testing.tap
import testing.textView
import java.util.Calendar

/** The home screen's "my movement" tab shows the user's upcoming classes, services and tasks from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyMovementTabTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Walks the tree depth-first in child order, so the result follows the layout. Views that are
     * neither TextView nor ViewGroup add nothing. For example, a group holding "Classes" and then
     * a group holding "Spinning" yields ["Classes", "Spinning"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTabShowsUpcomingClassesServicesAndTasks() {
        val userId = app.signIn("anna@example.com", "secret1")
        // Tomorrow at 16:00 keeps every seeded booking in the future whatever time the test runs;
        // seconds and milliseconds stay as Calendar.getInstance set them.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 16); set(Calendar.MINUTE, 0) }
        // Occurrence ids are the class id plus tomorrow's partition date; the !! fails the test at
        // once if app.backend has no such occurrence.
        app.backend.classes.occurrence("spin-am-${tomorrow.time.toPartitionDate()}")!!.booked += userId
        app.backend.classes.occurrence("boxing-pm-${tomorrow.time.toPartitionDate()}")!!.waiting += userId
        app.backend.services.bookings += ServicesState.Booking("bk-1", userId, "fac-1", "svc-pt", "st-anna", tomorrow.timeInMillis, false, "service")

        val home = app.launch(HomeActivity::class.java)
        val sections = home.findViewById<ViewGroup>(R.id.mymovement_sections)
        // The block returns null until all four lines are present, so waitFor keeps polling while
        // the sections load. Lines are matched by content because a line may hold more than the
        // name.
        val shown = app.waitFor {
            texts(sections).takeIf { lines -> lines.any { "Personal training" in it } && lines.any { "questionnaire" in it } && lines.any { "Boxing" in it } && lines.any { it.endsWith("Spinning") } }
        }
        // Filtering down to the three headers keeps their order, so this checks Classes, then
        // Services, then Tasks.
        assertEquals(listOf("Classes", "Services", "Tasks"), shown.filter { it in setOf("Classes", "Services", "Tasks") })
        assertTrue(shown.any { it.endsWith("Boxing (waiting list)") })
        assertTrue(shown.contains("Fill in the health questionnaire"))
        // A class the user holds no place in is not listed.
        assertTrue(shown.none { "Yoga" in it })
        // A booked class opens on the classes screen.
        sections.textView("Spinning")!!.performClick()
        // The booked class's line starts an intent carrying the occurrence id as "eventId".
        assertEquals("spin-am-${tomorrow.time.toPartitionDate()}", app.nextStarted(home).getStringExtra("eventId"))
        // A booking changed elsewhere: home reloads its upcoming sections.
        val later = (tomorrow.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        // A second booking one day after the first, so app.backend now holds two bookings for
        // svc-pt.
        app.backend.services.bookings += ServicesState.Booking("bk-2", userId, "fac-1", "svc-pt", "st-anna", later.timeInMillis, false, "service")
        // Nothing restarts home here, so the reload below can only come from home reacting to this
        // LocalChangesManager action.
        LocalChangesManager.sendChanges("ACTION_BOOK_REMIND_SERVICE")
        // Two "Personal training" lines mean both bk-1 and bk-2 are listed after the reload.
        app.waitFor { texts(sections).filter { "Personal training" in it }.takeIf { it.size == 2 } }
        // The sections shown before went with their views: one list each.
        val movement = home.supportFragmentManager.findFragmentByTag(HomeActivity.TAB_MY_MOVEMENT)!!
        // Exactly one child fragment per section tag remains after the reload; a second set of
        // sections would make this list longer.
        assertEquals(listOf("classes", "services", "tasks"), movement.childFragmentManager.fragments.mapNotNull { it.tag })
        // A line of the upcoming services opens that booking.
        val line = app.waitFor { sections.textView("Personal training") }
        line.performClick()
        val booked = app.nextStarted(home)
        assertEquals(ServiceBookedActivity::class.java.name, booked.component?.className)
        assertEquals("fac-1", booked.getStringExtra("facilityId"))
        // The first "Personal training" line is the earlier booking bk-1, so its partition date is
        // tomorrow's; getIntExtra gives 0 when the extra is missing.
        assertEquals(tomorrow.time.toPartitionDate(), booked.getIntExtra("partitionDate", 0))
    }

    @Test
    fun aFreeWorkoutStartsFromItsTileGetsExercisesIsContinuedAndFinishingItClosesTheSession() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        // Registered before home launches so the SESSION_UPDATED sent when the workout opens is
        // not missed; changes.value holds the latest event.
        val changes = LocalChangesManager.observeChanges(javaClass, WorkoutStorage.SESSION_UPDATED, WorkoutStorage.SESSION_CLOSED)
        val home = app.launch(HomeActivity::class.java)
        // The tile is found by its "diy" tag once the tiles have loaded.
        app.waitFor { home.findViewById<View>(R.id.mymovement_tiles).findViewWithTag<View>("diy") }.performClick()
        val workout = app.launch(AddExerciseActivity::class.java, app.nextStarted(home))
        assertEquals(WorkoutStorage.SESSION_UPDATED, app.waitFor { changes.value }.action)
        // The new session takes the facility set through Constants above.
        assertEquals("fac-1", WorkoutStorage.getInstance(app.context).getCurrentSession()?.facilityId)
        app.tap(workout, "Add Plank")
        app.tap(workout, "Add Burpees")
        assertEquals(listOf("Plank", "Burpees"), texts(workout.findViewById(R.id.workout_exercises)))

        // Left, then continued from the tile: both exercises are still listed.
        workout.finish()
        app.waitFor { home.findViewById<View>(R.id.mymovement_tiles).findViewWithTag<View>("diy") }.performClick()
        app.tap(home, "Continue it")
        val continued = app.launch(AddExerciseActivity::class.java, app.nextStarted(home))
        assertEquals(listOf("Plank", "Burpees"), texts(continued.findViewById(R.id.workout_exercises)))

        continued.findViewById<View>(R.id.workout_finish).performClick()
        assertEquals(null, WorkoutStorage.getInstance(app.context).getCurrentSession())
        // Further SESSION_UPDATED events may arrive, so the wait skips them until another action
        // shows, and that action must be SESSION_CLOSED.
        assertEquals(WorkoutStorage.SESSION_CLOSED, app.waitFor { changes.value?.takeIf { it.action != WorkoutStorage.SESSION_UPDATED } }.action)
    }
}
