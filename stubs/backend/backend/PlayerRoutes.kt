package backend

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The video player's side of the service: signed cookies for the media, the streaming address of a video,
 * the media files themselves (MP3 audio of silence, as long as the seed says, made when the server starts),
 * and the trainings saved when a video or live event ends (a saved video is then among the user's completed
 * ones, and among the user's results). A media file is served only to a request that carries a cookie the service signed.
 */
class PlayerState(seed: Seed) {
    class Seed(val media: Map<String, Int>)

    class Training(
        val id: String, val userId: String, val facilityId: String?, val physicalActivityId: String?, val name: String?,
        val extData: Map<String, String?>, val durationSec: Double, val heartRates: List<Int>,
        val date: Long = System.currentTimeMillis()
    )

    /** The media files by name. */
    val media: Map<String, ByteArray> = seed.media.mapValues { (_, seconds) -> silentMp3(seconds) }
    /** Signed cookie values → the user they were signed for. */
    val cookies = ConcurrentHashMap<String, String>()
    /** Saved trainings by id (numbered from 1, as the results number workouts). */
    val trainings = ConcurrentHashMap<String, Training>()

    fun trainingsOf(userId: String) = trainings.values.filter { it.userId == userId }

    companion object {
        /** MPEG-1 layer III frames (32 kbit/s, 32 kHz, mono) of silence: 144 bytes, 36 ms each. */
        fun silentMp3(seconds: Int): ByteArray {
            val frames = (seconds * 1000 + 35) / 36
            val out = ByteArray(frames * 144)
            for (f in 0 until frames) {
                out[f * 144] = 0xFF.toByte(); out[f * 144 + 1] = 0xFB.toByte()
                out[f * 144 + 2] = 0x18; out[f * 144 + 3] = 0xC0.toByte()
            }
            return out
        }
    }
}

private val playerStates = Collections.synchronizedMap(WeakHashMap<BackendServer, PlayerState>())

/** The player area's state of this server. */
val BackendServer.player: PlayerState get() = playerStates.getValue(this)

fun BackendServer.playerRoutes() {
    val state = PlayerState(seed("player.json", PlayerState.Seed::class.java))
    playerStates[this] = state
    val unauthorized = error(401, "Not signed in")

    route("PUT", "/cms/signedcookies") { r ->
        val user = r.user ?: return@route unauthorized
        val url = r.body.get("url")?.asString.orEmpty()
        if (url.isBlank()) return@route error(400, "No url")
        val value = UUID.randomUUID().toString()
        state.cookies[value] = user.userId
        data(mapOf("name" to "CloudFront-Signature", "value" to value, "domain" to "localhost"))
    }
    route("GET", "/cms/vod/stream") { r ->
        r.user ?: return@route unauthorized
        val vod = vod.vods[r.query("id")] ?: return@route error(404, "No such video")
        data(mapOf("url" to vod["video"]))
    }
    route("GET", "/media/{file}") { r ->
        val cookie = r.exchange.requestHeaders.getFirst("Cookie").orEmpty()
        if (state.cookies.keys.none { it.isNotEmpty() && cookie.contains(it) }) return@route error(403, "No signed cookie")
        val bytes = state.media[r.path("file")] ?: return@route error(404, "No such file")
        val range = r.exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
        val from = range?.getOrNull(0)?.toIntOrNull() ?: 0
        val to = range?.getOrNull(1)?.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        if (range == null) BackendServer.Answer(200, bytes, "audio/mpeg", mapOf("Accept-Ranges" to "bytes"))
        else BackendServer.Answer(206, bytes.copyOfRange(from, to + 1), "audio/mpeg",
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $from-$to/${bytes.size}"))
    }
    route("POST", "/v2/enduser/training/Save") { r ->
        val user = r.user ?: return@route unauthorized
        val ext = r.body.getAsJsonObject("extData")?.entrySet()?.associate { (k, v) -> k to (if (v.isJsonNull) null else v.asString) }.orEmpty()
        val duration = r.body.getAsJsonObject("propertiesData")?.getAsJsonArray("properties")
            ?.map { it.asJsonObject }?.firstOrNull { it.get("type")?.asString == "Duration" }?.get("value")?.asDouble
            ?: return@route error(400, "No duration")
        val training = PlayerState.Training(
            (state.trainings.size + 1).toString(), user.userId, r.body.get("facilityId")?.asString,
            r.body.get("physicalActivityId")?.asString, r.body.get("name")?.asString, ext, duration,
            r.body.getAsJsonObject("heartRateData")?.getAsJsonArray("points")?.map { it.asJsonObject.get("heartRate").asInt }.orEmpty()
        )
        state.trainings[training.id] = training
        ext["mwc_vodid"]?.let { vodId ->
            vod.completed.getOrPut(user.userId) { ConcurrentHashMap() }[vodId] = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        }
        data(mapOf("id" to training.id, "physicalActivityId" to training.physicalActivityId))
    }
}
