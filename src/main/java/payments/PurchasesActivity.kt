package payments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.api.isSuccess
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import errors.ErrorMessages
import jf.PurchaseItem
import payments.coupon.AddCouponDialogFragment
import result.ApiResult
import utils.format
import java.time.Instant
import java.util.Date

/**
 * The user's purchases that have not expired; a tap shows the purchase's details (limits and credits) and what can
 * be done with it: unpause, cancel its subscription, its history, a coupon for its product.
 */
class PurchasesActivity : BaseActivity() {

    private val viewModel by viewModels<PaymentsViewModel>()
    private var selected: PurchaseItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchases)
        load()
        button(R.id.purchase_unpause) {
            viewModel.unpausePurchase(this, it.id).observe(this) { result ->
                // A purchase whose payment never went through resumes unpaid: it is not done until paid.
                answer(result, if (result.getDataOrNull()?.status == "unpaid") R.string.purchase_unpaused_unpaid else R.string.purchase_done)
            }
        }
        button(R.id.purchase_cancel) { viewModel.deletePurchase(this, it.id).observe(this, ::answer) }
        button(R.id.purchase_history) {
            viewModel.refreshPurchaseData(this, it.id).observe(this) { result ->
                text(R.id.purchase_details).text = result.getDataOrNull()?.history.orEmpty()
                    .joinToString("\n") { h ->
                        val date = h.date?.let { Date.from(Instant.parse(it)).format("d MMM yyyy HH:mm") }
                        getString(R.string.purchase_history_row, date.orEmpty(), h.description.orEmpty(), h.credits ?: 0)
                    }
                    .ifEmpty { result.getErrorMessage() ?: getString(R.string.purchase_history_none) }
            }
        }
        button(R.id.purchase_coupon) {
            AddCouponDialogFragment.show(supportFragmentManager, it.product?.id.orEmpty()) { (coupon, code) ->
                text(R.id.purchases_message).text = getString(R.string.purchase_coupon_applied, code, coupon.finalPrice ?: 0.0)
            }
        }
    }

    private fun text(id: Int) = findViewById<TextView>(id)

    /** The purchase buttons act on the purchase shown; they show once one is chosen. */
    private fun button(id: Int, action: (PurchaseItem) -> Unit) =
        findViewById<Button>(id).setOnClickListener { selected?.let(action) }

    private fun load() {
        viewModel.getSuspendPurchaseList(this).observe(this) { result ->
            val list = findViewById<LinearLayout>(R.id.purchases_list)
            list.removeAllViews()
            val purchases = result.getDataOrNull().orEmpty()
            if (purchases.isEmpty()) text(R.id.purchases_message).text = result.getErrorMessage() ?: getString(R.string.purchases_none)
            purchases.forEach { purchase ->
                val row = layoutInflater.inflate(R.layout.item_purchasable_product, list, false) as TextView
                row.text = getString(R.string.purchase_row, purchase.product?.name ?: purchase.id, purchase.status.orEmpty())
                row.setOnClickListener { show(purchase) }
                list.addView(row)
            }
            // The purchase shown is shown again as it is now.
            purchases.firstOrNull { it.id == selected?.id }?.let(::show)
        }
    }

    private fun show(purchase: PurchaseItem) {
        selected = purchase
        findViewById<View>(R.id.purchase_actions).visibility = View.VISIBLE
        // Only a paused purchase unpauses, and only a subscription not yet cancelled is cancelled.
        findViewById<View>(R.id.purchase_unpause).visibility = if (purchase.status == "paused") View.VISIBLE else View.GONE
        findViewById<View>(R.id.purchase_cancel).visibility =
            if (purchase.subscriptionId != null && purchase.status != "cancelled") View.VISIBLE else View.GONE
        viewModel.getUserPurchaseLiveData(this, purchase.id).observe(this) { result ->
            text(R.id.purchase_details).text = result.getDataOrNull()?.details?.filterNotNull()?.joinToString("\n") { it.text }
                ?: result.getErrorMessage().orEmpty()
        }
    }

    /** The answer of an unpause or cancel: [done], or the service's refusal in words; the list is loaded again. */
    private fun answer(result: ApiResult<*>, done: Int = R.string.purchase_done) {
        text(R.id.purchases_message).text =
            if (result.isSuccess()) getString(done) else result.getErrorMessage()?.let { ErrorMessages.localize(this, it) ?: it }.orEmpty()
        load()
    }
}
