package backend

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/** The challenges' seed: challenges with prizes, and the participants' scores. */
class ChallengesSeed(val challenges: List<SeedChallenge>, val scores: List<ChallengeScore>)
class SeedChallenge(
    val id: String, val name: String, val description: String?, val facilityId: String, val startDate: String, val endDate: String,
    val participantsType: String, val imageUrl: String?, val prizes: List<Map<String, Any?>>
)
class ChallengeScore(val challengeId: String, val userId: String, var score: Double)

/** What the stand-in holds for challenges: the challenges and each participant's score. */
class ChallengesState(val seed: ChallengesSeed) {
    val challenges = ConcurrentHashMap(seed.challenges.associateBy { it.id })
    /** "challengeId/userId" → score. */
    val scores = ConcurrentHashMap(seed.scores.associate { "${it.challengeId}/${it.userId}" to it.score })

    fun state(c: SeedChallenge, now: Instant = Instant.now()) = when {
        now.isBefore(Instant.parse(c.startDate)) -> "Upcoming"
        now.isAfter(Instant.parse(c.endDate)) -> "Closed"
        else -> "Running"
    }

    /** The participants of the challenge, best score first, with their place. */
    fun ranking(challengeId: String): List<Pair<String, Double>> =
        scores.filterKeys { it.startsWith("$challengeId/") }.map { it.key.substringAfter('/') to it.value }
            .sortedWith(compareByDescending<Pair<String, Double>> { it.second }.thenBy { it.first })
}

val BackendServer.challengesState: ChallengesState
    get() = challengesStore.getOrPut(this) { ChallengesState(seed("challenges.json", ChallengesSeed::class.java)) }

private val challengesStore = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendServer, ChallengesState>())

/** Challenges and leaderboards: the user's challenges with prizes, closed ones with the place won, leaderboards. */
fun BackendServer.challengesRoutes() {
    val state = challengesState
    val notSignedIn = error(401, "Not signed in")

    fun challenge(c: SeedChallenge) = mapOf(
        "id" to c.id, "name" to c.name, "description" to c.description, "facilityId" to c.facilityId, "startDate" to c.startDate,
        "endDate" to c.endDate, "state" to state.state(c), "participantsType" to c.participantsType, "imageUrl" to c.imageUrl,
        "prizes" to c.prizes
    )

    fun place(challengeId: String, userId: String): Int? =
        state.ranking(challengeId).indexOfFirst { it.first == userId }.takeIf { it >= 0 }?.plus(1)

    fun entry(userId: String, position: Int, value: Double) =
        mapOf("userId" to userId, "name" to users[userId]?.name, "position" to position, "value" to value)

    /** The challenges of the user's facilities the user takes part in or can still join. */
    fun visible(user: BackendServer.User) = state.challenges.values.filter { it.facilityId in user.facilities }.sortedBy { it.startDate }

    route("GET", "/v2/challenges/user/Challenges") { r ->
        val user = r.user ?: return@route notSignedIn
        data(visible(user).filter { state.state(it) != "Closed" }.map { challenge(it) })
    }
    route("GET", "/v2/challenges/user/ClosedChallenges") { r ->
        val user = r.user ?: return@route notSignedIn
        val limit = r.query("limit")?.toIntOrNull() ?: Int.MAX_VALUE
        data(visible(user).filter { state.state(it) == "Closed" && place(it.id, user.userId) != null }
            .sortedByDescending { it.endDate }.take(limit).map { c ->
                val position = place(c.id, user.userId)
                mapOf("id" to c.id, "name" to c.name, "endDate" to c.endDate, "position" to position,
                    "prize" to c.prizes.firstOrNull { (it["position"] as? Number)?.toInt() == position })
            })
    }
    route("GET", "/v2/challenges/Challenge") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = state.challenges[r.query("id")]?.takeIf { it.facilityId in user.facilities } ?: return@route error(404, "No such challenge")
        data(challenge(c))
    }
    route("GET", "/v2/challenges/user/Challenge") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = state.challenges[r.query("id")]?.takeIf { it.facilityId in user.facilities } ?: return@route error(404, "No such challenge")
        data(challenge(c) - "description" - "facilityId" - "imageUrl" + mapOf(
            "position" to place(c.id, user.userId), "score" to state.scores["${c.id}/${user.userId}"]
        ))
    }
    route("GET", "/v2/challenges/leaderboard/Race") { r ->
        val user = r.user ?: return@route notSignedIn
        val c = state.challenges[r.query("raceId")]?.takeIf { it.facilityId in user.facilities } ?: return@route error(404, "No such challenge")
        val ranking = state.ranking(c.id)
        val offset = r.query("offset")?.toIntOrNull() ?: 0
        val limit = r.query("limit")?.toIntOrNull() ?: ranking.size
        val mine = ranking.indexOfFirst { it.first == user.userId }
        data(mapOf("raceId" to c.id, "total" to ranking.size,
            "items" to ranking.withIndex().drop(offset).take(limit).map { entry(it.value.first, it.index + 1, it.value.second) },
            "user" to ranking.getOrNull(mine)?.let { entry(it.first, mine + 1, it.second) }))
    }
    route("GET", "/v2/challenges/leaderboard/Facility") { r ->
        val user = r.user ?: return@route notSignedIn
        val facilityId = r.query("facilityId")
        if (facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        val ids = state.challenges.values.filter { it.facilityId == facilityId }.map { it.id }.toSet()
        val totals = state.scores.entries.filter { it.key.substringBefore('/') in ids }
            .groupBy({ it.key.substringAfter('/') }, { it.value }).mapValues { it.value.sum() }.toList()
            .sortedWith(compareByDescending<Pair<String, Double>> { it.second }.thenBy { it.first })
        val offset = r.query("offset")?.toIntOrNull() ?: 0
        val limit = r.query("limit")?.toIntOrNull() ?: totals.size
        val mine = totals.indexOfFirst { it.first == user.userId }
        data(mapOf("facilityId" to facilityId, "total" to totals.size,
            "items" to totals.withIndex().drop(offset).take(limit).map { entry(it.value.first, it.index + 1, it.value.second) },
            "user" to totals.getOrNull(mine)?.let { entry(it.first, mine + 1, it.second) }))
    }
}
