package com.solnotor.lorlalia.vod.data.local.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.CategoryDaoImpl;
import app.dao.CategoryDataSource;
import app.dao.ChannelDaoImpl;
import app.dao.ChannelDataSource;
import app.dao.ContentBoxDaoImpl;
import app.dao.ContentBoxDataSource;
import app.dao.EventDaoImpl;
import app.dao.EventDataSource;
import app.dao.TrainerDao;
import app.dao.TrainerDataSource;
import app.dao.VodDaoImpl;
import app.dao.VodDataSource;

import p1.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n1.h_2;
import n1.p_2;
import n1.x_2;

import o1.a_2;
import o1.b_2;

/**
 * Concrete database with six lazily created data sources and a fixed schema of ten tables. Every
 * table name appears in four places that must agree: the CREATE statements in a, the DROP
 * statements in b, the DELETEs in f and the name list in h. Adding or renaming a table means
 * touching all four, plus the check in g.
 */
public final class VodDatabase_Impl extends VodDatabase {
  /**
   * Each field is set at most once, by its accessor, and then shared. Dropping volatile would make
   * the unlocked first read in the accessors unsound.
   */
  private volatile TrainerDataSource routineDao;

  private volatile CategoryDataSource vodDao;

  private volatile ContentBoxDataSource trainerDao;

  private volatile EventDataSource contentDao;

  private volatile VodDataSource workoutDao;

  private volatile ChannelDataSource categoryDao;

  /**
   * Double-checked lazy creation. The unlocked read returns an existing instance cheaply, and the
   * second check under the lock stops two threads from each building one. The field is volatile,
   * so a thread that reads it as non-null also sees a fully constructed object. This accessor,
   * vodDao, hands out a CategoryDaoImpl.
   */
  @Override
  public CategoryDataSource vodDao() {
    if (vodDao != null) {
      return vodDao;
    } else {
      synchronized(this) {
        if(vodDao == null) {
          vodDao = new CategoryDaoImpl(this);
        }
        return vodDao;
      }
    }
  }

  /**
   * Same double-checked pattern. categoryDao creates and caches a ChannelDaoImpl bound to this
   * database.
   */
  @Override
  public ChannelDataSource categoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new ChannelDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  /**
   * Same pattern. trainerDao creates and caches a ContentBoxDaoImpl.
   */
  @Override
  public ContentBoxDataSource trainerDao() {
    if (trainerDao != null) {
      return trainerDao;
    } else {
      synchronized(this) {
        if(trainerDao == null) {
          trainerDao = new ContentBoxDaoImpl(this);
        }
        return trainerDao;
      }
    }
  }

  /**
   * Same pattern. contentDao creates and caches an EventDaoImpl.
   */
  @Override
  public EventDataSource contentDao() {
    if (contentDao != null) {
      return contentDao;
    } else {
      synchronized(this) {
        if(contentDao == null) {
          contentDao = new EventDaoImpl(this);
        }
        return contentDao;
      }
    }
  }

  /**
   * Same pattern. routineDao creates and caches a TrainerDao.
   */
  @Override
  public TrainerDataSource routineDao() {
    if (routineDao != null) {
      return routineDao;
    } else {
      synchronized(this) {
        if(routineDao == null) {
          routineDao = new TrainerDao(this);
        }
        return routineDao;
      }
    }
  }

  /**
   * Same pattern. workoutDao creates and caches a VodDaoImpl.
   */
  @Override
  public VodDataSource workoutDao() {
    if (workoutDao != null) {
      return workoutDao;
    } else {
      synchronized(this) {
        if(workoutDao == null) {
          workoutDao = new VodDaoImpl(this);
        }
        return workoutDao;
      }
    }
  }

  @Override
  public void f() {
    super.c();
    // One writable handle serves both the DELETEs and the checkpoint and VACUUM in finally.
    final SupportSQLiteDatabase _db = super.o().getWritableDatabase();
    try {
      super.e();
      // No table in this schema declares foreign keys: every foreign key set built in g is empty
      // and no CREATE statement has REFERENCES. So the order of these DELETEs carries no
      // constraint, and a failing one still reaches the finally block.
      _db.execSQL("DELETE FROM `Channel`");
      _db.execSQL("DELETE FROM `Trainer`");
      _db.execSQL("DELETE FROM `Category`");
      _db.execSQL("DELETE FROM `ContentBox`");
      _db.execSQL("DELETE FROM `Event`");
      _db.execSQL("DELETE FROM `Vod`");
      _db.execSQL("DELETE FROM `SearchEvent`");
      _db.execSQL("DELETE FROM `VodBookmark`");
      _db.execSQL("DELETE FROM `VodCompleted`");
      _db.execSQL("DELETE FROM `VodHeartRatePoint`");
      super.F();
    } finally {
      super.j();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction. It runs only when this connection is no
      // longer in one; otherwise the file keeps its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected p_2 h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new p_2(this, _shadowTablesMap, _viewTables, "Channel","Trainer","Category","ContentBox","Event","Vod","SearchEvent","VodBookmark","VodCompleted","VodHeartRatePoint");
  }

  @Override
  protected SupportSQLiteOpenHelper i(h_2 config) {
    // The callback built here carries the schema: a creates it, b drops it, and g checks an
    // existing file against it. Any change to a CREATE statement must be mirrored in g.
    final x_2 _openCallback = new x_2(config, new x_2.b_2(25) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `logo` TEXT NOT NULL, `timezone` TEXT NOT NULL, `appType` TEXT NOT NULL, `defaultLanguage` TEXT NOT NULL, `facilityId` TEXT NOT NULL, `facilityUrl` TEXT NOT NULL, `isRootChannel` INTEGER NOT NULL, `otherAttributes` TEXT NOT NULL, `assets` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `videoSupportedLanguages` TEXT NOT NULL, `appFacilityId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_appFacilityId` ON `Channel` (`appFacilityId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Trainer` (`userId` TEXT NOT NULL, `staffId` TEXT NOT NULL, `name` TEXT NOT NULL, `surname` TEXT NOT NULL, `images` TEXT NOT NULL, `videoCoverImages` TEXT NOT NULL, `quote` TEXT NOT NULL, `video` TEXT NOT NULL, `biography` TEXT NOT NULL, `music` TEXT, `channelId` TEXT NOT NULL, `imgUrl` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `image` TEXT NOT NULL, `channelId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `categoriesId` TEXT NOT NULL, `isMacro` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentBox` (`id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `subTitle` TEXT NOT NULL, `image` TEXT NOT NULL, `video` TEXT NOT NULL, `tags` TEXT NOT NULL, `aggregators` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `channelId` TEXT NOT NULL, `timezone` TEXT NOT NULL, `image` TEXT NOT NULL, `playlist` TEXT NOT NULL, `video` TEXT NOT NULL, `obscenity` INTEGER NOT NULL, `tags` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `automaticStreaming` INTEGER NOT NULL, `physicalActivityId` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `statusStreaming` TEXT NOT NULL, `liveFrom` TEXT NOT NULL, `isRecordedVideo` INTEGER NOT NULL, `language` TEXT NOT NULL, `entityType` TEXT NOT NULL, `raceId` TEXT NOT NULL, `startTimestamp` INTEGER, `plannedStart` INTEGER, `plannedStartPartitionDate` INTEGER NOT NULL, `plannedEnd` INTEGER, `plannedEndPartitionDate` INTEGER NOT NULL, `trainerId` TEXT NOT NULL, `bookedCount` INTEGER NOT NULL, `userBookingDetails` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_plannedStartPartitionDate` ON `Event` (`plannedStartPartitionDate`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_plannedEndPartitionDate` ON `Event` (`plannedEndPartitionDate`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vod` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `channelId` TEXT NOT NULL, `images` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `tag` TEXT NOT NULL, `physicalActivityId` TEXT NOT NULL, `date` INTEGER, `timezone` TEXT NOT NULL, `playlist` TEXT NOT NULL, `video` TEXT NOT NULL, `trainerId` TEXT NOT NULL, `obscenity` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `originalEventId` TEXT NOT NULL, `startTimestamp` INTEGER, `onAirEndTimestamp` INTEGER, `totalUsages` INTEGER NOT NULL, `totalUsers` INTEGER NOT NULL, `avgRating` REAL NOT NULL, `ratedBy` INTEGER NOT NULL, `liveFrom` TEXT NOT NULL, `language` TEXT NOT NULL, `supportedLanguages` TEXT NOT NULL, `entityType` TEXT NOT NULL, `videos` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchEvent` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `channelId` TEXT NOT NULL, `timezone` TEXT NOT NULL, `image` TEXT NOT NULL, `trainerId` TEXT NOT NULL, `tags` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `isParticipant` INTEGER NOT NULL, `liveFrom` TEXT NOT NULL, `plannedStart` INTEGER, `plannedStartPartitionDate` INTEGER NOT NULL, `plannedEnd` INTEGER, `plannedEndPartitionDate` INTEGER NOT NULL, `userBookingDetails` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_SearchEvent_plannedStartPartitionDate` ON `SearchEvent` (`plannedStartPartitionDate`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_SearchEvent_plannedEndPartitionDate` ON `SearchEvent` (`plannedEndPartitionDate`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodBookmark` (`vodId` TEXT NOT NULL, PRIMARY KEY(`vodId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodCompleted` (`vodId` TEXT NOT NULL, `completedOnUtc` INTEGER, `startedOnUtc` INTEGER, `userBehaviour` TEXT NOT NULL, PRIMARY KEY(`vodId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodHeartRatePoint` (`id` TEXT NOT NULL, `heartRate` INTEGER NOT NULL, `userTimerMills` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // INSERT OR REPLACE keeps a single row under the fixed id, overwriting any earlier hash.
        // The hash written must equal the first string passed after the callback.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45ea2238a04c836f7e9b689c1d058672')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Channel`");
        _db.execSQL("DROP TABLE IF EXISTS `Trainer`");
        _db.execSQL("DROP TABLE IF EXISTS `Category`");
        _db.execSQL("DROP TABLE IF EXISTS `ContentBox`");
        _db.execSQL("DROP TABLE IF EXISTS `Event`");
        _db.execSQL("DROP TABLE IF EXISTS `Vod`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `VodBookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `VodCompleted`");
        _db.execSQL("DROP TABLE IF EXISTS `VodHeartRatePoint`");
        if (h != null) {
          final int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        if (h != null) {
          final int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        VodDatabase_Impl.this.a = _db;
        y(_db);
        if (h != null) {
          final int _size = h.size();
          for (int _i = 0; _i < _size; _i++) {
            h.get(_i).c(_db);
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
        // Each map's initial capacity equals its table's column count. It is 15 here, 12 for
        // Trainer, 28 for Event and Vod, and 1 for VodBookmark.
        final HashMap<String, e_2.a_2> _columnsChannel = new HashMap<String, e_2.a_2>(15);
        // In every column entry, the third argument is true exactly where the CREATE statement
        // says NOT NULL. The fourth is 1 only for the PRIMARY KEY column. Changing either side
        // without the other makes the comparison fail.
        _columnsChannel.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsChannel.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsChannel.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsChannel.put("logo", new e_2.a_2("logo", "TEXT", true, 0, null, 1));
        _columnsChannel.put("timezone", new e_2.a_2("timezone", "TEXT", true, 0, null, 1));
        _columnsChannel.put("appType", new e_2.a_2("appType", "TEXT", true, 0, null, 1));
        _columnsChannel.put("defaultLanguage", new e_2.a_2("defaultLanguage", "TEXT", true, 0, null, 1));
        _columnsChannel.put("facilityId", new e_2.a_2("facilityId", "TEXT", true, 0, null, 1));
        _columnsChannel.put("facilityUrl", new e_2.a_2("facilityUrl", "TEXT", true, 0, null, 1));
        _columnsChannel.put("isRootChannel", new e_2.a_2("isRootChannel", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("otherAttributes", new e_2.a_2("otherAttributes", "TEXT", true, 0, null, 1));
        _columnsChannel.put("assets", new e_2.a_2("assets", "TEXT", true, 0, null, 1));
        _columnsChannel.put("isVisible", new e_2.a_2("isVisible", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("videoSupportedLanguages", new e_2.a_2("videoSupportedLanguages", "TEXT", true, 0, null, 1));
        _columnsChannel.put("appFacilityId", new e_2.a_2("appFacilityId", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysChannel = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesChannel = new HashSet<e_2.e_3>(1);
        // Mirrors CREATE INDEX index_Channel_appFacilityId: not unique, one column, ascending.
        // Renaming the index in only one of the two places breaks the check.
        _indicesChannel.add(new e_2.e_3("index_Channel_appFacilityId", false, Arrays.asList("appFacilityId"), Arrays.asList("ASC")));
        final e_2 _infoChannel = new e_2("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final e_2 _existingChannel = e_2.a(_db, "Channel");
        if (! _infoChannel.equals(_existingChannel)) {
          return new x_2.c_2(false, "Channel(com.solnotor.lorlalia.vod.data.local.model.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // music and imgUrl are the only Trainer columns passed false, matching the two columns
        // without NOT NULL in the CREATE statement.
        final HashMap<String, e_2.a_2> _columnsTrainer = new HashMap<String, e_2.a_2>(12);
        _columnsTrainer.put("userId", new e_2.a_2("userId", "TEXT", true, 1, null, 1));
        _columnsTrainer.put("staffId", new e_2.a_2("staffId", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("surname", new e_2.a_2("surname", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("images", new e_2.a_2("images", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("videoCoverImages", new e_2.a_2("videoCoverImages", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("quote", new e_2.a_2("quote", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("video", new e_2.a_2("video", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("biography", new e_2.a_2("biography", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("music", new e_2.a_2("music", "TEXT", false, 0, null, 1));
        _columnsTrainer.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("imgUrl", new e_2.a_2("imgUrl", "TEXT", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysTrainer = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesTrainer = new HashSet<e_2.e_3>(0);
        final e_2 _infoTrainer = new e_2("Trainer", _columnsTrainer, _foreignKeysTrainer, _indicesTrainer);
        final e_2 _existingTrainer = e_2.a(_db, "Trainer");
        if (! _infoTrainer.equals(_existingTrainer)) {
          return new x_2.c_2(false, "Trainer(com.solnotor.lorlalia.vod.data.local.model.Trainer).\n"
                  + " Expected:\n" + _infoTrainer + "\n"
                  + " Found:\n" + _existingTrainer);
        }
        final HashMap<String, e_2.a_2> _columnsCategory = new HashMap<String, e_2.a_2>(8);
        _columnsCategory.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsCategory.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsCategory.put("type", new e_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsCategory.put("image", new e_2.a_2("image", "TEXT", true, 0, null, 1));
        _columnsCategory.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsCategory.put("orderIndex", new e_2.a_2("orderIndex", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("categoriesId", new e_2.a_2("categoriesId", "TEXT", true, 0, null, 1));
        _columnsCategory.put("isMacro", new e_2.a_2("isMacro", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysCategory = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesCategory = new HashSet<e_2.e_3>(0);
        final e_2 _infoCategory = new e_2("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final e_2 _existingCategory = e_2.a(_db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new x_2.c_2(false, "Category(com.solnotor.lorlalia.vod.data.local.model.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, e_2.a_2> _columnsContentBox = new HashMap<String, e_2.a_2>(8);
        _columnsContentBox.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsContentBox.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("subTitle", new e_2.a_2("subTitle", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("image", new e_2.a_2("image", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("video", new e_2.a_2("video", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("tags", new e_2.a_2("tags", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("aggregators", new e_2.a_2("aggregators", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysContentBox = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesContentBox = new HashSet<e_2.e_3>(0);
        final e_2 _infoContentBox = new e_2("ContentBox", _columnsContentBox, _foreignKeysContentBox, _indicesContentBox);
        final e_2 _existingContentBox = e_2.a(_db, "ContentBox");
        if (! _infoContentBox.equals(_existingContentBox)) {
          return new x_2.c_2(false, "ContentBox(com.solnotor.lorlalia.vod.data.local.model.ContentBox).\n"
                  + " Expected:\n" + _infoContentBox + "\n"
                  + " Found:\n" + _existingContentBox);
        }
        final HashMap<String, e_2.a_2> _columnsEvent = new HashMap<String, e_2.a_2>(28);
        _columnsEvent.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsEvent.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsEvent.put("description", new e_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsEvent.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("timezone", new e_2.a_2("timezone", "TEXT", true, 0, null, 1));
        _columnsEvent.put("image", new e_2.a_2("image", "TEXT", true, 0, null, 1));
        _columnsEvent.put("playlist", new e_2.a_2("playlist", "TEXT", true, 0, null, 1));
        _columnsEvent.put("video", new e_2.a_2("video", "TEXT", true, 0, null, 1));
        _columnsEvent.put("obscenity", new e_2.a_2("obscenity", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("tags", new e_2.a_2("tags", "TEXT", true, 0, null, 1));
        _columnsEvent.put("isVisible", new e_2.a_2("isVisible", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("automaticStreaming", new e_2.a_2("automaticStreaming", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("physicalActivityId", new e_2.a_2("physicalActivityId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("categoriesId", new e_2.a_2("categoriesId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("statusStreaming", new e_2.a_2("statusStreaming", "TEXT", true, 0, null, 1));
        _columnsEvent.put("liveFrom", new e_2.a_2("liveFrom", "TEXT", true, 0, null, 1));
        _columnsEvent.put("isRecordedVideo", new e_2.a_2("isRecordedVideo", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("language", new e_2.a_2("language", "TEXT", true, 0, null, 1));
        _columnsEvent.put("entityType", new e_2.a_2("entityType", "TEXT", true, 0, null, 1));
        _columnsEvent.put("raceId", new e_2.a_2("raceId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("startTimestamp", new e_2.a_2("startTimestamp", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedStart", new e_2.a_2("plannedStart", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedStartPartitionDate", new e_2.a_2("plannedStartPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("plannedEnd", new e_2.a_2("plannedEnd", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedEndPartitionDate", new e_2.a_2("plannedEndPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("trainerId", new e_2.a_2("trainerId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("bookedCount", new e_2.a_2("bookedCount", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("userBookingDetails", new e_2.a_2("userBookingDetails", "TEXT", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysEvent = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesEvent = new HashSet<e_2.e_3>(2);
        // These two entries must match the two CREATE INDEX statements for Event in a: same names,
        // same single column, non-unique, ascending.
        _indicesEvent.add(new e_2.e_3("index_Event_plannedStartPartitionDate", false, Arrays.asList("plannedStartPartitionDate"), Arrays.asList("ASC")));
        _indicesEvent.add(new e_2.e_3("index_Event_plannedEndPartitionDate", false, Arrays.asList("plannedEndPartitionDate"), Arrays.asList("ASC")));
        final e_2 _infoEvent = new e_2("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final e_2 _existingEvent = e_2.a(_db, "Event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new x_2.c_2(false, "Event(com.solnotor.lorlalia.vod.data.local.model.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        final HashMap<String, e_2.a_2> _columnsVod = new HashMap<String, e_2.a_2>(28);
        _columnsVod.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsVod.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsVod.put("description", new e_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsVod.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsVod.put("images", new e_2.a_2("images", "TEXT", true, 0, null, 1));
        _columnsVod.put("categoriesId", new e_2.a_2("categoriesId", "TEXT", true, 0, null, 1));
        _columnsVod.put("tag", new e_2.a_2("tag", "TEXT", true, 0, null, 1));
        _columnsVod.put("physicalActivityId", new e_2.a_2("physicalActivityId", "TEXT", true, 0, null, 1));
        _columnsVod.put("date", new e_2.a_2("date", "INTEGER", false, 0, null, 1));
        _columnsVod.put("timezone", new e_2.a_2("timezone", "TEXT", true, 0, null, 1));
        _columnsVod.put("playlist", new e_2.a_2("playlist", "TEXT", true, 0, null, 1));
        _columnsVod.put("video", new e_2.a_2("video", "TEXT", true, 0, null, 1));
        _columnsVod.put("trainerId", new e_2.a_2("trainerId", "TEXT", true, 0, null, 1));
        _columnsVod.put("obscenity", new e_2.a_2("obscenity", "INTEGER", true, 0, null, 1));
        _columnsVod.put("duration", new e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsVod.put("isVisible", new e_2.a_2("isVisible", "INTEGER", true, 0, null, 1));
        _columnsVod.put("originalEventId", new e_2.a_2("originalEventId", "TEXT", true, 0, null, 1));
        _columnsVod.put("startTimestamp", new e_2.a_2("startTimestamp", "INTEGER", false, 0, null, 1));
        _columnsVod.put("onAirEndTimestamp", new e_2.a_2("onAirEndTimestamp", "INTEGER", false, 0, null, 1));
        _columnsVod.put("totalUsages", new e_2.a_2("totalUsages", "INTEGER", true, 0, null, 1));
        _columnsVod.put("totalUsers", new e_2.a_2("totalUsers", "INTEGER", true, 0, null, 1));
        _columnsVod.put("avgRating", new e_2.a_2("avgRating", "REAL", true, 0, null, 1));
        _columnsVod.put("ratedBy", new e_2.a_2("ratedBy", "INTEGER", true, 0, null, 1));
        _columnsVod.put("liveFrom", new e_2.a_2("liveFrom", "TEXT", true, 0, null, 1));
        _columnsVod.put("language", new e_2.a_2("language", "TEXT", true, 0, null, 1));
        _columnsVod.put("supportedLanguages", new e_2.a_2("supportedLanguages", "TEXT", true, 0, null, 1));
        _columnsVod.put("entityType", new e_2.a_2("entityType", "TEXT", true, 0, null, 1));
        _columnsVod.put("videos", new e_2.a_2("videos", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVod = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVod = new HashSet<e_2.e_3>(0);
        final e_2 _infoVod = new e_2("Vod", _columnsVod, _foreignKeysVod, _indicesVod);
        final e_2 _existingVod = e_2.a(_db, "Vod");
        if (! _infoVod.equals(_existingVod)) {
          return new x_2.c_2(false, "Vod(com.solnotor.lorlalia.vod.data.local.model.Vod).\n"
                  + " Expected:\n" + _infoVod + "\n"
                  + " Found:\n" + _existingVod);
        }
        // SearchEvent repeats Event's planned start and end columns, nullable and non-null alike,
        // and its two partition-date indexes, under index names of its own.
        final HashMap<String, e_2.a_2> _columnsSearchEvent = new HashMap<String, e_2.a_2>(15);
        _columnsSearchEvent.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSearchEvent.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("channelId", new e_2.a_2("channelId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("timezone", new e_2.a_2("timezone", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("image", new e_2.a_2("image", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("trainerId", new e_2.a_2("trainerId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("tags", new e_2.a_2("tags", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("categoriesId", new e_2.a_2("categoriesId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("isParticipant", new e_2.a_2("isParticipant", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("liveFrom", new e_2.a_2("liveFrom", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("plannedStart", new e_2.a_2("plannedStart", "INTEGER", false, 0, null, 1));
        _columnsSearchEvent.put("plannedStartPartitionDate", new e_2.a_2("plannedStartPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("plannedEnd", new e_2.a_2("plannedEnd", "INTEGER", false, 0, null, 1));
        _columnsSearchEvent.put("plannedEndPartitionDate", new e_2.a_2("plannedEndPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("userBookingDetails", new e_2.a_2("userBookingDetails", "TEXT", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysSearchEvent = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesSearchEvent = new HashSet<e_2.e_3>(2);
        _indicesSearchEvent.add(new e_2.e_3("index_SearchEvent_plannedStartPartitionDate", false, Arrays.asList("plannedStartPartitionDate"), Arrays.asList("ASC")));
        _indicesSearchEvent.add(new e_2.e_3("index_SearchEvent_plannedEndPartitionDate", false, Arrays.asList("plannedEndPartitionDate"), Arrays.asList("ASC")));
        final e_2 _infoSearchEvent = new e_2("SearchEvent", _columnsSearchEvent, _foreignKeysSearchEvent, _indicesSearchEvent);
        final e_2 _existingSearchEvent = e_2.a(_db, "SearchEvent");
        if (! _infoSearchEvent.equals(_existingSearchEvent)) {
          return new x_2.c_2(false, "SearchEvent(com.solnotor.lorlalia.vod.data.local.model.SearchEvent).\n"
                  + " Expected:\n" + _infoSearchEvent + "\n"
                  + " Found:\n" + _existingSearchEvent);
        }
        // Single-column table: vodId is both the only column and the primary key, so a vod id can
        // appear at most once.
        final HashMap<String, e_2.a_2> _columnsVodBookmark = new HashMap<String, e_2.a_2>(1);
        _columnsVodBookmark.put("vodId", new e_2.a_2("vodId", "TEXT", true, 1, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVodBookmark = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVodBookmark = new HashSet<e_2.e_3>(0);
        final e_2 _infoVodBookmark = new e_2("VodBookmark", _columnsVodBookmark, _foreignKeysVodBookmark, _indicesVodBookmark);
        final e_2 _existingVodBookmark = e_2.a(_db, "VodBookmark");
        if (! _infoVodBookmark.equals(_existingVodBookmark)) {
          return new x_2.c_2(false, "VodBookmark(com.solnotor.lorlalia.vod.data.local.model.VodBookmark).\n"
                  + " Expected:\n" + _infoVodBookmark + "\n"
                  + " Found:\n" + _existingVodBookmark);
        }
        final HashMap<String, e_2.a_2> _columnsVodCompleted = new HashMap<String, e_2.a_2>(4);
        _columnsVodCompleted.put("vodId", new e_2.a_2("vodId", "TEXT", true, 1, null, 1));
        _columnsVodCompleted.put("completedOnUtc", new e_2.a_2("completedOnUtc", "INTEGER", false, 0, null, 1));
        _columnsVodCompleted.put("startedOnUtc", new e_2.a_2("startedOnUtc", "INTEGER", false, 0, null, 1));
        _columnsVodCompleted.put("userBehaviour", new e_2.a_2("userBehaviour", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVodCompleted = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVodCompleted = new HashSet<e_2.e_3>(0);
        final e_2 _infoVodCompleted = new e_2("VodCompleted", _columnsVodCompleted, _foreignKeysVodCompleted, _indicesVodCompleted);
        final e_2 _existingVodCompleted = e_2.a(_db, "VodCompleted");
        if (! _infoVodCompleted.equals(_existingVodCompleted)) {
          return new x_2.c_2(false, "VodCompleted(com.solnotor.lorlalia.vod.data.local.model.VodCompleted).\n"
                  + " Expected:\n" + _infoVodCompleted + "\n"
                  + " Found:\n" + _existingVodCompleted);
        }
        final HashMap<String, e_2.a_2> _columnsVodHeartRatePoint = new HashMap<String, e_2.a_2>(4);
        _columnsVodHeartRatePoint.put("id", new e_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsVodHeartRatePoint.put("heartRate", new e_2.a_2("heartRate", "INTEGER", true, 0, null, 1));
        _columnsVodHeartRatePoint.put("userTimerMills", new e_2.a_2("userTimerMills", "INTEGER", true, 0, null, 1));
        _columnsVodHeartRatePoint.put("timestamp", new e_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVodHeartRatePoint = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVodHeartRatePoint = new HashSet<e_2.e_3>(0);
        final e_2 _infoVodHeartRatePoint = new e_2("VodHeartRatePoint", _columnsVodHeartRatePoint, _foreignKeysVodHeartRatePoint, _indicesVodHeartRatePoint);
        final e_2 _existingVodHeartRatePoint = e_2.a(_db, "VodHeartRatePoint");
        if (! _infoVodHeartRatePoint.equals(_existingVodHeartRatePoint)) {
          return new x_2.c_2(false, "VodHeartRatePoint(com.solnotor.lorlalia.vod.data.local.model.VodHeartRatePoint).\n"
                  + " Expected:\n" + _infoVodHeartRatePoint + "\n"
                  + " Found:\n" + _existingVodHeartRatePoint);
        }
        return new x_2.c_2(true, null);
      }
    }, "45ea2238a04c836f7e9b689c1d058672", "c2c7c4bad00ac5c122238b1b27f8b59f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(config.a)
        .d(config.b)
        .c(_openCallback)
        .b();
    final SupportSQLiteOpenHelper _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns an empty list, whatever map is passed in.
   */
  @Override
  public List<b_2> k(
      Map<Class<? extends a_2>, a_2> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends a_2>> q() {
    final Set<Class<? extends a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> r() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrainerDataSource.class, TrainerDao.getRequiredConverters());
    _typeConvertersMap.put(CategoryDataSource.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ContentBoxDataSource.class, ContentBoxDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EventDataSource.class, EventDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VodDataSource.class, VodDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ChannelDataSource.class, ChannelDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
