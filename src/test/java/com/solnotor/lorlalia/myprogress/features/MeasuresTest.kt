/*
 * Robolectric tests of the measure screens: the favourites list, a biometric's detail, adding and
 * editing values on the ruler sheet, the full value list and the multi-measure screen. Each test
 * waits for a RecyclerView's item count or a row's text through app.waitFor, then clicks rows,
 * dialogs and menu items. Values are checked on app.backend's measureValues, filtered to user-1,
 * and for adds also in local MeasuresStorage. Before every test the static database instance is
 * cleared and the user signs in, so each screen loads that user's seeded values.
 */
package com.solnotor.lorlalia.myprogress.features

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.myprogress.data.local.database.ProgressDatabase
import com.solnotor.lorlalia.myprogress.features.measures.biometric.BiometricActivity
import com.solnotor.lorlalia.myprogress.features.measures.biometric.add.AddMeasureActivity
import com.solnotor.lorlalia.myprogress.features.measures.biometric.all.AllBiometricActivity
import com.solnotor.lorlalia.myprogress.features.measures.measurements.MeasurementsActivity
import backend.measureValues
import model.Biometric
import model.Measurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testing.AppTestRule
import testing.laidOut

/** The biometric measures, from MeasuresActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeasuresTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * The weight biometric's id, used in intents, in storage lookups and in the backend filter.
     */
    private val weight = "4360af9c-70a4-4084-9d95-3e311be87ecd"
    /**
     * A measurement holding only the weight biometric, so the add screen opened with it shows one
     * row.
     */
    private val weightMeasurement = Measurement("m-weight", "Weight", "weight", "cat-body", 0, listOf(weight))

    @Before
    fun signIn() {
        // ProgressDatabase keeps its instance in a static field; each test has a new app folder.
        ProgressDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app.signIn("anna@example.com", "secret1")
    }

    private fun Activity.list(id: Int): RecyclerView = findViewById(id)

    /**
     * Returns the item view once the RecyclerView has a holder at that position after laidOut(),
     * polling until it does.
     */
    private fun RecyclerView.row(position: Int): View = app.waitFor { laidOut().findViewHolderForAdapterPosition(position)?.itemView }

    /**
     * The view is always looked up as a TextView, whatever T is.
     */
    private fun <T : View> View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Values of user-1, the id these tests expect for the signed-in user.
     */
    private fun userValues(biometricId: String) = app.backend.measureValues.filter { it.userId == "user-1" && it.biometricId == biometricId }

    /** Picks [typed] on the ruler sheet of the add-measure row [position] and confirms it. */
    private fun AddMeasureActivity.pick(position: Int, typed: String) {
        // Clicking the value area opens the ruler sheet as the latest dialog. The typed text is
        // sent with the Done action, then OK confirms. The final idle lets the row rebind with the
        // new value.
        list(R.id.recyclerBiometrics).row(position).findViewById<View>(R.id.layoutValue).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.editRulerValue).apply { setText(typed); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        sheet.findViewById<View>(R.id.buttonOk).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun measuresShowLatestValuesOfFavouritesAndAFavouriteCanBeRemoved() {
        val screen = app.launch(MeasuresActivity::class.java)
        val cards = screen.list(R.id.recyclerMeasures)
        // The signed-in user has two favourites.
        app.waitFor { cards.adapter?.itemCount?.takeIf { it == 2 } }
        // Favourites are listed by type: body fat, then weight with its latest value.
        val weightCard = cards.row(1)
        assertEquals("Weight", weightCard.text<TextView>(R.id.textTitle))
        // 72.5 is the newest weight value the backend holds for the user.
        assertEquals("72.5", weightCard.text<TextView>(R.id.textValue))
        assertEquals("kg", weightCard.text<TextView>(R.id.textUnit))
        // waitFor returns the count it waited for, so this passes once the four categories are
        // listed.
        assertTrue(app.waitFor { screen.list(R.id.recyclerCategories).adapter?.itemCount?.takeIf { it == 4 } } == 4)

        // The favourite flag is gone from storage at once, checked before any wait; the card's
        // removal from the list follows later.
        weightCard.findViewById<View>(R.id.imageSave).performClick()
        assertFalse(MeasuresStorage(app.context).isFavorite(weight))
        app.waitFor { cards.adapter?.itemCount?.takeIf { it == 1 } }
        // Chosen again in its category (Body), the card says so at once.
        screen.list(R.id.recyclerCategories).row(1).performClick()
        // Tapping a category writes exactly one tappedOnMeasureCategory line under the Analytics
        // log tag.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("tappedOnMeasureCategory") })
        app.waitFor { cards.row(0).takeIf { it.text<TextView>(R.id.textTitle) == "Weight" } }.findViewById<View>(R.id.imageSave).performClick()
        // The caption turning to Unfavourite shows the weight is a favourite again.
        app.waitFor { cards.row(0).text<TextView>(R.id.textSaveCaption).takeIf { it == "Unfavourite" } }
    }

    @Test
    fun biometricOpensWithTrendRangeAndChartPagesPerInterval() {
        val list = app.launch(MeasuresActivity::class.java)
        val cards = list.list(R.id.recyclerMeasures)
        app.waitFor { cards.adapter?.itemCount?.takeIf { it == 2 } }
        cards.row(1).performClick()
        // The card click only records an intent, which is launched here by hand.
        val screen = app.launch(BiometricActivity::class.java, app.nextStarted(list))

        app.waitFor { screen.findViewById<TextView>(R.id.textMeasureValue).text.toString().takeIf { it == "72.5" } }
        // Trend and range text are read only after the value has loaded, since all three come from
        // the same data.
        assertEquals("-0.7", screen.findViewById<TextView>(R.id.textTrendValue).text.toString())
        assertEquals("In range (60 - 75 kg)", screen.findViewById<TextView>(R.id.textRangeIn).text.toString())
        val pager = screen.findViewById<ViewPager>(R.id.viewPagerChart)
        // The year chart has one page for 2026; the month chart one per month with values.
        app.waitFor { pager.adapter?.count?.takeIf { it == 1 } }
        // Tab 0 switches the chart to months.
        screen.findViewById<TabLayout>(R.id.tabsInterval).getTabAt(0)!!.select()
        app.waitFor { pager.adapter?.count?.takeIf { it == 3 } }
    }

    @Test
    fun aMeasureWithOneValueOrNoneOpens() {
        // Body fat has a single stored value, which the screen shows as its latest.
        val fat = app.launch(BiometricActivity::class.java, BiometricActivity.createIntent(app.context,
            Biometric("4360af9c-70a4-4084-9d95-3e311be87ed4", "Body fat", "bodyFat", "cat-composition", "m-fat", "%", 2.0, 60.0, 0.1, 20.0)))
        app.waitFor { fat.findViewById<TextView>(R.id.textMeasureValue).text.toString().takeIf { it == "21.5" } }

        val hips = app.launch(BiometricActivity::class.java, BiometricActivity.createIntent(app.context,
            Biometric("bio-hips", "Hips", "hips", "cat-circumferences", "m-circumferences", "cm", 40.0, 200.0, 0.5, 95.0)))
        // With no values the empty layout shows and the value reads as two dashes.
        app.waitFor { hips.findViewById<View>(R.id.layoutEmpty).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("--", hips.findViewById<TextView>(R.id.textMeasureValue).text.toString())
    }

    @Test
    fun weightIsAddedWithTheRulerAndSavedToTheServiceAndProgressDatabase() {
        val screen = app.launch(AddMeasureActivity::class.java, AddMeasureActivity.createMeasurementIntent(app.context, weight, weightMeasurement))
        app.waitFor { screen.list(R.id.recyclerBiometrics).adapter?.itemCount?.takeIf { it == 1 } }
        // The typed 71,3 shows as 71.3, so a comma is taken as the decimal separator.
        screen.pick(0, "71,3")
        assertEquals("71.3", screen.list(R.id.recyclerBiometrics).row(0).text<TextView>(R.id.textValue))

        shadowOf(screen).clickMenuItem(R.id.actionLog)
        // Doubles are compared within 1e-4, here and below.
        app.waitFor { userValues(weight).firstOrNull { Math.abs(it.value - 71.3) < 1e-4 } }
        app.waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        var stored = emptyList<Double>()
        // The storage read runs on its own thread, off the main thread, and join makes the result
        // ready before the assert.
        Thread { stored = MeasuresStorage(app.context).getValues(weight).map { it.value } }.apply { start(); join() }
        assertTrue(stored.any { Math.abs(it - 71.3) < 1e-4 })
    }

    @Test
    fun emptyValueIsIgnoredAndOutOfRangeValueIsClampedToTheRuler() {
        val screen = app.launch(AddMeasureActivity::class.java, AddMeasureActivity.createMeasurementIntent(app.context, weight, weightMeasurement))
        app.waitFor { screen.list(R.id.recyclerBiometrics).adapter?.itemCount?.takeIf { it == 1 } }
        screen.pick(0, "")
        // An empty entry leaves the row at 70.0.
        assertEquals("70.0", screen.list(R.id.recyclerBiometrics).row(0).text<TextView>(R.id.textValue))
        screen.pick(0, "500")
        // 500 is above the ruler's upper end, so the row shows 300.0.
        assertEquals("300.0", screen.list(R.id.recyclerBiometrics).row(0).text<TextView>(R.id.textValue))
    }

    @Test
    fun nextOnTheRulerFieldLeavesTheSheetOpen() {
        val screen = app.launch(AddMeasureActivity::class.java, AddMeasureActivity.createMeasurementIntent(app.context, weight, weightMeasurement))
        app.waitFor { screen.list(R.id.recyclerBiometrics).adapter?.itemCount?.takeIf { it == 1 } }
        screen.list(R.id.recyclerBiometrics).row(0).findViewById<View>(R.id.layoutValue).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // A keyboard's Next key sends no key event.
        sheet.findViewById<EditText>(R.id.editRulerValue).apply { setText("71"); onEditorAction(EditorInfo.IME_ACTION_NEXT) }
        // The sheet stays open after Next.
        assertTrue(sheet.isShowing)
    }

    @Test
    fun allValuesOfABiometricCanBeEditedAndDeleted() {
        val screen = app.launch(AllBiometricActivity::class.java, AllBiometricActivity.createIntent(app.context, weight, "m-weight"))
        val rows = screen.list(R.id.recyclerMeasures)
        // Three months, each a title row and one value, newest first.
        app.waitFor { rows.adapter?.itemCount?.takeIf { it == 6 } }
        // Row 0 is the newest month's title; row 1 is its one value.
        assertEquals("72.5 kg", rows.row(1).text<TextView>(R.id.textValue))

        // Clicking a value opens a dialog offering delete and edit.
        rows.row(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textDelete).performClick()
        app.waitFor { userValues(weight).size.takeIf { it == 2 } }
        // val-3 is the record removed, leaving two values.
        assertFalse(userValues(weight).any { it.id == "val-3" })
        // Its month held only that value, so the title goes too: 6 rows become 4.
        app.waitFor { rows.adapter?.itemCount?.takeIf { it == 4 } }

        // Row 1 is now the next-newest value, val-2 at 73.2.
        rows.row(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textEdit).performClick()
        val edit = app.launch(AddMeasureActivity::class.java, app.nextStarted(screen))
        app.waitFor { edit.list(R.id.recyclerBiometrics).adapter?.itemCount?.takeIf { it == 1 } }
        // The edit starts from the value edited; saved unchanged, it keeps it.
        assertEquals("73.2", edit.list(R.id.recyclerBiometrics).row(0).text<TextView>(R.id.textValue))
        shadowOf(edit).clickMenuItem(R.id.actionLog)
        app.waitFor { edit.isFinishing.takeIf { it } }
        // The edit updates val-2 in place: the value is unchanged and no third record appears.
        assertEquals(73.2, userValues(weight).single { it.id == "val-2" }.value, 1e-4)
        assertEquals(2, userValues(weight).size)
    }

    @Test
    fun measurementsScreenAddsSeveralBodyMeasuresAtOnce() {
        val screen = app.launch(MeasurementsActivity::class.java)
        val rows = screen.list(R.id.recyclerMeasurements)
        // Three categories, each a title row and one measurement.
        app.waitFor { rows.adapter?.itemCount?.takeIf { it == 6 } }
        // Row 5 is the third category's one measurement.
        assertEquals("Body measurements", rows.row(5).text<TextView>(R.id.textName))
        rows.row(5).performClick()
        val add = app.launch(AddMeasureActivity::class.java, app.nextStarted(screen))
        // That measurement shows three biometric rows.
        app.waitFor { add.list(R.id.recyclerBiometrics).adapter?.itemCount?.takeIf { it == 3 } }
        add.pick(0, "82")
        shadowOf(add).clickMenuItem(R.id.actionLog)
        // Only row 0 is picked, yet the backend ends with four values for this measurement, one
        // more than the rows, so the untouched rows are saved as well.
        val saved = app.waitFor {
            app.backend.measureValues.filter { it.userId == "user-1" && it.measurementId == "m-circumferences" }.takeIf { it.size == 4 }
        }
        assertEquals(listOf(84.0, 82.0, 95.0, 95.0), saved.map { it.value })
    }
}
