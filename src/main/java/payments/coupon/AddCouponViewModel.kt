package payments.coupon

import android.content.Context
import androidx.lifecycle.liveData
import base.BaseViewModel
import kotlinx.coroutines.Dispatchers

/**
 * Add coupon view model. Build for AddCouponDialogFragment.
 */
class AddCouponViewModel : BaseViewModel() {

    /**
     * Prevalidate a coupon code for the given product, as LiveData.
     */
    fun prevalidateCoupon(context: Context, code: String, product: String) = liveData(Dispatchers.IO) {
        // Runs on the IO dispatcher and emits exactly one value, the repository result, whether it
        // succeeded or failed.
        val result = getPaymentRepository(context).prevalidateCoupon(code, product)
        emit(result)
    }

}
