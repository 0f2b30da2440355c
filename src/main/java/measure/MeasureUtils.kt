package measure

/** Measuring helpers for custom views. */
object MeasureUtils {
    /** The side of the largest square that fits [width] × [height] (the other one when either is 0). */
    fun chooseSquare(width: Int, height: Int): Int = when {
        width == 0 -> height
        height == 0 -> width
        else -> minOf(width, height)
    }
}
