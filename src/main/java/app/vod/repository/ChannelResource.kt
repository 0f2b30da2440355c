/*
 * Resolves the channel tied to an app facility id. It reads the channel from local storage and
 * fetches it by facility id from the remote service when it is missing or storage reports it
 * stale, with every lookup keyed by the appFacilityId given at construction.
 */
package app.vod.repository

import app.cms.mapping.toChannel
import app.events.model.Channel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ChannelData
import resource.ApiResponse
import resource.NetworkBoundResource

class ChannelResource(
    fetchFirst: Boolean,
    private val repository: VodRepository,
    private val appFacilityId: String
) : NetworkBoundResource<Channel, ChannelData>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<ChannelData> {
        return this.repository.service.getChannelByFacilityId(this.appFacilityId)
    }

    /**
     * Only null counts as missing here, since there is no empty case for a single channel.
     */
    override suspend fun shouldFetch(channel: Channel?): Boolean {
        return channel == null || this.repository.storage.mustUpdateChannelByFacilityId(this.appFacilityId)
    }

    override suspend fun loadFromDatabase(): Channel? {
        return this.repository.storage.getChannelByAppFacilityId(this.appFacilityId)
    }

    override suspend fun saveCallResult(channelData: ChannelData) {
        // toChannel receives the same facility id that loadFromDatabase queries with.
        val channel = channelData.toChannel(this.appFacilityId)
        this.repository.storage.addChannel(channel)
    }
}
