/*
 * Opens the SQLite database through the configuration's helper factory, with a callback that
 * creates, checks and opens a single table of video download records. A new database gets its
 * table and identity row, then onCreate; every open validates the schema, then stores the database
 * and starts change tracking on that table. clearAllTables empties the table, and downloadDao
 * hands out one shared DAO.
 */
package com.solnotor.lorlalia.vod.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.dao.VodRecordDaoImpl;
import app.dao.VodRecordDataSource;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Room's implementation of VodDownloadDatabase: one table of download records. */
public final class VodDownloadDatabase_Impl extends VodDownloadDatabase {
  /**
   * Volatile so the double-checked creation in downloadDao publishes a fully built DAO to other
   * threads.
   */
  private volatile VodRecordDataSource _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. RoomOpenHelper compares the identity hash stored in room_master_table with
    // the first of the two strings below; createAllTables writes that same string, so both must
    // change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // vodId is the primary key, so there is one row per video, and only date may be null; this
        // must match onValidateSchema column for column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodDownloaded` (`workId` TEXT NOT NULL, `vodId` TEXT NOT NULL, `categoryType` TEXT NOT NULL, `trainerName` TEXT NOT NULL, `duration` INTEGER NOT NULL, `date` INTEGER, `music` TEXT NOT NULL, `levelId` TEXT NOT NULL, `levelName` TEXT NOT NULL, `image` TEXT NOT NULL, `url` TEXT NOT NULL, `filePath` TEXT NOT NULL, `status` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `currentFileSize` INTEGER NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`vodId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0e4a4d1f5c3a2e6d7f8091a2b3c4d5e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table, then tells each registered callback of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `VodDownloaded`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the database file is new, after createAllTables, and passes the event on
        // to the registered callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up on it, and user
        // callbacks run last.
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
        // Removes FTS sync triggers before a migration; with no FTS tables here, there are none to
        // find.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary-key position (1 only for vodId) and
        // default (none).
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(16);
        _columns.put("workId", new TableInfo.Column("workId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("vodId", new TableInfo.Column("vodId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("categoryType", new TableInfo.Column("categoryType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("trainerName", new TableInfo.Column("trainerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("music", new TableInfo.Column("music", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("levelId", new TableInfo.Column("levelId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("levelName", new TableInfo.Column("levelName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("currentFileSize", new TableInfo.Column("currentFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected. The table actually on disk is then read for
        // comparison.
        final TableInfo _info = new TableInfo("VodDownloaded", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "VodDownloaded");
        // Any difference fails the check. For example, a table lacking progress returns false with
        // both descriptions in the message, and opening the database fails.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "VodDownloaded(app.events.model.VodDownloaded).\n"
              + " Expected:\n" + _info + "\n"
              + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b0e4a4d1f5c3a2e6d7f8091a2b3c4d5e", "4c1f0e2d3b5a69788796a5b4c3d2e1f0");
    // The file name comes from the configuration, and a null name makes the helper use an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks only VodDownloaded, with no shadow tables or views, so observers are told when rows
    // there change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VodDownloaded");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The delete is committed inside a transaction; afterwards a
    // full WAL checkpoint and VACUUM reclaim space, and VACUUM is skipped while an outer
    // transaction is still open, since SQLite cannot vacuum inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VodDownloaded`");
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
    // Type converters the DAO needs, keyed by the DAO class.
    _typeConvertersMap.put(VodRecordDataSource.class, VodRecordDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public VodRecordDataSource downloadDao() {
    // Lock-free fast path once created; the second null check under the lock stops two threads
    // from each building a DAO.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        if(_downloadDao == null) {
          _downloadDao = new VodRecordDaoImpl(this);
        }
        return _downloadDao;
      }
    }
  }
}
