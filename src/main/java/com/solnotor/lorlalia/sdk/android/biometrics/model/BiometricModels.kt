package com.solnotor.lorlalia.sdk.android.biometrics.model

/** The kinds of biometric the service keeps for a user. */
enum class BiometricTypes { FCMax, FCRest, Weight, Height, PowerThreshold, CyclingTrainingExpertise }

/** One measured biometric value; [date] in epoch milliseconds. */
class BiometricsItem(val type: BiometricTypes? = null, val value: Double? = null, val date: Long? = null)
