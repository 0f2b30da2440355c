/*
 * Sends the measures calls through the backend client. Each nested Input class fixes a method,
 * path and answer type, and each public suspend function builds one and passes it to call. call
 * switches to dispatcher, opens a fresh ApiRequest signed with the account AccountHelper returns
 * at that moment, and turns any thrown exception into ApiResponse.error, so callers never see a
 * throw. The Dto classes mirror the JSON the service answers with and are filled by the request's
 * Gson parser.
 */
package remote

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import request.ApiRequest
import resource.ApiResponse

/**
 * The user's biometric measures on the service: the catalogue with the latest values, a biometric's values, and
 * saving, editing and deleting values. Each call runs on [dispatcher].
 */
class MeasuresRemoteSource(private val context: Context, val dispatcher: CoroutineDispatcher) {

    /** A value as the service sends it: [date] in epoch milliseconds. */
    class ValueDto(val id: String, val biometricId: String, val measurementId: String, val value: Double, val date: Long)

    class RangeDto(val min: Double, val max: Double)

    class SpecialValueDto(val value: Int, val label: String)

    class BiometricDto(
        val id: String, val name: String, val type: String, val categoryId: String, val measurementId: String,
        val unit: String?, val minValue: Double, val maxValue: Double, val step: Double, val defaultValue: Double,
        val idealRange: RangeDto?, val specialValues: List<SpecialValueDto>?, val isFeetInches: Boolean?, val icon: String?,
        val values: List<ValueDto>?
    )

    class CategoryDto(val id: String, val name: String, val position: Int)

    class MeasurementDto(val id: String, val name: String, val type: String, val categoryId: String, val position: Int, val biometricIds: List<String>)

    /**
     * Any of the three lists may be absent from the answer, so each is nullable and must be
     * checked before use.
     */
    class SummaryDto(val categories: List<CategoryDto>?, val measurements: List<MeasurementDto>?, val biometrics: List<BiometricDto>?)

    /**
     * Holds one value of a save; the measurement and date shared by all values are sent once, in
     * SaveInput.
     */
    class NewValue(val biometricId: String, val value: Double)

    class SummaryInput : ApiInput<SummaryDto>(Method.GET, "/v2/enduser/measures/Summary", SummaryDto::class.java)

    /**
     * A list answer needs a TypeToken, because a plain class literal would lose the ValueDto
     * element type.
     */
    class ValuesInput(biometricId: String) : ApiInput<List<ValueDto>>(
        Method.GET, "/v2/enduser/measures/Values", object : TypeToken<List<ValueDto>>() {}.type
    ) {
        // ApiRequest.execute appends this map as the query string, giving for example
        // ?biometricId=b1.
        override val parameters: MutableMap<String, String> = linkedMapOf("biometricId" to biometricId)
    }

    class SaveInput(measurementId: String, date: Long, values: List<NewValue>) : ApiInput<List<ValueDto>>(
        Method.POST, "/v2/enduser/measures/Save", object : TypeToken<List<ValueDto>>() {}.type
    ) {
        // Gson turns this map into the JSON body; for one value it reads like
        // {"measurementId":"m1","date":…,"values":[{"biometricId":"b1","value":72.5}]}.
        override val body: Any = mapOf("measurementId" to measurementId, "date" to date, "values" to values)
    }

    class EditInput(id: String, value: Double, date: Long) : ApiInput<ValueDto>(
        Method.POST, "/v2/enduser/measures/Edit", ValueDto::class.java
    ) {
        override val body: Any = mapOf("id" to id, "value" to value, "date" to date)
    }

    /**
     * Boolean::class.java is the primitive class; ApiRequest.execute swaps in the boxed type
     * before building the parsed wrapper type.
     */
    class DeleteInput(id: String) : ApiInput<Boolean>(Method.POST, "/v2/enduser/measures/Delete", Boolean::class.java) {
        override val body: Any = mapOf("id" to id)
    }

    private suspend fun <T> call(input: ApiInput<T>): ApiResponse<T> = withContext(dispatcher) {
        try {
            // There is no client config and no id, so only the account token and the app headers
            // shape these requests.
            ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context))
                .execute(input).toApiResponse()
        } catch (e: Exception) {
            ApiResponse.error(e)
        }
    }

    suspend fun getSummary(): ApiResponse<SummaryDto> = call(SummaryInput())

    suspend fun getValues(biometricId: String): ApiResponse<List<ValueDto>> = call(ValuesInput(biometricId))

    suspend fun saveValues(measurementId: String, date: Long, values: List<NewValue>): ApiResponse<List<ValueDto>> =
        call(SaveInput(measurementId, date, values))

    suspend fun editValue(id: String, value: Double, date: Long): ApiResponse<ValueDto> = call(EditInput(id, value, date))

    suspend fun deleteValue(id: String): ApiResponse<Boolean> = call(DeleteInput(id))
}
