/*
 * Signs in, selects fac-1 through UserRemoteSource, and shows ProductPurchasableDialogFragment
 * over HomeActivity for a Presence booking of a class. The dialog fills products_list after
 * loading, so the test waits for rows. Each row reads as the product's name, then its price and
 * currency. Clicking the first row starts a VIEW intent and leaves the user with an active and an
 * unpaid purchase of prod-pack10 in app.backend's payments state. The unpaid purchase's payment
 * waits for a payment method.
 */
package com.solnotor.lorlalia.v2.features.upselling

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import backend.paymentsState
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.UserRemoteSource
import testing.AppTestRule

@RunWith(RobolectricTestRunner::class)
class ProductPurchasableDialogFragmentTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun listsTheProductsForTheActivityAndChoosingOneOpensAnUnpaidCheckout() {
        val userId = app.signIn("anna@example.com", "secret1")
        // The facility is chosen as the app chooses one after a sign-in or a join.
        UserRemoteSource(app.context, AppDispatchers).selectFacility("fac-1")
        val activity = app.launch(HomeActivity::class.java)
        ProductPurchasableDialogFragment.newInstance(
            "filter_none",
            ProductPurchasableDialogFragment.InfoBundle(ExecutionMode.Presence, "class-yoga", EntityType.Class, "app://booking")
        ).show(activity.supportFragmentManager, "ProductPurchasableDialogFragment")
        val list = app.waitFor {
            activity.supportFragmentManager.findFragmentByTag("ProductPurchasableDialogFragment")?.view
                ?.findViewById<LinearLayout>(R.id.products_list)?.takeIf { it.childCount > 0 }
        }
        val rows = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // Rows are expected in this order: the 10-class pack first, as the first row is the one
        // clicked below.
        assertEquals(listOf("10-class pack · 80.00 EUR", "Monthly unlimited · 45.00 EUR", "Trial class · 10.00 EUR"), rows)

        list.getChildAt(0).performClick()
        val browser = app.nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        val bought = app.backend.paymentsState.purchases.values.filter { it.userId == userId && it.productId == "prod-pack10" }
        // Sorting the statuses makes the check independent of the order of the purchases map.
        assertEquals(listOf("active", "unpaid"), bought.map { it.status }.sorted())
        // The unpaid purchase's paymentId is the key into payments, whose value is the payment's
        // status.
        assertEquals("requires_payment_method", app.backend.paymentsState.payments[bought.first { it.status == "unpaid" }.paymentId])
    }
}
