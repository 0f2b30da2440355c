package utils

/** Splits a duration in ms into hours, minutes and seconds, and metres into km and metres. */
object TimeUtils {
    fun hours(millis: Long): Int = (millis / 3_600_000L).toInt()

    fun minutes(millis: Long): Int = (millis / 60_000L % 60).toInt()

    fun seconds(millis: Long): Int = (millis / 1000L % 60).toInt()

    /** Whole kilometres of a distance in metres. */
    fun kilometers(meters: Int): Int = meters / 1000

    /** The metres left over the whole kilometres. */
    fun meters(meters: Int): Int = meters % 1000
}
