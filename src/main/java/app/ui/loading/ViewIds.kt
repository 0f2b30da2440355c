/*
 * Copies view ids from the app's R class into vals set once when the object loads; each name
 * matches its id.
 */
package app.ui.loading

import com.solnotor.lorlalia.fninefitnesstraining.R

/** View ids the screens look up by name. */
object ViewIds {
    val textValue = R.id.textValue
    val textTitle = R.id.textTitle
    val textUnit = R.id.textUnit
    val textDate = R.id.textDate
    val imageSave = R.id.imageSave
    val textSaveCaption = R.id.textSaveCaption
    val chart = R.id.chart
    val textValue2 = R.id.textValue2
    val textUnit2 = R.id.textUnit2
}
