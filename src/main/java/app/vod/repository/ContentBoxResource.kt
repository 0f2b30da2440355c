/*
 * Caches the channel's content boxes locally and saves the mapped models back. They are fetched
 * from the remote service with the repository's channel id and cache key when the stored list is
 * null, empty or flagged by storage as needing an update.
 */
package app.vod.repository

import app.cms.mapping.toContentBoxes
import app.events.model.ContentBox
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentBoxModel
import resource.ApiResponse
import resource.NetworkBoundResource

class ContentBoxResource(
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<ContentBox>, List<ContentBoxModel>>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<List<ContentBoxModel>> {
        // Besides the channel id, the request carries repository.cacheKey, so the remote call
        // depends on both values held by the repository.
        return this.repository.service.getContentBox(this.repository.channelId, this.repository.cacheKey)
    }

    override suspend fun shouldFetch(data: List<ContentBox>?): Boolean {
        return (data == null ||  data.isEmpty()) || this.repository.storage.mustUpdateContentBox()
    }

    override suspend fun loadFromDatabase(): List<ContentBox> {
        return this.repository.storage.getContentBox()
    }

    override suspend fun saveCallResult(contentBox: List<ContentBoxModel>) {
        // toContentBoxes maps the SDK models into the stored ContentBox type before setContentBox
        // writes them.
        this.repository.storage.setContentBox(contentBox.toContentBoxes())
    }
}
