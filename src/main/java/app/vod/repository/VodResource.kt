/*
 * Provides one video by vodId from local storage and adds the mapped video to storage. It is
 * fetched from the remote service for the repository's channel when it is absent or storage's
 * mustUpdateVod reports it stale.
 */
package app.vod.repository

import app.cms.mapping.toVod
import app.events.model.Vod
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodModel
import resource.ApiResponse
import resource.NetworkBoundResource

class VodResource(
    fetchFirst: Boolean,
    private val repository: VodRepository,
    private val vodId: String
) : NetworkBoundResource<Vod, VodModel>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<VodModel> {
        return this.repository.service.getVod(this.repository.channelId, this.vodId)
    }

    override suspend fun shouldFetch(vod: Vod?): Boolean {
        // A stored video is kept until mustUpdateVod(vodId) returns true, and a missing one is
        // always fetched.
        return vod == null || this.repository.storage.mustUpdateVod(this.vodId)
    }

    override suspend fun loadFromDatabase(): Vod? {
        return this.repository.storage.getVod(this.vodId)
    }

    override suspend fun saveCallResult(vodModel: VodModel) {
        // toVod converts the SDK model before addVod stores it.
        this.repository.storage.addVod(vodModel.toVod())
    }
}
