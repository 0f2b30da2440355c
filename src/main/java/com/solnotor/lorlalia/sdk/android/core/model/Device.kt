package com.solnotor.lorlalia.sdk.android.core.model

/** A Bluetooth device found nearby: its advertised name (null when it gives none) and its address. */
data class Device(val name: String?, val address: String)
