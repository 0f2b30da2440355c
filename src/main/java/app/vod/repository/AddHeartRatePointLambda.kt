/*
 * Stores one heart-rate sample through the repository's storage and reports progress into a
 * LiveData scope. It emits loading before the write and success after it.
 */
package app.vod.repository

import androidx.lifecycle.LiveDataScope
import app.events.model.VodHeartRatePoint
import resource.Resource

internal class AddHeartRatePointLambda(
    private val heartRate: Int,
    private val userTimerMills: Long,
    private val repository: VodRepository
) {

    /**
     * As an operator invoke, an instance is called like a function with the scope. If
     * addHeartRatePoint throws, the success value is never emitted.
     */
    suspend operator fun invoke(scope: LiveDataScope<Resource<Unit>>) {
        scope.emit(Resource.loading<Unit>())
        // the id and the remaining field keep their default values
        val point = VodHeartRatePoint(heartRate = heartRate, userTimerMills = userTimerMills)
        repository.storage.addHeartRatePoint(point)
        scope.emit(Resource.success(Unit))
    }
}
