/*
 * Sends user profile, marketing policy, picture, chain info and body measurement requests to two
 * remote service clients. Each public method builds a new client, fills one input object, calls a
 * single service method and wraps the response body in ApiResponse.success. If that service call
 * throws any exception, the method logs it under one shared tag and returns ApiResponse.failure
 * instead of rethrowing. The clients are not cached, so calls share no state. Any method can be
 * called on its own, in any order.
 */
package app.user

import android.content.Context
import android.util.Log
import app.account.AccountHelper
import resource.ApiResponse
import facility.BookingClient
import app.api.AppInstance
import schedules.SchedulesClient
import com.solnotor.lorlalia.sdk.android.biometrics.service.user.input.HeightMeasurementInput
import com.solnotor.lorlalia.sdk.android.biometrics.service.user.input.WeightMeasurementInput
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.core.model.UserResult
import com.solnotor.lorlalia.sdk.android.core.service.user.input.AcceptMarketingPolicyInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.ChainInfoInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.SaveUserProfileInput
import com.solnotor.lorlalia.sdk.android.core.service.user.input.UploadPictureInput
import com.solnotor.lorlalia.sdk.android.login.core.model.UserModel
import java.util.Calendar

/**
 * Wraps the calls to the user and measurement services
 */
open class UserApi(
    private val context: Context
) {
    /**
     * Creates the measurement service client
     */
    private fun createMeasurementService(): SchedulesClient {
        // The account and its token are looked up again on every call, so each new client uses
        // whatever account is current at that moment.
        val account = AccountHelper.getAccount(context)
        val token = AccountHelper.getToken(context, account)

        return SchedulesClient(context, AppInstance.getInstance(), null, token, account)
    }

    /**
     * Creates the user service client
     */
    private fun createUserService(): BookingClient {
        // Same account and token lookup as createMeasurementService, but the result is passed to a
        // BookingClient for the user endpoints.
        val account = AccountHelper.getAccount(context)
        val token = AccountHelper.getToken(context, account)

        return BookingClient(context, AppInstance.getInstance(), null, token, account)
    }

    /**
     * Updates the user's marketing policy preference
     *
     * @param acceptMarketingPolicy Accept or reject the user's marketing policy
     */
    fun acceptMarketingPolicy(acceptMarketingPolicy: Boolean): ApiResponse<String> {
        val userService = createUserService()

        // Opt-in and terms acceptance are always sent as true, and only the marketing policy flag
        // follows the argument.
        val input =
            AcceptMarketingPolicyInput().setOptIn(true).setTermsAccepted(true).setMarketingPolicy(acceptMarketingPolicy)

        // Only exceptions thrown by the service call or by reading the body end up as a failure
        // here, and nothing is thrown to the caller.
        return try {
            val response = userService.updateMarketingPolicy(input)
            ApiResponse.success(response.body())
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Get the Chain info
     *
     * @param chainId The chain id
     */
    fun getChainInfo(chainId: String?): ApiResponse<UserResult> {
        val userService = createUserService()

        // The chain id is passed on as given, including null, with no check at this point.
        val input = ChainInfoInput().setChainId(chainId)

        return try {
            val response = userService.fetchChainInfo(input)
            ApiResponse.success(response.body())
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Save the user's height in centimeters
     *
     * @param heightInCms The height in centimeters
     */
    fun saveHeight(heightInCms: Double): ApiResponse<String> {
        val measurementService = createMeasurementService()

        val input = HeightMeasurementInput()

        // The service receives metres, so centimetres are divided by 100 to match the Meter unit,
        // for example 175.0 becomes 1.75.
        input.setHeight(heightInCms / 100)
        // Each measurement is stamped with the device's current time at the moment of the call.
        input.setDate(Calendar.getInstance().time)
        input.setUnit(MeasurementUnitTypes.Meter)

        return try {
            val response = measurementService.recordHeight(input)
            ApiResponse.success(response.body())
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Saves a user's profile
     *
     * @param model The [UserModel] containing the profile data
     */
    fun saveUserProfile(model: UserModel): ApiResponse<UserResult> {
        val userService = createUserService()

        // The model is turned into the service input by UserModel's own conversion before the
        // request is made.
        val input: SaveUserProfileInput = UserModel.toSaveUserProfileInput(model)

        return try {

            val response = userService.saveUserProfile(input)

            ApiResponse.success(response.body())
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)

            ApiResponse.failure(e)
        }
    }

    /**
     * Save the user's weight in Kilograms
     *
     * @param weightInKgs The weight in Kilograms
     */
    fun saveWeight(weightInKgs: Double): ApiResponse<String> {
        val measurementService = createMeasurementService()

        val input = WeightMeasurementInput()
        // Kilograms go through unchanged because the unit sent is Kg, so 70.5 is stored as 70.5.
        input.setWeight(weightInKgs)
        input.setDate(Calendar.getInstance().time)
        input.setUnit(MeasurementUnitTypes.Kg)

        return try {
            val response = measurementService.recordWeight(input)
            ApiResponse.success(response.body())
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)
            ApiResponse.failure(e)
        }
    }

    /**
     * Uploads the user's profile picture
     *
     * @param pictureContent The picture content
     */
    fun uploadPicture(pictureContent: String): ApiResponse<String> {
        val userService = createUserService()

        // The picture content string is sent exactly as received, with no encoding or size check
        // here.
        val input = UploadPictureInput().setContent(pictureContent)

        return try {
            val response = userService.uploadPicture(input)
            // The response body is returned as the success value, the same way as in the other
            // methods.
            ApiResponse.success(
                response.body()
            )
        } catch (e: Exception) {
            Log.e("CatchApiResponse", e.message.toString(), e)

            ApiResponse.failure(e)
        }
    }
}
