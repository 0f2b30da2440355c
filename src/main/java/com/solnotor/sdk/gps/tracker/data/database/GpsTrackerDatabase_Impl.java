/*
 * Implements the Room database for GPS tracking, built around three tables: GpsActivity,
 * GpsActivityPoint and GpsActivityHeartRatePoint. createOpenHelper wraps a RoomOpenHelper delegate
 * at schema version 5 that creates, drops and validates those tables. It forwards create, open and
 * destructive-migration events to the registered RoomDatabase callbacks. createInvalidationTracker
 * watches the same three table names so observers learn of changes. clearAllTables empties them
 * inside one transaction. The DAO is built lazily, at most once per database object, through
 * getGpsActivityDao.
 */
package com.solnotor.sdk.gps.tracker.data.database;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

/**
 * Any schema change has to be made in four places together: the CREATE statements, the expected
 * TableInfo in onValidateSchema, the identity hash strings and the table list in
 * createInvalidationTracker.
 */
public final class GpsTrackerDatabase_Impl extends GpsTrackerDatabase {
  /**
   * volatile, so a thread that sees a non-null value in the unlocked check of getGpsActivityDao
   * also sees the fully constructed DAO.
   */
  private volatile GpsTrackerDatabase.GpsActivityDao _gpsActivityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 5 passed to Delegate is the schema version. RoomOpenHelper compares the hash stored in
    // room_master_table with the first string given at the end of this call, then with the second,
    // and refuses to open a file that matches neither.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every GpsActivity column is NOT NULL, and id is a TEXT primary key, so inserts must
        // supply a string id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivity` (`id` TEXT NOT NULL, `serverId` TEXT NOT NULL, `createDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `avgSpeed` REAL NOT NULL, `calories` INTEGER NOT NULL, `moves` INTEGER NOT NULL, `config` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A plain (non-unique) index, so several activities may share a serverId; it speeds up
        // lookups by that column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivity_serverId` ON `GpsActivity` (`serverId`)");
        // activityId is nullable here but NOT NULL in GpsActivityHeartRatePoint. The expected
        // columns built in onValidateSchema mirror that difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivityPoint` (`id` TEXT NOT NULL, `activityId` TEXT, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `distance` INTEGER NOT NULL, `speed` REAL NOT NULL, `calories` REAL NOT NULL, `moves` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivityPoint_activityId` ON `GpsActivityPoint` (`activityId`)");
        // There are no FOREIGN KEY clauses, so deleting a GpsActivity row does not delete its
        // point or heart-rate rows at the database level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivityHeartRatePoint` (`id` TEXT NOT NULL, `activityId` TEXT NOT NULL, `heartRate` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivityHeartRatePoint_activityId` ON `GpsActivityHeartRatePoint` (`activityId`)");
        // Room reads this table when opening a file to find the identity hash the schema was
        // created with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the first string passed to RoomOpenHelper below. Change
        // both together whenever any CREATE statement changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '36087ff6f7a498dd25ee0abe3bce1852')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all three tables, then calls onDestructiveMigration on each entry in mCallbacks. IF EXISTS keeps this harmless
        // when a table was never created.
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivity`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivityPoint`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivityHeartRatePoint`");
        // mCallbacks may be null. The loop runs only when entries were registered.
        if (GpsTrackerDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GpsTrackerDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, when the database file is first created and the tables above are in place, and
      // hands each registered callback the new database.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (GpsTrackerDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GpsTrackerDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the entries' onOpen callbacks run.
        GpsTrackerDatabase_Impl.this.mDatabase = _db;
        GpsTrackerDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GpsTrackerDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) GpsTrackerDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Left empty: nothing needs to happen before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any Room FTS sync triggers still in the file after migrations; none of the
        // CREATE statements above defines an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGpsActivity = new HashMap<String, TableInfo.Column>(10);
        // The arguments give the column name, its SQL type, whether it is NOT NULL, and its
        // position in the primary key (1 for the sole key column, 0 for all others). The default
        // value is null.
        _columnsGpsActivity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsGpsActivity.put("serverId", new TableInfo.Column("serverId", "TEXT", true, 0, null, 1));
        _columnsGpsActivity.put("createDate", new TableInfo.Column("createDate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("avgSpeed", new TableInfo.Column("avgSpeed", "REAL", true, 0, null, 1));
        _columnsGpsActivity.put("calories", new TableInfo.Column("calories", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("moves", new TableInfo.Column("moves", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("config", new TableInfo.Column("config", "TEXT", true, 0, null, 1));
        // Empty sets, matching the CREATE statement: a foreign key added to the table without
        // being added here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsActivity = new HashSet<TableInfo.Index>(1);
        // Non-unique, single-column, ascending; these details must match
        // index_GpsActivity_serverId exactly for equals to pass.
        _indicesGpsActivity.add(new TableInfo.Index("index_GpsActivity_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final TableInfo _infoGpsActivity = new TableInfo("GpsActivity", _columnsGpsActivity, _foreignKeysGpsActivity, _indicesGpsActivity);
        final TableInfo _existingGpsActivity = TableInfo.read(_db, "GpsActivity");
        if (!_infoGpsActivity.equals(_existingGpsActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsActivity(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivity).\n"
                  + " Expected:\n" + _infoGpsActivity + "\n"
                  + " Found:\n" + _existingGpsActivity);
        }
        final HashMap<String, TableInfo.Column> _columnsGpsActivityPoint = new HashMap<String, TableInfo.Column>(11);
        _columnsGpsActivityPoint.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        // notNull is false here because the CREATE statement leaves activityId nullable in this
        // table.
        _columnsGpsActivityPoint.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, 1));
        _columnsGpsActivityPoint.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("calories", new TableInfo.Column("calories", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("moves", new TableInfo.Column("moves", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsActivityPoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsActivityPoint = new HashSet<TableInfo.Index>(1);
        _indicesGpsActivityPoint.add(new TableInfo.Index("index_GpsActivityPoint_activityId", false, Arrays.asList("activityId"), Arrays.asList("ASC")));
        final TableInfo _infoGpsActivityPoint = new TableInfo("GpsActivityPoint", _columnsGpsActivityPoint, _foreignKeysGpsActivityPoint, _indicesGpsActivityPoint);
        final TableInfo _existingGpsActivityPoint = TableInfo.read(_db, "GpsActivityPoint");
        if (!_infoGpsActivityPoint.equals(_existingGpsActivityPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsActivityPoint(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityPoint).\n"
                  + " Expected:\n" + _infoGpsActivityPoint + "\n"
                  + " Found:\n" + _existingGpsActivityPoint);
        }
        final HashMap<String, TableInfo.Column> _columnsGpsActivityHeartRatePoint = new HashMap<String, TableInfo.Column>(4);
        _columnsGpsActivityHeartRatePoint.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        // Unlike the point table, activityId is NOT NULL here, so every heart-rate row must name
        // its activity.
        _columnsGpsActivityHeartRatePoint.put("activityId", new TableInfo.Column("activityId", "TEXT", true, 0, null, 1));
        _columnsGpsActivityHeartRatePoint.put("heartRate", new TableInfo.Column("heartRate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityHeartRatePoint.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsActivityHeartRatePoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsActivityHeartRatePoint = new HashSet<TableInfo.Index>(1);
        _indicesGpsActivityHeartRatePoint.add(new TableInfo.Index("index_GpsActivityHeartRatePoint_activityId", false, Arrays.asList("activityId"), Arrays.asList("ASC")));
        final TableInfo _infoGpsActivityHeartRatePoint = new TableInfo("GpsActivityHeartRatePoint", _columnsGpsActivityHeartRatePoint, _foreignKeysGpsActivityHeartRatePoint, _indicesGpsActivityHeartRatePoint);
        final TableInfo _existingGpsActivityHeartRatePoint = TableInfo.read(_db, "GpsActivityHeartRatePoint");
        if (!_infoGpsActivityHeartRatePoint.equals(_existingGpsActivityHeartRatePoint)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsActivityHeartRatePoint(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityHeartRatePoint).\n"
                  + " Expected:\n" + _infoGpsActivityHeartRatePoint + "\n"
                  + " Found:\n" + _existingGpsActivityHeartRatePoint);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "36087ff6f7a498dd25ee0abe3bce1852", "396cb196325a2f9346bc2f53e314075d");
    // Builds the SQLite helper configuration from Room's own config. A null config.name gives an
    // in-memory database, and the factory in config decides which SQLite helper implementation
    // opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty. Only changes to the three
    // named tables notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GpsActivity","GpsActivityPoint","GpsActivityHeartRatePoint");
  }

  @Override
  public void clearAllTables() {
    // The rows of all three tables are deleted between beginTransaction() and setTransactionSuccessful(). endTransaction() runs in
    // finally even if a DELETE throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's beginTransaction rather than the raw _db, so Room's invalidation
      // tracking wraps the deletes and observers are notified once the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GpsActivity`");
      _db.execSQL("DELETE FROM `GpsActivityPoint`");
      _db.execSQL("DELETE FROM `GpsActivityHeartRatePoint`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction to checkpoint the write-ahead log into the main file. The
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped if a caller's outer
      // transaction is still open. Otherwise VACUUM rebuilds the file to reclaim the space the
      // deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GpsTrackerDatabase.GpsActivityDao.class, GpsActivityDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list: no automatic migrations are declared for this database.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public GpsTrackerDatabase.GpsActivityDao getGpsActivityDao() {
    if (_gpsActivityDao != null) {
      return _gpsActivityDao;
    } else {
      synchronized(this) {
        if(_gpsActivityDao == null) {
          _gpsActivityDao = new GpsActivityDaoImpl(this);
        }
        return _gpsActivityDao;
      }
    }
  }
}
