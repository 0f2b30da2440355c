/*
 * Shows the products that can be bought for an activity and starts the checkout for the one the
 * user picks. newInstance stores the filter and the activity's InfoBundle in the arguments, and
 * onViewCreated loads the products off the main thread and adds one row per product to the list. A
 * tapped row asks ProductViewModel to prepare a checkout: a returned URL opens in the browser,
 * otherwise a toast shows the error. The dialog closes once that result arrives, and at once when
 * it has no InfoBundle.
 */
package com.solnotor.lorlalia.v2.features.upselling

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.api.getDataOrNull
import app.api.getErrorMessage
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.EntityType
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.ExecutionMode
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.PaymentType
import config.Constants
import jf.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import payments.ProductViewModel
import payments.PaymentsRepository
import java.io.Serializable

/**
 * Shown when taking part needs a product the user does not hold: lists the products that can be bought for the
 * activity. Choosing one prepares a checkout whose payment page opens in the browser and returns to [InfoBundle.deepLink].
 */
class ProductPurchasableDialogFragment : DialogFragment() {

    /** The activity the products are for, and the link that brings the user back to it after paying. */
    class InfoBundle(
        val executionMode: ExecutionMode,
        val entityId: String,
        val entityType: EntityType,
        val deepLink: String
    ) : Serializable

    /**
     * Read from the arguments on each access; null when they hold no InfoBundle under EXTRA_INFO.
     */
    private val info: InfoBundle? get() = arguments?.getSerializable(EXTRA_INFO) as? InfoBundle
    /**
     * Empty when no filter was passed; it goes unchanged to getPurchasableProducts.
     */
    private val filter: String get() = arguments?.getString(EXTRA_FILTER).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_purchasable, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity to query, the dialog closes before any view is wired.
        val info = info ?: return dismiss()
        val list = view.findViewById<LinearLayout>(R.id.products_list)
        val empty = view.findViewById<TextView>(R.id.products_empty)
        val loading = view.findViewById<ProgressBar>(R.id.products_loading)
        val repository = PaymentsRepository(requireContext().applicationContext)
        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed, and
        // rows are never added to a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getPurchasableProducts(info.executionMode, info.entityId, info.entityType, filter)
            }
            loading.visibility = View.GONE
            // A failed result has no data and counts as an empty list, so the empty text shows the
            // error message, or products_none when there is none.
            val products = result.getDataOrNull().orEmpty()
            empty.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE
            if (products.isEmpty()) {
                empty.text = result.getErrorMessage() ?: getString(R.string.products_none)
            }
            products.forEach { product ->
                val row = layoutInflater.inflate(R.layout.item_purchasable_product, list, false) as TextView
                // A missing name or currency becomes "" and a missing price 0.0, so a product with
                // no price shows an amount of 0.0.
                row.text = getString(R.string.product_row, product.name.orEmpty(), product.price?.amount ?: 0.0, product.price?.currency.orEmpty())
                row.setOnClickListener { buy(product, info) }
                list.addView(row)
            }
        }
    }

    /** Prepares the checkout (with the user's cart) through the product view model; its payment page opens in the browser. */
    private fun buy(product: Product, info: InfoBundle) {
        // No selected facility ("") is sent as null.
        val facilityId = Constants.SELECTED_FACILITY_ID.ifEmpty { null }
        ViewModelProvider(this).get(ProductViewModel::class.java)
            .prepareCheckout(requireContext(), product, PaymentType.Card, facilityId, true, info.deepLink, info.deepLink, null)
            .observe(viewLifecycleOwner) { result ->
                val url = result.getDataOrNull()?.url
                if (url != null) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    // The MAX_PURCHASES_REACHED code gets its own text; any other message is shown
                    // as it is, and no message at all gives the generic error.
                    val message = result.getErrorMessage()?.let { if (it == "MAX_PURCHASES_REACHED") getString(R.string.products_max_purchases_reached) else it }
                    Toast.makeText(requireContext(), message ?: getString(R.string.common_generic_error), Toast.LENGTH_LONG).show()
                }
                // Closes after the result arrives, whether or not the browser was opened.
                dismiss()
            }
    }

    companion object {
        private const val EXTRA_FILTER = "filter"
        private const val EXTRA_INFO = "info"

        /**
         * Both values go into the arguments, so the dialog keeps them when the system recreates
         * it.
         */
        fun newInstance(filter: String, info: InfoBundle) = ProductPurchasableDialogFragment().apply {
            arguments = bundleOf(EXTRA_FILTER to filter, EXTRA_INFO to info)
        }
    }
}
