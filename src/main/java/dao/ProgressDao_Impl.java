/*
 * Implements ProgressDao over Room's SQLite API. Four insertion adapters write categories,
 * biometrics, measurement descriptors and values as INSERT OR REPLACE rows, two shared statements
 * delete values, and the query methods read cursors back into model objects. Every write runs in a
 * transaction on __db, and each delete statement and query is acquired per call and released in a
 * finally block. One MeasuresConverters instance turns the ideal range, the special values and the
 * id lists into text on the way in and back on the way out, so what it writes must be readable by
 * its matching text-to method.
 */
package dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import model.Biometric;
import model.IdealRange;
import model.MeasureCategory;
import model.MeasureValue;
import model.Measurement;
import model.MeasuresConverters;
import model.SpecialValue;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProgressDao_Impl implements ProgressDao {
  // The database that every adapter and statement below is bound to; it also opens and closes each
  // transaction.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MeasureCategory> __insertionAdapterOfMeasureCategory;

  private final EntityInsertionAdapter<Biometric> __insertionAdapterOfBiometric;

  // One converter instance shared by the Biometric and Measurement paths: idealRange,
  // specialValues and biometricIds are stored as its text.
  private final MeasuresConverters __measuresConverters = new MeasuresConverters();

  private final EntityInsertionAdapter<Measurement> __insertionAdapterOfMeasurement;

  private final EntityInsertionAdapter<MeasureValue> __insertionAdapterOfMeasureValue;

  // Compiled once and reused: acquire hands the statement out and release returns it, so the two
  // must pair on every path.
  private final SharedSQLiteStatement __preparedStmtOfDeleteValues;

  private final SharedSQLiteStatement __preparedStmtOfDeleteValue;

  public ProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasureCategory = new EntityInsertionAdapter<MeasureCategory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with a stored one replace it instead of aborting
        // the batch; placeholders 1 to 3 are id, name and position, in the order bind uses.
        return "INSERT OR REPLACE INTO `MeasureCategory` (`id`,`name`,`position`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureCategory value) {
        // Bind indexes are 1-based and follow the column list; a null id or name is bound as SQL
        // NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // position is a primitive int, so it is always bound as a number.
        stmt.bindLong(3, value.getPosition());
      }
    };
    this.__insertionAdapterOfBiometric = new EntityInsertionAdapter<Biometric>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns, and bind must follow this list place by place: unit is placeholder 6,
        // idealRange 11 and icon 14.
        return "INSERT OR REPLACE INTO `Biometric` (`id`,`name`,`type`,`categoryId`,`descriptor`,`unit`,`minValue`,`maxValue`,`step`,`defaultValue`,`idealRange`,`specialValues`,`isFeetInches`,`icon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Biometric value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryId());
        }
        if (value.getDescriptor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescriptor());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUnit());
        }
        // The four numeric bounds are primitives bound as REAL, with no null case.
        stmt.bindDouble(7, value.getMinValue());
        stmt.bindDouble(8, value.getMaxValue());
        stmt.bindDouble(9, value.getStep());
        stmt.bindDouble(10, value.getDefaultValue());
        // The ideal range is stored as converter text, and a null text is bound as NULL; the
        // Biometric reader turns it back with textToIdealRange.
        final String _tmp = __measuresConverters.idealRangeToText(value.getIdealRange());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        // Special values take the same text route and are read back by textToSpecialValues.
        final String _tmp_1 = __measuresConverters.specialValuesToText(value.getSpecialValues());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        // SQLite has no boolean column, so isFeetInches is stored as 1 or 0.
        final int _tmp_2 = value.isFeetInches() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        if (value.getIcon() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIcon());
        }
      }
    };
    this.__insertionAdapterOfMeasurement = new EntityInsertionAdapter<Measurement>(__db) {
      @Override
      public String createQuery() {
        // Measurement objects are written to the MeasurementDescriptor table, so the table name
        // differs from the class name.
        return "INSERT OR REPLACE INTO `MeasurementDescriptor` (`id`,`name`,`type`,`categoryId`,`position`,`biometricIds`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Measurement value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryId());
        }
        stmt.bindLong(5, value.getPosition());
        // The biometric id list is flattened into one text column by stringsToText;
        // getMeasurementDescriptors rebuilds it with textToStrings.
        final String _tmp = __measuresConverters.stringsToText(value.getBiometricIds());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMeasureValue = new EntityInsertionAdapter<MeasureValue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MeasureValue` (`id`,`biometricId`,`measurementId`,`value`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureValue value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getBiometricId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBiometricId());
        }
        if (value.getMeasurementId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeasurementId());
        }
        // value is a primitive double and date a primitive long, so getValues' ORDER BY date sorts
        // by this number.
        stmt.bindDouble(4, value.getValue());
        stmt.bindLong(5, value.getDate());
      }
    };
    this.__preparedStmtOfDeleteValues = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The ? is bound on each call in deleteValues; the statement itself is built only once.
        final String _query = "DELETE FROM MeasureValue WHERE biometricId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MeasureValue WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCategories(final List<MeasureCategory> categories) {
    // Checks that the call is not made from inside a suspending transaction before a blocking one
    // is opened.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in within one transaction: either every row is stored or, when a row
    // throws, none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasureCategory.insert(categories);
      // Marking success before endTransaction is what commits; reaching finally without it rolls
      // the batch back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally closes the transaction on every path, a throwing insert
      // included.
      __db.endTransaction();
    }
  }

  @Override
  public void insertBiometrics(final List<Biometric> biometrics) {
    // Biometrics use the same all-or-nothing transaction; each row's converters run inside it, so
    // a converter that throws undoes the whole batch.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBiometric.insert(biometrics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMeasurementDescriptors(final List<Measurement> measurements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list commits an empty transaction and writes no row.
      __insertionAdapterOfMeasurement.insert(measurements);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertValues(final List<MeasureValue> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Values with a key already stored replace the old row, so saving a value again changes it
      // instead of adding a duplicate.
      __insertionAdapterOfMeasureValue.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteValues(final String biometricId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; it is released in finally so that later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteValues.acquire();
    int _argIndex = 1;
    // A null biometricId is bound as NULL, and since "biometricId = NULL" matches no row in SQL,
    // that call deletes nothing.
    if (biometricId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, biometricId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were removed, and this method drops that count;
      // deleting from a biometric that has no values is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back for reuse only after the transaction has ended.
      __preparedStmtOfDeleteValues.release(_stmt);
    }
  }

  @Override
  public void deleteValue(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteValue.acquire();
    int _argIndex = 1;
    // The same NULL rule holds: a null id deletes no row.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteValue.release(_stmt);
    }
  }

  @Override
  public List<MeasureCategory> getCategories() {
    final String _sql = "SELECT * FROM MeasureCategory ORDER BY position";
    // A pooled query with no bind arguments, released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws here
      // instead of giving wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      // Sized from the cursor's row count, so the list does not grow while it is filled.
      final List<MeasureCategory> _result = new ArrayList<MeasureCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureCategory _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPosition;
        // position is read with getInt and no null check, unlike the text columns.
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        // Rows arrive in position order from the SQL, and the list keeps that order.
        _item = new MeasureCategory(_tmpId,_tmpName,_tmpPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Biometric> getBiometrics() {
    final String _sql = "SELECT * FROM Biometric";
    // There is no ORDER BY, so callers get the biometrics in no particular order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Biometric> _result = new ArrayList<Biometric>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each row goes through the shared Biometric reader, which getBiometricDescriptor uses as
        // well.
        _result.add(__entityCursorConverter_modelBiometric(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Biometric getBiometricDescriptor(final String id) {
    final String _sql = "SELECT * FROM Biometric WHERE id = ?";
    // One bind argument, the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Biometric _result;
      // Only the first row is read; with no match moveToFirst is false and the method returns
      // null, so callers must handle a missing descriptor.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_modelBiometric(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Measurement> getMeasurementDescriptors() {
    final String _sql = "SELECT * FROM MeasurementDescriptor ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      // biometricIds holds the converter text written by insertMeasurementDescriptors.
      final int _cursorIndexOfBiometricIds = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricIds");
      final List<Measurement> _result = new ArrayList<Measurement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Measurement _item;
        final String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        final String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
        final String _tmpCategoryId = _cursor.isNull(_cursorIndexOfCategoryId) ? null : _cursor.getString(_cursorIndexOfCategoryId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final List<String> _tmpBiometricIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBiometricIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBiometricIds);
        }
        // A NULL column is passed on as null text, and textToStrings decides what list that
        // becomes.
        _tmpBiometricIds = __measuresConverters.textToStrings(_tmp);
        // Arguments follow the constructor's order, which is also the order of the insert query's
        // column list.
        _item = new Measurement(_tmpId,_tmpName,_tmpType,_tmpCategoryId,_tmpPosition,_tmpBiometricIds);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeasureValue> getValues(final String biometricId) {
    // For example, stored dates 200, 100 and 300 come back as 100, 200 and 300.
    final String _sql = "SELECT * FROM MeasureValue WHERE biometricId = ? ORDER BY date";
    // One bind argument, the biometric id; a null id is bound as NULL and returns an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (biometricId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, biometricId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBiometricId = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricId");
      final int _cursorIndexOfMeasurementId = CursorUtil.getColumnIndexOrThrow(_cursor, "measurementId");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Only the five columns the insert writes are read; there is no converter step for values.
      final List<MeasureValue> _result = new ArrayList<MeasureValue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureValue _item;
        final String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        final String _tmpBiometricId = _cursor.isNull(_cursorIndexOfBiometricId) ? null : _cursor.getString(_cursorIndexOfBiometricId);
        final String _tmpMeasurementId = _cursor.isNull(_cursorIndexOfMeasurementId) ? null : _cursor.getString(_cursorIndexOfMeasurementId);
        final double _tmpValue;
        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
        final long _tmpDate;
        // date is read as a long and value as a double, neither with a null check.
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new MeasureValue(_tmpId,_tmpBiometricId,_tmpMeasurementId,_tmpValue,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists no converter classes for the database to supply, because the only converter used here is
  // the MeasuresConverters instance this class creates itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Reads the Biometric at the cursor's current row, so the cursor must already be positioned, as
  // getBiometrics' loop and getBiometricDescriptor's moveToFirst do.
  private Biometric __entityCursorConverter_modelBiometric(Cursor cursor) {
    final Biometric _entity;
    // getColumnIndex returns -1 for a column the query lacks instead of throwing, so this reader
    // works with any projection of the Biometric table.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndex(cursor, "categoryId");
    final int _cursorIndexOfDescriptor = CursorUtil.getColumnIndex(cursor, "descriptor");
    final int _cursorIndexOfUnit = CursorUtil.getColumnIndex(cursor, "unit");
    final int _cursorIndexOfMinValue = CursorUtil.getColumnIndex(cursor, "minValue");
    final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndex(cursor, "maxValue");
    final int _cursorIndexOfStep = CursorUtil.getColumnIndex(cursor, "step");
    final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndex(cursor, "defaultValue");
    final int _cursorIndexOfIdealRange = CursorUtil.getColumnIndex(cursor, "idealRange");
    final int _cursorIndexOfSpecialValues = CursorUtil.getColumnIndex(cursor, "specialValues");
    final int _cursorIndexOfIsFeetInches = CursorUtil.getColumnIndex(cursor, "isFeetInches");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndex(cursor, "icon");
    // A missing or NULL text column becomes null.
    final String _tmpId = (_cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId)) ? null : cursor.getString(_cursorIndexOfId);
    final String _tmpName = (_cursorIndexOfName == -1 || cursor.isNull(_cursorIndexOfName)) ? null : cursor.getString(_cursorIndexOfName);
    final String _tmpType = (_cursorIndexOfType == -1 || cursor.isNull(_cursorIndexOfType)) ? null : cursor.getString(_cursorIndexOfType);
    final String _tmpCategoryId = (_cursorIndexOfCategoryId == -1 || cursor.isNull(_cursorIndexOfCategoryId)) ? null : cursor.getString(_cursorIndexOfCategoryId);
    final String _tmpDescriptor = (_cursorIndexOfDescriptor == -1 || cursor.isNull(_cursorIndexOfDescriptor)) ? null : cursor.getString(_cursorIndexOfDescriptor);
    final String _tmpUnit = (_cursorIndexOfUnit == -1 || cursor.isNull(_cursorIndexOfUnit)) ? null : cursor.getString(_cursorIndexOfUnit);
    // A missing numeric column becomes 0; a column that is present is read without a null check.
    final double _tmpMinValue = _cursorIndexOfMinValue == -1 ? 0 : cursor.getDouble(_cursorIndexOfMinValue);
    final double _tmpMaxValue = _cursorIndexOfMaxValue == -1 ? 0 : cursor.getDouble(_cursorIndexOfMaxValue);
    final double _tmpStep = _cursorIndexOfStep == -1 ? 0 : cursor.getDouble(_cursorIndexOfStep);
    final double _tmpDefaultValue = _cursorIndexOfDefaultValue == -1 ? 0 : cursor.getDouble(_cursorIndexOfDefaultValue);
    final IdealRange _tmpIdealRange;
    // A missing or NULL column hands null text to textToIdealRange, which decides what range that
    // gives.
    final String _tmp = (_cursorIndexOfIdealRange == -1 || cursor.isNull(_cursorIndexOfIdealRange)) ? null : cursor.getString(_cursorIndexOfIdealRange);
    _tmpIdealRange = __measuresConverters.textToIdealRange(_tmp);
    final List<SpecialValue> _tmpSpecialValues;
    final String _tmp_1 = (_cursorIndexOfSpecialValues == -1 || cursor.isNull(_cursorIndexOfSpecialValues)) ? null : cursor.getString(_cursorIndexOfSpecialValues);
    _tmpSpecialValues = __measuresConverters.textToSpecialValues(_tmp_1);
    final boolean _tmpIsFeetInches;
    // For example, a stored 1 gives true, while 0 or a missing column gives false.
    final int _tmp_2 = _cursorIndexOfIsFeetInches == -1 ? 0 : cursor.getInt(_cursorIndexOfIsFeetInches);
    _tmpIsFeetInches = _tmp_2 != 0;
    final String _tmpIcon = (_cursorIndexOfIcon == -1 || cursor.isNull(_cursorIndexOfIcon)) ? null : cursor.getString(_cursorIndexOfIcon);
    // Arguments follow the same order as the insert query's fourteen columns.
    _entity = new Biometric(_tmpId,_tmpName,_tmpType,_tmpCategoryId,_tmpDescriptor,_tmpUnit,_tmpMinValue,_tmpMaxValue,_tmpStep,_tmpDefaultValue,_tmpIdealRange,_tmpSpecialValues,_tmpIsFeetInches,_tmpIcon);
    return _entity;
  }
}
