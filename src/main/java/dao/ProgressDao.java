/*
 * Declares the Room reads and writes for measure categories, biometric descriptors, measurement
 * descriptors and measured values; every insert replaces on conflict, so saving the same list
 * again overwrites rows instead of failing.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import model.Biometric;
import model.MeasureCategory;
import model.MeasureValue;
import model.Measurement;

/** ProgressDatabase's access: measure categories, biometric and measurement descriptors, and the values measured. */
@Dao
public interface ProgressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategories(List<MeasureCategory> categories);

    @Query("SELECT * FROM MeasureCategory ORDER BY position")
    List<MeasureCategory> getCategories();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBiometrics(List<Biometric> biometrics);

    @Query("SELECT * FROM Biometric")
    List<Biometric> getBiometrics();

    /**
     * Null when no biometric has the id.
     */
    @Query("SELECT * FROM Biometric WHERE id = :id")
    Biometric getBiometricDescriptor(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMeasurementDescriptors(List<Measurement> measurements);

    /**
     * Measurement objects live in the MeasurementDescriptor table, ordered by position.
     */
    @Query("SELECT * FROM MeasurementDescriptor ORDER BY position")
    List<Measurement> getMeasurementDescriptors();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertValues(List<MeasureValue> values);

    /**
     * The values of one biometric, earliest date first.
     */
    @Query("SELECT * FROM MeasureValue WHERE biometricId = :biometricId ORDER BY date")
    List<MeasureValue> getValues(String biometricId);

    /**
     * Removes every value of one biometric; deleteValue removes a single value by its id.
     */
    @Query("DELETE FROM MeasureValue WHERE biometricId = :biometricId")
    void deleteValues(String biometricId);

    @Query("DELETE FROM MeasureValue WHERE id = :id")
    void deleteValue(String id);
}
