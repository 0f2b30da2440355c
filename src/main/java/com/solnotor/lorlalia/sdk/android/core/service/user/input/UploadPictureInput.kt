package com.solnotor.lorlalia.sdk.android.core.service.user.input

import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method

/** Uploads the user's picture (Base64 JPEG); the answer is the picture's address. */
class UploadPictureInput : UserInput<String>(Method.POST, "/v2/enduser/user/UploadPicture", String::class.java) {
    fun setContent(value: String) = apply { fields["content"] = value }
}
