package com.solnotor.lorlalia.v2.features.challenges

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.coach.data.UserRepository2
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.features.shared.PlainScreenActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import remote.UserRemoteSource
import resource.Resource
import utils.format

/** Challenges: the running and upcoming ones with their prizes, the closed ones, and one challenge's leaderboard. */
class ChallengesActivity : PlainScreenActivity() {
    private val repository by lazy { UserRepository2(applicationContext, UserStorage(applicationContext), UserRemoteSource(applicationContext, AppDispatchers)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.mymovement_challenges)
        val challengeId = intent.getStringExtra(EXTRA_CHALLENGE_ID) ?: return showChallenges()
        heading(intent.getStringExtra(EXTRA_NAME).orEmpty())
        repository.getUserLeaderboardByRace(challengeId, 0, PAGE).observe(this) { resource ->
            if (resource.status == Resource.Status.ERROR) line(resource.message.orEmpty())
            val board = resource.data ?: return@observe
            board.items.forEach { line("${it.position}. ${it.name.orEmpty()} · ${it.value}") }
            board.user?.let { line(getString(R.string.challenges_your_place, it.position)) }
        }
    }

    private fun showChallenges() {
        heading(getString(R.string.challenges_running))
        val running = section()
        heading(getString(R.string.challenges_closed))
        val closed = section()
        repository.getChallenges(true).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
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
