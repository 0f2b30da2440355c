/*
 * Opens AddCouponDialogFragment over the home screen and checks how it handles codes and
 * recreation. A code the service rejects shows its message on the input layout, and the sheet
 * stays open. A valid code is passed to the callback along with the response, and the sheet
 * closes. A sheet restored without its callback dismisses itself.
 */
package payments.coupon

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateResponse
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class AddCouponDialogFragmentTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun unknownCodeShowsItsErrorAndAKnownOneIsHandedBack() {
        app.signIn("anna@example.com", "secret1")
        val activity = app.launch(HomeActivity::class.java)
        var validated: Pair<CouponsPrevalidateResponse, String>? = null
        // Shows the sheet for prod-trial; the callback records what the sheet hands back.
        AddCouponDialogFragment.show(activity.supportFragmentManager, "prod-trial") { validated = it }
        val view = app.waitFor { activity.supportFragmentManager.findFragmentByTag("AddCouponDialogFragment")?.view }
        val input = view.findViewById<TextInputLayout>(R.id.coupon_input_layout)

        view.findViewById<EditText>(R.id.coupon_edit_text).setText("NOPE")
        view.findViewById<Button>(R.id.submit_button).performClick()
        assertEquals("This coupon code does not exist.", app.waitFor { input.error?.toString() })

        view.findViewById<EditText>(R.id.coupon_edit_text).setText("YOGA50")
        view.findViewById<Button>(R.id.submit_button).performClick()
        // The callback gets the prevalidation response and the code as typed.
        val (response, code) = app.waitFor { validated }
        assertEquals("YOGA50", code)
        assertEquals(5.0, response.finalPrice!!, 0.001)
        // waitFor needs a non-null value, so the block turns the fragment's removal into true.
        app.waitFor { activity.supportFragmentManager.findFragmentByTag("AddCouponDialogFragment").let { if (it == null) true else null } }
    }

    @Test
    fun aSheetRecreatedWithoutItsCallerCloses() {
        app.signIn("anna@example.com", "secret1")
        val activity = app.launch(HomeActivity::class.java)
        AddCouponDialogFragment.show(activity.supportFragmentManager, "prod-trial") {}
        app.waitFor { activity.supportFragmentManager.findFragmentByTag("AddCouponDialogFragment")?.view }
        // Recreation restores the fragment without the lambda given to show; idling the main
        // looper lets its dismissal run before the check.
        val recreated = app.recreate(activity) as HomeActivity
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(recreated.supportFragmentManager.findFragmentByTag("AddCouponDialogFragment"))
    }
}
