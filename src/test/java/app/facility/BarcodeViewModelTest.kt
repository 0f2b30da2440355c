package app.facility

import com.solnotor.lorlalia.fninefitnesstraining.R
import backend.facilityState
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
    private val vm = BarcodeViewModel()

    @Test
    fun showAndSaveTheMembershipBarcode() {
        val userId = app.signIn("anna@example.com", "secret1")
        // None yet: asked to create one, the service makes it and keeps it.
        val created = app.settled(vm.fetchBarcodeResponse(app.context, "fac-1", true)).data!!
        assertEquals(true, created.isGenerated)
        assertEquals(created.barcode, app.backend.facilityState.barcodes[userId to "fac-1"])

        assertEquals(Resource.Status.SUCCESS, app.settled(vm.fetchBarcode(app.context, "fac-1", "ABC123")).status)
        assertEquals("ABC123", app.backend.facilityState.barcodes[userId to "fac-1"])
        assertEquals("ABC123", app.settled(vm.fetchBarcodeResponse(app.context, "fac-1", false)).data!!.barcode)
    }

    @Test
    fun barcodeOfAnotherMemberIsRefusedWithItsOwnMessage() {
        val userId = app.signIn("anna@example.com", "secret1")
        val taken = app.settled(vm.fetchBarcode(app.context, "fac-1", "2000000002"))
        assertEquals(Resource.Status.ERROR, taken.status)
        assertEquals(app.context.getString(R.string.barcode_input_error_409_description), taken.message)
        val invalid = app.settled(vm.fetchBarcode(app.context, "fac-1", "  "))
        assertEquals(app.context.getString(R.string.barcode_input_error_description), invalid.message)
        assertEquals(null, app.backend.facilityState.barcodes[userId to "fac-1"])
        // No barcode and none to be made: an error, not an empty one.
        assertEquals("No barcode", app.settled(vm.fetchBarcodeResponse(app.context, "fac-1", false)).message)
    }
}
