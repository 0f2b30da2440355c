package numbers

/** Rounding of counts and the geoid offset applied to GPS altitudes. */
object Digits {
    fun round(value: Long): Int = value.toInt()

    fun round(value: Double): Int = Math.round(value).toInt()

    /** The offset (metres) to take off a GPS altitude for a geoid height given in metres. */
    fun altitudeOffset(geoidHeight: Float): Double = geoidHeight.toDouble()
}
