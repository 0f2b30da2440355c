package yr

import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.CustomerPaymentMethod
import jf.Product
import jf.UserPurchase

/** One line of text describing a product or purchase (limits, credits, validity). */
class PurchaseDetailLine(val text: String)

/** A purchase with its description lines in a fixed order; a part that does not apply is a null entry. */
class PurchaseDetails(val purchase: UserPurchase, val details: List<PurchaseDetailLine?>)

/** A product with its description lines and the customer's payment methods, one of them selected. */
class ProductDetails(val product: Product, val details: List<PurchaseDetailLine>, val paymentMethods: List<PaymentMethodItem>)

class PaymentMethodItem(val icon: Int, val label: String, var selected: Boolean, val rawMethod: CustomerPaymentMethod)
