/*
 * Declares suspend storage for VOD bookmarks, completed VOD entities, series and heart-rate watch
 * points. Each of the two replace methods clears one group of rows before inserting, so the given
 * list becomes that group's full contents.
 */
package app.dao

import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodHeartRatePoint

abstract class VodDataSource {

    /**
     * Clears through deleteAllBookmarks, not deleteAllVods, before inserting.
     */
    open suspend fun replaceVods(vods: List<VodBookmark>) {
        deleteAllBookmarks()
        insertVods(vods)
    }

    /**
     * Uses the same delete-then-insert order for VodCompleted rows, so an empty list clears them.
     */
    open suspend fun replaceVodEntities(vods: List<VodCompleted>) {
        deleteAllVodEntities()
        insertVodEntities(vods)
    }

    abstract suspend fun insertVods(vods: List<VodBookmark>)

    abstract suspend fun insertVodEntities(vods: List<VodCompleted>)

    abstract suspend fun insertSeries(vods: List<Vod>)

    abstract suspend fun insertWatchPoint(point: VodHeartRatePoint)

    /**
     * Takes the same VodBookmark type as insertVods.
     */
    abstract suspend fun insertBookmark(vodBookmark: VodBookmark)

    abstract suspend fun getAllVods(): List<VodBookmark>

    /**
     * Returns a non-null VodBookmark, so the implementation decides what an unknown id does.
     */
    abstract suspend fun getVodById(vodId: String): VodBookmark

    abstract suspend fun getVodEntityById(vodId: String): VodCompleted

    abstract suspend fun getAllVodEntities(): List<VodCompleted>

    abstract suspend fun getSeriesById(id: String): Vod

    abstract suspend fun deleteAllVods()

    abstract suspend fun deleteAllBookmarks()

    abstract suspend fun deleteAllVodEntities()

    abstract suspend fun deleteVodById(vodId: String)

    abstract suspend fun getAllWatchPoints(): List<VodHeartRatePoint>

    abstract suspend fun deleteAllHeartRatePoints()
}
