package com.solnotor.lorlalia.sdk.android.core.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.sdk.android.core.model.UserResult

/** The signed-in user as a chain knows them (the app's own chain when no id is given). */
class ChainInfoInput : ApiInput<UserResult>(Method.GET, "/v2/enduser/user/ChainInfo", UserResult::class.java) {
    fun setChainId(chainId: String?) = apply { chainId?.let { parameters["chainId"] = it } }
}
