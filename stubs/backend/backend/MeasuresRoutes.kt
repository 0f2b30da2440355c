package backend

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The biometric measures: the catalogue of biometrics and each user's dated values. */
class MeasuresSeed(
    val categories: List<Map<String, Any?>>,
    val measurements: List<Map<String, Any?>>,
    val biometrics: List<Map<String, Any?>>,
    val values: List<MeasureValue>
)

class MeasureValue(
    val userId: String, val id: String, val biometricId: String, val measurementId: String,
    var value: Double, var date: Long
)

/** Every user's values, in memory. */
val BackendServer.measureValues: MutableList<MeasureValue>
    get() = measuresState.getOrPut(this) { CopyOnWriteArrayList() }

private val measuresState = java.util.WeakHashMap<BackendServer, MutableList<MeasureValue>>()

fun BackendServer.measuresRoutes() {
    val seed = seed("measures.json", MeasuresSeed::class.java)
    measureValues.addAll(seed.values)
    val biometrics = seed.biometrics.associateBy { it["id"] as String }

    fun values(userId: String, biometricId: String) = measureValues
        .filter { it.userId == userId && it.biometricId == biometricId }
        .sortedBy { it.date }
        .map { mapOf("id" to it.id, "biometricId" to it.biometricId, "measurementId" to it.measurementId, "value" to it.value, "date" to it.date) }

    /** Null when [value] is a number inside the biometric's range, else why it is refused. */
    fun refusal(biometricId: String, value: Double?): String? {
        val biometric = biometrics[biometricId] ?: return "No such biometric"
        if (value == null || value.isNaN()) return "A value is needed"
        val min = (biometric["minValue"] as Number).toDouble()
        val max = (biometric["maxValue"] as Number).toDouble()
        return if (value < min || value > max) "Value out of range" else null
    }

    route("GET", "/v2/enduser/measures/Summary") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        data(mapOf(
            "categories" to seed.categories,
            "measurements" to seed.measurements,
            "biometrics" to seed.biometrics.map { it + ("values" to values(user.userId, it["id"] as String)) }
        ))
    }
    route("GET", "/v2/enduser/measures/Values") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val biometricId = r.query("biometricId") ?: return@route error(400, "biometricId is needed")
        if (biometricId !in biometrics) return@route error(404, "No such biometric")
        data(values(user.userId, biometricId))
    }
    route("POST", "/v2/enduser/measures/Save") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val measurementId = r.body.get("measurementId")?.asString ?: return@route error(400, "measurementId is needed")
        val date = r.body.get("date")?.asLong ?: return@route error(400, "date is needed")
        val entries = r.body.getAsJsonArray("values")?.map { it.asJsonObject } ?: emptyList()
        if (entries.isEmpty()) return@route error(400, "A value is needed")
        val parsed = entries.map { it.get("biometricId")?.asString.orEmpty() to it.get("value")?.takeUnless { v -> v.isJsonNull }?.asDouble }
        parsed.forEach { (biometricId, value) -> refusal(biometricId, value)?.let { return@route error(400, it) } }
        val saved = parsed.map { (biometricId, value) ->
            MeasureValue(user.userId, UUID.randomUUID().toString(), biometricId, measurementId, value!!, date)
        }
        measureValues.addAll(saved)
        data(saved.map { mapOf("id" to it.id, "biometricId" to it.biometricId, "measurementId" to it.measurementId, "value" to it.value, "date" to it.date) })
    }
    route("POST", "/v2/enduser/measures/Edit") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val id = r.body.get("id")?.asString
        val existing = measureValues.firstOrNull { it.id == id && it.userId == user.userId } ?: return@route error(404, "No such value")
        val value = r.body.get("value")?.takeUnless { it.isJsonNull }?.asDouble
        refusal(existing.biometricId, value)?.let { return@route error(400, it) }
        existing.value = value!!
        r.body.get("date")?.asLong?.let { existing.date = it }
        data(mapOf("id" to existing.id, "biometricId" to existing.biometricId, "measurementId" to existing.measurementId, "value" to existing.value, "date" to existing.date))
    }
    route("POST", "/v2/enduser/measures/Delete") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val id = r.body.get("id")?.asString
        val existing = measureValues.firstOrNull { it.id == id && it.userId == user.userId } ?: return@route error(404, "No such value")
        measureValues.remove(existing)
        data(true)
    }
}
