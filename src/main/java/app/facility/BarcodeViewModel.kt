/*
 * Lets a screen load a facility's barcode and save a new one through a facility repository that
 * the ViewModel builds on first use and keeps until it is cleared. Loads return the repository's
 * LiveData as is. Saves pass through BarcodeErrorTransform, so a failed result carries a localized
 * message chosen by HTTP status.
 */
package app.facility

import android.content.Context
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeBody
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import di.ServiceLocator
import facility.FacilityRepository
import facilityremote.FacilityRemoteSource
import resource.Resource
import retrofit2.HttpException

open class BarcodeViewModel : ViewModel() {

    private var repository: FacilityRepository? = null

    override fun onCleared() {
        repository = null
        ServiceLocator.clear()
    }

    fun fetchBarcodeResponse(context: Context, facilityId: String, isAuto: Boolean): LiveData<Resource<BarcodeResponse>> {
        return getRepository(context).getBarcode(facilityId, isAuto)
    }

    /**
     * Each emitted Resource is mapped. Success and loading pass through unchanged, and only ERROR
     * results get their message replaced.
     */
    fun fetchBarcode(context: Context, facilityId: String, barcode: String): LiveData<Resource<Unit>> {
        return Transformations.map(
            getRepository(context).saveBarcode(BarcodeBody(facilityId, barcode)),
            BarcodeErrorTransform(context)
        )
    }

    /**
     * Builds the repository once from the application context rather than the caller's context,
     * then reuses it until onCleared drops it.
     */
    protected fun getRepository(context: Context): FacilityRepository {
        if (repository == null) {
            synchronized(this) {
                repository = context.applicationContext.let {
                    FacilityRepository(
                        FacilityRemoteSource(it, AppDispatchers),
                        FacilityStorage(it)
                    )
                }
            }
        }
        return repository!!
    }

    // Replaces the message of a failed result with a readable one; a 409 conflict has its own text.
    class BarcodeErrorTransform<I, O> (private val context: Context) : Function<I, O> {

        override fun apply(input: I): O {
            val result = input as Resource<*>
            if (result.status == Status.ERROR) {
                val error = result.error
                // Only an HttpException with code 409 gets the conflict text. Any other error,
                // including a null error or a 500, gets the generic text.
                val errorMessage = if (error is HttpException && error.code() == 409)
                    context.getString(
                        R.string.barcode_input_error_409_description
                    )
                else
                    context.getString(
                        R.string.barcode_input_error_description
                    )

                result.message = errorMessage
            }
            // Returns the same Resource after changing its message in place. The casts assume the
            // mapped LiveData emits Resource values.
            return result as O
        }
    }

}
