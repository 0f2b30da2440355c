/*
 * Supplies the My Movement home section: its ordered tile list, toolbar icons, upcoming-section
 * fragments, and the LiveData feeds for classes, services, tasks, challenges, coaches and training
 * programs. The user, calendar and messenger repositories are built lazily on first request and
 * then reused by every later call, so the Context of the first call decides how they are
 * constructed. getUpcomingSections zips four feeds, and UpcomingSectionsCallback then syncs the
 * device calendar, caches the tasks for getNextTasks and posts which sections to show. Clicks on
 * the "diy" and "addResults" tiles first check facility user actions, then go through private
 * callbacks that open activities or a current-workout dialog.
 */
package com.solnotor.lorlalia.v2.features.home.mymovement.data

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import resource.ApiSuccess
import common.AppExecutors
import resource.Resource
import resource.ResultCallback
import base.MyMovementTile
import calendar.CalendarEventRepository
import calendarremote.CalendarRemoteSource
import coach.Coach
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.UnreadMessage
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.v2.data.calendar.local.CalendarEventStorage
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.messenger.local.MessengerStorage
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.features.device.calendar.DeviceCalendarUtils
import com.solnotor.lorlalia.v2.features.user.activity.ActivitiesActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.workout.activity.add.AddExerciseActivity
import com.solnotor.lorlalia.workout.activity.workout.CurrentWorkoutSessionActivity
import config.Constants
import dialog.CurrentWorkoutDialog
import dialogutils.setFacilityId
import events.ClassesResult
import facilityremote.FacilityRemoteSource
import app.api.Quadruple
import app.api.zipResources4
import mapper.toCalendarFacility
import messaging.MessengerRepository
import messagingapi.MessengerRemoteSource
import utils.PermissionUtils
import session.SessionDialog
import tiles.ChallengesTile
import tiles.CoachTile
import tiles.SpaceTile
import tiles.Tiles
import tiles.TrainingProgramsTile
import upcoming.ClassesFragment
import upcoming.NextClassesTile
import upcoming.ServicesFragment
import upcoming.TasksFragment
import app.coach.data.UserRepository
import remote.UserRemoteSource
import workout.WorkoutStorage
import java.util.Date
import java.util.MissingFormatArgumentException

/**
 * Concrete implementation of MyMovement section.
 */
open class DefaultMyMovement : MyMovementInterface {

    /**
     * Backing store for getMyMovementTiles. Only loadMyMovementTiles writes it, setting loading
     * and then success within one call.
     */
    private val myMovementTilesData = MediatorLiveData<Resource<List<MyMovementTile<*>>>>()

    /**
     * These stay null until the matching protected getter first runs; after that the same instance
     * serves every caller.
     */
    private var userRepository: UserRepository? = null
    private var calendarRepository: CalendarEventRepository? = null
    private var messengerRepository: MessengerRepository? = null

    /**
     * Last task list delivered by UpcomingSectionsCallback. getNextTasks reuses it instead of
     * querying when forceFetch is false. No shown code resets it to null.
     */
    private var tasks: List<UserTask>? = null

    /**
     * A no-op observer. Attaching it with observeForever keeps the guest class events LiveData
     * active without using its values.
     */
    private val guestClassEventsObserver = Observer<Any?> { }
    /**
     * Remembers the source guestClassEventsObserver is attached to, so the next getNextClasses
     * call can detach it first.
     */
    private var guestClassEvents: LiveData<*>? = null
    /**
     * Same role as guestClassEventsObserver, for the guest service events source.
     */
    private val guestServiceEventsObserver = Observer<Any?> { }
    private var guestServiceEvents: LiveData<*>? = null

    /**
     * Returns two fixed action strings; callers decide how to react to them.
     */
    override fun getUpcomingSectionChanges(): List<String> {
        return listOf(
            "ACTION_BOOK_REMIND_CLASS",
            "ACTION_BOOK_REMIND_SERVICE"
        )
    }

    /**
     * Each pair is a drawable resource and the menu item id it belongs to, in the order given to
     * callers.
     */
    override fun getMyMovementToolbarIcon(): List<Pair<Int, Int>> {
        return listOf(
            Pair(
                R.drawable.ic_qr_code,
                R.id.scan_qr
            ),
            Pair(
                R.drawable.ic_actions_bookmarks,
                R.id.toolbar_action_vods_bookmarked
            )
        )
    }

    override fun getMyMovementTiles(): LiveData<Resource<List<MyMovementTile<*>>>> {
        return myMovementTilesData
    }

    /**
     * Only "diy" and "addResults" are handled; any other id does nothing. Both branches record an
     * analytics event, then observe hasFacilityUserActions for the selected facility with the
     * activity as lifecycle owner, so each callback is bound to that activity's lifecycle.
     */
    @SuppressLint("StaticFieldLeak")
    override fun onInfoFragmentClicked(activity: FragmentActivity, id: String) {
        when (id) {
            "diy" -> {
                // Track analytics
                Analytics.instance.track("myMovementDoItYourself")

                // WorkoutCheckCallback decides between resuming a stored workout session and
                // starting a free one.
                getUserRepository(activity).hasFacilityUserActions(Constants.SELECTED_FACILITY_ID).observe(
                    activity, WorkoutCheckCallback(activity, this)
                )
            }

            "addResults" -> {
                // Track analytics
                Analytics.instance.track("myMovementAddResult")

                // ActivitiesCallback opens the activities screen only when the facility check
                // returns true.
                getUserRepository(activity).hasFacilityUserActions(Constants.SELECTED_FACILITY_ID).observe(
                    activity, ActivitiesCallback(activity)
                )
            }
        }
    }

    /**
     * Toolbar icon clicks need no handling here.
     */
    override fun onMyMovementToolbarIconClicked(id: Int) = Unit

    /**
     * Maps the section ids created in UpcomingSectionsCallback ("classes", "services", "tasks") to
     * new fragment instances. Any other id throws.
     */
    override fun getUpcomingSectionFragment(section: MyMovementInterface.Section): Fragment {
        return when (section.id) {
            "classes" -> ClassesFragment()
            "services" -> ServicesFragment()
            "tasks" -> TasksFragment()
            else -> throw IllegalArgumentException("Unable to find UpcomingSectionFragment for $section")
        }
    }

    /**
     * Returns a new tile on every call. "diy" and "addResults" are generic tiles built from
     * localized strings and an icon; the other keys have their own tile classes. An unknown key
     * throws MissingFormatArgumentException.
     */
    override fun getMyMovementFragment(context: Context, tile: String): MyMovementTile<*> {
        return when (tile) {
            "coach" -> {
                CoachTile()
            }

            "challenges" -> {
                ChallengesTile()
            }

            "trainingPrograms" -> {
                TrainingProgramsTile()
            }

            "diy" -> {
                Tiles.create(
                    "diy",
                    context.getString(R.string.mymovement_freeworkout),
                    context.getString(R.string.mymovement_freeworkout_message),
                    R.drawable.ic_icon_training
                )
            }

            "addResults" -> {
                Tiles.create(
                    "addResults",
                    context.getString(R.string.add_result_title),
                    context.getString(R.string.add_result_message),
                    R.drawable.ic_icon_moves
                )
            }

            "nextClasses" -> {
                NextClassesTile()
            }

            "space" -> {
                SpaceTile()
            }

            else -> {
                throw MissingFormatArgumentException("unable to manage the mymovement tile $tile")
            }
        }
    }

    /**
     * The permission check only controls extra observation. With calendar permission, the user's
     * facilities are saved once into the calendar repository. A guest without permission instead
     * keeps the events feed for facilityName observed. In every case the result is the
     * repository's Class events starting now, with false as the second argument.
     */
    override fun getNextClasses(context: Context, forceFetch: Boolean): LiveData<Resource<ClassesResult>> {
        if (PermissionUtils.hasCalendarPermission(context)) {
            val facilities = getUserRepository(context).getUserFacilitiesLive()
            // NextClassesLoadCallback removes itself after its first success or error, so each
            // call adds only a short-lived observer.
            facilities.observeForever(NextClassesLoadCallback(facilities, this, context))
        } else if (Constants.isGuest()) {
            // A null facility name is passed on as an empty string.
            val memberFacilityId = Constants.facilityName ?: ""
            val events = getCalendarEventRepository(context).getEventsLive(memberFacilityId)
            // Detaching the previous source first means repeated calls leave at most one guest
            // class observer attached.
            guestClassEvents?.removeObserver(guestClassEventsObserver)
            guestClassEvents = events
            events.observeForever(guestClassEventsObserver)
        }

        // getNextClassesInWaitingList runs the same query with true as the second argument and no
        // event-type filter.
        return getCalendarEventRepository(context).getEvents(
            Date(),
            false,
            forceFetch,
            arrayOf(CalendarEvent.EventType.Class)
        )
    }

    override fun getNextClassesInWaitingList(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<ClassesResult>> {
        // No event-type array is passed, unlike getNextClasses and getNextServices.
        return getCalendarEventRepository(context).getEvents(
            Date(),
            true,
            forceFetch
        )
    }

    /**
     * Follows the same steps as getNextClasses, but uses the service observer fields,
     * NextServicesLoadCallback, and the Service event type.
     */
    override fun getNextServices(context: Context, forceFetch: Boolean): LiveData<Resource<ClassesResult>> {
        if (PermissionUtils.hasCalendarPermission(context)) {
            val facilities = getUserRepository(context).getUserFacilitiesLive()
            facilities.observeForever(NextServicesLoadCallback(facilities, this, context))
        } else if (Constants.isGuest()) {
            val memberFacilityId = Constants.facilityName ?: ""
            val events = getCalendarEventRepository(context).getEventsLive(memberFacilityId)
            // Swaps the observed guest source so that only the latest one stays attached.
            guestServiceEvents?.removeObserver(guestServiceEventsObserver)
            guestServiceEvents = events
            events.observeForever(guestServiceEventsObserver)
        }

        return getCalendarEventRepository(context).getEvents(
            Date(),
            false,
            forceFetch,
            arrayOf(CalendarEvent.EventType.Service)
        )
    }

    override fun getTrainingPrograms(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<TrainingProgram>> {
        // Training programs are always requested for Constants.SELECTED_FACILITY_ID.
        return getUserRepository(context).getTrainingPrograms(Constants.SELECTED_FACILITY_ID, forceFetch)
    }

    override fun getNextTasks(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<List<UserTask>>> {
        // Example: the first call finds tasks null and queries the repository. After
        // UpcomingSectionsCallback stores a list, a call with forceFetch false emits that list
        // once through the liveData builder, and a call with forceFetch true queries again.
        return if (!forceFetch && tasks != null) {
            liveData {
                emit(Resource.success(tasks!!))
            }
        } else {
            getCalendarEventRepository(context).getUserTasks(Constants.SELECTED_FACILITY_ID)
        }
    }

    override fun getUnreadMessageCount(
        context: Context,
        channel: String,
        facilityId: String?
    ): LiveData<Resource<List<UnreadMessage>>> {
        // Hands the channel and the optional facility id straight to the lazily built messenger
        // repository.
        return getMessengerRepository(context).getUnreadMessageCount(channel, facilityId)
    }

    /**
     * Each call builds new feeds. Calling getNextClasses and getNextServices here also runs their
     * facility-saving or guest-observing side effects.
     */
    override fun getUpcomingSections(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<List<MyMovementInterface.Section>>> {
        // Combine classes, waiting list, services and tasks
        val source = zipResources4(
            getNextClasses(context, forceFetch),
            getNextClassesInWaitingList(context, forceFetch),
            getNextServices(context, forceFetch),
            getNextTasks(context, forceFetch)
        )

        // Create live data that will hold the final result and emit loading
        val result = MediatorLiveData<Resource<List<MyMovementInterface.Section>>>()
        // Set before the source is attached, so observers see loading until
        // UpcomingSectionsCallback posts success or error.
        result.value = Resource.loading()

        // The callback receives the zipped Quadruple: classes, waiting list, services, then tasks.
        result.addSource(
            source,
            UpcomingSectionsCallback(result, this, context)
        )

        return result
    }

    override fun getUserClosedChallenges(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<List<ClosedChallenge>>> {
        // Requests at most seven closed challenges.
        return getUserRepository(context).getClosedChallenges(limit = 7, forceFetch = forceFetch)
    }

    override fun getUserChallenges(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<List<Challenge>>> {
        return getUserRepository(context).getChallenges(forceFetch = forceFetch)
    }

    override fun getCoaches(
        context: Context,
        forceFetch: Boolean
    ): LiveData<Resource<List<Coach>>> {
        // Only a logged-in member who is not a guest gets the selected facility passed to the
        // repository. Guests and logged-out users pass null, and guests are then filtered per
        // coach in CoachesLoadCallback.
        val memberFacilityId = if (Constants.isLoggedIn() && !Constants.isGuest()) {
            Constants.SELECTED_FACILITY_ID
        } else {
            null
        }

        val result = MediatorLiveData<Resource<List<Coach>>>()
        // Loading is shown until CoachesLoadCallback posts the filtered list or an error.
        result.value = Resource.loading()

        result.addSource(
            getUserRepository(context).getCoaches(forceFetch, memberFacilityId),
            CoachesLoadCallback(context, result)
        )

        return result
    }

    /**
     * The storage gets the Context exactly as passed, while the remote source gets its application
     * context. Whichever Context arrives first is the one the cached repository keeps using.
     */
    protected fun getCalendarEventRepository(context: Context): CalendarEventRepository {
        if (calendarRepository == null) {
            calendarRepository = CalendarEventRepository(
                CalendarEventStorage(context),
                CalendarRemoteSource(context.applicationContext, AppDispatchers)
            )
        }
        return calendarRepository!!
    }

    /**
     * Built only from the application context, with the same lazy, create-once pattern as the
     * calendar repository.
     */
    protected fun getUserRepository(context: Context): UserRepository {
        if (userRepository == null) {
            userRepository = UserRepository(
                context.applicationContext,
                UserStorage(context.applicationContext),
                UserRemoteSource(context.applicationContext, AppDispatchers)
            )
        }
        return userRepository!!
    }

    /**
     * MessengerStorage takes no Context; only the remote source uses the application context.
     */
    protected fun getMessengerRepository(context: Context): MessengerRepository {
        if (messengerRepository == null) {
            messengerRepository = MessengerRepository(
                MessengerStorage(),
                MessengerRemoteSource(context.applicationContext, AppDispatchers)
            )
        }
        return messengerRepository!!
    }

    /**
     * Nothing needs setting up when the section is created.
     */
    override fun onCreate(context: Context) = Unit

    /**
     * The list order is the display order of the tiles. getMyMovementFragment never returns null,
     * so listOfNotNull keeps all seven tiles.
     */
    override fun loadMyMovementTiles(context: Context) {
        // Set loading
        myMovementTilesData.value = Resource.loading()

        val list = listOfNotNull(
            getMyMovementFragment(context, "trainingPrograms").apply {
                // The training programs tile starts hidden; its later visibility is handled
                // outside this method.
                setShown(false)
            },
            getMyMovementFragment(context, "nextClasses"),
            getMyMovementFragment(context, "coach"),
            getMyMovementFragment(context, "challenges"),
            getMyMovementFragment(context, "diy"),
            getMyMovementFragment(context, "addResults"),
            getMyMovementFragment(context, "space")
        )

        myMovementTilesData.value = Resource.success(list)
    }

    /**
     * Opens ActivitiesActivity when the facility allows user actions; otherwise it shows a message
     * instead.
     */
    private class ActivitiesCallback(
        private val activity: FragmentActivity
    ) : ResultCallback<Boolean>() {

        override fun onSuccess(data: Boolean) {
            if (data) {
                activity.startActivity(ActivitiesActivity.create(activity))
            } else {
                Constants.showMessage(activity, "")
            }
        }
    }

    /**
     * Opens AddExerciseActivity with the flag option set on any success, whatever the boolean
     * value is.
     */
    private class AddExerciseCallback(
        private val activity: FragmentActivity
    ) : ResultCallback<Boolean>() {

        override fun onSuccess(data: Boolean) {
            AddExerciseActivity.start(
                activity,
                AddExerciseActivity.Options().setFlag(true)
            )
        }
    }

    /**
     * Re-runs the facility user-actions check and opens AddExerciseActivity once a success
     * arrives. It is reached when no session is stored, and also from the dialog's session
     * listener.
     */
    @SuppressLint("StaticFieldLeak")
    private fun startFreeWorkoutSession(activity: FragmentActivity) {
        getUserRepository(activity).hasFacilityUserActions(Constants.SELECTED_FACILITY_ID).observe(
            activity, AddExerciseCallback(activity)
        )
    }

    /**
     * Filters the loaded coaches in the background and posts the result into the MediatorLiveData
     * created by getCoaches.
     */
    private class CoachesLoadCallback constructor(
        private val context: Context,
        private val result: MediatorLiveData<Resource<List<Coach>>>
    ) : ResultCallback<List<Coach>>() {

        override fun onSuccess(data: List<Coach>) {
            // Filtering runs on the network executor because guests trigger one facility request
            // per coach. That is why the result is sent with postValue.
            AppExecutors.networkIO().execute {
                filterCoachesByFacility(context, data, result)
            }
        }

        override fun onError(data: List<Coach>?, message: String) {
            // On error the result carries the message and no coach data.
            result.value = Resource.error(message, null)
        }

        private fun filterCoachesByFacility(
            context: Context,
            list: List<Coach>,
            result: MediatorLiveData<Resource<List<Coach>>>
        ) {
            val data = ArrayList<Coach>()
            // Example for a guest with three coaches: one facility lookup fails, one facility id
            // equals Constants.facilityName, and one differs, so only one coach is posted. Coaches
            // whose lookup does not return ApiSuccess are dropped. Non-guests keep the whole list
            // unchanged.
            if (Constants.isGuest()) {
                val memberFacility = Constants.facilityName
                val resources = FacilityRemoteSource(context, AppDispatchers)
                for (coach in list) {
                    val facilityResponse = resources.getFacility(coach.facilityId)
                    if (facilityResponse is ApiSuccess) {
                        if (memberFacility == facilityResponse.value.id) {
                            data.add(coach)
                        }
                    }
                }
            } else {
                data.addAll(list)
            }
            result.postValue(Resource.success(data))
        }
    }

    /**
     * Saves the user's facilities, mapped to calendar facilities, into the calendar repository. It
     * detaches from its source on the first success or error, so it saves at most once per
     * getNextServices call.
     */
    private class NextServicesLoadCallback(
        private val data: LiveData<Resource<List<FacilityItem>>>,
        private val movement: DefaultMyMovement,
        private val context: Context
    ) : ResultCallback<List<FacilityItem>>() {

        override fun onSuccess(data: List<FacilityItem>) {
            // Removing itself before saving stops later emissions from the facilities feed from
            // saving the list again.
            this.data.removeObserver(this)

            val list = data.map { it.toCalendarFacility() }
            movement.getCalendarEventRepository(context).saveFacilities(list)
        }

        override fun onError(data: List<FacilityItem>?, message: String) {
            this.data.removeObserver(this)
            // An error that still carries facility data is handled like a success, so a stale list
            // still gets saved.
            if (data != null) {
                onSuccess(data)
            }
        }
    }

    /**
     * Identical to NextServicesLoadCallback, but attached from getNextClasses.
     */
    private class NextClassesLoadCallback(
        private val data: LiveData<Resource<List<FacilityItem>>>,
        private val movement: DefaultMyMovement,
        private val context: Context
    ) : ResultCallback<List<FacilityItem>>() {

        /**
         * Detaches first, then stores the mapped facilities in the shared calendar repository.
         */
        override fun onSuccess(data: List<FacilityItem>) {
            this.data.removeObserver(this)

            val list = data.map { it.toCalendarFacility() }
            movement.getCalendarEventRepository(context).saveFacilities(list)
        }

        override fun onError(data: List<FacilityItem>?, message: String) {
            // Falls back to onSuccess when the error still carries facility data.
            this.data.removeObserver(this)
            if (data != null) {
                onSuccess(data)
            }
        }
    }

    /**
     * Turns the zipped upcoming data into device calendar changes, a task cache and the ordered
     * list of sections to show.
     */
    private class UpcomingSectionsCallback constructor(
        private val result: MediatorLiveData<Resource<List<MyMovementInterface.Section>>>,
        private val movement: DefaultMyMovement,
        private val context: Context
    ) : ResultCallback<Quadruple<ClassesResult, ClassesResult, ClassesResult, List<UserTask>>>() {

        override fun onSuccess(data: Quadruple<ClassesResult, ClassesResult, ClassesResult, List<UserTask>>) {
            val upcomingClasses = data.first
            val upcomingClassesInWaitingList = data.second
            val upcomingServices = data.third
            // Stored on the owning instance so that non-forced getNextTasks calls can skip the
            // repository.
            movement.tasks = data.fourth

            // Sync class events with the device calendar
            for (classEvent in upcomingClasses.first) {
                DeviceCalendarUtils.addEvent(context, classEvent)
            }
            for (classEvent in upcomingClasses.second) {
                DeviceCalendarUtils.removeEvent(context, classEvent)
            }
            // Sync service events with the device calendar
            for (serviceEvent in upcomingServices.first) {
                DeviceCalendarUtils.addEvent(context, serviceEvent)
            }
            for (serviceEvent in upcomingServices.second) {
                DeviceCalendarUtils.removeEvent(context, serviceEvent)
            }

            // Create the list of sections
            val sections = ArrayList<MyMovementInterface.Section>()
            // The classes section is shown when either the classes or the waiting list has entries
            // in first.
            if (!upcomingClasses.first.isEmpty() || !upcomingClassesInWaitingList.first.isEmpty()) {
                sections.add(
                    MyMovementInterface.Section(
                        "classes",
                        context.getString(R.string.common_classes)
                    )
                )
            }
            // The services section depends only on the first list of the services result.
            if (!upcomingServices.first.isEmpty()) {
                sections.add(
                    MyMovementInterface.Section(
                        "services",
                        context.getString(R.string.common_services)
                    )
                )
            }
            // The order of adding (classes, services, tasks) sets the section order. Empty tasks
            // leave the tasks section out.
            if (movement.tasks != null && !movement.tasks!!.isEmpty()) {
                sections.add(
                    MyMovementInterface.Section(
                        "tasks",
                        context.getString(R.string.task)
                    )
                )
            }

            // postValue hands the list to the main thread; all three sections can be missing,
            // which gives an empty list.
            result.postValue(Resource.success(sections))
        }

        override fun onError(data: Quadruple<ClassesResult, ClassesResult, ClassesResult, List<UserTask>>?, message: String) {
            // Any failing feed in the zip leads here; the result carries the message without
            // sections.
            result.value = Resource.error(message)
        }
    }

    /**
     * Runs after the facility user-actions check. On true, it reads the stored workout session off
     * the main thread, then either offers the current-workout dialog or starts a free session.
     */
    private class WorkoutCheckCallback(
        private val activity: FragmentActivity,
        private val movement: DefaultMyMovement
    ) : ResultCallback<Boolean>() {

        override fun onSuccess(data: Boolean) {
            if (data) {
                // The session lookup goes through WorkoutStorage on the disk executor, so it stays
                // off the main thread.
                AppExecutors.diskIO().execute {
                    checkCurrentWorkout(activity, movement)
                }
            } else {
                Constants.showMessage(activity, "")
            }
        }

        private fun checkCurrentWorkout(
            activity: FragmentActivity,
            movement: DefaultMyMovement
        ) {
            val hasCurrentSession: Boolean = WorkoutStorage.getInstance(activity).getCurrentSession() != null

            // Fragment transactions and activity starts need the main thread, so the decision is
            // handed back to it.
            AppExecutors.mainThread().execute {
                startWorkoutOrDialog(
                    hasCurrentSession,
                    activity,
                    movement
                )
            }
        }

        private fun startWorkoutOrDialog(
            hasCurrentSession: Boolean,
            activity: FragmentActivity,
            movement: DefaultMyMovement
        ) {
            if (hasCurrentSession) {
                // INITIALIZED is the lowest state except DESTROYED, so the dialog is skipped only
                // for a destroyed activity.
                if (activity.lifecycle.currentState.isAtLeast(
                        Lifecycle.State.INITIALIZED
                    )
                ) {
                    val dialog: CurrentWorkoutDialog = CurrentWorkoutDialog.newInstance()
                    dialog.setListener(CurrentWorkoutDialogListener(activity, movement))
                    // The dialog is added as a fragment over the content view and put on the back
                    // stack under the same tag, so pressing back removes it.
                    // commitAllowingStateLoss lets this commit go through even after the activity
                    // has saved its state.
                    activity.supportFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(
                            android.R.id.content,
                            dialog,
                            "mw_dialog_current_workout"
                        )
                        .addToBackStack(
                            "mw_dialog_current_workout"
                        )
                        .commitAllowingStateLoss()
                }
            } else {
                // With no stored session, the flow goes straight to the free workout path.
                movement.startFreeWorkoutSession(activity)
            }
        }

        /**
         * Continue resumes the stored session in CurrentWorkoutSessionActivity. Start new opens a
         * SessionDialog tied to the selected facility.
         */
        private class CurrentWorkoutDialogListener constructor(
            private val activity: FragmentActivity,
            private val movement: DefaultMyMovement
        ) : CurrentWorkoutDialog.Listener {

            override fun onContinue() {
                CurrentWorkoutSessionActivity.start(
                    activity,
                    CurrentWorkoutSessionActivity.Options()
                )
            }

            override fun onStartNew() {
                val dialog = SessionDialog(
                    activity, null, WorkoutSessionResultListener(
                        movement,
                        activity
                    )
                )

                // The selected facility id is set on the dialog before it is shown.
                setFacilityId(dialog, Constants.SELECTED_FACILITY_ID)
                dialog.show()
            }

            /**
             * Both outcomes of the session dialog lead to startFreeWorkoutSession; the request
             * code, tag and bundles are not used.
             */
            private class WorkoutSessionResultListener constructor(
                private val movement: DefaultMyMovement,
                private val activity: FragmentActivity
            ) : SessionDialog.Listener {

                override fun onCancel(requestCode: Int, tag: String?) {
                    // Start free workout session
                    movement.startFreeWorkoutSession(activity)
                }

                override fun onResult(
                    requestCode: Int,
                    tag: String?,
                    data: Bundle?,
                    extras: Bundle?
                ) {
                    // A result follows the same path as a cancel.
                    movement.startFreeWorkoutSession(activity)
                }
            }
        }
    }
}
