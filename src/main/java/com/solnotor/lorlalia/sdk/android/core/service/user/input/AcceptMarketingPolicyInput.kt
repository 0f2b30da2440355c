package com.solnotor.lorlalia.sdk.android.core.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method

/** Records the user's acceptance of the terms and their marketing choice; the answer is the e-mail opt-in token. */
class AcceptMarketingPolicyInput : UserInput<String>(Method.POST, "/v2/enduser/user/AcceptMarketingPolicy", String::class.java) {
    fun setOptIn(value: Boolean) = apply { fields["optIn"] = value }
    fun setTermsAccepted(value: Boolean) = apply { fields["termsAccepted"] = value }
    fun setMarketingPolicy(value: Boolean) = apply { fields["marketingPolicy"] = value }
}
