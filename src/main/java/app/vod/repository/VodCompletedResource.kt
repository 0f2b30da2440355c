/*
 * Supplies the list of completed videos from local storage and saves the models mapped with
 * toVodCompleted. The list is refreshed from the channel's remote completion list when storage
 * reports it due for update.
 */
package app.vod.repository

import app.cms.mapping.toVodCompleted
import app.events.model.VodCompleted
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodCompletedModel
import resource.ApiResponse
import resource.NetworkBoundResource

class VodCompletedResource(
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<VodCompleted>, List<VodCompletedModel>>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<List<VodCompletedModel>> {
        return this.repository.service.getVodCompleted(this.repository.channelId)
    }

    override suspend fun shouldFetch(data: List<VodCompleted>?): Boolean {
        // Only mustUpdateVodsCompleted is checked, so a null or empty stored list does not cause a
        // fetch by itself.
        return this.repository.storage.mustUpdateVodsCompleted()
    }

    override suspend fun loadFromDatabase(): List<VodCompleted> {
        return this.repository.storage.getVodsCompleted()
    }

    override suspend fun saveCallResult(vodsBookmarked: List<VodCompletedModel>) {
        // Each completion model is mapped to VodCompleted, and the whole list goes to
        // setVodsCompleted.
        this.repository.storage.setVodsCompleted(vodsBookmarked.map { it.toVodCompleted() })
    }
}
