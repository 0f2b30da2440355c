/*
 * Opens UserRatingActivity for app feedback and answers its four rating views by clicking their
 * buttons. It checks that continue is enabled only while all four have an answer, then submits.
 * Finally it checks the feedback record that reaches app.backend.userState and that the success
 * page's done button finishes the activity.
 */
package userrating

import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import backend.userState
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.features.user.feedback.shared.view.UserRatingView
import config.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule

/** Rating the app from the rating screens; the rating reaches the stand-in and the success page shows. */
@RunWith(RobolectricTestRunner::class)
class UserRatingTest {
    @get:Rule val app = AppTestRule()

    @Test
    fun ratingIsSentOnceEveryQuestionIsAnsweredAndTheSuccessPageShows() {
        val userId = app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val activity = app.launch(
            UserRatingActivity::class.java,
            UserRatingActivity.createIntent(ApplicationProvider.getApplicationContext(), FeedbackTypes.App, UserFeedbackTopic.App)
        )
        val views = listOf(R.id.rating_view1, R.id.rating_view2, R.id.rating_view3, R.id.rating_view4)
            .map { activity.findViewById<UserRatingView>(it) }
        val continueButton = activity.findViewById<Button>(R.id.button_continue)
        // Pairs each view with its rating, and dropLast(1) leaves the fourth view unanswered. A
        // button's index is the rating minus 1, so a rating of 5 clicks index 4.
        views.zip(listOf(5, 4, 2, 4)).dropLast(1).forEach { (view, rating) -> view.ratingButtons[rating - 1].performClick() }
        assertFalse(continueButton.isEnabled)
        views[3].ratingButtons[3].performClick()
        assertTrue(continueButton.isEnabled)
        // Tapping the chosen rating again clears it.
        views[3].ratingButtons[3].performClick()
        assertFalse(continueButton.isEnabled)
        // Selects rating 4 again so that all four views are answered before continuing.
        views[3].ratingButtons[3].performClick()
        continueButton.performClick()

        // The done button appears only on the success page, so finding it means the submit went
        // through.
        val done = app.waitFor { activity.findViewById<Button>(R.id.done_button) }
        val sent = app.backend.userState.feedback.single { it["userId"] == userId }
        // The ratings are stored in view order, matching the clicks above.
        assertEquals(listOf(5, 4, 2, 4), sent["ratings"])
        assertEquals("App", sent["type"])
        done.performClick()
        assertTrue(activity.isFinishing)
    }
}
