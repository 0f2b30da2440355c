package app.challenges

import android.content.Context
import api.enduser.EndUserApis
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import app.challenges.parser.ChallengeItemParser
import app.challenges.parser.ChallengeParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeItem
import com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import okhttp3.ResponseBody
import request.ApiRequest
import resource.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** One challenge as the service sends it, read raw so the challenge parsers can read its dates. */
interface ChallengesApi {
    @GET("/v2/challenges/Challenge")
    fun getChallenge(@Query("id") id: String): Call<ResponseBody>

    @GET("/v2/challenges/user/Challenge")
    fun getChallengeItem(@Query("id") id: String): Call<ResponseBody>
}

/** Reads and writes dates as the service sends them: ISO 8601 in UTC ("2026-12-01T00:00:00Z"). */
class IsoDateAdapter : TypeAdapter<Date>() {
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(format().format(value))
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Fractions of a second are not kept.
        return format().parse(reader.nextString().replace(Regex("\\.\\d+Z$"), "Z"))
    }
}

/** The user's challenges on the service. Each call blocks: run it off the main thread. */
class ChallengesRemoteSource(private val context: Context) {

    class ChallengesInput : ApiInput<List<Challenge>>(Method.GET, "/v2/challenges/user/Challenges", object : TypeToken<List<Challenge>>() {}.type)

    class ClosedChallengesInput(limit: Int?) :
        ApiInput<List<ClosedChallenge>>(Method.GET, "/v2/challenges/user/ClosedChallenges", object : TypeToken<List<ClosedChallenge>>() {}.type) {
        init { limit?.let { parameters["limit"] = it.toString() } }
    }

    private val api: ChallengesApi by lazy { EndUserApis.create(context, ChallengesApi::class.java) }

    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    /** Reads a raw answer with [parse]; the service's error message when it sends one. */
    private fun <T> raw(call: () -> Call<ResponseBody>, parse: (String) -> BaseResponse<T>): ApiResponse<T> = try {
        val response = call().execute()
        val text = (if (response.isSuccessful) response.body() else response.errorBody())?.string().orEmpty()
        val parsed = parse(text)
        val data = parsed.data
        when {
            response.isSuccessful && data != null -> ApiResponse.ApiSuccess(data)
            else -> ApiResponse.ApiError(parsed.errors?.firstOrNull()?.message ?: "HTTP ${response.code()}")
        }
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    fun getChallenges(): ApiResponse<List<Challenge>> = call(ChallengesInput())

    /** The user's closed challenges, the latest first; at most [limit] of them when given. */
    fun getClosedChallenges(limit: Int?): ApiResponse<List<ClosedChallenge>> = call(ClosedChallengesInput(limit))

    /** One challenge with its prizes. */
    fun getChallenge(id: String): ApiResponse<Challenge> =
        raw({ api.getChallenge(id) }) { ChallengeParser.fromJson(it, IsoDateAdapter()) }

    /** One challenge with the user's place and score. */
    fun getChallengeItem(id: String): ApiResponse<ChallengeItem> =
        raw({ api.getChallengeItem(id) }) { ChallengeItemParser.fromJson(it, IsoDateAdapter()) }
}
