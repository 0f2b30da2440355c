/*
 * Checks ProductViewModel's product details, cart rules and checkout preparation against
 * paymentsState. A checkout needs a facility picked through selectFacility. Only then does it
 * create an unpaid purchase with a payment waiting for a method. Cart rules and per-product
 * purchase limits can refuse it, each with its own error code.
 */
package payments

import androidx.lifecycle.LiveData
import app.api.getDataOrNull
import app.api.getErrorMessage
import backend.PaymentsState
import backend.markPaymentSucceeded
import backend.paymentsState
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentType
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import domain.SelectedFacility
import jf.Product
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class ProductViewModelTest {
    @get:Rule
    val app = AppTestRule()
    private val vm = ProductViewModel()

    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        return app.waitFor { value }
    }

    @Before
    fun signIn() {
        app.signIn("anna@example.com", "secret1")
    }

    /**
     * Stores fac-1 as selected and loads its public profile, so the view model finds the facility
     * when it prepares a checkout.
     */
    private fun selectFacility() {
        FacilityStorage(app.context).setSelectedFacility(SelectedFacility("fac-1", "Downtown Gym"))
        runBlocking { vm.getFacilityRepository(app.context).getSuspendSelectedFacilityPublicProfile(true) }
    }

    /**
     * Prepares a card checkout at fac-1 with fixed return links and returns the first result.
     */
    private fun checkout(product: Product) = vm.prepareCheckout(
        app.context, product, PaymentType.Card, "fac-1", true, "app://paid", "app://failed", null
    ).await()

    @Test
    fun productDetailsShowItsLimitsAndTheCustomersPaymentMethodsWithOneSelected() {
        val details = vm.getProductInfoLiveData(app.context, "prod-pack10").await().getDataOrNull()!!
        // Details open with the usage limit and end with the validity.
        assertEquals("1 per day", details.details.first().text)
        assertEquals("Valid for 3 months", details.details.last().text)
        assertEquals(listOf("visa *****4242", "*****************3000"), details.paymentMethods.map { it.label })
        // Two payment methods: the first is selected, and the second uses the bank account icon.
        assertEquals(listOf(true, false), details.paymentMethods.map { it.selected })
        assertEquals(R.drawable.ic_payment_bank_account, details.paymentMethods[1].icon)
        // An unknown product comes back as its error code.
        assertEquals("PRODUCT_NOT_FOUND", vm.getProductInfoLiveData(app.context, "prod-none").await().getErrorMessage())
    }

    @Test
    fun checkoutWithTheCartAtTheSelectedFacilityStaysUnpaid() {
        val product = runBlocking { vm.paymentsApi(app.context).getProductInfo("prod-pack10") }.getDataOrNull()!!
        // With no facility selected there is no facility user data: nothing is prepared.
        assertEquals("Facility not found", checkout(product).getErrorMessage())
        selectFacility()
        val prepared = checkout(product).getDataOrNull()!!
        // The prepared payment waits for a method, and one unpaid purchase of prod-pack10 is tied
        // to it.
        assertEquals("requires_payment_method", app.backend.paymentsState.payments[prepared.paymentId])
        val bought = app.backend.paymentsState.purchases.values.filter { it.paymentId == prepared.paymentId }
        assertEquals(listOf("prod-pack10" to "unpaid"), bought.map { it.productId to it.status })
    }

    @Test
    fun aCartBeyondTheCartRulesIsRefused() {
        // The only cart rule allows at most 5 items.
        assertEquals(listOf(5), vm.getCartRules(app.context).await().getDataOrNull()!!.map { it.maxItems })
        selectFacility()
        // The !! needs the cart for user-1 at fac-1 to exist, which it does once the facility is
        // selected; five items then fill it to the rule's maximum before checkout.
        app.backend.paymentsState.carts["user-1" to "fac-1"]!! += (1..5).map { PaymentsState.CartItem("item-$it", null, 1) }
        val product = runBlocking { vm.paymentsApi(app.context).getProductInfo("prod-pack10") }.getDataOrNull()!!
        assertEquals("CART_RULE_VIOLATED", checkout(product).getErrorMessage())
    }

    @Test
    fun onlyPaidPurchasesCountTowardsTheLimit() {
        selectFacility()
        val trial = runBlocking { vm.paymentsApi(app.context).getProductInfo("prod-trial") }.getDataOrNull()!!
        // The seed's unpaid trial does not count: the trial (at most once) can still be bought.
        val prepared = checkout(trial).getDataOrNull()!!
        // Once the first trial purchase is paid it counts towards the limit, so a second trial
        // checkout is refused with MAX_PURCHASES_REACHED.
        app.backend.markPaymentSucceeded(prepared.paymentId!!)
        assertEquals("MAX_PURCHASES_REACHED", checkout(trial).getErrorMessage())
    }
}
