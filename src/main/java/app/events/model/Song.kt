/*
 * Mutable holder for a track's name, author, cover and URL.
 */
package app.events.model

data class Song (
    var trackName: String,
    var author: String,
    var cover: String,
    var url: String
)
