/*
 * Provides a single event by id, read from local storage. It is fetched again from the remote
 * service for the repository's channel when it is absent or storage's mustUpdateEvent reports it
 * stale for that id.
 */
package app.vod.repository

import app.cms.mapping.toEvent
import app.events.model.Event
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventModel
import resource.ApiResponse
import resource.NetworkBoundResource

class EventResource(
    fetchFirst: Boolean,
    private val repository: VodRepository,
    private val eventId: String
) : NetworkBoundResource<Event, EventModel>(fetchFirst) {

    override suspend fun fetchFromRemote(): ApiResponse<EventModel> {
        return this.repository.service.getEvent(this.repository.channelId, this.eventId)
    }

    override suspend fun shouldFetch(data: Event?): Boolean {
        // Null means nothing is stored for this id; an existing event is fetched again only when
        // mustUpdateEvent(eventId) is true.
        return data == null || this.repository.storage.mustUpdateEvent(this.eventId)
    }

    override suspend fun loadFromDatabase(): Event? {
        return this.repository.storage.getEvent(this.eventId)
    }

    override suspend fun saveCallResult(eventModel: EventModel) {
        // The mapped event is added on its own through addEvent.
        this.repository.storage.addEvent(eventModel.toEvent())
    }
}
