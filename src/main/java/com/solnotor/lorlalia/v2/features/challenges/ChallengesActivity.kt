/*
 * Builds its views in code on the shared plain screen and fills them from UserRepository's
 * LiveData answers. Started without a challenge id, it lists the running and closed challenges,
 * and each row opens this same screen on that challenge. Started with one, it shows that
 * challenge's leaderboard page by page: each page is requested with a growing offset and appended
 * under the one before.
 */
package com.solnotor.lorlalia.v2.features.challenges

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import app.coach.data.UserRepository
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.features.shared.PlainScreenActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import remote.UserRemoteSource
import resource.Resource
import utils.format
import java.text.NumberFormat

/** Challenges: the running and upcoming ones with their prizes, the closed ones, and one challenge's leaderboard. */
class ChallengesActivity : PlainScreenActivity() {
    /**
     * Built on first use; the storage and remote source it wraps are created here.
     */
    private val repository by lazy { UserRepository(applicationContext, UserStorage(applicationContext), UserRemoteSource(applicationContext, AppDispatchers)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.mymovement_challenges)
        // Without a challenge id the list is shown and onCreate returns at once.
        val challengeId = intent.getStringExtra(EXTRA_CHALLENGE_ID) ?: return showChallenges()
        val title = heading(intent.getStringExtra(EXTRA_NAME).orEmpty())
        // A challenge opened by its id alone (from the inbox) takes its name from the service.
        if (title.text.isEmpty()) repository.getChallenge(challengeId).observe(this) { it.data?.let { c -> title.text = c.name } }
        // The first page starts at offset 0, in a new section below the title.
        leaderboard(challengeId, section(), 0)
    }

    /** The leaderboard's page from [offset] into [rows]; a button pages on while places are left. */
    private fun leaderboard(challengeId: String, rows: LinearLayout, offset: Int) {
        // Each emission with data appends its rows. An error adds its message, and the page's data
        // is still shown if it has any.
        repository.getUserLeaderboardByRace(challengeId, offset, PAGE).observe(this) { resource ->
            if (resource.status == Resource.Status.ERROR) line(resource.message.orEmpty(), rows)
            val board = resource.data ?: return@observe
            board.items.forEach { line("${it.position}. ${it.name.orEmpty()} · ${NumberFormat.getInstance().format(it.value)}", rows) }
            // With PAGE 50 and 120 places, offsets 0 and 50 add the button (50 < 120, 100 < 120),
            // and offset 100 does not (150 ≥ 120).
            if (offset + PAGE < board.total) button(getString(R.string.challenges_more), rows) {
                // Removes the last view of rows before the next page is appended. That view is
                // this button as long as nothing was added to rows after it.
                rows.removeViewAt(rows.childCount - 1)
                leaderboard(challengeId, rows, offset + PAGE)
            }
            // The user's own place is shown once, with the first page, and without rows as its
            // target.
            if (offset == 0) board.user?.let { line(getString(R.string.challenges_your_place, it.position)) }
        }
    }

    private fun showChallenges() {
        // Headings and sections are added first, so their order stays fixed whichever answer
        // arrives first.
        heading(getString(R.string.challenges_running))
        val running = section()
        heading(getString(R.string.challenges_closed))
        val closed = section()
        repository.getChallenges(true).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            // Each successful emission clears the section, so a repeated answer replaces the rows
            // instead of adding them twice.
            running.removeAllViews()
            resource.data.orEmpty().forEach { c ->
                line("${c.name} · ${c.state?.name.orEmpty()} · ${c.startDate?.format("d MMM").orEmpty()}–${c.endDate?.format("d MMM").orEmpty()}", running) {
                    startActivity(intent(this, c.id, c.name))
                }
                c.prizes.forEach { line(getString(R.string.challenges_prize, it.position, it.name.orEmpty()), running) }
            }
        }
        repository.getClosedChallenges(PAGE, true).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            closed.removeAllViews()
            resource.data.orEmpty().forEach { c ->
                line(getString(R.string.challenges_closed_line, c.name, c.position ?: 0, c.prize?.name ?: "-"), closed) {
                    startActivity(intent(this, c.id, c.name))
                }
            }
        }
    }

    companion object {
        private const val EXTRA_CHALLENGE_ID = "challengeId"
        private const val EXTRA_NAME = "name"
        private const val PAGE = 50

        /** The challenges screen, or one challenge's leaderboard. */
        @JvmStatic
        fun intent(context: Context, challengeId: String? = null, name: String? = null): Intent =
            Intent(context, ChallengesActivity::class.java).putExtra(EXTRA_CHALLENGE_ID, challengeId).putExtra(EXTRA_NAME, name)
    }
}
