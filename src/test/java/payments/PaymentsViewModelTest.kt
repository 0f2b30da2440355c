/*
 * Checks PaymentsViewModel and the purchases screen against the paymentsState in app.backend. The
 * tests cover which purchases are listed, how details and credit lines read, what unpause, cancel
 * and coupons do, and how checkout and payment polling react to the payment's state. Ids such as
 * pur-paused, pur-unpaid, pur-old and pay-seed-1 already exist in that state; tests that change a
 * purchase do so there, then check the screen or the view model's answer. A test marks a payment
 * as made with markPaymentSucceeded or by setting paid; without that, unpausing leaves a purchase
 * unpaid and the permission check answers NO_PERMISSION.
 */
package payments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import org.robolectric.Shadows.shadowOf
import app.api.getDataOrNull
import app.api.getErrorMessage
import backend.markPaymentSucceeded
import backend.paymentsState
import backend.PaymentsState
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.checkout.PaymentState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.ApiResult
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class PaymentsViewModelTest {
    @get:Rule
    val app = AppTestRule()
    private val vm = PaymentsViewModel()

    /**
     * Returns the first non-null value the LiveData emits, whether a success or an error.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        return app.waitFor { value }
    }

    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
    }

    @Test
    fun purchasesFromHomeUnpauseOneAndACouponForItsProduct() {
        // Reaches the purchases screen the way a user does: the menu item on home, then launching
        // the intent that home started.
        val home = app.launch(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.string.home_entry_purchases)
        val screen = app.launch(PurchasesActivity::class.java, app.nextStarted(home))
        // The existing state gives the signed-in user two listed purchases.
        val list = app.waitFor { screen.findViewById<LinearLayout>(R.id.purchases_list).takeIf { it.childCount == 2 } }
        // Each row reads as a name and the purchase state joined by a middle dot.
        assertEquals("Monthly unlimited · paused", (list.getChildAt(0) as TextView).text.toString())
        list.getChildAt(0).performClick()
        // Waits for the details to fill before pressing unpause, so the purchase is selected
        // first.
        app.waitFor { screen.findViewById<TextView>(R.id.purchase_details).text.toString().ifEmpty { null } }
        val message = screen.findViewById<TextView>(R.id.purchases_message)
        app.backend.paymentsState.purchases.getValue("pur-paused").paid = true // test code: its subscription was paid
        // Because the purchase counts as paid, unpausing reports Done and makes it active, unlike
        // the unpaid case in the next test.
        screen.findViewById<Button>(R.id.purchase_unpause).performClick()
        app.waitFor { message.text.toString().takeIf { it == "Done" } }
        assertEquals("active", app.backend.paymentsState.purchases.getValue("pur-paused").status)

        // The coupon button opens the coupon sheet, and the validated price is shown in the
        // message line.
        screen.findViewById<Button>(R.id.purchase_coupon).performClick()
        val sheet = app.waitFor { screen.supportFragmentManager.findFragmentByTag("AddCouponDialogFragment")?.view }
        sheet.findViewById<EditText>(R.id.coupon_edit_text).setText("WELCOME10")
        sheet.findViewById<Button>(R.id.submit_button).performClick()
        assertEquals("Coupon WELCOME10: new price 40.50", app.waitFor { message.text.toString().takeIf { it.startsWith("Coupon") } })
    }

    @Test
    fun eachPurchaseOffersOnlyWhatItsStateAllowsAndAnswersInWords() {
        // Test code: a paid pack with 9 credits left after one class, and a paused subscription never paid.
        val pack = PaymentsState.Purchase("pur-pack", "user-1", "prod-pack10", "active", true, "pay-pack", null, null, 9)
        // One recorded use of a yoga class, which the history view lists as Yoga (1).
        pack.uses() += PaymentsState.Use("use-1", "class-yoga", "yoga-noon-20261210", "2026-12-10T12:00:00Z", "Yoga")
        app.backend.paymentsState.purchases[pack.id] = pack
        app.backend.paymentsState.purchases["pur-paused2"] =
            PaymentsState.Purchase("pur-paused2", "user-1", "prod-monthly", "paused", false, null, "sub-2", "2099-12-31T00:00:00Z", null)
        val screen = app.launch(PurchasesActivity::class.java)
        // The two existing rows plus the two added here.
        val list = app.waitFor { screen.findViewById<LinearLayout>(R.id.purchases_list).takeIf { it.childCount == 4 } }
        val details = screen.findViewById<TextView>(R.id.purchase_details)
        val message = screen.findViewById<TextView>(R.id.purchases_message)
        val unpause = screen.findViewById<Button>(R.id.purchase_unpause)
        val cancel = screen.findViewById<Button>(R.id.purchase_cancel)

        list.getChildAt(0).performClick()
        // A credit pack offers neither unpause nor cancel.
        assertEquals(View.GONE to View.GONE, unpause.visibility to cancel.visibility)
        app.waitFor { details.text.toString().takeIf { "9 credits / 3 months" in it } }
        screen.findViewById<Button>(R.id.purchase_history).performClick()
        val history = app.waitFor { details.text.toString().takeIf { it.endsWith("Yoga (1)") } }
        // The history line begins with the day of the use.
        assertTrue(history, history.startsWith("10 Dec 2026 "))

        // Unpausing a subscription never paid resumes it unpaid: not "Done", and it no longer offers to unpause.
        list.getChildAt(2).performClick()
        // A paused subscription offers both.
        assertEquals(View.VISIBLE to View.VISIBLE, unpause.visibility to cancel.visibility)
        unpause.performClick()
        app.waitFor { message.text.toString().takeIf { it.startsWith("Unpaused, but not paid yet") } }
        assertEquals("unpaid", app.backend.paymentsState.purchases.getValue("pur-paused2").status)
        // Once the subscription is unpaid, unpause hides and cancel stays.
        app.waitFor { unpause.takeIf { it.visibility == View.GONE && cancel.visibility == View.VISIBLE } }

        // Unpaused elsewhere while shown here: the service's refusal in words.
        list.getChildAt(1).performClick()
        // The purchase is made active behind the screen's back, so its unpause is refused, and the
        // refusal shows as a sentence rather than a code.
        app.backend.paymentsState.purchases.getValue("pur-paused").status = "active"
        unpause.performClick()
        app.waitFor { message.text.toString().takeIf { it == "This purchase is not paused." } }
    }

    @Test
    fun myPurchasesLeaveOutExpiredOnes() {
        val list = vm.getSuspendPurchaseList(app.context).await().getDataOrNull()!!
        // pur-old is left out of this list, though its details still load in the next test.
        assertEquals(listOf("pur-paused", "pur-unpaid"), list.map { it.id })
    }

    @Test
    fun purchaseDetailsDescribeCreditsExpiryAndLimitsAndHistoryLoads() {
        val details = vm.getUserPurchaseLiveData(app.context, "pur-unpaid").await().getDataOrNull()!!
        // For pur-unpaid, entries 0 and 1 are null, followed by the title, the credit line and the
        // use limit.
        assertEquals(
            listOf(null, null, "Trial class", "1 credit / 2 weeks - expires after 2 weeks", "Can be used 1 time"),
            details.details.map { it?.text }
        )
        val pack = vm.getUserPurchaseLiveData(app.context, "pur-old").await().getDataOrNull()!!
        // Entry 0 holds the usage limit when the product has one.
        assertEquals("1 per day", pack.details[0]?.text)
        // The credits left on the purchase, not the product's 10.
        assertEquals("4 credits / 3 months - expires after 3 months", pack.details[3]?.text)
        // Loading the history for pur-old reports true.
        assertEquals(true, vm.performEnrichPurchaseWithHistoryItems(app.context, "pur-old").await().getDataOrNull())
        // An unknown id comes back as an error code, not a sentence.
        assertEquals("PURCHASE_NOT_FOUND", vm.getUserPurchaseLiveData(app.context, "pur-none").await().getErrorMessage())
    }

    @Test
    fun creditLinesTellTheCreditsLeftAndLeaveOutAMissingValidity() {
        // Test code: packs of 10 credits with 4 left, one that spends no credits and one with no validity period.
        fun creditLine(usesCredits: Boolean, validityUnit: String?): String? {
            // The id depends on usesCredits, so the two calls below create separate products and
            // purchases.
            val id = "prod-$usesCredits"
            // The validity map gives 3 months and 10 credits, while the purchase keeps 4 credits
            // left.
            app.backend.paymentsState.products[id] = PaymentsState.Product(id, "Pack", null, null,
                mapOf("type" to "month", "count" to 3, "credits" to 10, "limited" to false), 3.0, validityUnit, 0, false, usesCredits, emptyList())
            app.backend.paymentsState.purchases["pur-$id"] = PaymentsState.Purchase("pur-$id", "user-1", id, "active", true, null, null, null, 4)
            // Index 3 is the credit line.
            return vm.getUserPurchaseLiveData(app.context, "pur-$id").await().getDataOrNull()!!.details[3]?.text
        }
        val withoutCredits = creditLine(false, "month")!!
        // Even for a product that spends no credits, the line starts with the 4 credits left; the
        // rest of it is not checked.
        assertTrue(withoutCredits, withoutCredits.startsWith("4 credits - "))
        // A null validity unit drops the / period part: compare 4 credits / 3 months - expires
        // after 3 months for pur-old.
        assertEquals("4 credits - expires after 3 months", creditLine(true, null))
    }

    @Test
    fun unpauseThenCancelASubscriptionWithoutGrantingAccess() {
        vm.unpausePurchase(app.context, "pur-paused").await()
        // Its payment never went through: it resumes unpaid and the gate stays closed.
        assertEquals("unpaid", app.backend.paymentsState.purchases.getValue("pur-paused").status)
        val permission = runBlocking {
            // Asked for a service in presence mode; with the purchase unpaid, the answer is
            // NO_PERMISSION.
            vm.getPaymentsRepository(app.context).getPermissionInfo(ExecutionMode.Presence, "svc-pilates", null, EntityType.Service, null)
        }
        assertEquals("NO_PERMISSION", permission.getErrorMessage())
        // A second unpause is refused because the purchase is no longer paused.
        assertEquals("PURCHASE_NOT_PAUSED", vm.unpausePurchase(app.context, "pur-paused").await().getErrorMessage())
        // Cancelling keeps the purchase and sets its status to cancelled.
        assertTrue(vm.deletePurchase(app.context, "pur-paused").await() is ApiResult.ApiSuccess)
        assertEquals("cancelled", app.backend.paymentsState.purchases.getValue("pur-paused").status)
    }

    @Test
    fun checkoutForAPurchaseStaysUnpaidUntilTheProviderReportsThePayment() {
        // Creates a checkout for the unpaid purchase with success and failure return links; the
        // backend payment starts out waiting for a payment method.
        val checkout = vm.createCheckout(app.context, "pur-unpaid", "app://paid", "app://failed").await().getDataOrNull()!!
        val paymentId = checkout.paymentId!!
        assertEquals("requires_payment_method", app.backend.paymentsState.payments[paymentId])
        val status = vm.getPaymentStatus(app.context, paymentId, 0)
        var value: ApiResult<*>? = null
        status.observeForever { value = it }
        // For 3 seconds nothing is emitted while the payment stays unpaid; the waitFor then passes
        // once through the rule before the null check.
        Thread.sleep(3000)
        app.waitFor { true }
        assertEquals(null, value)
        // Marking the payment done lets the poll emit success with the succeeded state, and the
        // purchase turns active.
        app.backend.markPaymentSucceeded(paymentId)
        val paid = app.waitFor { value } as ApiResult.ApiSuccess<*>
        assertEquals("succeeded", (paid.data as PaymentState).status)
        assertEquals("active", app.backend.paymentsState.purchases.getValue("pur-unpaid").status)
    }

    @Test
    fun paymentStatusPollGivesUpAfterSixtySeconds() {
        val started = System.currentTimeMillis()
        // pay-seed-1 is never marked paid in this test, so the poll has to end on its own.
        val status = vm.getPaymentStatus(app.context, "pay-seed-1", 0)
        var value: ApiResult<*>? = null
        status.observeForever { value = it }
        // Runs waitFor every 200 ms until a value lands or 70 s pass, which leaves 10 s over the
        // expected 60 s cut-off.
        while (value == null && System.currentTimeMillis() - started < 70_000) app.waitFor { true }.also { Thread.sleep(200) }
        assertTrue(value is ApiResult.ApiError)
        // The error arrives no sooner than 60 s after polling began.
        assertTrue(System.currentTimeMillis() - started >= 60_000)
    }

    @Test
    fun useAndRevertAProductOnlyWithAPaidPurchase() {
        val repository = vm.getPaymentsRepository(app.context)
        runBlocking {
            // Using the product is refused before its payment succeeds.
            assertEquals("NO_PERMISSION", repository.useProduct(ExecutionMode.Presence, "class-yoga", "ev-1", true, true, "Yoga").getErrorMessage())
            // pay-seed-1's success unlocks pur-unpaid, the purchase named in the permission below.
            app.backend.markPaymentSucceeded("pay-seed-1")
            // A class is asked for by its event id, with its class type as the item.
            val permission = repository.getPermissionInfo(ExecutionMode.Presence, "yoga-noon-1", "class-yoga", EntityType.Class, null).getDataOrNull()!!
            // The permission comes with upselling required and points at pur-unpaid.
            assertTrue(permission.isUpsellingRequired())
            assertEquals("pur-unpaid", permission.purchaseId)
            assertEquals(true, repository.useProduct(ExecutionMode.Presence, "class-yoga", "ev-1", true, true, "Yoga").getDataOrNull())
            // One use takes pur-unpaid from 1 credit to 0, and revertUsage for the same class and
            // event gives it back.
            assertEquals(0, app.backend.paymentsState.purchases.getValue("pur-unpaid").creditsLeft)
            assertTrue(repository.revertUsage("class-yoga", "ev-1") is ApiResult.ApiSuccess)
            assertEquals(1, app.backend.paymentsState.purchases.getValue("pur-unpaid").creditsLeft)
        }
    }
}
