/*
 * Implements the Room database for the video-on-demand data. It hands out six data-access objects,
 * each created on first request and bound to this database, and builds the open helper that
 * creates, drops, migrates and validates ten tables. Room calls createOpenHelper and
 * createInvalidationTracker while it sets up the database. The delegate's onOpen then stores the
 * opened connection and starts invalidation tracking, so change notifications depend on that step
 * having run. clearAllTables empties every table in one transaction and then compacts the file,
 * and getRequiredTypeConverters tells Room which converter classes each data source needs.
 */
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

import androidx.room.util.TableInfo;
import androidx.room.util.DBUtil;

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

/**
 * Concrete database with six lazily created data sources and a fixed schema of ten tables. Every
 * table name appears in four places that must agree: the CREATE statements in createAllTables, the DROP
 * statements in dropAllTables, the DELETEs in clearAllTables and the name list in createInvalidationTracker. Adding or renaming a table means
 * touching all four, plus the check in onValidateSchema.
 */
public final class VodDatabase_Impl extends VodDatabase {
  /**
   * Holds the ContentBoxDataSource that routineDao returns. It stays null until that method first
   * runs, and volatile makes the write visible to the unlocked read there.
   */
  private volatile ContentBoxDataSource routineDao;

  /**
   * Holds the VodDataSource cached by vodDao. It is null until the first call.
   */
  private volatile VodDataSource vodDao;

  /**
   * Holds the TrainerDataSource cached by trainerDao. The concrete class stored here is
   * TrainerDao, not a DaoImpl type.
   */
  private volatile TrainerDataSource trainerDao;

  /**
   * Holds the ChannelDataSource, though the field and its accessor are named contentDao. It is
   * filled by the first contentDao call.
   */
  private volatile ChannelDataSource contentDao;

  /**
   * Holds the EventDataSource, though the field and its accessor are named workoutDao. It is
   * filled by the first workoutDao call.
   */
  private volatile EventDataSource workoutDao;

  /**
   * Holds the CategoryDataSource cached by categoryDao. It is null until the first call.
   */
  private volatile CategoryDataSource categoryDao;

  /**
   * Double-checked lazy creation. The unlocked read returns an existing instance cheaply, and the
   * second check under the lock stops two threads from each building one. The field is volatile,
   * so a thread that reads it as non-null also sees a fully constructed object. This accessor,
   * vodDao, hands out a VodDaoImpl.
   */
  @Override
  public VodDataSource vodDao() {
    // After the first successful creation every later call returns here without taking the lock.
    if (vodDao != null) {
      return vodDao;
    } else {
      synchronized(this) {
        if(vodDao == null) {
          // Passing this binds the new object to this database, so all its work runs through the
          // same open helper and invalidation tracker.
          vodDao = new VodDaoImpl(this);
        }
        // Returning inside the synchronized block hands back either the instance just built or the
        // one another thread built while this thread waited.
        return vodDao;
      }
    }
  }

  /**
   * Same double-checked pattern. categoryDao creates and caches a CategoryDaoImpl bound to this
   * database.
   */
  @Override
  public CategoryDataSource categoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          // Built only once per database instance. Later calls, from any thread, get the same
          // object.
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  /**
   * Same pattern. trainerDao creates and caches a TrainerDao.
   */
  @Override
  public TrainerDataSource trainerDao() {
    if (trainerDao != null) {
      return trainerDao;
    } else {
      synchronized(this) {
        if(trainerDao == null) {
          // TrainerDao is constructed directly here, while the other accessors construct classes
          // named DaoImpl.
          trainerDao = new TrainerDao(this);
        }
        return trainerDao;
      }
    }
  }

  /**
   * Same pattern. contentDao creates and caches a ChannelDaoImpl.
   */
  @Override
  public ChannelDataSource contentDao() {
    if (contentDao != null) {
      return contentDao;
    } else {
      synchronized(this) {
        if(contentDao == null) {
          // The field named contentDao receives a ChannelDaoImpl, so callers asking for contentDao
          // get channel access.
          contentDao = new ChannelDaoImpl(this);
        }
        return contentDao;
      }
    }
  }

  /**
   * Same pattern. routineDao creates and caches a ContentBoxDaoImpl.
   */
  @Override
  public ContentBoxDataSource routineDao() {
    if (routineDao != null) {
      return routineDao;
    } else {
      synchronized(this) {
        if(routineDao == null) {
          // The field named routineDao receives a ContentBoxDaoImpl.
          routineDao = new ContentBoxDaoImpl(this);
        }
        return routineDao;
      }
    }
  }

  /**
   * Same pattern. workoutDao creates and caches an EventDaoImpl.
   */
  @Override
  public EventDataSource workoutDao() {
    if (workoutDao != null) {
      return workoutDao;
    } else {
      synchronized(this) {
        if(workoutDao == null) {
          // The field named workoutDao receives an EventDaoImpl.
          workoutDao = new EventDaoImpl(this);
        }
        return workoutDao;
      }
    }
  }

  /**
   * Removes every row from the ten entity tables but keeps the tables, their indices and
   * room_master_table. Because the schema is unchanged, onValidateSchema still passes on the next
   * open.
   */
  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    // The connection is fetched before the try because the finally block uses it for the
    // checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Opening the transaction through the database rather than on _db directly keeps Room's
      // transaction handling in charge. All ten deletes then commit together or not at all.
      super.beginTransaction();
      // The order of these deletes does not matter. Every foreign-key set checked in
      // onValidateSchema is empty, so removing Channel rows before rows that carry a channelId
      // raises no constraint error.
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
      // Without this mark, endTransaction rolls back and every DELETE above is undone.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so the connection is never left inside the transaction
      // opened above.
      super.endTransaction();
      // A full WAL checkpoint moves the logged changes into the main file before VACUUM rebuilds
      // it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller already held an outer
      // transaction, the deletes commit only with that outer one and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Names the ten tables whose writes notify observers. A table left out of this list would change
   * without observers hearing of it. Both maps are empty because the schema declares no FTS shadow
   * tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Channel","Trainer","Category","ContentBox","Event","Vod","SearchEvent","VodBookmark","VodCompleted","VodHeartRatePoint");
  }

  /**
   * Builds the helper that opens the SQLite file. The two strings after the delegate are identity
   * hashes that RoomOpenHelper compares with room_master_table, and the first must equal the value
   * createAllTables writes there.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The callback built here carries the schema: createAllTables creates it, dropAllTables drops it, and onValidateSchema checks an
    // existing file against it. Any change to a CREATE statement must be mirrored in g.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(25) {
      // Runs only when the file is new. IF NOT EXISTS keeps each statement harmless if a table
      // already exists. The identity row written at the end lets later opens detect a schema that
      // differs from this code.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every Channel column is NOT NULL, so inserting an object with a null field fails at the
        // database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Channel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `logo` TEXT NOT NULL, `timezone` TEXT NOT NULL, `appType` TEXT NOT NULL, `defaultLanguage` TEXT NOT NULL, `facilityId` TEXT NOT NULL, `facilityUrl` TEXT NOT NULL, `isRootChannel` INTEGER NOT NULL, `otherAttributes` TEXT NOT NULL, `assets` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `videoSupportedLanguages` TEXT NOT NULL, `appFacilityId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The only Channel index, non-unique, on appFacilityId. onValidateSchema expects exactly
        // this name and column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Channel_appFacilityId` ON `Channel` (`appFacilityId`)");
        // music and imgUrl are the only nullable Trainer columns, which matches the false notNull
        // flags in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Trainer` (`userId` TEXT NOT NULL, `staffId` TEXT NOT NULL, `name` TEXT NOT NULL, `surname` TEXT NOT NULL, `images` TEXT NOT NULL, `videoCoverImages` TEXT NOT NULL, `quote` TEXT NOT NULL, `video` TEXT NOT NULL, `biography` TEXT NOT NULL, `music` TEXT, `channelId` TEXT NOT NULL, `imgUrl` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `image` TEXT NOT NULL, `channelId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `categoriesId` TEXT NOT NULL, `isMacro` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentBox` (`id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `subTitle` TEXT NOT NULL, `image` TEXT NOT NULL, `video` TEXT NOT NULL, `tags` TEXT NOT NULL, `aggregators` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // startTimestamp, plannedStart, plannedEnd and userBookingDetails may be null. The two
        // PartitionDate columns may not be null, and only those two are indexed, by the statements
        // that follow.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `channelId` TEXT NOT NULL, `timezone` TEXT NOT NULL, `image` TEXT NOT NULL, `playlist` TEXT NOT NULL, `video` TEXT NOT NULL, `obscenity` INTEGER NOT NULL, `tags` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `automaticStreaming` INTEGER NOT NULL, `physicalActivityId` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `statusStreaming` TEXT NOT NULL, `liveFrom` TEXT NOT NULL, `isRecordedVideo` INTEGER NOT NULL, `language` TEXT NOT NULL, `entityType` TEXT NOT NULL, `raceId` TEXT NOT NULL, `startTimestamp` INTEGER, `plannedStart` INTEGER, `plannedStartPartitionDate` INTEGER NOT NULL, `plannedEnd` INTEGER, `plannedEndPartitionDate` INTEGER NOT NULL, `trainerId` TEXT NOT NULL, `bookedCount` INTEGER NOT NULL, `userBookingDetails` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_plannedStartPartitionDate` ON `Event` (`plannedStartPartitionDate`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_plannedEndPartitionDate` ON `Event` (`plannedEndPartitionDate`)");
        // date, startTimestamp and onAirEndTimestamp are the nullable Vod columns. avgRating is
        // the only REAL column in the schema, and Vod has no secondary index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vod` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `channelId` TEXT NOT NULL, `images` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `tag` TEXT NOT NULL, `physicalActivityId` TEXT NOT NULL, `date` INTEGER, `timezone` TEXT NOT NULL, `playlist` TEXT NOT NULL, `video` TEXT NOT NULL, `trainerId` TEXT NOT NULL, `obscenity` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `originalEventId` TEXT NOT NULL, `startTimestamp` INTEGER, `onAirEndTimestamp` INTEGER, `totalUsages` INTEGER NOT NULL, `totalUsers` INTEGER NOT NULL, `avgRating` REAL NOT NULL, `ratedBy` INTEGER NOT NULL, `liveFrom` TEXT NOT NULL, `language` TEXT NOT NULL, `supportedLanguages` TEXT NOT NULL, `entityType` TEXT NOT NULL, `videos` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keeps the same planned start and end columns and the same two partition-date indices as
        // Event, with different index names.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchEvent` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `channelId` TEXT NOT NULL, `timezone` TEXT NOT NULL, `image` TEXT NOT NULL, `trainerId` TEXT NOT NULL, `tags` TEXT NOT NULL, `categoriesId` TEXT NOT NULL, `isParticipant` INTEGER NOT NULL, `liveFrom` TEXT NOT NULL, `plannedStart` INTEGER, `plannedStartPartitionDate` INTEGER NOT NULL, `plannedEnd` INTEGER, `plannedEndPartitionDate` INTEGER NOT NULL, `userBookingDetails` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_SearchEvent_plannedStartPartitionDate` ON `SearchEvent` (`plannedStartPartitionDate`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_SearchEvent_plannedEndPartitionDate` ON `SearchEvent` (`plannedEndPartitionDate`)");
        // The single column is the primary key, so each vodId can be bookmarked at most once. A
        // second insert with the same id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodBookmark` (`vodId` TEXT NOT NULL, PRIMARY KEY(`vodId`))");
        // At most one completion row exists per vodId. The two UTC timestamps may be null, but
        // userBehaviour may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodCompleted` (`vodId` TEXT NOT NULL, `completedOnUtc` INTEGER, `startedOnUtc` INTEGER, `userBehaviour` TEXT NOT NULL, PRIMARY KEY(`vodId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VodHeartRatePoint` (`id` TEXT NOT NULL, `heartRate` INTEGER NOT NULL, `userTimerMills` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table. It is not among the ten tables, so clearAllTables and
        // dropAllTables leave it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row. The hash written here must equal
        // the first string passed to RoomOpenHelper below, or the next open reports an identity
        // mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45ea2238a04c836f7e9b689c1d058672')");
      }

      // Room reaches this on a destructive fallback and then rebuilds the tables through
      // createAllTables. Only the ten entity tables are dropped; room_master_table remains.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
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
        // mCallbacks is checked for null before every loop in this delegate. Callbacks run in list
        // order, each receiving the same connection.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            // Tells every registered callback that the stored data was lost through a drop rather
            // than migrated.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a fresh file. It only forwards to the registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened connection is stored before anything else, so the tracker setup and the
        // callbacks below already see it through this database.
        mDatabase = _db;
        // Invalidation tracking is prepared on this connection before the user callbacks run, so
        // it is ready for any work those callbacks start.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to run before migrations for this schema.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // Drops any leftover FTS content-sync triggers after a migration. This schema declares no
      // FTS tables, so there is nothing of its own to recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected TableInfo of each table, reads the actual one from the file, and
      // returns at the first table that differs. The failure text names the model class and prints
      // both shapes. Tables are checked in CREATE order, and a valid result means all ten matched.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 15 equals the Channel column count. In each Column, the fourth argument
        // is the position in the primary key (1 for id, 0 otherwise), and the null default means
        // no DEFAULT clause is expected.
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(15);
        _columnsChannel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChannel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChannel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsChannel.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, 1));
        _columnsChannel.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, 1));
        _columnsChannel.put("appType", new TableInfo.Column("appType", "TEXT", true, 0, null, 1));
        _columnsChannel.put("defaultLanguage", new TableInfo.Column("defaultLanguage", "TEXT", true, 0, null, 1));
        _columnsChannel.put("facilityId", new TableInfo.Column("facilityId", "TEXT", true, 0, null, 1));
        _columnsChannel.put("facilityUrl", new TableInfo.Column("facilityUrl", "TEXT", true, 0, null, 1));
        _columnsChannel.put("isRootChannel", new TableInfo.Column("isRootChannel", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("otherAttributes", new TableInfo.Column("otherAttributes", "TEXT", true, 0, null, 1));
        _columnsChannel.put("assets", new TableInfo.Column("assets", "TEXT", true, 0, null, 1));
        _columnsChannel.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        _columnsChannel.put("videoSupportedLanguages", new TableInfo.Column("videoSupportedLanguages", "TEXT", true, 0, null, 1));
        _columnsChannel.put("appFacilityId", new TableInfo.Column("appFacilityId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(1);
        // Non-unique, ascending, on appFacilityId. It must match the CREATE INDEX for Channel, or
        // validation fails even when every column matches.
        _indicesChannel.add(new TableInfo.Index("index_Channel_appFacilityId", false, Arrays.asList("appFacilityId"), Arrays.asList("ASC")));
        final TableInfo _infoChannel = new TableInfo("Channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(_db, "Channel");
        // A difference in any column's type, nullability or primary-key position, or in this
        // table's index set, fails the check for the whole database.
        if (! _infoChannel.equals(_existingChannel)) {
          // The message starts with the table name and the model class it maps to, followed by the
          // expected and found descriptions.
          return new RoomOpenHelper.ValidationResult(false, "Channel(com.solnotor.lorlalia.vod.data.local.model.Channel).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // Trainer has 12 columns, with userId as its primary key instead of id.
        final HashMap<String, TableInfo.Column> _columnsTrainer = new HashMap<String, TableInfo.Column>(12);
        _columnsTrainer.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, 1));
        _columnsTrainer.put("staffId", new TableInfo.Column("staffId", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("surname", new TableInfo.Column("surname", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("videoCoverImages", new TableInfo.Column("videoCoverImages", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("quote", new TableInfo.Column("quote", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("video", new TableInfo.Column("video", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("biography", new TableInfo.Column("biography", "TEXT", true, 0, null, 1));
        // notNull is false here and for imgUrl, matching the two nullable columns in the Trainer
        // CREATE statement.
        _columnsTrainer.put("music", new TableInfo.Column("music", "TEXT", false, 0, null, 1));
        _columnsTrainer.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsTrainer.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainer = new TableInfo("Trainer", _columnsTrainer, _foreignKeysTrainer, _indicesTrainer);
        final TableInfo _existingTrainer = TableInfo.read(_db, "Trainer");
        if (! _infoTrainer.equals(_existingTrainer)) {
          return new RoomOpenHelper.ValidationResult(false, "Trainer(com.solnotor.lorlalia.vod.data.local.model.Trainer).\n"
                  + " Expected:\n" + _infoTrainer + "\n"
                  + " Found:\n" + _existingTrainer);
        }
        // Category has 8 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(8);
        _columnsCategory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCategory.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsCategory.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsCategory.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsCategory.put("orderIndex", new TableInfo.Column("orderIndex", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("categoriesId", new TableInfo.Column("categoriesId", "TEXT", true, 0, null, 1));
        _columnsCategory.put("isMacro", new TableInfo.Column("isMacro", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "Category(com.solnotor.lorlalia.vod.data.local.model.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // ContentBox has 8 columns, all NOT NULL, and no indices.
        final HashMap<String, TableInfo.Column> _columnsContentBox = new HashMap<String, TableInfo.Column>(8);
        _columnsContentBox.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsContentBox.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("subTitle", new TableInfo.Column("subTitle", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("video", new TableInfo.Column("video", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsContentBox.put("aggregators", new TableInfo.Column("aggregators", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentBox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentBox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentBox = new TableInfo("ContentBox", _columnsContentBox, _foreignKeysContentBox, _indicesContentBox);
        final TableInfo _existingContentBox = TableInfo.read(_db, "ContentBox");
        if (! _infoContentBox.equals(_existingContentBox)) {
          return new RoomOpenHelper.ValidationResult(false, "ContentBox(com.solnotor.lorlalia.vod.data.local.model.ContentBox).\n"
                  + " Expected:\n" + _infoContentBox + "\n"
                  + " Found:\n" + _existingContentBox);
        }
        // Event has 28 columns. Among them, startTimestamp, plannedStart, plannedEnd and
        // userBookingDetails are the only ones with notNull false.
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(28);
        _columnsEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsEvent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsEvent.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsEvent.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, 1));
        _columnsEvent.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsEvent.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 0, null, 1));
        _columnsEvent.put("video", new TableInfo.Column("video", "TEXT", true, 0, null, 1));
        _columnsEvent.put("obscenity", new TableInfo.Column("obscenity", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsEvent.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("automaticStreaming", new TableInfo.Column("automaticStreaming", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("physicalActivityId", new TableInfo.Column("physicalActivityId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("categoriesId", new TableInfo.Column("categoriesId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("statusStreaming", new TableInfo.Column("statusStreaming", "TEXT", true, 0, null, 1));
        _columnsEvent.put("liveFrom", new TableInfo.Column("liveFrom", "TEXT", true, 0, null, 1));
        _columnsEvent.put("isRecordedVideo", new TableInfo.Column("isRecordedVideo", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsEvent.put("entityType", new TableInfo.Column("entityType", "TEXT", true, 0, null, 1));
        _columnsEvent.put("raceId", new TableInfo.Column("raceId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedStart", new TableInfo.Column("plannedStart", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedStartPartitionDate", new TableInfo.Column("plannedStartPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("plannedEnd", new TableInfo.Column("plannedEnd", "INTEGER", false, 0, null, 1));
        _columnsEvent.put("plannedEndPartitionDate", new TableInfo.Column("plannedEndPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("trainerId", new TableInfo.Column("trainerId", "TEXT", true, 0, null, 1));
        _columnsEvent.put("bookedCount", new TableInfo.Column("bookedCount", "INTEGER", true, 0, null, 1));
        _columnsEvent.put("userBookingDetails", new TableInfo.Column("userBookingDetails", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        // The capacity of 2 matches the two partition-date indices that the Event CREATE INDEX
        // statements produce.
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(2);
        _indicesEvent.add(new TableInfo.Index("index_Event_plannedStartPartitionDate", false, Arrays.asList("plannedStartPartitionDate"), Arrays.asList("ASC")));
        _indicesEvent.add(new TableInfo.Index("index_Event_plannedEndPartitionDate", false, Arrays.asList("plannedEndPartitionDate"), Arrays.asList("ASC")));
        final TableInfo _infoEvent = new TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(_db, "Event");
        if (! _infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "Event(com.solnotor.lorlalia.vod.data.local.model.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // Vod also has 28 columns, and its index set is empty, matching the absence of any CREATE
        // INDEX for Vod.
        final HashMap<String, TableInfo.Column> _columnsVod = new HashMap<String, TableInfo.Column>(28);
        _columnsVod.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVod.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsVod.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsVod.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsVod.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsVod.put("categoriesId", new TableInfo.Column("categoriesId", "TEXT", true, 0, null, 1));
        _columnsVod.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
        _columnsVod.put("physicalActivityId", new TableInfo.Column("physicalActivityId", "TEXT", true, 0, null, 1));
        _columnsVod.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsVod.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, 1));
        _columnsVod.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 0, null, 1));
        _columnsVod.put("video", new TableInfo.Column("video", "TEXT", true, 0, null, 1));
        _columnsVod.put("trainerId", new TableInfo.Column("trainerId", "TEXT", true, 0, null, 1));
        _columnsVod.put("obscenity", new TableInfo.Column("obscenity", "INTEGER", true, 0, null, 1));
        _columnsVod.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsVod.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
        _columnsVod.put("originalEventId", new TableInfo.Column("originalEventId", "TEXT", true, 0, null, 1));
        _columnsVod.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", false, 0, null, 1));
        _columnsVod.put("onAirEndTimestamp", new TableInfo.Column("onAirEndTimestamp", "INTEGER", false, 0, null, 1));
        _columnsVod.put("totalUsages", new TableInfo.Column("totalUsages", "INTEGER", true, 0, null, 1));
        _columnsVod.put("totalUsers", new TableInfo.Column("totalUsers", "INTEGER", true, 0, null, 1));
        // REAL is expected here. Storing avgRating with any other declared type would fail
        // validation.
        _columnsVod.put("avgRating", new TableInfo.Column("avgRating", "REAL", true, 0, null, 1));
        _columnsVod.put("ratedBy", new TableInfo.Column("ratedBy", "INTEGER", true, 0, null, 1));
        _columnsVod.put("liveFrom", new TableInfo.Column("liveFrom", "TEXT", true, 0, null, 1));
        _columnsVod.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, 1));
        _columnsVod.put("supportedLanguages", new TableInfo.Column("supportedLanguages", "TEXT", true, 0, null, 1));
        _columnsVod.put("entityType", new TableInfo.Column("entityType", "TEXT", true, 0, null, 1));
        _columnsVod.put("videos", new TableInfo.Column("videos", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVod = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVod = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVod = new TableInfo("Vod", _columnsVod, _foreignKeysVod, _indicesVod);
        final TableInfo _existingVod = TableInfo.read(_db, "Vod");
        if (! _infoVod.equals(_existingVod)) {
          return new RoomOpenHelper.ValidationResult(false, "Vod(com.solnotor.lorlalia.vod.data.local.model.Vod).\n"
                  + " Expected:\n" + _infoVod + "\n"
                  + " Found:\n" + _existingVod);
        }
        // SearchEvent has 15 columns. Its two nullable time columns and its two indices mirror
        // Event.
        final HashMap<String, TableInfo.Column> _columnsSearchEvent = new HashMap<String, TableInfo.Column>(15);
        _columnsSearchEvent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSearchEvent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("trainerId", new TableInfo.Column("trainerId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("categoriesId", new TableInfo.Column("categoriesId", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("isParticipant", new TableInfo.Column("isParticipant", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("liveFrom", new TableInfo.Column("liveFrom", "TEXT", true, 0, null, 1));
        _columnsSearchEvent.put("plannedStart", new TableInfo.Column("plannedStart", "INTEGER", false, 0, null, 1));
        _columnsSearchEvent.put("plannedStartPartitionDate", new TableInfo.Column("plannedStartPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("plannedEnd", new TableInfo.Column("plannedEnd", "INTEGER", false, 0, null, 1));
        _columnsSearchEvent.put("plannedEndPartitionDate", new TableInfo.Column("plannedEndPartitionDate", "INTEGER", true, 0, null, 1));
        _columnsSearchEvent.put("userBookingDetails", new TableInfo.Column("userBookingDetails", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchEvent = new HashSet<TableInfo.Index>(2);
        _indicesSearchEvent.add(new TableInfo.Index("index_SearchEvent_plannedStartPartitionDate", false, Arrays.asList("plannedStartPartitionDate"), Arrays.asList("ASC")));
        _indicesSearchEvent.add(new TableInfo.Index("index_SearchEvent_plannedEndPartitionDate", false, Arrays.asList("plannedEndPartitionDate"), Arrays.asList("ASC")));
        final TableInfo _infoSearchEvent = new TableInfo("SearchEvent", _columnsSearchEvent, _foreignKeysSearchEvent, _indicesSearchEvent);
        final TableInfo _existingSearchEvent = TableInfo.read(_db, "SearchEvent");
        if (! _infoSearchEvent.equals(_existingSearchEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchEvent(com.solnotor.lorlalia.vod.data.local.model.SearchEvent).\n"
                  + " Expected:\n" + _infoSearchEvent + "\n"
                  + " Found:\n" + _existingSearchEvent);
        }
        // VodBookmark has a single column, which is also its primary key.
        final HashMap<String, TableInfo.Column> _columnsVodBookmark = new HashMap<String, TableInfo.Column>(1);
        _columnsVodBookmark.put("vodId", new TableInfo.Column("vodId", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVodBookmark = new TableInfo("VodBookmark", _columnsVodBookmark, _foreignKeysVodBookmark, _indicesVodBookmark);
        final TableInfo _existingVodBookmark = TableInfo.read(_db, "VodBookmark");
        if (! _infoVodBookmark.equals(_existingVodBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "VodBookmark(com.solnotor.lorlalia.vod.data.local.model.VodBookmark).\n"
                  + " Expected:\n" + _infoVodBookmark + "\n"
                  + " Found:\n" + _existingVodBookmark);
        }
        // VodCompleted has 4 columns. completedOnUtc and startedOnUtc are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsVodCompleted = new HashMap<String, TableInfo.Column>(4);
        _columnsVodCompleted.put("vodId", new TableInfo.Column("vodId", "TEXT", true, 1, null, 1));
        _columnsVodCompleted.put("completedOnUtc", new TableInfo.Column("completedOnUtc", "INTEGER", false, 0, null, 1));
        _columnsVodCompleted.put("startedOnUtc", new TableInfo.Column("startedOnUtc", "INTEGER", false, 0, null, 1));
        _columnsVodCompleted.put("userBehaviour", new TableInfo.Column("userBehaviour", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodCompleted = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodCompleted = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVodCompleted = new TableInfo("VodCompleted", _columnsVodCompleted, _foreignKeysVodCompleted, _indicesVodCompleted);
        final TableInfo _existingVodCompleted = TableInfo.read(_db, "VodCompleted");
        if (! _infoVodCompleted.equals(_existingVodCompleted)) {
          return new RoomOpenHelper.ValidationResult(false, "VodCompleted(com.solnotor.lorlalia.vod.data.local.model.VodCompleted).\n"
                  + " Expected:\n" + _infoVodCompleted + "\n"
                  + " Found:\n" + _existingVodCompleted);
        }
        // VodHeartRatePoint has 4 columns, all NOT NULL, keyed by a text id.
        final HashMap<String, TableInfo.Column> _columnsVodHeartRatePoint = new HashMap<String, TableInfo.Column>(4);
        _columnsVodHeartRatePoint.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVodHeartRatePoint.put("heartRate", new TableInfo.Column("heartRate", "INTEGER", true, 0, null, 1));
        _columnsVodHeartRatePoint.put("userTimerMills", new TableInfo.Column("userTimerMills", "INTEGER", true, 0, null, 1));
        _columnsVodHeartRatePoint.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodHeartRatePoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodHeartRatePoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVodHeartRatePoint = new TableInfo("VodHeartRatePoint", _columnsVodHeartRatePoint, _foreignKeysVodHeartRatePoint, _indicesVodHeartRatePoint);
        final TableInfo _existingVodHeartRatePoint = TableInfo.read(_db, "VodHeartRatePoint");
        if (! _infoVodHeartRatePoint.equals(_existingVodHeartRatePoint)) {
          return new RoomOpenHelper.ValidationResult(false, "VodHeartRatePoint(com.solnotor.lorlalia.vod.data.local.model.VodHeartRatePoint).\n"
                  + " Expected:\n" + _infoVodHeartRatePoint + "\n"
                  + " Found:\n" + _existingVodHeartRatePoint);
        }
        // Reached only when all ten tables matched, so a null message goes with the valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "45ea2238a04c836f7e9b689c1d058672", "c2c7c4bad00ac5c122238b1b27f8b59f");
    // The helper uses the configured file name. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper. The callback above is what it invokes
    // on create, upgrade and open.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No automatic migrations exist, so upgrades rely on migrations supplied when the database is
   * built, or on destructive fallback through dropAllTables.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * The set is empty because no automatic migration needs a spec class.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each data-source interface to the converter classes its implementation reports, so Room
   * can confirm those converters were supplied. All six data sources appear here.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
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
