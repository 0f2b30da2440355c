package backend

import java.util.Date

/**
 * The home screen's "my movement" tiles: the user's coaches, their challenges (running and ended, with the user's
 * final place) and the training program they follow (the last one they added at the facility, from the training state).
 */
class HomeSeed(val coaches: List<Coach>, val challenges: List<Challenge>) {
    class Coach(val id: String, val name: String, val facilityId: String, val imageUrl: String?, val userIds: List<String>)
    class Challenge(val id: String, val name: String, val endDate: Date, val participants: List<String>, val positions: Map<String, Int>?)
}

fun BackendServer.homeRoutes() {
    val seed = seed("home.json", HomeSeed::class.java)
    val programs = seed("training.json", TrainingSeed::class.java).programs.associateBy { it.id }
    val unauthorized = error(401, "Not signed in")

    route("GET", "/v2/enduser/coach/Coaches") { r ->
        val user = r.user ?: return@route unauthorized
        val facilityId = r.query("facilityId")
        data(seed.coaches.filter { user.userId in it.userIds && (facilityId == null || it.facilityId == facilityId) }
            .map { mapOf("id" to it.id, "name" to it.name, "facilityId" to it.facilityId, "imageUrl" to it.imageUrl) })
    }
    route("GET", "/v2/challenges/user/Challenges") { r ->
        val user = r.user ?: return@route unauthorized
        val now = Date()
        data(seed.challenges.filter { user.userId in it.participants && it.endDate.after(now) }
            .map { mapOf("id" to it.id, "name" to it.name, "endDate" to it.endDate) })
    }
    route("GET", "/v2/challenges/user/ClosedChallenges") { r ->
        val user = r.user ?: return@route unauthorized
        val limit = r.query("limit")?.toIntOrNull() ?: Int.MAX_VALUE
        val now = Date()
        data(seed.challenges.filter { user.userId in it.participants && !it.endDate.after(now) }.sortedByDescending { it.endDate }
            .take(limit).map { mapOf("id" to it.id, "name" to it.name, "position" to it.positions?.get(user.userId)) })
    }
    route("GET", "/v2/training/user/CurrentProgram") { r ->
        val user = r.user ?: return@route unauthorized
        val own = training.userPrograms.lastOrNull { it.userId == user.userId && it.facilityId == r.query("facilityId") }
            ?: return@route error(404, "No training program")
        val template = programs[own.templateId] ?: return@route error(404, "No training program")
        data(mapOf("id" to own.id, "name" to template.name, "pictureUrl" to template.pictureUrl, "workoutIds" to template.workoutIds))
    }
}
