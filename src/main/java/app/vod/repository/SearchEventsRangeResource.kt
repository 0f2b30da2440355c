/*
 * Makes sure events for a date range are held in local storage, and reports only whether any are
 * stored rather than the events themselves. The range search is fetched for the repository's
 * channel and saved under the same start and end days.
 */
package app.vod.repository

import app.cms.mapping.toSearchEvent
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import resource.ApiResponse
import resource.NetworkBoundResource
import utils.DateUtils2
import java.util.Date

class SearchEventsRangeResource(
    startDate: Date,
    endDate: Date,
    fetchFirst: Boolean,
    private val repository: VodRepository
) : NetworkBoundResource<Boolean, List<SearchEventModel>>(fetchFirst) {

    private val endDay: Int = DateUtils2.toDateInt(endDate)
     private val startDay: Int  = DateUtils2.toDateInt(startDate)

    // the loaded value tells whether any events are stored for the range
    override suspend fun shouldFetch(shouldFetch: Boolean?): Boolean {
        // A fetch runs when storage flags the range, when nothing was loaded, or when the loaded
        // value is false. For example, a range with stored events and no update flag gives false,
        // false and false, so no fetch.
        return (this.repository.storage.mustUpdateEventsRange(this.startDay, this.endDay)
                || shouldFetch == null) || !shouldFetch
    }

    override suspend fun loadFromDatabase(): Boolean {
        // searchEvents returns the stored sessions for the range, and only whether that list is
        // non-empty is kept.
        return !this.repository.storage.searchEvents(this.startDay, this.endDay).isEmpty()
    }

    override suspend fun fetchFromRemote(): ApiResponse<List<SearchEventModel>> {
        return this.repository.service.searchEvents(this.repository.channelId, this.startDay, this.endDay)
    }

    override suspend fun saveCallResult(events: List<SearchEventModel>) {
        this.repository.storage.setSearchEvent(events.map { it.toSearchEvent() }, this.startDay, this.endDay)
    }
}
