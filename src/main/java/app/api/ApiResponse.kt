/*
 * Turns Retrofit responses and wrapper bodies into ApiResponse success or error values, and maps
 * or pairs those values. A successful HTTP response still becomes an error when its body carries a
 * non-empty errors list, using the first error's message. A failed HTTP response goes to
 * parseErrorBody with an HttpException built from it. A non-blank top-level message in a
 * BaseResponse body is shown to the user through showErrorMessage, but only when a Context is
 * supplied.
 */
package app.api

import android.content.Context
import app.account.AccountHelper
import app.api.model.ResponseWrapper
import resource.ApiResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.ErrorResponse
import com.solnotor.lorlalia.sdk.android.apis.model.NewErrorResponse
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import retrofit2.Response
import java.io.Reader

fun <T> ResponseWrapper<T>.toApiResponse(): ApiResponse<T> {
    // Success needs both conditions. For example, data present with one error gives ApiError
    // carrying that error's message; no errors and null data gives ApiError with an empty message.
    return if (errors.isNullOrEmpty() && data != null) {
        ApiResponse.ApiSuccess(data)
    } else {
        ApiResponse.ApiError(errors?.firstOrNull()?.message.orEmpty(), errors = errors)
    }
}

/**
 * Converts Response<T> to a more proper and specific instance con ApiResponse<T>.
 * A successful body that is a [BaseResponse] with errors becomes an error, using the
 * first error's message.
 * A failed response has its error body inspected searching among the known error formats
 * (a list of errors, an error with a non blank "message", or a base response with "errors").
 */
fun <T> Response<T>.parseResponse(context: Context? = null): ApiResponse<T> {
    if (isSuccessful) {
        val data = body()
        (data as? BaseResponse<*>)?.let {
            // The message is shown before the success or error decision, so it appears even for
            // successful bodies.
            showErrorMessage(it.message, context)
        }
        // A null body yields an ApiError built with its default arguments.
        return data?.let {
            if ((it as? BaseResponse<*>)?.errors?.isNotEmpty() == true) {
                val baseData = (data as BaseResponse<*>)
                ApiResponse.ApiError(
                    baseData.errors?.firstOrNull()?.message.orEmpty(),
                    errors = baseData.errors
                )
            } else {
                ApiResponse.ApiSuccess(it)
            }
        } ?: ApiResponse.ApiError()
    } else {
        // NOTE: only if "message" is not empty will contains the wanted message
        return parseErrorBody(errorBody()!!.charStream(), throwable = HttpException(this))
    }
}

/**
 * Like parseResponse, but it unwraps the data field of the BaseResponse instead of returning the
 * whole body.
 */
fun <T> Response<BaseResponse<T>>.parseBaseResponse(context: Context? = null): ApiResponse<T> {

    if (isSuccessful) {
        val apiResponse = this.body()
        return apiResponse?.let {
            showErrorMessage(it.message, context)
            if (!it.errors.isNullOrEmpty()) {
                ApiResponse.ApiError(it.errors?.firstOrNull()?.message.orEmpty(), errors = it.errors)
            } else {

            // Precondition: a body without errors carries non-null data.
            ApiResponse.ApiSuccess(it.data!!)
            }
        } ?: ApiResponse.ApiError()
    } else {
        // NOTE: only if "message" is not empty will contains the wanted message
        return parseErrorBody(errorBody()!!.charStream(), throwable = HttpException(this))
    }

}

/**
 * Only the data of a success goes through transform. An error keeps its message and errors. Any
 * other subtype becomes an error naming it.
 */
inline fun <T, Z> ApiResponse<T>.mapSuccess(transform: (T) -> Z) = when (this) {
    is ApiResponse.ApiSuccess -> ApiResponse.ApiSuccess(transform(data))
    is ApiResponse.ApiError -> ApiResponse.ApiError(message, errors = errors)
    else -> ApiResponse.ApiError("ApiResponse conversion not valid: $this")
}

/**
 * Follows the same success rule as toApiResponse, and calls transform only on the success path.
 */
inline fun <T, R> ResponseWrapper<T>.mapRawResponse(transform: (T) -> R): ApiResponse<R> {
    return if (errors.isNullOrEmpty() && data != null) {
        ApiResponse.ApiSuccess(transform(data))
    } else {
        ApiResponse.ApiError(errors?.firstOrNull()?.message.orEmpty(), errors = errors)
    }
}

/**
 * Follows parseBaseResponse step for step, applying transform to the unwrapped data on success.
 */
fun <T, R> Response<BaseResponse<T>>.parseAndMap(
    context: Context? = null,
    transform: (T) -> R
): ApiResponse<R> {

    if (isSuccessful) {
        val apiResponse = this.body()
        return apiResponse?.let {
            showErrorMessage(it.message, context)
            if (!it.errors.isNullOrEmpty()) {
                ApiResponse.ApiError(it.errors?.firstOrNull()?.message.orEmpty(), errors = it.errors)
            } else {
                ApiResponse.ApiSuccess(transform(it.data!!))
            }
        } ?: ApiResponse.ApiError()
    } else {
        // NOTE: only if "message" is not empty will contains the wanted message
        return parseErrorBody(errorBody()!!.charStream(), throwable = HttpException(this))
    }

}

/**
 * Combines two responses; by default the result is built only when both are successful.
 */
inline fun <X, Y, Z> zipResponses(
    respX: ApiResponse<X>,
    respY: ApiResponse<Y>,
    predicate: (ApiResponse<X>, ApiResponse<Y>) -> Boolean = { x, y ->
        x is ApiResponse.ApiSuccess && y is ApiResponse.ApiSuccess
    },
    result: (X, Y) -> Z
) = if (!predicate(respX, respY)) {
    // A false predicate gives an error wrapping a bare Exception with no message.
    ApiResponse.error(Exception())
} else {
    // The casts rely on the predicate passing only when both responses are ApiSuccess, as the
    // default predicate does.
    ApiResponse.success(result(
        (respX as ApiResponse.ApiSuccess).data,
        (respY as ApiResponse.ApiSuccess).data)
    )
}

/**
 * Tries three JSON shapes in a fixed order: a list of NewErrorResponse, then an ErrorResponse with
 * a non-blank message, then a BaseResponse<String>. The first shape that applies decides the
 * result.
 */
private fun <T> parseErrorBody(
    rawBody: Reader,
    context: Context? = null,
    throwable: Throwable?
): ApiResponse<T> {
    try {
        // The Reader can be consumed only once, so its text is kept and re-parsed by each adapter.
        val rawErrorBody = rawBody.readText()
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory()).build()

        var response: List<NewErrorResponse> ?= null
        try {
            val myList = Types.newParameterizedType(List::class.java, NewErrorResponse::class.java)
            val adapter = moshi.adapter<List<NewErrorResponse>>(myList)
            // A parse failure leaves response null, which sends control to the next format.
            response = adapter.fromJson(rawErrorBody)
        } catch (e: Exception) {

        }

        if (response != null) {
            try {
                // Takes the message from the first element. For "[]" the result has an empty
                // message and an empty errors list.
                val message = response.firstOrNull()?.message.takeIf { it != null } ?: ""
                return ApiResponse.ApiError(message, errors = response, throwable = throwable)
            } catch (e: Exception) {

            }
        } else {
            var response: ErrorResponse? = null
            try {
                val adapter2 = moshi.adapter<ErrorResponse>(ErrorResponse::class.java)
                response = adapter2.fromJson(rawErrorBody)
            } catch (e: Exception) {
            }
            try {
                // A blank or missing message does not return here; control falls through to the
                // BaseResponse attempt.
                if (response?.message.isNullOrBlank().not()) {
                    return ApiResponse.ApiError(response?.message!!, response, throwable = throwable)
                }
            } catch (e: Exception) {
            }

            var response2: BaseResponse<String>? = null
            try {
                try {
                    // The Gson TypeToken only supplies the generic Type that Moshi's adapter
                    // needs.
                    val type = object : TypeToken<BaseResponse<String>>() {}.type
                    val adapter3 = moshi.adapter<BaseResponse<String>>(type)
                    response2 = adapter3.fromJson(rawErrorBody)
                } catch (e: Exception) {
                }
                // Shows the message only when a context was passed to this function.
                showErrorMessage(response2?.message, context)

                val error =
                    (response2?.errors?.firstOrNull()?.message ?: "")
                val errors = response2?.errors
                // This branch returns even if parsing failed, giving an empty message and null
                // errors.
                return ApiResponse.ApiError(error, errors = errors, throwable = throwable)
            } catch (e: Exception) {

            }


        }
    } catch (e: Exception) {
    }
    // Reached when reading or parsing throws outside the inner handlers, or when the list branch's
    // return throws.
    return ApiResponse.ApiError("", throwable = throwable)
}

/**
 * Does nothing for a null or blank message or a null context; otherwise shows it with the session
 * looked up from that context.
 */
private fun showErrorMessage(message: String?, context: Context?) {
    message?.takeIf { it.isBlank().not() }?.let {
        context?.let { AccountHelper.showMessage(it, AccountHelper.getSession(it), message) }
    }
}
