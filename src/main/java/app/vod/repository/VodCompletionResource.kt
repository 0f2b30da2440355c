/*
 * Reports the completion record of one video, by vodId, from local storage. A refresh fetches and
 * stores the channel's whole completion list, using the same staleness check and storage write as
 * VodCompletedResource.
 */
package app.vod.repository

import app.cms.mapping.toVodCompleted
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodCompletedModel
import app.events.model.VodCompleted
import resource.ApiResponse
import resource.NetworkBoundResource

class VodCompletionResource(
    fetchFirst: Boolean,
    private val repository: VodRepository,
    private val vodId: String
) : NetworkBoundResource<VodCompleted, List<VodCompletedModel>>(fetchFirst) {

    override suspend fun loadFromDatabase(): VodCompleted? {
        // The nullable result from storage is passed through unchanged.
        return this.repository.storage.getVodCompleted(this.vodId)
    }

    override suspend fun shouldFetch(data: VodCompleted?): Boolean {
        // A missing record never triggers a fetch on its own; only mustUpdateVodsCompleted
        // decides.
        return this.repository.storage.mustUpdateVodsCompleted()
    }

    override suspend fun fetchFromRemote(): ApiResponse<List<VodCompletedModel>> {
        return this.repository.service.getVodCompleted(this.repository.channelId)
    }

    override suspend fun saveCallResult(item: List<VodCompletedModel>) {
        this.repository.storage.setVodsCompleted(item.map { it.toVodCompleted() })
    }
}
