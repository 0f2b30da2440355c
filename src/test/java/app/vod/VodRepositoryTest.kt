/*
 * Exercises VodRepository against the backend the test rule runs. The tests cover browsing the
 * facility channel's aggregators, categories and trainers, bookmarking a video, booking and
 * unbooking an event reminder, and reading stored content after the backend stops. Each test opens
 * the channel first by fetching the facility and storing its channel. Every LiveData result is
 * read with await, which waits for the first Resource that is not LOADING.
 */
package app.vod

import androidx.lifecycle.LiveData
import app.api.ClientFactory
import app.events.model.Channel
import app.vod.repository.VodRepository
import backend.VodState
import backend.vod
import com.solnotor.lorlalia.vod.data.local.VodStorage
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import vod.data.remote.VodService

/** The videos area's jobs through its repository, as its view model calls it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodRepositoryTest {
    @get:Rule
    val app = AppTestRule()

    private lateinit var userId: String

    @Before
    fun signIn() {
        // The databases are process singletons; a test starts as a new process does.
        listOf(VodDatabase::class.java, VodDownloadDatabase::class.java).forEach {
            // Reflection writes null into each database class's static INSTANCE field (the null
            // receiver means the static field), so the next access builds a new database.
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        // signIn returns the user's id, which is kept to look up that user's bookmarks and
        // reminders on the backend.
        userId = app.signIn("anna@example.com", "secret1")
    }

    /**
     * Each call builds a new repository with its own storage and a service for fac-1; the offline
     * test relies on this to read only what the databases kept.
     */
    private fun repository() = VodRepository(VodStorage(app.context), VodService(app.context, "fac-1", ClientFactory.AppConfig("1.0", 1, false)))

    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        // The observer keeps only the latest value, so LOADING emissions are skipped and the first
        // success or error is returned with its data.
        return app.waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
    }

    /** Opens the facility's channel, as the content box screen does first. */
    private fun openChannel(repository: VodRepository): Channel {
        val channel = repository.getFacility("fac-1").await().data!!
        repository.storeChannelForData(channel).await()
        return channel
    }

    @Test
    fun browseTheChannel() {
        val repository = repository()
        assertEquals("ch-1", openChannel(repository).getId())
        val box = repository.getVodGenres(true).await().data!!.single()
        assertEquals(listOf("Vod", "Category", "Event", "Trainer"), box.aggregators.map { it.contentType })
        // Destructures the result as videos, events and categories; this aggregator fills only the
        // videos.
        val (vods, events, categories) = repository.getContentAggregator("agg-vods", 0, 10).await().data!!
        assertEquals(listOf("Morning Flow", "Power HIIT", "Deep Stretch"), vods.map { it.title })
        // A next page is asked from the item after the last one shown (11 after 10), as the lists ask it.
        assertEquals(listOf("Power HIIT", "Deep Stretch"), repository.getContentAggregator("agg-vods", 2, 10).await().data!!.first.map { it.title })
        assertTrue(events.isEmpty() && categories.isEmpty())
        assertEquals(listOf("Yoga", "HIIT"), repository.getContentAggregator("agg-cats", 0, 10).await().data!!.third.map { it.name })
        assertEquals(10, repository.getAllCategories(true).await().data!!.size)
        assertEquals(setOf("Giulia", "Luca"), repository.getTrainers(true).await().data!!.map { it.name }.toSet())
    }

    @Test
    fun bookmarkAndUnbookmarkAVideo() {
        val repository = repository()
        openChannel(repository)
        assertEquals(true, repository.addVodBookmark("vod-2").await().data)
        assertEquals(setOf("vod-2"), app.backend.vod.bookmarksOf(userId))
        assertEquals(listOf("vod-2"), repository.getVodBookmarks(true).await().data!!.map { it.vodId })
        assertEquals(true, repository.removeVodBookmark("vod-2").await().data)
        assertTrue(app.backend.vod.bookmarksOf(userId).isEmpty())
        // Removing it again fails on the service.
        assertEquals(Resource.Status.ERROR, repository.removeVodBookmark("vod-2").await().status)
    }

    @Test
    fun eventsOfADayAndTheirReminder() {
        val repository = repository()
        openChannel(repository)
        // The date asked for is ev-1's own planned start from the backend data, so the query hits
        // its day whatever day the test runs.
        val start = VodState.parseUtc(app.backend.vod.events.getValue("ev-1")["plannedStart"] as String)
        val day = repository.getEventsForDate(start, true).await().data!!
        assertTrue(day.any { it.id == "ev-1" })
        // ev-2 must be missing, which shows the list is filtered to the day rather than returning
        // every event.
        assertTrue(day.none { it.id == "ev-2" })

        val booked = repository.bookEvent("ev-1").await().data!!
        // Booking sets a reminder time on the returned event and records ev-1 among the user's
        // reminders on the backend.
        assertNotNull(booked.userBookingDetails?.reminderOnUtc)
        assertTrue("ev-1" in app.backend.vod.remindersOf(userId))

        val unbooked = repository.deleteBookedEvent("ev-1").await().data!!
        assertNull(unbooked.userBookingDetails)
        assertTrue(app.backend.vod.remindersOf(userId).isEmpty())
    }

    @Test
    fun contentIsShownFromTheCacheWhenTheServiceIsDown() {
        val repository = repository()
        openChannel(repository)
        repository.getVodGenres(true).await()
        repository.getAllCategories(true).await()
        // The backend is stopped only after the first repository has stored the channel, genres
        // and categories.
        app.backend.stop()

        // A second repository with new storage objects still reads the cached data, because the
        // database singletons were not reset within this test.
        val offline = repository()
        assertEquals("ch-1", offline.getFacility("fac-1").await().data!!.getId())
        assertEquals("Train at home", offline.getVodGenres(false).await().data!!.single().title)
        assertEquals(10, offline.getAllCategories(false).await().data!!.size)
        // A forced refresh fails but still hands back what is stored.
        val refreshed = offline.getVodGenres(true).await()
        assertEquals(Resource.Status.ERROR, refreshed.status)
        // The error still carries the single stored genre box as its data.
        assertEquals(1, refreshed.data!!.size)
    }
}
