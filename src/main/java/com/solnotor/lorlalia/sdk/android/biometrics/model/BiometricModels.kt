package com.solnotor.lorlalia.sdk.android.biometrics.model

/** The kinds of biometric the service keeps for a user. */
enum class BiometricTypes { FCMax, FCRest, Weight, Height, PowerThreshold, CyclingTrainingExpertise }

/** One measured biometric value; [date] in epoch milliseconds. */
class BiometricsItem(val type: BiometricTypes? = null, val value: Double? = null, val date: Long? = null)

/** How a biometric is measured: its unit ("kg", "W", …). */
class BiometricDescriptor(val unitOfMeasure: String? = null)

/** A biometric taken with a measurement: its kind, the descriptor it is measured by and that descriptor's id. */
class MeasurementBiometric(val type: BiometricTypes?, val biometricDescriptorId: String, val descriptor: BiometricDescriptor)

/** A measurement the user can take (a set of biometrics measured together). */
class MeasurementItem(val id: String, val name: String? = null, val biometrics: List<MeasurementBiometric>? = null)
