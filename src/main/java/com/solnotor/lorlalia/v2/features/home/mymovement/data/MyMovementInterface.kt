/*
 * Contract between the home screen and the plug-in behind its my-movement tab. HomeActivity uses
 * it for toolbar actions and change broadcasts, and MyMovementFragment uses it for tiles and
 * sections. The remaining getters return LiveData of Resource for the data that tiles and sections
 * show, and most of them take forceFetch. Tiles are delivered through one LiveData after
 * loadMyMovementTiles, while sections come from a LiveData returned on each call.
 */
package com.solnotor.lorlalia.v2.features.home.mymovement.data

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import base.Creatable
import base.MyMovementTile
import coach.Coach
import com.solnotor.lorlalia.sdk.android.apis.client.calendar.model.UserTask
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.UnreadMessage
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import events.ClassesResult
import resource.Resource

/** The home screen's "my movement" tab: its tiles, its upcoming sections and the data they show. */
interface MyMovementInterface : Creatable {

    /** An upcoming section (classes, services, tasks) and its title. */
    class Section(val id: String, val title: String) {
        /**
         * Only the id appears in the text; the title is left out.
         */
        override fun toString() = "Section($id)"
    }

    /** The local broadcasts after which the upcoming sections are reloaded. */
    fun getUpcomingSectionChanges(): List<String>

    /** The toolbar's icons: drawable and menu id. */
    fun getMyMovementToolbarIcon(): List<Pair<Int, Int>>

    /**
     * MyMovementFragment observes this before calling loadMyMovementTiles and rebuilds the tile
     * list on each SUCCESS.
     */
    fun getMyMovementTiles(): LiveData<Resource<List<MyMovementTile<*>>>>

    fun loadMyMovementTiles(context: Context)

    fun onInfoFragmentClicked(activity: FragmentActivity, id: String)

    /**
     * HomeActivity calls this before it opens the screen for that id itself.
     */
    fun onMyMovementToolbarIconClicked(id: Int)

    /**
     * MyMovementFragment puts the result in a box under the section title and tags it with the
     * section's id.
     */
    fun getUpcomingSectionFragment(section: Section): Fragment

    fun getMyMovementFragment(context: Context, tile: String): MyMovementTile<*>

    /**
     * MyMovementFragment keeps only the most recently returned LiveData observed; with forceFetch
     * true it is called after change broadcasts.
     */
    fun getUpcomingSections(context: Context, forceFetch: Boolean): LiveData<Resource<List<Section>>>

    fun getNextClasses(context: Context, forceFetch: Boolean): LiveData<Resource<ClassesResult>>

    fun getNextClassesInWaitingList(context: Context, forceFetch: Boolean): LiveData<Resource<ClassesResult>>

    fun getNextServices(context: Context, forceFetch: Boolean): LiveData<Resource<ClassesResult>>

    fun getNextTasks(context: Context, forceFetch: Boolean): LiveData<Resource<List<UserTask>>>

    fun getTrainingPrograms(context: Context, forceFetch: Boolean): LiveData<Resource<TrainingProgram>>

    /**
     * Unlike the other getters it has no forceFetch, and facilityId may be null.
     */
    fun getUnreadMessageCount(context: Context, channel: String, facilityId: String?): LiveData<Resource<List<UnreadMessage>>>

    fun getUserClosedChallenges(context: Context, forceFetch: Boolean): LiveData<Resource<List<ClosedChallenge>>>

    fun getUserChallenges(context: Context, forceFetch: Boolean): LiveData<Resource<List<Challenge>>>

    fun getCoaches(context: Context, forceFetch: Boolean): LiveData<Resource<List<Coach>>>
}
