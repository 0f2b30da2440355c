/*
 * Answers whether one video, given by vodId, is bookmarked by looking it up in local storage. A
 * refresh pulls the whole bookmark list for the channel and stores every entry, not only this one.
 */
package app.vod.repository

import app.events.model.VodBookmark
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkedModel
import resource.ApiResponse
import resource.NetworkBoundResource

class SingleVodBookmarkResource(
    fetchFirst: Boolean,
    private val repository: VodRepository,
    private val vodId: String
) : NetworkBoundResource<Boolean, List<VodBookmarkedModel>>(fetchFirst) {

    override suspend fun loadFromDatabase(): Boolean {
        return this.repository.storage.getVodBookmarked(vodId) != null
    }

    override suspend fun shouldFetch(data: Boolean?): Boolean {
        // The loaded flag is ignored: a fetch depends only on mustUpdateVodsBookmark, so an
        // unbookmarked video alone never triggers a fetch.
        return this.repository.storage.mustUpdateVodsBookmark()
    }

    override suspend fun fetchFromRemote(): ApiResponse<List<VodBookmarkedModel>> {
        return this.repository.service.getVodBookmarked(this.repository.channelId)
    }

    override suspend fun saveCallResult(item: List<VodBookmarkedModel>) {
        // Only the vod id of each model is kept when building the VodBookmark entries.
        this.repository.storage.setVodsBookmarked(item.map { VodBookmark(it.getVodId() ?: "") })
    }
}
