/*
 * Home-screen parts that show the user's upcoming classes, services and tasks. A tile shows the
 * first booked class. The list fragments observe one or more sources from the home activity's
 * movement interface and keep each source's lines in their own slot. After every successful answer
 * they rebuild the whole list, so the sources stay in order. A subclass supplies the sources, the
 * lines and, optionally, a tap action for each line.
 */
package upcoming

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import base.MyMovementTile
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.book.ServiceBookedActivity
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.features.classes.ClassesActivity
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import events.ClassesResult
import resource.Resource
import utils.format

/**
 * One event line: the start as abbreviated weekday, day, month and 24-hour time, two spaces, then
 * the title.
 */
private fun CalendarEvent.line() = "${startDate.format("EEE d MMM HH:mm")}  $title"

/** The next class the user booked, and how many places on waiting lists they hold. */
class NextClassesTile : MyMovementTile<ClassesResult>() {
    override val tileId = "nextClasses"
    override fun title(): String = getString(R.string.mymovement_next_classes)
    override fun load(movement: MyMovementInterface): LiveData<Resource<ClassesResult>> = movement.getNextClasses(requireContext(), false)
    /**
     * Only the first class of the result's first list is shown; with none, the tile shows the
     * no-classes text.
     */
    override fun render(data: ClassesResult): List<String> =
        data.first.firstOrNull()?.let { listOf(it.line()) } ?: listOf(getString(R.string.mymovement_no_classes))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap anywhere on the tile opens the classes screen.
        view.setOnClickListener { startActivity(android.content.Intent(requireContext(), ClassesActivity::class.java)) }
    }
}

/** A list of the upcoming items of one section, one line each. */
abstract class UpcomingListFragment<T> : Fragment() {
    /**
     * The fragment must be hosted by HomeActivity; anywhere else this cast throws.
     */
    protected val movement: MyMovementInterface get() = (requireActivity() as HomeActivity).myMovement
    /**
     * Set in onCreateView and filled in onViewCreated's observers.
     */
    protected lateinit var list: LinearLayout

    abstract fun sources(): List<LiveData<Resource<T>>>
    abstract fun lines(data: T): List<String>

    /** What a tap on each of [lines] opens; none by default. */
    open fun opens(data: T): List<() -> Unit> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val sources = sources()
        // One slot per source, matched by index.
        val parts = sources.map { mutableListOf<Pair<String, (() -> Unit)?>>() }
        sources.forEachIndexed { i, source ->
            source.observe(viewLifecycleOwner) { resource ->
                if (resource.status != Resource.Status.SUCCESS) return@observe
                parts[i].clear()
                // Lines and actions are paired by index. Any line without an action, as with the
                // empty default, gets no click listener.
                resource.data?.let { data -> val opens = opens(data); parts[i] += lines(data).mapIndexed { j, line -> line to opens.getOrNull(j) } }
                // The whole list is rebuilt from every slot, so lines stay in source order
                // whichever source answers first.
                list.removeAllViews()
                parts.flatten().forEach { (line, open) ->
                    list.addView(TextView(list.context).apply { text = line; setPadding(0, 8, 0, 8); open?.let { setOnClickListener { it() } } })
                }
            }
        }
    }
}

/** The classes the user booked, then those where they wait for a place; a tap on one opens it on the classes screen. */
class ClassesFragment : UpcomingListFragment<ClassesResult>() {
    /**
     * The booked classes come first, so they sit above the classes where the user is on a waiting
     * list.
     */
    override fun sources() = listOf(movement.getNextClasses(requireContext(), false), movement.getNextClassesInWaitingList(requireContext(), false))
    override fun lines(data: ClassesResult): List<String> = data.first.map {
        // Events the user waits for are wrapped in the waiting-list text.
        if (it.userStatus == CalendarEvent.UserStatus.WaitingList) getString(R.string.mymovement_waiting_list, it.line()) else it.line()
    }
    /**
     * One action per event, in the same order as the lines.
     */
    override fun opens(data: ClassesResult): List<() -> Unit> = data.first.map { event ->
        { startActivity(ClassesActivity.intent(requireContext(), event)) }
    }
}

/** The services (1:1 sessions) the user booked. */
class ServicesFragment : UpcomingListFragment<ClassesResult>() {
    override fun sources() = listOf(movement.getNextServices(requireContext(), false))
    /**
     * The staff member's name follows the event line after a middle dot.
     */
    override fun lines(data: ClassesResult): List<String> = data.first.map { "${it.line()} · ${it.staffName}" }
    /**
     * Opens the booked service, identified by facility, event id and partition date.
     */
    override fun opens(data: ClassesResult): List<() -> Unit> = data.first.map { event ->
        { startActivity(ServiceBookedActivity.createIntent(requireContext(), event.facilityId, event.id, event.partitionDate)) }
    }
}

/** The tasks the staff set for the user. */
class TasksFragment : UpcomingListFragment<List<com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask>>() {
    override fun sources() = listOf(movement.getNextTasks(requireContext(), false))
    /**
     * A null title gives an empty line; tasks have no tap actions.
     */
    override fun lines(data: List<com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask>): List<String> =
        data.map { it.title.orEmpty() }
}
