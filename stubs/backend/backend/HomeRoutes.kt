package backend

/**
 * The home screen's "my movement" tiles: the user's coaches and the training program they follow (the last one they
 * added at the facility, from the training state). Challenges are served by ChallengesRoutes.
 */
class HomeSeed(val coaches: List<Coach>) {
    class Coach(val id: String, val name: String, val facilityId: String, val imageUrl: String?, val userIds: List<String>)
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
    route("GET", "/v2/training/user/CurrentProgram") { r ->
        val user = r.user ?: return@route unauthorized
        val own = training.userPrograms.lastOrNull { it.userId == user.userId && it.facilityId == r.query("facilityId") }
            ?: return@route error(404, "No training program")
        val template = programs[own.templateId] ?: return@route error(404, "No training program")
        data(mapOf("id" to own.id, "name" to template.name, "pictureUrl" to template.pictureUrl, "workoutIds" to template.workoutIds))
    }
}
