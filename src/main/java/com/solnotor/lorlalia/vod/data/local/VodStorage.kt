package com.solnotor.lorlalia.vod.data.local

import android.content.Context
import android.content.SharedPreferences

import com.solnotor.lorlalia.vod.data.local.database.VodDatabase
import com.solnotor.lorlalia.vod.data.local.database.VodDownloadDatabase

import app.events.model.Category
import app.events.model.Channel
import app.events.model.ContentBox
import app.events.model.Event
import app.events.model.LiveSession
import app.events.model.Trainer
import app.events.model.Vod
import app.events.model.VodBookmark
import app.events.model.VodCompleted
import app.events.model.VodDownloaded
import app.events.model.VodHeartRatePoint

import storage.Storage

import java.util.Calendar
import java.util.Date

import util.addTime

/**
 * Local cache for the video-on-demand area, backed by two Room databases and one private
 * preferences file that holds the last-update times read by the mustUpdate checks.
 */
class VodStorage(context: Context): Storage {

    companion object {
        private const val STORAGE_NAME = "VodStorage"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(
        STORAGE_NAME,
        Context.MODE_PRIVATE
    )

    private val vodDatabase: VodDatabase = VodDatabase.getDatabase(context)
    private val downloadDatabase: VodDownloadDatabase = VodDownloadDatabase.getDatabase(context)

    /**
     * Wipes both databases and every preference, including all update times, so every mustUpdate
     * check returns true afterwards. clearAllTables is not a suspend call, and Room refuses it on
     * the main thread, so callers must run this on a background thread.
     */
    override fun clear() {
        vodDatabase.clearAllTables()
        downloadDatabase.clearAllTables()
        preferences.edit().clear().apply()
    }

    /**
     * Function to set Channel ID in shared preferences.
     * @param id is the stored channel id.
     */
    fun storeChannelId(id: String) {
        preferences.edit().putString("channelId", id).apply()
    }


    /**
     * Function to get stored channel Id from shared preferences.
     * @return String value of stored channel id.
     */
    fun getChannelIdStored(): String {
        // Returns an empty string when no channel id has been stored yet.
        return preferences.getString("channelId", "") ?: ""
    }

    /**
     * Function to insert a Channel into database and store its update time.
     *
     * @param channel is the channel to insert
     */
    suspend fun addChannel(channel: Channel){
        vodDatabase.contentDao().insertChannels(listOf(channel))
        // The update time is written only after the insert returns, so a failed insert leaves the
        // old time and the channel is still reported as stale. The time is stored under both the
        // channel id and the facility id; mustUpdateChannelByFacilityId reads the facility key.
        preferences.edit().putLong(channel.getId(), Calendar.getInstance().timeInMillis).apply()
        preferences.edit().putLong(channel.getAppFacilityId(), Calendar.getInstance().timeInMillis).apply()
    }

    /**
     * Function to insert a list of Trainers into database and store the update time.
     *
     * @param list is the list of trainers to insert
     */
    suspend fun addTrainers(list: List<Trainer>) {
        vodDatabase.trainerDao().insertTrainers(list)
        preferences.edit().putLong("trainers", Calendar.getInstance().timeInMillis).apply()
    }

    /**
     * Function to get the Trainer that matches userId
     * @param userId is the user id to match to get the trainer
     */
    suspend fun getTrainer(userId: String) = vodDatabase.trainerDao().getTrainerById(userId)

    /**
     * Function to get all Trainers stored in database
     */
    suspend fun getTrainers() = vodDatabase.trainerDao().getAllTrainers()

    /**
     * Function to insert a Vod into database and store its update time.
     *
     * @param vod is the Vod to insert
     */
    suspend fun addVod(vod: Vod) {
        vodDatabase.vodDao().insertSeries(listOf(vod))
        // The raw vod id is the preference key, in the same file as fixed keys such as "trainers"
        // and "category".
        preferences.edit().putLong(vod.id, Calendar.getInstance().timeInMillis).apply()
    }

    /**
     * Funtion to get a single Vod that match id
     * @param id is the vod id to match to get vod
     */
    suspend fun getVod(id: String) = vodDatabase.vodDao().getSeriesById(id)

    /**
     * Function to insert a VodBookmark into database.
     *
     * @param vodBookmark is the VodBookmark to insert
     */
    suspend fun addVodBookmark(vodBookmark: VodBookmark){
        vodDatabase.vodDao().insertBookmark(vodBookmark)
    }

    suspend fun getVodBookmarked(id: String): VodBookmark {
        return vodDatabase.vodDao().getVodById(id)
    }

    /**
     * Function to delete a VodBookmarked by Id
     * @param vodId is the vod id to delete
     */
    suspend fun removeVodBookmark(vodId: String){
        vodDatabase.vodDao().deleteVodById(vodId)
    }

    suspend fun getVodsBookmarked(): List<VodBookmark> = vodDatabase.vodDao().getAllVods()

    suspend fun setVodsBookmarked(vods: List<VodBookmark>){
        vodDatabase.vodDao().replaceVods(vods)
        preferences.edit().putLong("vodsBookmark", Calendar.getInstance().timeInMillis).apply()
    }

    /**
     * Function to insert a VodDownloaded into database.
     *
     * @param vodDownloaded is the downloaded Vod to insert
     */
    suspend fun addVodDownloaded(vodDownloaded: VodDownloaded){
        downloadDatabase.downloadDao().insertVodRecord(vodDownloaded)
    }

    /**
     * Funtion to get a single DownloadVod that match vodId
     * @param vodId is the vod id to match to get vod
     */
    suspend fun getVodDownloaded(vodId: String): VodDownloaded? { return downloadDatabase.downloadDao().getVodRecord(vodId) }

    suspend fun getVodsDownloaded(status: Int) = downloadDatabase.downloadDao().getVodRecordsByStatus(status)

    /**
     * Function to delete a DownloadVod by Id
     * @param vodId is the vod id to delete
     */
    suspend fun removeVodDownloaded(vodId: String){
        downloadDatabase.downloadDao().deleteVodRecord(vodId)
    }


    /**
     * Function to store a list of Categories into database and store the update time.
     *
     * @param categories is the list of Categories to store
     */
    suspend fun setCategories(categories: List<Category>) {
        vodDatabase.categoryDao().replaceCategories(categories)
        preferences.edit().putLong("category", Calendar.getInstance().timeInMillis).apply()
    }

    /**
     * Replaces the cached events for the from..to window and stores its update time.
     */
    suspend fun setSearchEvent(event: List<LiveSession>, from: Int, to: Int){
        vodDatabase.workoutDao().replaceEvents(event, from, to)
        preferences.edit().putLong("$from" + "_" + "$to", Calendar.getInstance().timeInMillis).apply()
    }

    suspend fun setVodsCompleted(vods: List<VodCompleted>){
        vodDatabase.vodDao().replaceVodEntities(vods)
        preferences.edit().putLong("VodCompleted", Calendar.getInstance().timeInMillis).apply()
    }

    suspend fun getVodsCompleted(): List<VodCompleted> = vodDatabase.vodDao().getAllVodEntities()

    suspend fun getVodCompleted(id: String): VodCompleted? = vodDatabase.vodDao().getVodEntityById(id)


    /**
     * Function to get a Channel filter by appFacilityId
     * @param facilityId is the filter to get specific channel
     */
    suspend fun getChannelByAppFacilityId(facilityId: String): Channel = vodDatabase.contentDao().getChannelById(facilityId)

    /**
     * Function to get All Categories stored in database
     */
    suspend fun getCategories(): List<Category> = vodDatabase.categoryDao().getAllCategories()

    /**
     * Function to get specific Categories stored in database
     * @param ids is the list of category id to search for.
     */
    suspend fun getCategories(ids: List<String>): List<Category> = vodDatabase.categoryDao().getCategoriesByIds(ids)

    suspend fun searchEvents(from: Int, to: Int): MutableList<LiveSession> {
        return vodDatabase.workoutDao().getEventsBetween(from, to).toMutableList()
    }

    suspend fun addEvent(event: Event) {
        vodDatabase.workoutDao().insertEventEntities(listOf(event))
    }

    suspend fun getEvent(id: String) = vodDatabase.workoutDao().getEventById(id)

    suspend fun setContentBox(contentBox: List<ContentBox>) {
        vodDatabase.routineDao().replaceContentBox(contentBox)
        preferences.edit().putLong("contentBox", Calendar.getInstance().timeInMillis).apply()
    }

    suspend fun getContentBox(): List<ContentBox> {
        return vodDatabase.routineDao().getContentBox()
    }

    suspend fun addHeartRatePoint(point: VodHeartRatePoint) {
        vodDatabase.vodDao().insertWatchPoint(point)
    }

    suspend fun getHeartRatePoints(): List<VodHeartRatePoint> {
        return vodDatabase.vodDao().getAllWatchPoints()
    }

    suspend fun clearHeartRatePoint() {
        vodDatabase.vodDao().deleteAllHeartRatePoints()
    }

    /**
     * Function to get stored DownloadQuality from Storage
     * @return stored value, "sd" by default
     */
    fun getVodDownloadVideoQuality(): String {
        return preferences.getString("VodQuality", "sd") ?: "sd"
    }

    /**
     * Function to get stored DownloadWiFiOnly from Storage
     * @return stored value, false by default
     */
    fun isVodDownloadWiFiOnly(): Boolean {
        return preferences.getBoolean("VodWiFi", false)
    }
    /**
     * Functions to ask if Categories must be updated or refresh.
     */
    fun mustUpdateCategories() : Boolean {
        // A missing key reads as 0, the epoch, so the first check after install or clear always
        // asks for a refresh.
        val categoryDate = preferences.getLong("category", 0)
        val today = Calendar.getInstance().time
        val categoryUpdate = Date(categoryDate)
        // The Date is used after addTime without reassignment, so this check depends on addTime
        // moving it in place. For example, a save on day D stays fresh until D plus 3 days.
        categoryUpdate.addTime(Calendar.DATE, 3)

        // The comparison is strict, so exactly at the limit the data still counts as fresh.
        return today.after(categoryUpdate)
    }

    /**
     * Functions to ask if Channel must be updated or refresh.
     */
    fun mustUpdateChannelByFacilityId(facilityId: String) : Boolean {
        val categoryDate = preferences.getLong(facilityId, 0)
        val today = Calendar.getInstance().time
        val categoryUpdate = Date(categoryDate)
        // Channels stay fresh for 7 days, read under the facility id key written by addChannel.
        categoryUpdate.addTime(Calendar.DATE, 7)

        return today.after(categoryUpdate)
    }

    /**
     * Functions to ask if Trainers must be updated or refresh.
     */
    fun mustUpdateTrainers() : Boolean {
        val trainerDate = preferences.getLong("trainers", 0)
        val today = Calendar.getInstance().time
        val trainerUpdate = Date(trainerDate)
        trainerUpdate.addTime(Calendar.DATE, 3)

        return today.after(trainerUpdate)
    }

    /**
     * Functions to ask if Vod must be updated or refresh.
     */
    fun mustUpdateVod(id: String) : Boolean {
        val vodDate = preferences.getLong(id, 0)
        val today = Calendar.getInstance().time
        val vodUpdate = Date(vodDate)
        // A single vod stays fresh for 1 day after addVod.
        vodUpdate.addTime(Calendar.DATE, 1)

        return today.after(vodUpdate)
    }

    /**
     * Returns true when no update time is stored under this event id, and otherwise once 10
     * minutes have passed.
     */
    fun mustUpdateEvent(id: String) : Boolean {
        val eventDate = preferences.getLong(id, 0)
        val today = Calendar.getInstance().time
        val eventUpdate = Date(eventDate)
        // Events use a 10 minute window, far shorter than the day-based windows for catalogue
        // data.
        eventUpdate.addTime(Calendar.MINUTE, 10)

        return today.after(eventUpdate)
    }

    fun mustUpdateContentBox() : Boolean {
        val date = preferences.getLong("contentBox", 0)
        val today = Calendar.getInstance().time
        val contentBox = Date(date)
        contentBox.addTime(Calendar.DATE, 1)

        return today.after(contentBox)
    }


    /**
     * Each event range has its own key. For example, from = 0 and to = 20 give the key "0_20".
     */
    fun mustUpdateEventsRange(from: Int, to: Int) : Boolean {
        val eventDate = preferences.getLong("$from" + "_" + "$to", 0)
        val today = Calendar.getInstance().time
        val eventUpdate = Date(eventDate)
        eventUpdate.addTime(Calendar.MINUTE, 10)

        return today.after(eventUpdate)
    }

    /**
     * Functions to ask if VodBookmark must be updated or refresh.
     */
    fun mustUpdateVodsBookmark() : Boolean {
        val vodBookmarkDate = preferences.getLong("vodsBookmark", 0)
        val today = Calendar.getInstance().time
        val vodBookmarkUpdate = Date(vodBookmarkDate)
        // Bookmarks are treated as stale after 5 minutes, the shortest window here.
        vodBookmarkUpdate.addTime(Calendar.MINUTE, 5)

        return today.after(vodBookmarkUpdate)
    }

    /**
     * Functions to ask if VodCompleted must be updated or refresh.
     */
    fun mustUpdateVodsCompleted() : Boolean {
        val vodCompletedDate = preferences.getLong("VodCompleted", 0)
        val today = Calendar.getInstance().time
        val vodCompleted = Date(vodCompletedDate)
        // Completed vods are refreshed every 2 hours after setVodsCompleted.
        vodCompleted.addTime(Calendar.HOUR_OF_DAY, 2)

        return today.after(vodCompleted)
    }

}
