/*
 * Maps any resource to a Boolean resource that stays loading while the source is loading and
 * becomes success(true) for every other status, errors included.
 */
package app.coach.data

import com.solnotor.lorlalia.sdk.android.arch.core.Status
import androidx.arch.core.util.Function
import resource.Resource

class LoadingStateMapper<I, O> : Function<Resource<*>, Resource<Boolean>> {
    override fun apply(resource: Resource<*>): Resource<Boolean> {
        return when (resource.status) {
            Status.LOADING -> Resource.loading()
            else -> Resource.success(true)
        }
    }
}
