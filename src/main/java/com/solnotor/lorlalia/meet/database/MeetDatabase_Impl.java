/*
 * Opens the database holding the single heartratepoints table at schema version 1 and hands out
 * its DAO. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops, validates and
 * opens the schema, and forwards these events to any registered callbacks.
 * createInvalidationTracker watches the same table, so observers hear of writes to it.
 * heartRateDao builds a single MeetDatabase_HeartRateDao_Impl on first request and returns that
 * same instance to every later caller.
 */
package com.solnotor.lorlalia.meet.database;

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
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeetDatabase_Impl extends MeetDatabase {
  // volatile makes a DAO written under the lock visible to threads that read it without the lock
  // in heartRateDao.
  private volatile MeetDatabase.HeartRateDao _heartRateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 1 is the schema version this database opens at.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps ids from being reused after rows are deleted; these column
        // definitions must match the expected TableInfo in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `heartratepoints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `externalId` TEXT NOT NULL, `hrValue` INTEGER NOT NULL, `userTimerMills` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at one row; the string written here is the
        // first one passed to RoomOpenHelper, which compares the two on open, so they must change
        // together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c8e1f0a7b2d4e6f9a1c3e5b7d9f0a2c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the table is dropped, every registered callback hears of the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `heartratepoints`");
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
        // The open database is stored before the invalidation tracker and the callbacks run, so
        // each of them can already use it.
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
        // Each column is given as name, type, not-null flag, primary-key position and default; id
        // is primary-key position 1, and the others are 0, meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsHeartratepoints = new HashMap<String, TableInfo.Column>(5);
        _columnsHeartratepoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHeartratepoints.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHeartratepoints.put("hrValue", new TableInfo.Column("hrValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHeartratepoints.put("userTimerMills", new TableInfo.Column("userTimerMills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHeartratepoints.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartratepoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartratepoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHeartratepoints = new TableInfo("heartratepoints", _columnsHeartratepoints, _foreignKeysHeartratepoints, _indicesHeartratepoints);
        final TableInfo _existingHeartratepoints = TableInfo.read(_db, "heartratepoints");
        // The schema read from disk must equal the expected one; otherwise both descriptions go
        // into an invalid result, and the open fails with that message.
        if (! _infoHeartratepoints.equals(_existingHeartratepoints)) {
          return new RoomOpenHelper.ValidationResult(false, "heartratepoints(heartrate.HeartRatePoint).\n"
                  + " Expected:\n" + _infoHeartratepoints + "\n"
                  + " Found:\n" + _existingHeartratepoints);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3c8e1f0a7b2d4e6f9a1c3e5b7d9f0a2c", "a7f3c1e9d5b2084f6e1a3c5d7b9e2f40");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the builder's configuration, so the storage it opens is
    // whatever that factory provides.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only heartratepoints is tracked, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "heartratepoints");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming are blocking work, so this call must not run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `heartratepoints`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs even if the delete failed; VACUUM cannot run inside a transaction,
      // so it runs only when none is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's converter list is empty, so no converters need to be supplied.
    _typeConvertersMap.put(MeetDatabase.HeartRateDao.class, MeetDatabase_HeartRateDao_Impl.getRequiredConverters());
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
    // No automatic migrations are defined.
    return Arrays.asList();
  }

  @Override
  public MeetDatabase.HeartRateDao heartRateDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock makes sure only one instance is built.
    if (_heartRateDao != null) {
      return _heartRateDao;
    } else {
      synchronized(this) {
        if(_heartRateDao == null) {
          _heartRateDao = new MeetDatabase_HeartRateDao_Impl(this);
        }
        return _heartRateDao;
      }
    }
  }
}
