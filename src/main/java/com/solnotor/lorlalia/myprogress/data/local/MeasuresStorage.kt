/*
 * Keeps progress data in two stores: favourite biometric ids as a string set in private
 * SharedPreferences, and categories, descriptors and measure values in ProgressDatabase.
 * Construction seeds default favourites once, guarded by a stored flag. clear() wipes both stores,
 * flag included, so the next MeasuresStorage built seeds the defaults again.
 */
package com.solnotor.lorlalia.myprogress.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.solnotor.lorlalia.myprogress.data.local.database.ProgressDatabase
import model.Biometric
import model.MeasureCategory
import model.MeasureValue
import model.MeasurementDescriptor
import storage.Storage
import utils.PreferenceFlow
import utils.addStringToSet
import utils.observeStringSet
import utils.removeStringFromSet

class MeasuresStorage(context: Context) : Storage {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_MEASURE_STORE, Context.MODE_PRIVATE)

    private val database: ProgressDatabase = ProgressDatabase.getDatabase(context)

    init {
        // The flag is written only after seeding, so seeding runs on first construction, or again
        // after clear().
        val defaultFavorite = preferences.getBoolean(KEY_FAVORITE_BIOMETRICS_DEFAULT, false)
        if (!defaultFavorite) {
            insertDefaultFavorites()
            preferences.edit {
                putBoolean(KEY_FAVORITE_BIOMETRICS_DEFAULT, true)
            }
        }
    }

    override fun clear() {
        preferences.edit { clear() }
        database.clearAllTables()
    }

    // region preferences

    fun isFavorite(measureId: String): Boolean {
        // A missing key yields the empty default, so no id counts as a favourite before it is
        // added.
        return preferences.getStringSet(KEY_FAVORITE_BIOMETRICS, setOf())?.contains(measureId) ?: false
    }

    /**
     * Passing true adds the id to the stored set, and false removes it.
     */
    fun favorite(measureId: String, favorite: Boolean) = if (favorite) {
        preferences.addStringToSet(KEY_FAVORITE_BIOMETRICS, measureId)
    } else {
        preferences.removeStringFromSet(KEY_FAVORITE_BIOMETRICS, measureId)
    }

    /**
     * Adds the fixed default ids to the favourite set without removing other entries; the
     * constructor calls this on first run.
     */
    fun insertDefaultFavorites() {
        listOf(
            "4360af9c-70a4-4084-9d95-3e311be87ecd",
            "4360af9c-70a4-4084-9d95-3e311be87ed4"
        ).forEach {
            preferences.addStringToSet(KEY_FAVORITE_BIOMETRICS, it)
        }
    }

    /**
     * Returns a PreferenceFlow over the favourite key, with an empty set as the default.
     */
    fun getFavorites(): PreferenceFlow<Set<String>> {
        return preferences.observeStringSet(KEY_FAVORITE_BIOMETRICS, setOf())
    }

    // endregion

    // region category

    fun insertCategories(categories: List<MeasureCategory>) {
        database.progressDao.insertCategories(categories)
    }

    fun getCategories(): List<MeasureCategory> {
        return database.progressDao.getCategories()
    }

    // endregion

    // region biometrics data

    fun insertBiometricDescriptors(biometrics: List<Biometric>) {
        database.progressDao.insertBiometrics(biometrics)
    }

    fun getBiometricDescriptor(id: String): Biometric {
        return database.progressDao.getBiometricDescriptor(id)
    }

    // endregion

    // region measurement descriptor

    fun insertMeasurementDescriptors(measurements: List<MeasurementDescriptor>) {
        database.progressDao.insertMeasurementDescriptors(measurements)
    }

    fun getMeasurementDescriptors(): List<MeasurementDescriptor> {
        return database.progressDao.getMeasurementDescriptors()
    }

    // endregion

    // region measure values

    fun getBiometricDescriptors(): List<Biometric> = database.progressDao.getBiometrics()

    /**
     * A single value goes through the same list insert that replaceValues uses.
     */
    fun insertValue(value: MeasureValue) = database.progressDao.insertValues(listOf(value))

    /**
     * The delete and the insert run in one transaction, so a failed insert keeps the old values
     * for biometricId instead of leaving none.
     */
    fun replaceValues(biometricId: String, values: List<MeasureValue>) = database.runInTransaction {
        database.progressDao.deleteValues(biometricId)
        database.progressDao.insertValues(values)
    }

    fun getValues(biometricId: String): List<MeasureValue> = database.progressDao.getValues(biometricId)

    fun deleteValue(id: String) = database.progressDao.deleteValue(id)

    // endregion

    // region constants

    companion object {
        // Names of the preference file and its keys; renaming them leaves data already stored
        // under the old names unread.
        private const val PREFERENCES_MEASURE_STORE = "PREFERENCES_MEASURE_STORE"

        private const val KEY_FAVORITE_BIOMETRICS_DEFAULT = "KEY_FAVORITE_BIOMETRICS_DEFAULT"
        private const val KEY_FAVORITE_BIOMETRICS = "KEY_FAVORITE_BIOMETRICS"
    }

    // endregion

}
