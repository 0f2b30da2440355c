package com.solnotor.lorlalia.vod.data.local.model

import app.events.model.AggregatorFilter

/**
 * An aggregator as the content service describes it: its [type] is the content it lists, its fixed contents are
 * the videos then the events it names, [tags] are the service's (e.g. "seeall") and [isShowFilters] adds the
 * "filters" tag.
 */
fun Aggregator(
    id: String, name: String, type: String, orderIndex: Int, vodsId: List<String>, eventsId: List<String>,
    filter: AggregatorFilter?, isShowFilters: Boolean, tags: List<String> = emptyList()
) = Aggregator(
    id = id, label = name, contentType = type, position = orderIndex, sortList = emptyList(),
    staticContentsId = vodsId + eventsId, filters = filter, tags = tags + if (isShowFilters) listOf("filters") else emptyList()
)
