/*
 * Declares suspend storage for Event and LiveSession records, with a replace limited to an Int
 * range.
 */
package app.dao

import app.events.model.Event
import app.events.model.LiveSession

abstract class EventDataSource {

    /**
     * Deletes only the from–to window, then inserts the list as given, so rows outside the window
     * stay.
     */
    open suspend fun replaceEvents(events: List<LiveSession>, from: Int, to: Int) {
        deleteEventsBetween(from, to)
        insertEvents(events)
    }

    abstract suspend fun insertEventEntities(events: List<Event>)

    abstract suspend fun insertEvents(events: List<LiveSession>)

    abstract suspend fun getEventsBetween(from: Int, to: Int): List<LiveSession>

    abstract suspend fun deleteEventsBetween(from: Int, to: Int)

    abstract suspend fun getEventById(id: String): Event
}
