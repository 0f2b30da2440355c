/*
 * Holds one downloaded video's metadata together with its download state. The status, sizes and
 * progress fields are var, so the same record can be updated in place as the download advances.
 */
package app.events.model

import java.util.Date

/**
 * The last three fields default to zero, so a fresh record reports no size and no progress.
 */
data class VodDownloaded(
    val workId: String,
    val vodId: String,
    val categoryType: String,
    val trainerName: String,
    val duration: Int,
    val date: Date?,
    val music: String,
    val levelId: String,
    val levelName: String,
    val image: String,
    val url: String,
    val filePath: String,
    var status: Int,
    var fileSize: Long = 0,
    var currentFileSize: Long = 0,
    var progress: Int = 0) {
    /** The form the videos view model builds a download record in. */
    constructor(workId: String, id: String, title: String, trainer: String, videoDurationInSeconds: Int, creationDate: Date?,
                music: String, tag: String, category: String, portraitImageUrl: String, videoUrl: String,
                fileDownloadPath: String, downloadStatus: Int) :
            this(workId, id, title, trainer, videoDurationInSeconds, creationDate, music, tag, category, portraitImageUrl,
                videoUrl, fileDownloadPath, downloadStatus, 0L)

    /**
     * It is empty, but it lets extension functions be declared on the companion.
     */
    companion object
}
