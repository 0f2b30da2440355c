package com.solnotor.lorlalia.sdk.android.common.model

/** Kinds of device a user can link. */
enum class DeviceTypes { HeartRateMonitor, Watch, Scale }
