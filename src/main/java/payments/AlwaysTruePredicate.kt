/*
 * A predicate over an optional purchase that accepts every value, null included.
 */
package payments

import jf.UserPurchase

object AlwaysTruePredicate : (UserPurchase?) -> Boolean {

    override fun invoke(purchase: UserPurchase?): Boolean = true
}
