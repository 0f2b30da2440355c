/*
 * Builds the profile-save POST. Each chained setter writes one named field into the map that
 * UserInput sends as the JSON body, and the answer is read as a UserResult.
 */
package com.solnotor.lorlalia.sdk.android.core.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.UserResult

/** Saves the user's name, phone and acceptance of the privacy policy. */
class SaveUserProfileInput : UserInput<UserResult>(Method.POST, "/v2/enduser/user/SaveProfile", UserResult::class.java) {
    fun setFirstName(value: String?) = apply { fields["firstName"] = value }
    fun setLastName(value: String?) = apply { fields["lastName"] = value }
    fun setPhoneNumber(value: String?) = apply { fields["phoneNumber"] = value }
    fun setTermsAccepted(value: Boolean) = apply { fields["termsAccepted"] = value }
}
