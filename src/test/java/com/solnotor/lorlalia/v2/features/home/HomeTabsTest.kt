/*
 * Launches HomeActivity plainly to see the default "My movement" tab. It then calls
 * HomeActivity.start with TAB_RESULTS and checks the EXTRA_TAB that start puts on the intent. Home
 * is relaunched with that intent to confirm the Results tab shows and that its second entry opens
 * TotalResultsActivity.
 */
package com.solnotor.lorlalia.v2.features.home

import android.widget.TextView
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.user.results.TotalResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule

/** The home screen opens the tab its callers ask for. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun callersOpenTheResultsTab() {
        val home = app.launch(HomeActivity::class.java)
        assertEquals("My movement", home.findViewById<TextView>(R.id.text_home_tab).text.toString())
        HomeActivity.start(home, HomeActivity.TAB_RESULTS)
        // start was called with home as its context, so the intent it built is read from home's
        // shadow.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(HomeActivity.TAB_RESULTS, opened.getStringExtra(HomeActivity.EXTRA_TAB))
        val results = app.launch(HomeActivity::class.java, opened)
        assertEquals("Results", results.findViewById<TextView>(R.id.text_home_tab).text.toString())
        // The entries container may not exist right after launch, so waitFor polls until
        // findViewById returns it.
        val entries = app.waitFor { results.findViewById<android.view.ViewGroup>(R.id.results_entries) }
        // Child index 1, the second entry, is the one expected to start TotalResultsActivity.
        entries.getChildAt(1).performClick()
        assertEquals(TotalResultsActivity::class.java.name, app.nextStarted(results).component?.className)
    }
}
