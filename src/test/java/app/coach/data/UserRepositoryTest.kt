/*
 * Runs UserRepository, built with its local storage and remote source, against the seeded backend.
 * A sign-in in @Before also captures the user id. Every call returns LiveData of Resource, and
 * await observes it until it leaves LOADING, so each assertion sees the final success or error.
 * The tests cover profile updates and a refused weight, joining and leaving a facility, facility
 * actions, and plan actions marked done at most once a day.
 */
package app.coach.data

import androidx.lifecycle.LiveData
import backend.userState
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.UserRemoteSource
import resource.Resource
import testing.AppTestRule
import java.util.Date

/** The user repository as the view models build it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    @get:Rule
    val app = AppTestRule()

    private lateinit var repository: UserRepository
    private lateinit var userId: String

    @Before
    fun signIn() {
        userId = app.signIn("anna@example.com", "secret1")
        repository = UserRepository(app.context, UserStorage(app.context), UserRemoteSource(app.context, AppDispatchers))
    }

    /**
     * Observes forever and keeps the latest value. takeIf makes the block null while loading, so
     * waitFor returns the first settled value.
     */
    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
    }

    @Test
    fun profileIsLoadedStoredAndUpdated() {
        val profile = repository.getUserProfile().await().data!!
        assertEquals("Anna", profile.firstName)
        assertEquals(true, repository.updateProfile(profile.copy(firstName = "Annalisa", weight = 64.0)).await().data)
        // The backend keeps a full name, first and last name joined, so the new first name shows
        // up there.
        assertEquals("Annalisa Rossi", app.backend.users[userId]!!.name)
        assertEquals(64.0, repository.getUserProfile().await().data!!.weight!!, 0.0)
        // A weight the service refuses leaves the stored profile as the service keeps it.
        val refused = repository.updateProfile(profile.copy(weight = 900.0)).await()
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals("Weight out of range", refused.message)
    }

    @Test
    fun joinAndLeaveAFacility() {
        assertEquals(false, repository.isFacilityMember("fac-2").await().data)
        // Joining passes a consent per facility id. Afterwards both facilities are listed as
        // accepted, in the order shown.
        assertEquals(true, repository.joinFacility("fac-2", mapOf("fac-2" to true)).await().data)
        assertEquals(true, repository.isFacilityMember("fac-2").await().data)
        val consents = repository.getFacilityUserPrivacyPolicy("fac-2").await().data!!.items!!
        assertEquals(listOf("fac-1" to true, "fac-2" to true), consents.map { it.facilityId to it.accepted })
        assertEquals(listOf("fac-1", "fac-2"), repository.getMyFacilities(null, null).await().data!!.map { it.facilityId })
        assertEquals(true, repository.leaveFacility("fac-2", true).await().data)
        assertFalse("fac-2" in app.backend.users[userId]!!.facilities)
        // Leaving a second time fails because the user is no longer a member.
        assertEquals(Resource.Status.ERROR, repository.leaveFacility("fac-2", true).await().status)
    }

    @Test
    fun facilityActionsAreMarkedDone() {
        // The seeded member has done the welcome tour at her gym and nothing elsewhere.
        assertEquals(false, repository.hasFacilityUserActions("fac-2").await().data)
        assertEquals(true, repository.hasFacilityUserActions("fac-1").await().data)
        // Adding marks an action as done. Observing then lists the facility's actions in order,
        // with their done flags.
        assertEquals(true, repository.addFacilityUserAction("fac-1", "first-class").await().data)
        val actions = repository.observeFacilityUserActions("fac-1", false, true).await().data!!
        assertEquals(listOf("welcome-tour" to true, "first-class" to true, "body-check" to false), actions.map { it.id to it.done })
    }

    @Test
    fun aPlanActionIsDoneOncePerDay() {
        val today = Date()
        val plans = repository.getUserActionPlans(today, true).await().data!!
        val walk = plans.first { it.serverId == "plan-walk" }
        assertFalse(walk.isDone)
        // The first mark returns the plan as done. A second mark on the same day fails, and the
        // backend still records a single completion.
        assertTrue(repository.markActionPlanHasDone("plan-walk", today, 1).await().data!!.isDone)
        assertEquals(Resource.Status.ERROR, repository.markActionPlanHasDone("plan-walk", today, 1).await().status)
        assertEquals(1, app.backend.userState.plansDone.size)
    }
}
