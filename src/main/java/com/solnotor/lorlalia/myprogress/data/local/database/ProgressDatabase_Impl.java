package com.solnotor.lorlalia.myprogress.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import dao.ProgressDao;
import dao.ProgressDao_Impl;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProgressDatabase_Impl extends ProgressDatabase {
  private volatile ProgressDao _progressDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeasureCategory` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Biometric` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `descriptor` TEXT NOT NULL, `unit` TEXT NOT NULL, `minValue` REAL NOT NULL, `maxValue` REAL NOT NULL, `step` REAL NOT NULL, `defaultValue` REAL NOT NULL, `idealRange` TEXT, `specialValues` TEXT, `isFeetInches` INTEGER NOT NULL, `icon` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeasurementDescriptor` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `position` INTEGER NOT NULL, `biometricIds` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MeasureValue` (`id` TEXT NOT NULL, `biometricId` TEXT NOT NULL, `measurementId` TEXT NOT NULL, `value` REAL NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1f0c6e9d2a4f3e8c7b6a5d4e3f2a1b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `MeasureCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `Biometric`");
        _db.execSQL("DROP TABLE IF EXISTS `MeasurementDescriptor`");
        _db.execSQL("DROP TABLE IF EXISTS `MeasureValue`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMeasureCategory = new HashMap<String, TableInfo.Column>(3);
        _columnsMeasureCategory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureCategory.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasureCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasureCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasureCategory = new TableInfo("MeasureCategory", _columnsMeasureCategory, _foreignKeysMeasureCategory, _indicesMeasureCategory);
        final TableInfo _existingMeasureCategory = TableInfo.read(_db, "MeasureCategory");
        if (! _infoMeasureCategory.equals(_existingMeasureCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "MeasureCategory(model.MeasureCategory).\n"
                  + " Expected:\n" + _infoMeasureCategory + "\n"
                  + " Found:\n" + _existingMeasureCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsBiometric = new HashMap<String, TableInfo.Column>(14);
        _columnsBiometric.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("descriptor", new TableInfo.Column("descriptor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("minValue", new TableInfo.Column("minValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("maxValue", new TableInfo.Column("maxValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("step", new TableInfo.Column("step", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("defaultValue", new TableInfo.Column("defaultValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("idealRange", new TableInfo.Column("idealRange", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("specialValues", new TableInfo.Column("specialValues", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("isFeetInches", new TableInfo.Column("isFeetInches", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBiometric.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiometric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiometric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBiometric = new TableInfo("Biometric", _columnsBiometric, _foreignKeysBiometric, _indicesBiometric);
        final TableInfo _existingBiometric = TableInfo.read(_db, "Biometric");
        if (! _infoBiometric.equals(_existingBiometric)) {
          return new RoomOpenHelper.ValidationResult(false, "Biometric(model.Biometric).\n"
                  + " Expected:\n" + _infoBiometric + "\n"
                  + " Found:\n" + _existingBiometric);
        }
        final HashMap<String, TableInfo.Column> _columnsMeasurementDescriptor = new HashMap<String, TableInfo.Column>(6);
        _columnsMeasurementDescriptor.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementDescriptor.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementDescriptor.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementDescriptor.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementDescriptor.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementDescriptor.put("biometricIds", new TableInfo.Column("biometricIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasurementDescriptor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasurementDescriptor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasurementDescriptor = new TableInfo("MeasurementDescriptor", _columnsMeasurementDescriptor, _foreignKeysMeasurementDescriptor, _indicesMeasurementDescriptor);
        final TableInfo _existingMeasurementDescriptor = TableInfo.read(_db, "MeasurementDescriptor");
        if (! _infoMeasurementDescriptor.equals(_existingMeasurementDescriptor)) {
          return new RoomOpenHelper.ValidationResult(false, "MeasurementDescriptor(model.Measurement).\n"
                  + " Expected:\n" + _infoMeasurementDescriptor + "\n"
                  + " Found:\n" + _existingMeasurementDescriptor);
        }
        final HashMap<String, TableInfo.Column> _columnsMeasureValue = new HashMap<String, TableInfo.Column>(5);
        _columnsMeasureValue.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureValue.put("biometricId", new TableInfo.Column("biometricId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureValue.put("measurementId", new TableInfo.Column("measurementId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureValue.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasureValue.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasureValue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasureValue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasureValue = new TableInfo("MeasureValue", _columnsMeasureValue, _foreignKeysMeasureValue, _indicesMeasureValue);
        final TableInfo _existingMeasureValue = TableInfo.read(_db, "MeasureValue");
        if (! _infoMeasureValue.equals(_existingMeasureValue)) {
          return new RoomOpenHelper.ValidationResult(false, "MeasureValue(model.MeasureValue).\n"
                  + " Expected:\n" + _infoMeasureValue + "\n"
                  + " Found:\n" + _existingMeasureValue);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1f0c6e9d2a4f3e8c7b6a5d4e3f2a1b", "8e2d4c6b0a9f1e3d5c7b9a0f2e4d6c8b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MeasureCategory","Biometric","MeasurementDescriptor","MeasureValue");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MeasureCategory`");
      _db.execSQL("DELETE FROM `Biometric`");
      _db.execSQL("DELETE FROM `MeasurementDescriptor`");
      _db.execSQL("DELETE FROM `MeasureValue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProgressDao.class, ProgressDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ProgressDao getProgressDao() {
    if (_progressDao != null) {
      return _progressDao;
    } else {
      synchronized(this) {
        if(_progressDao == null) {
          _progressDao = new ProgressDao_Impl(this);
        }
        return _progressDao;
      }
    }
  }
}
