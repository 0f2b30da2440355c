/*
 * Declares suspend storage for channels, with bulk insert and a non-null lookup by facility id.
 */
package app.dao

import app.events.model.Channel

abstract class ChannelDataSource {

    abstract suspend fun insertChannels(channels: List<Channel>)

    abstract suspend fun getChannelById(facilityId: String): Channel
}
