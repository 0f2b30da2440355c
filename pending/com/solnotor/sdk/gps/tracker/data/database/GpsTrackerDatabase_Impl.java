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

import n1.h_2;
import n1.p_2;
import n1.x_2;

/**
 * Room-style implementation of GpsTrackerDatabase. It creates and validates three tables and hands
 * out a single shared GpsActivityDao.
 */
public final class GpsTrackerDatabase_Impl extends GpsTrackerDatabase {
  private volatile GpsTrackerDatabase.GpsActivityDao _gpsActivityDao;

  @Override
  protected SupportSQLiteOpenHelper i(h_2 config) {
    final x_2 _openCallback = new x_2(config, new x_2.b_2(5) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Creates the three tables, each keyed by a TEXT id with one index on its lookup column,
        // then records the schema hash. IF NOT EXISTS keeps a repeated run from failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivity` (`id` TEXT NOT NULL, `serverId` TEXT NOT NULL, `createDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `avgSpeed` REAL NOT NULL, `calories` INTEGER NOT NULL, `moves` INTEGER NOT NULL, `config` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivity_serverId` ON `GpsActivity` (`serverId`)");
        // activityId is nullable here but NOT NULL in GpsActivityHeartRatePoint. The expected
        // columns built in g mirror that difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivityPoint` (`id` TEXT NOT NULL, `activityId` TEXT, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `distance` INTEGER NOT NULL, `speed` REAL NOT NULL, `calories` REAL NOT NULL, `moves` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivityPoint_activityId` ON `GpsActivityPoint` (`activityId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GpsActivityHeartRatePoint` (`id` TEXT NOT NULL, `activityId` TEXT NOT NULL, `heartRate` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_GpsActivityHeartRatePoint_activityId` ON `GpsActivityHeartRatePoint` (`activityId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the first string passed to x_2 below. Change
        // both together whenever any CREATE statement changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '36087ff6f7a498dd25ee0abe3bce1852')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Drops all three tables, then calls b on each entry in h. IF EXISTS keeps this harmless
        // when a table was never created.
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivity`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivityPoint`");
        _db.execSQL("DROP TABLE IF EXISTS `GpsActivityHeartRatePoint`");
        // h may be null. The loop runs only when entries were registered.
        if (GpsTrackerDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) GpsTrackerDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        if (GpsTrackerDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) GpsTrackerDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        // a is assigned before y(_db) and before the entries' c callbacks run.
        GpsTrackerDatabase_Impl.this.a = _db;
        GpsTrackerDatabase_Impl.this.y(_db);
        if (GpsTrackerDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GpsTrackerDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) GpsTrackerDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        p1.b_2.b(_db);
      }

      @Override
      public x_2.c_2 g(SupportSQLiteDatabase _db) {
        // Expected schema for each table. Every column's type, NOT NULL flag and primary-key
        // position must match its CREATE statement above, or equals fails against the table read
        // back from _db. The map capacities 10, 11 and 4 equal the column counts.
        final HashMap<String, p1.e_2.a_2> _columnsGpsActivity = new HashMap<String, p1.e_2.a_2>(10);
        _columnsGpsActivity.put("id", new p1.e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsGpsActivity.put("serverId", new p1.e_2.a_2("serverId", "TEXT", true, 0, null, 1));
        _columnsGpsActivity.put("createDate", new p1.e_2.a_2("createDate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("updateDate", new p1.e_2.a_2("updateDate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("duration", new p1.e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("distance", new p1.e_2.a_2("distance", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("avgSpeed", new p1.e_2.a_2("avgSpeed", "REAL", true, 0, null, 1));
        _columnsGpsActivity.put("calories", new p1.e_2.a_2("calories", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("moves", new p1.e_2.a_2("moves", "INTEGER", true, 0, null, 1));
        _columnsGpsActivity.put("config", new p1.e_2.a_2("config", "TEXT", true, 0, null, 1));
        final HashSet<p1.e_2.c_2> _foreignKeysGpsActivity = new HashSet<p1.e_2.c_2>(0);
        final HashSet<p1.e_2.e_3> _indicesGpsActivity = new HashSet<p1.e_2.e_3>(1);
        _indicesGpsActivity.add(new p1.e_2.e_3("index_GpsActivity_serverId", false, Arrays.asList("serverId"), Arrays.asList("ASC")));
        final p1.e_2 _infoGpsActivity = new p1.e_2("GpsActivity", _columnsGpsActivity, _foreignKeysGpsActivity, _indicesGpsActivity);
        final p1.e_2 _existingGpsActivity = p1.e_2.a(_db, "GpsActivity");
        // Checking stops at the first mismatching table and returns false with an "Expected" and a
        // "Found" description, so later tables are not checked.
        if (!_infoGpsActivity.equals(_existingGpsActivity)) {
          return new x_2.c_2(false, "GpsActivity(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivity).\n"
                  + " Expected:\n" + _infoGpsActivity + "\n"
                  + " Found:\n" + _existingGpsActivity);
        }
        final HashMap<String, p1.e_2.a_2> _columnsGpsActivityPoint = new HashMap<String, p1.e_2.a_2>(11);
        _columnsGpsActivityPoint.put("id", new p1.e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsGpsActivityPoint.put("activityId", new p1.e_2.a_2("activityId", "TEXT", false, 0, null, 1));
        _columnsGpsActivityPoint.put("timestamp", new p1.e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("duration", new p1.e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("latitude", new p1.e_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("longitude", new p1.e_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("altitude", new p1.e_2.a_2("altitude", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("distance", new p1.e_2.a_2("distance", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityPoint.put("speed", new p1.e_2.a_2("speed", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("calories", new p1.e_2.a_2("calories", "REAL", true, 0, null, 1));
        _columnsGpsActivityPoint.put("moves", new p1.e_2.a_2("moves", "REAL", true, 0, null, 1));
        final HashSet<p1.e_2.c_2> _foreignKeysGpsActivityPoint = new HashSet<p1.e_2.c_2>(0);
        final HashSet<p1.e_2.e_3> _indicesGpsActivityPoint = new HashSet<p1.e_2.e_3>(1);
        _indicesGpsActivityPoint.add(new p1.e_2.e_3("index_GpsActivityPoint_activityId", false, Arrays.asList("activityId"), Arrays.asList("ASC")));
        final p1.e_2 _infoGpsActivityPoint = new p1.e_2("GpsActivityPoint", _columnsGpsActivityPoint, _foreignKeysGpsActivityPoint, _indicesGpsActivityPoint);
        final p1.e_2 _existingGpsActivityPoint = p1.e_2.a(_db, "GpsActivityPoint");
        if (!_infoGpsActivityPoint.equals(_existingGpsActivityPoint)) {
          return new x_2.c_2(false, "GpsActivityPoint(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityPoint).\n"
                  + " Expected:\n" + _infoGpsActivityPoint + "\n"
                  + " Found:\n" + _existingGpsActivityPoint);
        }
        final HashMap<String, p1.e_2.a_2> _columnsGpsActivityHeartRatePoint = new HashMap<String, p1.e_2.a_2>(4);
        _columnsGpsActivityHeartRatePoint.put("id", new p1.e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsGpsActivityHeartRatePoint.put("activityId", new p1.e_2.a_2("activityId", "TEXT", true, 0, null, 1));
        _columnsGpsActivityHeartRatePoint.put("heartRate", new p1.e_2.a_2("heartRate", "INTEGER", true, 0, null, 1));
        _columnsGpsActivityHeartRatePoint.put("timestamp", new p1.e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<p1.e_2.c_2> _foreignKeysGpsActivityHeartRatePoint = new HashSet<p1.e_2.c_2>(0);
        final HashSet<p1.e_2.e_3> _indicesGpsActivityHeartRatePoint = new HashSet<p1.e_2.e_3>(1);
        _indicesGpsActivityHeartRatePoint.add(new p1.e_2.e_3("index_GpsActivityHeartRatePoint_activityId", false, Arrays.asList("activityId"), Arrays.asList("ASC")));
        final p1.e_2 _infoGpsActivityHeartRatePoint = new p1.e_2("GpsActivityHeartRatePoint", _columnsGpsActivityHeartRatePoint, _foreignKeysGpsActivityHeartRatePoint, _indicesGpsActivityHeartRatePoint);
        final p1.e_2 _existingGpsActivityHeartRatePoint = p1.e_2.a(_db, "GpsActivityHeartRatePoint");
        if (!_infoGpsActivityHeartRatePoint.equals(_existingGpsActivityHeartRatePoint)) {
          return new x_2.c_2(false, "GpsActivityHeartRatePoint(com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityHeartRatePoint).\n"
                  + " Expected:\n" + _infoGpsActivityHeartRatePoint + "\n"
                  + " Found:\n" + _existingGpsActivityHeartRatePoint);
        }
        // Reached only when all three tables match.
        return new x_2.c_2(true, null);
      }
    }, "36087ff6f7a498dd25ee0abe3bce1852", "396cb196325a2f9346bc2f53e314075d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(config.a)
        .d(config.b)
        .c(_openCallback)
        .b();
    final SupportSQLiteOpenHelper _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected p_2 h() {
    // There are no shadow tables or views. The three names passed are all the tables of this
    // database.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new p_2(this, _shadowTablesMap, _viewTables, "GpsActivity","GpsActivityPoint","GpsActivityHeartRatePoint");
  }

  @Override
  public void f() {
    // The rows of all three tables are deleted between super.e() and super.F(). super.j() runs in
    // finally even if a DELETE throws.
    super.c();
    final SupportSQLiteDatabase _db = super.o().getWritableDatabase();
    try {
      super.e();
      _db.execSQL("DELETE FROM `GpsActivity`");
      _db.execSQL("DELETE FROM `GpsActivityPoint`");
      _db.execSQL("DELETE FROM `GpsActivityHeartRatePoint`");
      super.F();
    } finally {
      super.j();
      // The checkpoint's result cursor is closed at once. VACUUM runs only outside a transaction,
      // because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> r() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GpsTrackerDatabase.GpsActivityDao.class, GpsActivityDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends o1.a_2>> q() {
    final HashSet<Class<? extends o1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends o1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<o1.b_2> k(
      Map<Class<? extends o1.a_2>, o1.a_2> autoMigrationSpecs) {
    // There are no auto-migrations, so this returns an empty fixed-size list.
    final List<o1.b_2> _autoMigrations = Arrays.asList(new o1.b_2[0]);
    return _autoMigrations;
  }

  @Override
  public GpsTrackerDatabase.GpsActivityDao getGpsActivityDao() {
    // Lazy creation with a double check. The volatile field lets the unlocked read see a fully
    // built DAO, and the second null check under the lock stops two threads from each creating
    // one.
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
