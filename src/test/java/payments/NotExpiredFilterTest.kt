/*
 * Checks that NotExpiredFilter keeps, in order, the purchases whose isExpired is not true,
 * including one left at its default, and turns null into an empty list.
 */
package payments

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.Purchase
import org.junit.Assert.assertEquals
import org.junit.Test

class NotExpiredFilterTest {
    @Test
    fun keepsPurchasesNotMarkedExpired() {
        val list = listOf(Purchase("a", isExpired = true), Purchase("b", isExpired = false), Purchase("c"))
        assertEquals(listOf("b", "c"), NotExpiredFilter(list).map { it.id })
        assertEquals(emptyList<Purchase>(), NotExpiredFilter(null))
    }
}
