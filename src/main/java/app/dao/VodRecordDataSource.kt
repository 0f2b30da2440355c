/*
 * Declares suspend storage for downloaded VOD records keyed by vod id; the nullable result of
 * getVodRecord lets a missing record come back as null.
 */
package app.dao

import app.events.model.VodDownloaded

abstract class VodRecordDataSource {
    
    abstract suspend fun insertVodRecord(vod: VodDownloaded)
    
    abstract suspend fun getVodRecord(vodId: String): VodDownloaded?
    
    abstract suspend fun getVodRecordsByStatus(status: Int): List<VodDownloaded>
    
    abstract suspend fun deleteVodRecord(vodId: String)
}
