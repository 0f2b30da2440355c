package com.solnotor.lorlalia.sdk.android.support.extension.model

/** The transport of the active network. */
enum class NetworkType {
    WIFI, CELLULAR, ETHERNET, NONE
}
