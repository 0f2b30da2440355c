package com.solnotor.lorlalia.vod.data.local.model

import app.events.model.AggregatorFilter

/**
 * An aggregator as the content service describes it: its [type] is the content it lists, its fixed contents are
 * the videos then the events it names, and [isShowFilters] puts the "filters" tag on it.
 */
fun Aggregator(
    id: String, name: String, type: String, orderIndex: Int, vodsId: List<String>, eventsId: List<String>,
    filter: AggregatorFilter?, isShowFilters: Boolean
) = Aggregator(
    id = id, label = name, contentType = type, position = orderIndex, sortList = emptyList(),
    staticContentsId = vodsId + eventsId, filters = filter, tags = if (isShowFilters) listOf("filters") else emptyList()
)
