package charts

import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R

/** Colour resources of the biometric charts. */
object ChartColors {
    val primary = R.color.chart_primary
    val secondary = R.color.chart_secondary
    val inRange = R.color.pine_green_colour
    val outOfRange = R.color.cherry_red_colour
}
