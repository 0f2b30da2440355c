/*
 * Supplies the full list of bookmarked videos from local storage. The channel's remote bookmark
 * list is fetched and stored whenever storage reports the bookmarks as due for update.
 */
package app.vod.repository

import app.events.model.VodBookmark
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodBookmarkedModel
import resource.ApiResponse
import resource.NetworkBoundResource

class VodBookmarksResource(
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<VodBookmark>, List<VodBookmarkedModel>>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<List<VodBookmarkedModel>> {
        return this.repository.service.getVodBookmarked(this.repository.channelId)
    }

    override suspend fun shouldFetch(vod: List<VodBookmark>?): Boolean {
        // The loaded list is not consulted, so a null or empty bookmark list alone never causes a
        // fetch; only mustUpdateVodsBookmark does.
        return this.repository.storage.mustUpdateVodsBookmark()
    }

    override suspend fun loadFromDatabase(): List<VodBookmark> {
        return this.repository.storage.getVodsBookmarked()
    }

    override suspend fun saveCallResult(vodsBookmarked: List<VodBookmarkedModel>) {
        // Builds a VodBookmark from each model's vod id, the same mapping
        // SingleVodBookmarkResource uses, so both resources write the same stored form.
        this.repository.storage.setVodsBookmarked(vodsBookmarked.map { VodBookmark(it.getVodId() ?: "") })
    }
}
