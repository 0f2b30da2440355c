/*
 * Checks the barcode screen and BarcodeViewModel against the test backend that AppTestRule runs,
 * comparing what they report with the barcode the backend stores under the pair of signed-in user
 * id and facility id. The first test starts from the home menu, creates a barcode, has one value
 * refused as a conflict and then saves a value that is accepted. The second test calls the view
 * model directly and reads each settled Resource. Each test signs in first, because the stored
 * barcodes are keyed by the user id that signIn returns.
 */
package app.facility

import com.solnotor.lorlalia.fninefitnesstraining.R
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.facilityState
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import domain.SelectedFacility
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class BarcodeViewModelTest {
    @get:Rule
    val app = AppTestRule()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own view model.
     */
    private val vm = BarcodeViewModel()

    @Test
    fun showCreateAndSetTheMembershipBarcodeFromHome() {
        val userId = app.signIn("anna@example.com", "secret1")
        // A facility is selected locally before Home opens, so the barcode screen has a facility
        // to work with; the later checks read the backend under this same id.
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        val home = app.launch(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.string.home_entry_barcode)
        val screen = app.launch(BarcodeActivity::class.java, app.nextStarted(home))
        val value = screen.findViewById<TextView>(R.id.barcode_value)
        val message = screen.findViewById<TextView>(R.id.barcode_message)
        // waitFor keeps polling while its block returns null, and ifEmpty turns a still-empty text
        // into null, so this waits for the first message to appear.
        assertEquals("No barcode", app.waitFor { message.text.toString().ifEmpty { null } })

        // None yet: the service makes one and keeps it.
        screen.findViewById<Button>(R.id.barcode_create).performClick()
        val created = app.waitFor { value.text.toString().ifEmpty { null } }
        // The displayed value must be the one the backend stored for this user and facility.
        assertEquals(created, app.backend.facilityState.barcodes[userId to "fac-1"])

        // The second test shows that this value is refused as another member's barcode, so it gets
        // the 409 message instead of being saved.
        screen.findViewById<EditText>(R.id.barcode_input).setText("2000000002")
        screen.findViewById<Button>(R.id.barcode_save).performClick()
        assertEquals(app.context.getString(R.string.barcode_input_error_409_description), app.waitFor { message.text.toString().ifEmpty { null } })
        screen.findViewById<EditText>(R.id.barcode_input).setText("ABC123")
        screen.findViewById<Button>(R.id.barcode_save).performClick()
        // The value view already holds the created barcode, so this waits until it shows exactly
        // the saved value rather than just any text.
        app.waitFor { value.text.toString().takeIf { it == "ABC123" } }
        assertEquals("ABC123", app.backend.facilityState.barcodes[userId to "fac-1"])
    }

    @Test
    fun barcodeOfAnotherMemberIsRefusedWithItsOwnMessage() {
        val userId = app.signIn("anna@example.com", "secret1")
        val taken = app.settled(vm.fetchBarcode(app.context, "fac-1", "2000000002"))
        assertEquals(Resource.Status.ERROR, taken.status)
        assertEquals(app.context.getString(R.string.barcode_input_error_409_description), taken.message)
        val invalid = app.settled(vm.fetchBarcode(app.context, "fac-1", "  "))
        // Blank input gets its own message, separate from the conflict message.
        assertEquals(app.context.getString(R.string.barcode_input_error_description), invalid.message)
        // Neither refused attempt left a barcode on the backend.
        assertEquals(null, app.backend.facilityState.barcodes[userId to "fac-1"])
        // No barcode and none to be made: an error, not an empty one.
        assertEquals("No barcode", app.settled(vm.fetchBarcodeResponse(app.context, "fac-1", false)).message)
    }
}
