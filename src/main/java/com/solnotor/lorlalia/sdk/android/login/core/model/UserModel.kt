/*
 * Holds a user's form values and converts them to and from the service's types. fromUserResult
 * builds a model from a UserResult, and toSaveUserProfileInput turns a model into a profile-save
 * body.
 */
package com.solnotor.lorlalia.sdk.android.login.core.model

import com.solnotor.lorlalia.sdk.android.core.model.UserResult
import com.solnotor.lorlalia.sdk.android.core.service.user.input.SaveUserProfileInput

/** A user as the sign-up and profile forms hold them: name, e-mail, password and the policy choices. */
class UserModel(
    var email: String,
    var password: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var phoneNumber: String? = null,
    var privacyPolicyAccepted: Boolean = false,
    var marketingPolicyAccepted: Boolean? = null,
    var country: String? = null
) {
    companion object {
        /**
         * Only the names, phone number and privacy choice go into the body; e-mail, password,
         * country and the marketing choice are left out.
         */
        @JvmStatic
        fun toSaveUserProfileInput(model: UserModel): SaveUserProfileInput = SaveUserProfileInput()
            .setFirstName(model.firstName)
            .setLastName(model.lastName)
            .setPhoneNumber(model.phoneNumber)
            .setTermsAccepted(model.privacyPolicyAccepted)

        /**
         * Null names and e-mail become empty strings, and a null privacy flag counts as not
         * accepted. The password keeps its empty default and country stays null.
         */
        @JvmStatic
        fun fromUserResult(result: UserResult): UserModel = UserModel(
            email = result.email.orEmpty(),
            firstName = result.firstName.orEmpty(),
            lastName = result.lastName.orEmpty(),
            phoneNumber = result.phoneNumber,
            privacyPolicyAccepted = result.privacyPolicyAccepted == true,
            marketingPolicyAccepted = result.marketingPolicy
        )
    }
}
