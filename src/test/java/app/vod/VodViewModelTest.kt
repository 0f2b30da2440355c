/*
 * Calls VodViewModel the way video screens do and checks the outcome both in its LiveData results
 * and in the backend's state. The cases are a bookmark after opening and purchasing the facility
 * channel, the seven calendar days starting today, and a paid video that is refused until a paid
 * pack exists and then costs one credit. Setup clears the two database singletons, signs in, and
 * sets fac-1 as the current facility with no name.
 */
package app.vod

import androidx.lifecycle.LiveData
import app.api.getDataOrNull
import app.api.getHttpException
import backend.PaymentsState
import backend.paymentsState
import backend.vod
import permissions.isUpsellingRequired
import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import java.util.Calendar

/** The view model every video screen uses, called as the screens call it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class VodViewModelTest {
    @get:Rule
    val app = AppTestRule()

    private lateinit var userId: String

    @Before
    fun signIn() {
        // This reset matches the repository test: the static INSTANCE fields are nulled by
        // reflection, so each test gets new databases.
        listOf(VodDatabase::class.java, VodDownloadDatabase::class.java).forEach {
            it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        userId = app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", null)
    }

    private fun <T> LiveData<Resource<T>>.await(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        return app.waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
    }

    /**
     * Unlike await, this takes the first non-null value of any type; these results are read with
     * getHttpException and getDataOrNull rather than by a Resource status.
     */
    private fun <T> result(data: LiveData<T>): T {
        var last: T? = null
        data.observeForever { last = it }
        return app.waitFor { last }
    }

    @Test
    fun bookmarkAVideoOfTheFacilityChannel() {
        val vm = VodViewModel()
        val facility = vm.getFacility(app.context, "fac-1").await().data!!
        // The facility's channel is purchased before the bookmark calls.
        vm.purchaseChannel(app.context, facility).await()
        assertEquals(true, vm.addBookmark(app.context, "vod-2").await().data)
        assertEquals(setOf("vod-2"), app.backend.vod.bookmarksOf(userId))
        assertEquals(listOf("vod-2"), vm.getBookmarks(app.context, true).await().data!!.map { it.vodId })
        assertEquals(true, vm.removeBookmark(app.context, "vod-2").await().data)
        assertTrue(app.backend.vod.bookmarksOf(userId).isEmpty())
        // The downloads list for status 3 is empty, since this test downloads nothing.
        assertTrue(vm.getDownloadedVodsByStatus(app.context, 3).await().data!!.isEmpty())
    }

    @Test
    fun calendarDaysAreTodayAndTheSixAfter() {
        val days = VodViewModel().getCalendarDays().await().data!!
        assertEquals(7, days.size)
        val expected = Calendar.getInstance()
        // Each day is checked against a calendar that starts today and moves one day per item; for
        // example, the third item must be today plus 2. Calendar.add handles crossing a month or
        // year.
        days.forEach { day ->
            val c = Calendar.getInstance().apply { time = day.date }
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR))
            expected.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    @Test
    fun aPaidVideoIsRefusedUnpaidAndThenSpendsOneCredit() {
        val vm = VodViewModel()
        // With no purchase in place, the permission request for pa-yoga fails with HTTP 403.
        assertEquals(403, result(vm.getPermissionInfo(app.context, "pa-yoga")).getHttpException()?.code())
        // A paid 10-class pack (test code) covers the yoga videos: starting one asks first, then spends a credit.
        val pack = PaymentsState.Purchase("pur-pack", userId, "prod-pack10", "active", true, "pay-pack", null, null, 10)
        // The purchase goes straight into the backend's payments state, keyed by its id.
        app.backend.paymentsState.purchases[pack.id] = pack
        assertTrue(result(vm.getPermissionInfo(app.context, "pa-yoga")).getDataOrNull()!!.isUpsellingRequired())
        assertEquals(true, result(vm.useProduct(app.context, "pa-yoga", "vod-1", "Morning Flow")).getDataOrNull())
        // pack is the same object the backend holds, so its creditsLeft shows the spend: 10 - 1 =
        // 9.
        assertEquals(9, pack.creditsLeft)
    }
}
