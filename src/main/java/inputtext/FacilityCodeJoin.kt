package inputtext

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.api.getDataOrNull
import app.api.getErrorMessage
import app.facility.FacilityViewModel
import app.facilitycode.FacilityCodeViewModel
import resource.Resource
import result.ApiResult

/**
 * The join by facility code, whether typed or read by the scanner: the code is looked up on the service, then the
 * facility found is joined (and becomes the selected one). The answer is the facility's name, or the code's error.
 */
fun joinByFacilityCode(
    context: Context,
    code: String,
    codeViewModel: FacilityCodeViewModel,
    facilityViewModel: FacilityViewModel,
): LiveData<ApiResult<String>> {
    val result = MediatorLiveData<ApiResult<String>>()
    val lookup = codeViewModel.getFacilityByFacilityCode(context, code.trim())
    result.addSource(lookup) { found ->
        result.removeSource(lookup)
        val facility = found.getDataOrNull()
        val facilityId = facility?.facilityId
        if (facilityId == null) {
            result.value = ApiResult.error(found.getErrorMessage(""))
            return@addSource
        }
        val join = facilityViewModel.joinFacility(context, facilityId, mapOf(facilityId to true))
        result.addSource(join) { joined: Resource<Boolean> ->
            when (joined.status) {
                Resource.Status.LOADING -> Unit
                Resource.Status.SUCCESS -> {
                    result.removeSource(join)
                    result.value = ApiResult.success(facility.name ?: facilityId)
                }
                Resource.Status.ERROR -> {
                    result.removeSource(join)
                    result.value = ApiResult.error(joined.message)
                }
            }
        }
    }
    return result
}

/** Observes [joinByFacilityCode] once, until its answer. */
fun LiveData<ApiResult<String>>.observeAnswer(owner: LifecycleOwner, onAnswer: (ApiResult<String>) -> Unit) =
    observe(owner) { onAnswer(it) }
