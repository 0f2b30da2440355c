/*
 * Loads the live sessions for one calendar day. A single day value serves as both ends of the
 * storage and service range queries, so this is a one-day case of the range search.
 */
package app.vod.repository

import app.cms.mapping.toSearchEvent
import app.events.model.LiveSession
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import resource.ApiResponse
import resource.NetworkBoundResource
import utils.DateUtils2
import java.util.Date

class EventsDayResource(
    date: Date,
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<List<LiveSession>, List<SearchEventModel>>(fetchFirst) {

    /**
     * Computed once at construction from the given Date by DateUtils2.toDateInt; every query below
     * passes it twice, as start and end.
     */
    private val day: Int = DateUtils2.toDateInt(date)

    override suspend fun shouldFetch(shouldFetch: List<LiveSession>?): Boolean {
        // The parameter is the loaded list. A fetch happens when storage flags the one-day range
        // for update or nothing was loaded, while an empty list alone does not trigger one.
        return this.repository.storage
            .mustUpdateEventsRange(this.day, this.day) || (shouldFetch == null )
    }

    override suspend fun loadFromDatabase(): List<LiveSession> {
        return this.repository.storage.searchEvents(this.day, this.day)
    }

    override suspend fun fetchFromRemote(): ApiResponse<List<SearchEventModel>> {
        return this.repository.service.searchEvents(this.repository.channelId, this.day, this.day)
    }

    override suspend fun saveCallResult(events: List<SearchEventModel>) {
        // Each SearchEventModel is mapped with toSearchEvent and stored together with the day
        // range it was fetched for.
        this.repository.storage.setSearchEvent(events.map { it.toSearchEvent() }, this.day, this.day)
    }
}
