package payments.coupon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.api.getErrorMessage
import app.api.getOrThrow
import app.api.isSuccess
import autoclear.autoCleared
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.databinding.FragmentAddCouponDialogBinding
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.pay.model.coupons.CouponsPrevalidateResponse
import errors.ErrorMessages

/**
 * Entry way for a coupon code fragment modal, that will prevalidate the code through API.
 */
class AddCouponDialogFragment: BottomSheetDialogFragment() {
    /**
     * Cleared when the view is destroyed, so every access goes through a null-safe call.
     */
    private var binding: FragmentAddCouponDialogBinding? by autoCleared()
    private var promoCodeCallback: ((Pair<CouponsPrevalidateResponse, String>) -> Unit)? = null

    /**
     * Scoped to this fragment rather than its activity, and created on first use.
     */
    private val viewModel: AddCouponViewModel by lazy {
        ViewModelProvider(this).get(AddCouponViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAddCouponDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Public companion object to start the fragment.
     */
    companion object Launcher {

        /**
         * Show dialog [AddCouponDialogFragment] for the given purchase [product].
         * When the user add a coupon and it validates correctly through the API, the
         * callback receives the [CouponsPrevalidateResponse] paired with the entered code.
         */
        fun show(fragmentManager: FragmentManager, product: String,
                 onPromoCodeValidated: (Pair<CouponsPrevalidateResponse, String>) -> Unit) {
            AddCouponDialogFragment().apply {
                // The product travels in the arguments bundle; submitCoupon reads it back under
                // the same key.
                arguments = Bundle().apply {
                    putString("product_extra", product)
                }
                promoCodeCallback = onPromoCodeValidated
            }.show(fragmentManager, "AddCouponDialogFragment")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet that the system recreated has no callback to hand a coupon to: it closes, and
        // the caller's coupon button opens a new one.
        if (promoCodeCallback == null) return dismiss()

        binding?.submitButton?.setOnClickListener { onSubmitClick(it) }
    }

    // Prevalidate the coupon code through the API, if it's ok, it will
    // close the dialog, if something went wrong, it will show the error, as a localized string
    private fun prevalidateCoupon(code: String, product: String) {
        // Each submit builds a new LiveData with its own observer tied to the fragment's
        // lifecycle, so every click sends its own request.
        viewModel.prevalidateCoupon(requireContext(), code, product).observe(this) {
            it?.let { result ->
                if (result.isSuccess) {
                    result.getOrThrow().let { prevalidatedCoupon ->
                        promoCodeCallback?.invoke(prevalidatedCoupon to code)
                        // The callback runs before dismissal and receives the response paired with
                        // the code as typed.
                        dismiss()
                    }
                } else {
                    // Falls back to the generic error both when the result carries no message and
                    // when localize returns null for it.
                    binding?.couponInputLayout?.error =
                        result.getErrorMessage()?.let { errorMessage ->
                            ErrorMessages.localize(requireContext(), errorMessage)
                                    ?: getString(R.string.common_generic_error)
                        } ?: getString(R.string.common_generic_error)
                }
            }
        }
    }

    private fun submitCoupon() {
        // Without a product argument the click does nothing.
        arguments?.getString("product_extra")?.let { product ->
            prevalidateCoupon(binding?.couponEditText?.text.toString(), product)
        }
    }

    private fun onSubmitClick(view: View) {
        submitCoupon()
    }
}
