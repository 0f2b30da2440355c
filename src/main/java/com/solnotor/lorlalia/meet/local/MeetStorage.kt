/*
 * Saves meeting heart rate points in MeetDatabase and reads them back by externalId; clear()
 * empties every table of that database, not only heart rate data.
 */
package com.solnotor.lorlalia.meet.local

import android.content.Context
import com.solnotor.lorlalia.meet.database.MeetDatabase
import heartrate.HeartRatePoint
import storage.Storage

class MeetStorage(context: Context) : Storage {

    private val database: MeetDatabase = MeetDatabase.getDatabase(context)

    override fun clear() {
        database.clearAllTables()
    }

    // region heartrate

    suspend fun addHRValue(hrData: HeartRatePoint) {
        database.heartRateDao().insert(hrData)
    }

    suspend fun getHearRatePoints(externalId: String): List<HeartRatePoint> {
        return database.heartRateDao().getHeartRatePoints(externalId)
    }

    // endregion

}
