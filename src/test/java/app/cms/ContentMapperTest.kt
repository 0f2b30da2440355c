/*
 * Tests the functions that map CMS models to app content. splitContentAggregations sorts mixed
 * entities into vods, events and categories; toEvent, toSearchEvent, toAggregators, toVod and
 * toSong each map one model. The cases pin down edge behaviour: case-sensitive type matching, a
 * blank-id fallback on one path only, unparsable dates, null ids and images with no sizes.
 */
package app.cms

import app.cms.mapping.splitContentAggregations
import app.cms.mapping.toAggregators
import app.cms.mapping.toEvent
import app.cms.mapping.toSearchEvent
import app.cms.mapping.toSong
import app.cms.mapping.toVod
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.AggregatorModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ContentAggregationsEntity
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.EventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ImageItem
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.ResolutionItem
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SearchEventModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.SongModel
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.UserBookingDetails
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VideoFile
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.VodModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ContentMapperTest {

    @Test
    fun aggregationSplitsByExactTypeAndDropsOthers() {
        val items = listOf(
            ContentAggregationsEntity(entityType = "Vod", id = "v1", title = "A"),
            ContentAggregationsEntity(entityType = "Event", id = "e1", title = "B"),
            ContentAggregationsEntity(entityType = "Category", id = "c1", name = "Yoga"),
            ContentAggregationsEntity(entityType = "vod", id = "v2"),
            ContentAggregationsEntity(entityType = "Trainer", id = "t1")
        )
        // Matching is exact and case-sensitive. "vod" is dropped just like "Trainer", so each list
        // gets one item.
        val split = items.splitContentAggregations()
        assertEquals(listOf("v1"), split.vods.map { it.id })
        assertEquals(listOf("e1"), split.events.map { it.id })
        // Categories expose their id through getId(), not through an id property.
        assertEquals(listOf("c1"), split.categories.map { it.getId() })
        // Videos on this path carry no playable files.
        assertEquals(emptyList<Any>(), split.vods.single().videos)
    }

    @Test
    fun physicalActivityFallsBackToTheSecondIdOnlyOnTheEntityPath() {
        // On the entity path a blank physicalActivityId counts as missing and
        // mwcPhysicalActivityId replaces it. toEvent keeps the blank value unchanged.
        val entity = ContentAggregationsEntity(entityType = "Event", id = "e1", physicalActivityId = " ", mwcPhysicalActivityId = "pa-2")
        assertEquals("pa-2", listOf(entity).splitContentAggregations().events.single().physicalActivityId)
        assertEquals(" ", EventModel(id = "e1", physicalActivityId = " ").toEvent().physicalActivityId)
    }

    @Test
    fun plannedDatesGivePartitionDaysAndMissingOnesZero() {
        val event = EventModel(id = "e", plannedStart = "2024-03-05 10:00:00", plannedEnd = "not a date").toEvent()
        // The partition date is the planned start formatted as yyyyMMdd in the default zone and
        // read as an Int. The expected value is computed the same way, so the result does not
        // depend on the machine's zone.
        assertEquals(java.text.SimpleDateFormat("yyyyMMdd").format(event.plannedStart!!).toInt(), event.plannedStartPartitionDate)
        assertNull(event.plannedEnd)
        // An unparsable end gives a null date and a partition day of 0.
        assertEquals(0, event.plannedEndPartitionDate)
    }

    @Test
    fun aSearchedSessionIsJoinedOnlyWhenItsBookingSaysBooked() {
        // Only isBooked decides participation: the user id is the same in both cases.
        fun joined(booked: Boolean) = SearchEventModel(id = "s", userBookingDetails = UserBookingDetails(userId = "u", isBooked = booked))
            .toSearchEvent().isParticipant
        assertEquals(listOf(true, false), listOf(joined(true), joined(false)))
    }

    @Test
    fun aggregatorsAreNumberedInServerOrder() {
        // position is the index in the input list. A null id becomes an empty string, while the
        // type is kept as contentType.
        val aggregators = listOf(AggregatorModel(id = "a"), AggregatorModel(id = null, type = "Vod"), AggregatorModel(id = "c")).toAggregators()
        assertEquals(listOf(0, 1, 2), aggregators.map { it.position })
        assertEquals("", aggregators[1].id)
        assertEquals("Vod", aggregators[1].contentType)
    }

    @Test
    fun vodKeepsItsFilesAndMissingLanguagesBecomeEmpty() {
        val vod = VodModel(
            id = "v", duration = 20, videos = listOf(VideoFile("http://x", "m3u8", listOf(ResolutionItem("sd", "http://x/sd"))))
        ).toVod()
        assertEquals(20, vod.duration)
        // The file's sizes keep their addresses, which a download takes.
        assertEquals("http://x/sd", vod.getVideoUrl("sd"))
        assertEquals(emptyList<String>(), vod.supportedLanguages)
    }

    @Test
    fun anImageWithoutSizesGivesAnEmptyAddress() {
        // An image with no sizes still gives a first image URL, as an empty string, not null.
        val vod = VodModel(id = "v", images = listOf(ImageItem("http://x", "jpg", emptyList()))).toVod()
        assertEquals("", vod.getFirstImageUrl())
    }

    @Test
    fun songIsNullOnlyWithoutModel() {
        // Only a null model maps to null. An empty SongModel maps to a song with an empty track
        // name.
        assertNull((null as SongModel?).toSong())
        assertEquals("", SongModel().toSong()!!.trackName)
    }
}
