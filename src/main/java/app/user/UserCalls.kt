/*
 * Adds extension functions to the SDK's booking and schedules clients, each passing a typed input
 * to the shared call helper. The helper runs the request and then checks the wrapper's error list.
 * It throws an IOException built from the first error's message, or "Request failed" when that
 * message is null. An empty or null list lets the response through unchanged, so these calls run
 * synchronously and callers must handle IOException.
 */
package app.user

import app.api.model.ResponseWrapper
import com.solnotor.lorlalia.sdk.android.biometrics.service.user.input.HeightMeasurementInput
import com.solnotor.lorlalia.sdk.android.biometrics.service.user.input.WeightMeasurementInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.core.model.UserResult
import com.solnotor.lorlalia.sdk.android.core.service.user.input.AcceptMarketingPolicyInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.ChainInfoInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.SaveUserProfileInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.UploadPictureInput
import facility.BookingClient
import request.ApiRequest
import schedules.SchedulesClient
import java.io.IOException

/** The user-service calls of the SDK clients: each sends its input and throws when the service answers an error. */
private fun <T> ApiRequest.call(input: ApiInput<T>): ResponseWrapper<T> = execute(input).also { response ->
    response.errors?.firstOrNull()?.let { throw IOException(it.message ?: "Request failed") }
}

/**
 * The marketing-policy and picture-upload calls return only a string payload; the chain-info and
 * profile calls return a UserResult.
 */
fun BookingClient.updateMarketingPolicy(input: AcceptMarketingPolicyInput): ResponseWrapper<String> = call(input)

fun BookingClient.fetchChainInfo(input: ChainInfoInput): ResponseWrapper<UserResult> = call(input)

fun BookingClient.saveUserProfile(input: SaveUserProfileInput): ResponseWrapper<UserResult> = call(input)

fun BookingClient.uploadPicture(input: UploadPictureInput): ResponseWrapper<String> = call(input)

fun SchedulesClient.recordHeight(input: HeightMeasurementInput): ResponseWrapper<String> = call(input)

fun SchedulesClient.recordWeight(input: WeightMeasurementInput): ResponseWrapper<String> = call(input)
