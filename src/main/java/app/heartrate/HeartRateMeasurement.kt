package app.heartrate

/**
 * The beats per minute in a Heart Rate Measurement value (GATT characteristic 0x2A37): the flags byte's bit 0 says
 * whether the value is one unsigned byte or an unsigned 16-bit little-endian number. Null when the value is too short.
 */
fun parseHeartRateMeasurement(value: ByteArray): Int? {
    if (value.isEmpty()) return null
    val sixteenBit = value[0].toInt() and 0x01 != 0
    return if (sixteenBit) {
        if (value.size < 3) null else (value[1].toInt() and 0xFF) or ((value[2].toInt() and 0xFF) shl 8)
    } else {
        if (value.size < 2) null else value[1].toInt() and 0xFF
    }
}
