package com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.data

import app.connection.Connection
import app.connection.Typed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule

/** The lifestyle trackers offered, marked active from the user's settings and chosen from the profile's properties at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LifestylesAppTest {
    @get:Rule val app = AppTestRule()

    @Test
    fun trackersFollowTheUsersSettings() {
        val userId = app.signIn("anna@example.com", "secret1")
        app.backend.users.getValue(userId).settings["fitbit_oauth_token"] = "t"
        app.backend.users.getValue(userId).properties["mwc_active_lifestyle_tracker"] = "fitbit"
        val lifestyles = DefaultLifestylesApp()
        lifestyles.onCreate(app.context)
        var items: List<Typed>? = null
        lifestyles.getLifestylesApps(app.context, "none").observeForever { if (it.status == Resource.Status.SUCCESS) items = it.data }
        val list = app.waitFor { items }.map { it as Connection }
        // Google Fit and Samsung Health are not installed here, so they are not offered.
        assertEquals(listOf("fitbit", "garmin", "tgapp", "none"), list.map { it.mode })
        assertEquals(listOf(true, false, false, false), list.map { it.active })
        assertEquals(listOf(true, false, false, false), list.map { it.enabled })
    }
}
