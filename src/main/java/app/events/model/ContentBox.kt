/*
 * Holds one content entry's channel, titles, images, video link, tags and aggregators as mutable
 * fields.
 */
package app.events.model

import com.solnotor.lorlalia.vod.data.local.model.Aggregator

data class ContentBox(
    var id: String,
    var channelId: String,
    var title: String,
    var subTitle: String,
    var image: List<Image>,
    var video: String,
    var tags: List<String>,
    var aggregators: List<Aggregator>
)
