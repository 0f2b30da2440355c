/*
 * Exercises challenges against the seeded backend at two levels: UserRepository calls resolved
 * through app.settled, and the real HomeActivity and ChallengesActivity screens driven by taps and
 * waits. The data test checks which challenges are listed, the prize order, the leaderboard with
 * the user's own place and the closed challenges, then binds a PrizeItem view holder by hand.
 * Another screen test seeds extra scores so the user's place lands on a later page that must be
 * loaded. The last test feeds JSON to both parsers with an IsoDateAdapter.
 */
package app.challenges

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.challenges.parser.ChallengeItemParser
import app.challenges.parser.ChallengeParser
import app.coach.data.UserRepository
import app.facility.settled
import backend.challengesState
import challenge.prize.PrizeItem
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeParticipantsTypes
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeState
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.squareup.picasso.PicassoProvider
import remote.UserRemoteSource
import testing.AppTestRule
import testing.tap
import testing.textView
import com.solnotor.lorlalia.v2.features.challenges.ChallengesActivity
import com.solnotor.lorlalia.v2.features.home.HomeActivity

@RunWith(RobolectricTestRunner::class)
class ChallengesTest {
    @get:Rule
    val app = AppTestRule()
    /**
     * Lazy, so it is built on first use inside a test, once the rule has been applied and the
     * context is ready.
     */
    private val repository by lazy { UserRepository(app.context, UserStorage(app.context), UserRemoteSource(app.context, AppDispatchers)) }

    @Test
    fun challengesWithTheirPrizesAndTheLeaderboard() {
        app.signIn("anna@example.com", "secret1")
        // Running and upcoming challenges of Anna's facility; the closed one and the other facility's are not listed.
        val challenges = app.settled(repository.getChallenges(forceFetch = true)).data!!
        assertEquals(listOf("ch-steps" to ChallengeState.Running, "ch-spring" to ChallengeState.Upcoming), challenges.map { it.id to it.state })
        assertEquals(listOf(1 to "Free month", 2 to "Water bottle"), challenges.first().prizes.map { it.position to it.name })

        // Requests page 0 with a size of 10. The user's own place comes back separately in
        // board.user, next to the listed items.
        val board = app.settled(repository.getUserLeaderboardByRace("ch-steps", 0, 10)).data!!
        assertEquals(listOf("Marco Bianchi", "Anna Rossi"), board.items.map { it.name })
        assertEquals(2, board.user!!.position)

        // single() fails unless exactly one closed challenge comes back for the argument 7.
        val closed = app.settled(repository.getClosedChallenges(7)).data!!.single()
        assertEquals("ch-autumn" to "Gym bag", closed.id to closed.prize?.name)

        // A prize row as the challenge page shows it (Picasso starts from its provider, as in the app).
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val parent = FrameLayout(app.context)
        // An individual challenge, so the user image shows and the team image is hidden, as the
        // last two assertions check.
        val item = PrizeItem(challenges.first().prizes.first(), ChallengeParticipantsTypes.Individual, null, true)
        val holder = item.createViewHolder(LayoutInflater.from(app.context).inflate(item.layoutRes, parent, false))
        // An empty payload list asks for a full bind of the row.
        holder.bindView(item, emptyList())
        assertEquals("Position 1°", holder.itemView.findViewById<TextView>(R.id.prize_position).text.toString())
        assertEquals("Free month", holder.itemView.findViewById<TextView>(R.id.prize_name).text.toString())
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.img_user).visibility)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.img_team).visibility)
    }

    @Test
    fun aChallengesLeaderboardOnTheScreenFromTheHomeTile() {
        app.signIn("anna@example.com", "secret1")
        val home = app.launch(HomeActivity::class.java)
        app.waitFor { home.textView("December steps") }
        // The home tile is found by its view tag and clicked. nextStarted then returns the intent
        // it started, which is launched as a real activity.
        home.window.decorView.findViewWithTag<View>("challenges").performClick()
        val challenges = app.launch(ChallengesActivity::class.java, app.nextStarted(home))
        app.waitFor { challenges.textView("Prize for place 1: Free month") }
        app.waitFor { challenges.textView("Autumn rowing · your place 1 · prize: Gym bag") }
        app.tap(challenges, "December steps")
        // Tapping a running challenge starts ChallengesActivity again, this time showing that
        // challenge's leaderboard.
        val board = app.launch(ChallengesActivity::class.java, app.nextStarted(challenges))
        app.waitFor { board.textView("1. Marco Bianchi") }
        app.waitFor { board.textView("Your place: 2") }
    }

    @Test
    fun aLeaderboardOpenedByItsIdAloneIsPagedOnToTheUsersOwnPlace() {
        app.signIn("anna@example.com", "secret1")
        // 60 more participants ahead of Anna (84000): she is in place 62, on the leaderboard's second page.
        (1..60).forEach { app.backend.challengesState.scores["ch-steps/runner-$it"] = 90000.0 + it }
        val board = app.launch(ChallengesActivity::class.java, ChallengesActivity.intent(app.context, "ch-steps"))
        app.waitFor { board.textView("December steps", exact = true) }
        // The top row is still the seeded leader at 91,000, above every added score of at most
        // 90,060. The user's row is not among the rows first shown.
        app.waitFor { board.textView("1. Marco Bianchi · 91,000", exact = true) }
        app.waitFor { board.textView("Your place: 62") }
        assertNull(board.textView("62. Anna Rossi"))
        app.tap(board, "More places")
        // After More places, the page holding place 62 is shown with the user's row and score. The
        // control is then gone, as the next line checks.
        app.waitFor { board.textView("62. Anna Rossi · 84,000", exact = true) }
        assertNull(board.textView("More places"))
    }

    @Test
    fun theParsersReadDatesWithTheAdapterGiven() {
        val json = """{"data": {"id": "ch-1", "name": "Steps", "startDate": "2026-12-01T00:00:00.250Z", "state": "Running",
            "prizes": [{"position": 1, "name": "Free month"}], "position": 3, "score": 1200.5}}"""
        val challenge = ChallengeParser.fromJson(json, IsoDateAdapter()).data!!
        assertEquals(1796083200000, challenge.startDate!!.time)
        assertEquals("Free month", challenge.prizes.single().name)
        val item = ChallengeItemParser.fromJson(json, IsoDateAdapter()).data!!
        // ChallengeItemParser reads the same body but exposes the user's position and score.
        assertEquals(3 to 1200.5, item.position to item.score)
        // A body with only errors gives a result whose data is null instead of throwing.
        assertNull(ChallengeParser.fromJson("""{"errors": [{"message": "No such challenge"}]}""", IsoDateAdapter()).data)
    }
}
