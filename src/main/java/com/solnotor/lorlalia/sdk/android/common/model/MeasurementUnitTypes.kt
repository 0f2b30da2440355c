package com.solnotor.lorlalia.sdk.android.common.model

/** The units the service knows for measured values (one declaration for every caller). */
enum class MeasurementUnitTypes { Meter, Kg, Sec, Kcal, Move, MinKm, Km_h, Bpm, Km }
