/*
 * Stores and reads video-on-demand records, bookmarks, completion records and heart-rate points in
 * a Room SQLite database for Kotlin coroutine callers. Writes go through one insertion adapter or
 * reusable delete statement per table, each wrapped in a transaction so a failure rolls back.
 * Reads build a pooled query, walk the cursor, and turn each row back into a model object. One
 * TypeConverters instance is shared by every write and read, turning dates, lists and nested
 * objects into column values and back. The two replace methods run the inherited superclass logic
 * inside one Room transaction.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.events.model.Image;
import app.events.model.Video;
import app.events.model.Vod;
import app.events.model.VodBookmark;
import app.events.model.VodCompleted;
import app.events.model.VodHeartRatePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each override follows the Kotlin suspend convention: it takes a Continuation and returns Object,
 * which is either the finished result or Kotlin's suspension marker while the database work runs
 * on a Room executor.
 */
public final class VodDaoImpl extends VodDataSource {
   /**
    * Every adapter, statement, query and transaction in this class runs against this one database.
    */
   private final RoomDatabase database;
   /**
    * Each adapter is tied to one table, and each uses INSERT OR REPLACE, so a row that clashes on
    * a primary or unique key overwrites the stored row instead of failing.
    */
   private final EntityInsertionAdapter<Vod> vodInsertAdapter;
   private final EntityInsertionAdapter<VodBookmark> vodBookmarkInsertAdapter;
   private final EntityInsertionAdapter<VodCompleted> vodCompletedInsertAdapter;
   private final EntityInsertionAdapter<VodHeartRatePoint> heartRatePointInsertAdapter;
   /**
    * Compiled once and reused through acquire and release. A statement handed out by acquire must
    * be returned with release, or the next caller gets a freshly compiled copy.
    */
   private final SharedSQLiteStatement deleteAllVodsStatement;
   private final SharedSQLiteStatement deleteBookmarkStatement;
   private final SharedSQLiteStatement deleteAllBookmarksStatement;
   private final SharedSQLiteStatement deleteAllCompletedStatement;
   private final SharedSQLiteStatement deleteAllHeartRatePointsStatement;
   /**
    * Shared by all adapters and queries, so a column written by one of its to-methods is read back
    * by the matching from-method on the same instance.
    */
   private final TypeConverters converters = new TypeConverters();

   /**
    * Only builds the adapters and statements. Their SQL is compiled lazily when first acquired, so
    * a wrong table or column name surfaces on first use rather than here.
    */
   public VodDaoImpl(RoomDatabase __db) {
      this.database = __db;
      this.vodInsertAdapter = new EntityInsertionAdapter<Vod>(__db) {
         @Override
         public String createQuery() {
            // The 28 column names and the 28 placeholders must stay in the same order as the bind
            // calls below. Placeholder n takes the value bound at index n, starting at 1, not 0.
            return "INSERT OR REPLACE INTO `Vod` (`id`,`title`,`description`,`channelId`,`images`,`categoriesId`,`tag`,`physicalActivityId`,`date`,`timezone`,`playlist`,`video`,`trainerId`,`obscenity`,`duration`,`isVisible`,`originalEventId`,`startTimestamp`,`onAirEndTimestamp`,`totalUsages`,`totalUsers`,`avgRating`,`ratedBy`,`liveFrom`,`language`,`supportedLanguages`,`entityType`,`videos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Vod value) {
            // Nullable strings are bound either as SQL NULL or as text. bindString does not accept
            // a null value, so the check must come first.
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getId());
            }

            if (value.getTitle() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getTitle());
            }

            if (value.getDescription() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getDescription());
            }

            if (value.getChannelId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getChannelId());
            }

            // The image list is stored as the single String returned by contentsToJson. If that
            // String is null, the column stays NULL, and the read path passes that null to
            // jsonToContents.
            String _tmp = converters(VodDaoImpl.this).contentsToJson(value.getImages());
            if (_tmp == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, _tmp);
            }

            // Category ids and tags, at index 7, each go through stringListToJson, so every list
            // is stored as one text column rather than in a separate table.
            String _tmp_1 = converters(VodDaoImpl.this).stringListToJson(value.getCategoriesId());
            if (_tmp_1 == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, _tmp_1);
            }

            String _tmp_2 = converters(VodDaoImpl.this).stringListToJson(value.getTag());
            if (_tmp_2 == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, _tmp_2);
            }

            if (value.getPhysicalActivityId() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getPhysicalActivityId());
            }

            // Dates are stored as the Long from dateToTimestamp and bound as an integer column. A
            // null Long leaves the column NULL, which the read path maps back through
            // timestampToDate.
            Long _tmp_3 = converters(VodDaoImpl.this).dateToTimestamp(value.getDate());
            if (_tmp_3 == null) {
               statement.bindNull(9);
            } else {
               statement.bindLong(9, _tmp_3);
            }

            if (value.getTimezone() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, value.getTimezone());
            }

            if (value.getPlaylist() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, value.getPlaylist());
            }

            if (value.getVideo() == null) {
               statement.bindNull(12);
            } else {
               statement.bindString(12, value.getVideo());
            }

            if (value.getTrainerId() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, value.getTrainerId());
            }

            // Booleans become 1 or 0, since SQLite has no boolean type. On the read path any
            // non-zero value means true.
            statement.bindLong(14, value.getObscenity() ? 1L : 0L);
            // Duration and the counts below are primitives bound directly with no null branch, so
            // they always take a number.
            statement.bindLong(15, value.getDuration());
            statement.bindLong(16, value.isVisible() ? 1L : 0L);
            if (value.getOriginalEventId() == null) {
               statement.bindNull(17);
            } else {
               statement.bindString(17, value.getOriginalEventId());
            }

            // Start and on-air-end times use the same Date-to-Long path as the date column at
            // index 9.
            Long _tmp_4 = converters(VodDaoImpl.this).dateToTimestamp(value.getStartTimestamp());
            if (_tmp_4 == null) {
               statement.bindNull(18);
            } else {
               statement.bindLong(18, _tmp_4);
            }

            Long _tmp_5 = converters(VodDaoImpl.this).dateToTimestamp(value.getOnAirEndTimestamp());
            if (_tmp_5 == null) {
               statement.bindNull(19);
            } else {
               statement.bindLong(19, _tmp_5);
            }

            // Usage and user totals go in as integers, and the rating at index 22 goes in as a
            // double.
            statement.bindLong(20, value.getTotalUsages());
            statement.bindLong(21, value.getTotalUsers());
            // Bound as a double, but getSeriesById reads it back with getFloat, so only float
            // precision comes back out.
            statement.bindDouble(22, value.getAvgRating());
            statement.bindLong(23, value.getRatedBy());
            if (value.getLiveFrom() == null) {
               statement.bindNull(24);
            } else {
               statement.bindString(24, value.getLiveFrom());
            }

            if (value.getLanguage() == null) {
               statement.bindNull(25);
            } else {
               statement.bindString(25, value.getLanguage());
            }

            // The supported languages share the category and tag converter, so all three list
            // columns use one text format.
            String _tmp_6 = converters(VodDaoImpl.this).stringListToJson(value.getSupportedLanguages());
            if (_tmp_6 == null) {
               statement.bindNull(26);
            } else {
               statement.bindString(26, _tmp_6);
            }

            if (value.getEntityType() == null) {
               statement.bindNull(27);
            } else {
               statement.bindString(27, value.getEntityType());
            }

            // The video list goes through tracksToJson, and the read path reverses it with
            // jsonToTracks.
            String _tmp_7 = converters(VodDaoImpl.this).tracksToJson(value.getVideos());
            if (_tmp_7 == null) {
               statement.bindNull(28);
            } else {
               statement.bindString(28, _tmp_7);
            }

         }
      };
      this.vodBookmarkInsertAdapter = new EntityInsertionAdapter<VodBookmark>(__db) {
         @Override
         public String createQuery() {
            // The bookmark table holds only the video id. Inserting an existing id again replaces
            // the row, leaving no duplicates if vodId is the key.
            return "INSERT OR REPLACE INTO `VodBookmark` (`vodId`) VALUES (?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, VodBookmark value) {
            if (value.getVodId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getVodId());
            }

         }
      };
      this.vodCompletedInsertAdapter = new EntityInsertionAdapter<VodCompleted>(__db) {
         @Override
         public String createQuery() {
            // A completion row carries two timestamps plus free-form behaviour text, both times
            // bound through the shared date converter.
            return "INSERT OR REPLACE INTO `VodCompleted` (`vodId`,`completedOnUtc`,`startedOnUtc`,`userBehaviour`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, VodCompleted value) {
            if (value.getVodId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getVodId());
            }

            // The completion and start dates become Longs at indexes 2 and 3, or NULL when the
            // converter returns null.
            Long _tmp = converters(VodDaoImpl.this).dateToTimestamp(value.getCompletedOnUtc());
            if (_tmp == null) {
               statement.bindNull(2);
            } else {
               statement.bindLong(2, _tmp);
            }

            Long _tmp_1 = converters(VodDaoImpl.this).dateToTimestamp(value.getStartedOnUtc());
            if (_tmp_1 == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, _tmp_1);
            }

            if (value.getUserBehaviour() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, value.getUserBehaviour());
            }

         }
      };
      this.heartRatePointInsertAdapter = new EntityInsertionAdapter<VodHeartRatePoint>(__db) {
         @Override
         public String createQuery() {
            // Points are keyed by id, and getAllWatchPoints later sorts them by userTimerMills
            // rather than by insertion order.
            return "INSERT OR REPLACE INTO `VodHeartRatePoint` (`id`,`heartRate`,`userTimerMills`,`timestamp`) VALUES (?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, VodHeartRatePoint value) {
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, value.getId());
            }

            // The heart rate is widened to long for binding, and getAllWatchPoints reads it back
            // with getInt.
            statement.bindLong(2, (long)value.getHeartRate());
            statement.bindLong(3, value.getUserTimerMills());
            statement.bindLong(4, value.getTimestamp());
         }
      };
      // The four parameterless deletes empty a whole table each. Only deleteBookmarkStatement
      // takes an argument.
      this.deleteAllVodsStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM Vod";
         }
      };
      this.deleteBookmarkStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // The single placeholder is bound with the video id in deleteVodById just before
            // execution. Binding NULL matches no row, because vodId = NULL is never true in SQL.
            return "DELETE FROM VodBookmark WHERE vodId = ?";
         }
      };
      this.deleteAllBookmarksStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM VodBookmark";
         }
      };
      this.deleteAllCompletedStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM VodCompleted";
         }
      };
      this.deleteAllHeartRatePointsStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM VodHeartRatePoint";
         }
      };
   }

   /**
    * Static accessor used inside the anonymous adapters and callables to reach the shared
    * converter instance of the given DAO.
    */
   static TypeConverters converters(VodDaoImpl dao) {
      return dao.converters;
   }

   /**
    * Returns an empty list, so this class reports no converter classes that must be supplied from
    * outside. The converters field is created here instead.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * A named route to the superclass method for use inside the transaction lambda. Calling
    * replaceVods there would re-enter the override below and recurse without end.
    */
   private Object superReplaceVods(List list, Continuation continuation) {
      return super.replaceVods(list, continuation);
   }

   private Object superReplaceVodEntities(List list, Continuation continuation) {
      return super.replaceVodEntities(list, continuation);
   }

   /**
    * Stores one heart-rate point. The true flag sends the work to Room's transaction executor, and
    * the callable opens its own transaction around the insert.
    */
   @Override
   public Object insertWatchPoint(final VodHeartRatePoint point, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // beginTransaction must pair with the endTransaction in finally. If insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, and the exception
            // reaches the coroutine caller.
            database.beginTransaction();
            try {
               heartRatePointInsertAdapter.insert(point);
               // Marks the transaction for commit. It must run after every write in the block,
               // since endTransaction commits only if this was called.
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object insertSeries(final List<Vod> vods, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               vodInsertAdapter.insert(vods);
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   /**
    * Writes the given bookmark list in one transaction, replacing rows that share a key, so for
    * example inserting ids "a" and "a" leaves one row.
    */
   @Override
   public Object insertVods(final List<VodBookmark> bookmarks, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               vodBookmarkInsertAdapter.insert(bookmarks);
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   /**
    * Writes every completion record in one transaction. A record whose key already exists replaces
    * the stored one, along with its timestamps and behaviour text.
    */
   @Override
   public Object insertVodEntities(final List<VodCompleted> vodEntities, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               vodCompletedInsertAdapter.insert(vodEntities);
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   /**
    * The single-item variant of insertVods. It uses the same bookmark adapter and the same
    * replace-on-conflict rule.
    */
   @Override
   public Object insertBookmark(final VodBookmark bookmark, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               vodBookmarkInsertAdapter.insert(bookmark);
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   /**
    * Empties the heart-rate table. Any rows inserted by insertWatchPoint are gone after this
    * returns.
    */
   @Override
   public Object deleteAllHeartRatePoints(Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // The statement is acquired before the transaction starts and released only after it
            // ends. Releasing earlier would let another caller reuse it while this delete is still
            // pending.
            SupportSQLiteStatement _stmt = deleteAllHeartRatePointsStatement.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               // Release sits in finally after endTransaction, so the shared statement is returned
               // even when the delete throws.
               deleteAllHeartRatePointsStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   /**
    * Removes every stored Vod row, so getSeriesById returns null for all ids until insertSeries
    * runs again.
    */
   @Override
   public Object deleteAllVods(Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = deleteAllVodsStatement.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAllVodsStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   /**
    * Clears all bookmarks in one statement. deleteVodById removes a single bookmark instead.
    */
   @Override
   public Object deleteAllBookmarks(Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = deleteAllBookmarksStatement.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAllBookmarksStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   /**
    * Empties the completion table that insertVodEntities fills.
    */
   @Override
   public Object deleteAllVodEntities(Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = deleteAllCompletedStatement.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAllCompletedStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   /**
    * Reads every heart-rate point, ascending by userTimerMills, so points stored with 300, 100 and
    * 200 come back as 100, 200, 300.
    */
   @Override
   public Object getAllWatchPoints(Continuation<? super List<VodHeartRatePoint>> continuation) {
      String _sql = "SELECT * FROM VodHeartRatePoint ORDER BY userTimerMills";
      // The second argument is the number of bind arguments, zero here. The pooled query must be
      // released once the cursor is done.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      // Passed to CoroutinesRoom.execute so that cancelling the calling coroutine can cancel the
      // read. The false flag runs it outside a transaction.
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<VodHeartRatePoint>>() {
         @Override
         public List<VodHeartRatePoint> call() throws Exception {
            // Runs the pooled query and returns a cursor that must be closed, which the finally
            // block below does.
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            List<VodHeartRatePoint> _result;
            try {
               // Columns are looked up by name because the query is SELECT *. A renamed or missing
               // column throws here instead of reading the wrong data.
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRate");
               int _cursorIndexOfUserTimerMills = CursorUtil.getColumnIndexOrThrow(_cursor, "userTimerMills");
               int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
               // Sizing the list by the row count avoids regrowth. A table with no rows yields an
               // empty list, never null.
               _result = new ArrayList<>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  String _tmpId;
                  // The null check keeps a NULL id as null. Reading it with getString alone is not
                  // relied on.
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getString(_cursorIndexOfId);
                  }
                  // The numeric columns are read without a null check, so a NULL in any of them
                  // would come back as 0.
                  int _tmpHeartRate = _cursor.getInt(_cursorIndexOfHeartRate);
                  long _tmpUserTimerMills = _cursor.getLong(_cursorIndexOfUserTimerMills);
                  long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                  _result.add(new VodHeartRatePoint(_tmpId, _tmpHeartRate, _tmpUserTimerMills, _tmpTimestamp));
               }
            } finally {
               _cursor.close();
               // The cursor is closed before the query goes back to the pool. Both happen even if
               // building a point throws.
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Looks up one Vod by id and returns it, or null when no row matches. The id is bound before
    * the coroutine starts, so the query carries it into the callable.
    */
   @Override
   public Object getSeriesById(String id, Continuation<? super Vod> continuation) {
      String _sql = "SELECT * FROM Vod WHERE id = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      // A null id is bound as NULL, and since id = NULL matches nothing, the result is null.
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<Vod>() {
         @Override
         public Vod call() throws Exception {
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            Vod _result;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
               int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
               int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
               int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
               int _cursorIndexOfCategoriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesId");
               int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
               int _cursorIndexOfPhysicalActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "physicalActivityId");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
               int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
               int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
               int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
               int _cursorIndexOfTrainerId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainerId");
               int _cursorIndexOfObscenity = CursorUtil.getColumnIndexOrThrow(_cursor, "obscenity");
               int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
               int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
               int _cursorIndexOfOriginalEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "originalEventId");
               int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
               int _cursorIndexOfOnAirEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "onAirEndTimestamp");
               int _cursorIndexOfTotalUsages = CursorUtil.getColumnIndexOrThrow(_cursor, "totalUsages");
               int _cursorIndexOfTotalUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "totalUsers");
               int _cursorIndexOfAvgRating = CursorUtil.getColumnIndexOrThrow(_cursor, "avgRating");
               int _cursorIndexOfRatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "ratedBy");
               int _cursorIndexOfLiveFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "liveFrom");
               int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
               int _cursorIndexOfSupportedLanguages = CursorUtil.getColumnIndexOrThrow(_cursor, "supportedLanguages");
               int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
               int _cursorIndexOfVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "videos");
               // Only the first row is mapped. Further rows are ignored, and an empty cursor gives
               // null.
               if (_cursor.moveToFirst()) {
                  String _tmpId;
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getString(_cursorIndexOfId);
                  }

                  String _tmpTitle;
                  if (_cursor.isNull(_cursorIndexOfTitle)) {
                     _tmpTitle = null;
                  } else {
                     _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                  }

                  String _tmpDescription;
                  if (_cursor.isNull(_cursorIndexOfDescription)) {
                     _tmpDescription = null;
                  } else {
                     _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                  }

                  String _tmpChannelId;
                  if (_cursor.isNull(_cursorIndexOfChannelId)) {
                     _tmpChannelId = null;
                  } else {
                     _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                  }

                  String _tmpImages;
                  if (_cursor.isNull(_cursorIndexOfImages)) {
                     _tmpImages = null;
                  } else {
                     _tmpImages = _cursor.getString(_cursorIndexOfImages);
                  }

                  // Each stored list column is read as text first and then decoded. A NULL column
                  // passes null to the decoder, and whatever the decoder returns goes into the
                  // Vod.
                  List<Image> _tmpImages_1 = converters(VodDaoImpl.this).jsonToContents(_tmpImages);
                  String _tmpCategoriesId;
                  if (_cursor.isNull(_cursorIndexOfCategoriesId)) {
                     _tmpCategoriesId = null;
                  } else {
                     _tmpCategoriesId = _cursor.getString(_cursorIndexOfCategoriesId);
                  }

                  List<String> _tmpCategoriesId_1 = converters(VodDaoImpl.this).jsonToStringList(_tmpCategoriesId);
                  String _tmpTag;
                  if (_cursor.isNull(_cursorIndexOfTag)) {
                     _tmpTag = null;
                  } else {
                     _tmpTag = _cursor.getString(_cursorIndexOfTag);
                  }

                  List<String> _tmpTag_1 = converters(VodDaoImpl.this).jsonToStringList(_tmpTag);
                  String _tmpPhysicalActivityId;
                  if (_cursor.isNull(_cursorIndexOfPhysicalActivityId)) {
                     _tmpPhysicalActivityId = null;
                  } else {
                     _tmpPhysicalActivityId = _cursor.getString(_cursorIndexOfPhysicalActivityId);
                  }

                  // isNull is checked before getLong so a NULL date stays null instead of turning
                  // into a Long of 0 and then a Date.
                  Long _tmp;
                  if (_cursor.isNull(_cursorIndexOfDate)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getLong(_cursorIndexOfDate);
                  }

                  Date _tmpDate = converters(VodDaoImpl.this).timestampToDate(_tmp);
                  String _tmpTimezone;
                  if (_cursor.isNull(_cursorIndexOfTimezone)) {
                     _tmpTimezone = null;
                  } else {
                     _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                  }

                  String _tmpPlaylist;
                  if (_cursor.isNull(_cursorIndexOfPlaylist)) {
                     _tmpPlaylist = null;
                  } else {
                     _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
                  }

                  String _tmpVideo;
                  if (_cursor.isNull(_cursorIndexOfVideo)) {
                     _tmpVideo = null;
                  } else {
                     _tmpVideo = _cursor.getString(_cursorIndexOfVideo);
                  }

                  String _tmpTrainerId;
                  if (_cursor.isNull(_cursorIndexOfTrainerId)) {
                     _tmpTrainerId = null;
                  } else {
                     _tmpTrainerId = _cursor.getString(_cursorIndexOfTrainerId);
                  }

                  // Any non-zero integer, such as 1 or 2, gives true. Only 0, or a NULL read as 0,
                  // gives false.
                  boolean _tmpObscenity;
                  if (_cursor.getInt(_cursorIndexOfObscenity) != 0) {
                     _tmpObscenity = true;
                  } else {
                     _tmpObscenity = false;
                  }

                  int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                  boolean _tmpIsVisible;
                  if (_cursor.getInt(_cursorIndexOfIsVisible) != 0) {
                     _tmpIsVisible = true;
                  } else {
                     _tmpIsVisible = false;
                  }

                  String _tmpOriginalEventId;
                  if (_cursor.isNull(_cursorIndexOfOriginalEventId)) {
                     _tmpOriginalEventId = null;
                  } else {
                     _tmpOriginalEventId = _cursor.getString(_cursorIndexOfOriginalEventId);
                  }

                  Long _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfStartTimestamp)) {
                     _tmp_4 = null;
                  } else {
                     _tmp_4 = _cursor.getLong(_cursorIndexOfStartTimestamp);
                  }

                  Date _tmpStartTimestamp = converters(VodDaoImpl.this).timestampToDate(_tmp_4);
                  Long _tmp_3;
                  if (_cursor.isNull(_cursorIndexOfOnAirEndTimestamp)) {
                     _tmp_3 = null;
                  } else {
                     _tmp_3 = _cursor.getLong(_cursorIndexOfOnAirEndTimestamp);
                  }

                  Date _tmpOnAirEndTimestamp = converters(VodDaoImpl.this).timestampToDate(_tmp_3);
                  int _tmpTotalUsages = _cursor.getInt(_cursorIndexOfTotalUsages);
                  int _tmpTotalUsers = _cursor.getInt(_cursorIndexOfTotalUsers);
                  // Read as float although it was written with bindDouble, so a stored 4.25
                  // returns exactly but a value needing double precision is rounded.
                  float _tmpAvgRating = _cursor.getFloat(_cursorIndexOfAvgRating);
                  int _tmpRatedBy = _cursor.getInt(_cursorIndexOfRatedBy);
                  String _tmpLiveFrom;
                  if (_cursor.isNull(_cursorIndexOfLiveFrom)) {
                     _tmpLiveFrom = null;
                  } else {
                     _tmpLiveFrom = _cursor.getString(_cursorIndexOfLiveFrom);
                  }

                  String _tmpLanguage;
                  if (_cursor.isNull(_cursorIndexOfLanguage)) {
                     _tmpLanguage = null;
                  } else {
                     _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                  }

                  String _tmpSupportedLanguages;
                  if (_cursor.isNull(_cursorIndexOfSupportedLanguages)) {
                     _tmpSupportedLanguages = null;
                  } else {
                     _tmpSupportedLanguages = _cursor.getString(_cursorIndexOfSupportedLanguages);
                  }

                  List<String> _tmpSupportedLanguages_1 = converters(VodDaoImpl.this).jsonToStringList(_tmpSupportedLanguages);
                  String _tmpEntityType;
                  if (_cursor.isNull(_cursorIndexOfEntityType)) {
                     _tmpEntityType = null;
                  } else {
                     _tmpEntityType = _cursor.getString(_cursorIndexOfEntityType);
                  }

                  String _tmpVideos;
                  if (_cursor.isNull(_cursorIndexOfVideos)) {
                     _tmpVideos = null;
                  } else {
                     _tmpVideos = _cursor.getString(_cursorIndexOfVideos);
                  }

                  List<Video> _tmpVideos_1 = converters(VodDaoImpl.this).jsonToTracks(_tmpVideos);
                  // The constructor arguments follow the same field order as the 28 insert
                  // columns. Reordering Vod's constructor needs the same change here.
                  _result = new Vod(_tmpId, _tmpTitle, _tmpDescription, _tmpChannelId, _tmpImages_1, _tmpCategoriesId_1, _tmpTag_1, _tmpPhysicalActivityId, _tmpDate, _tmpTimezone, _tmpPlaylist, _tmpVideo, _tmpTrainerId, _tmpObscenity, _tmpDuration, _tmpIsVisible, _tmpOriginalEventId, _tmpStartTimestamp, _tmpOnAirEndTimestamp, _tmpTotalUsages, _tmpTotalUsers, _tmpAvgRating, _tmpRatedBy, _tmpLiveFrom, _tmpLanguage, _tmpSupportedLanguages_1, _tmpEntityType, _tmpVideos_1);
               } else {
                  // No row for the id, so the caller receives null rather than an exception.
                  _result = null;
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Despite its name, this reads the bookmark table: it returns the bookmark for the given id, or
    * null if that video is not bookmarked.
    */
   @Override
   public Object getVodById(String id, Continuation<? super VodBookmark> continuation) {
      String _sql = "SELECT * FROM VodBookmark WHERE vodId = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<VodBookmark>() {
         @Override
         public VodBookmark call() throws Exception {
            // Starts as null so an empty cursor returns null without an else branch.
            VodBookmark _result = null;
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
               if (_cursor.moveToFirst()) {
                  String _tmpVodId;
                  if (_cursor.isNull(_cursorIndexOfVodId)) {
                     _tmpVodId = null;
                  } else {
                     _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
                  }
                  _result = new VodBookmark(_tmpVodId);
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Returns the completion record for a video id, or null when none exists. A null id matches no
    * row, as in getSeriesById.
    */
   @Override
   public Object getVodEntityById(String videoId, Continuation<? super VodCompleted> continuation) {
      String _sql = "SELECT * FROM VodCompleted WHERE vodId = ?";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      if (videoId == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, videoId);
      }

      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<VodCompleted>() {
         @Override
         public VodCompleted call() throws Exception {
            VodCompleted _result = null;
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
               int _cursorIndexOfCompletedOnUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "completedOnUtc");
               int _cursorIndexOfStartedOnUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "startedOnUtc");
               int _cursorIndexOfUserBehaviour = CursorUtil.getColumnIndexOrThrow(_cursor, "userBehaviour");
               if (_cursor.moveToFirst()) {
                  String _tmpVodId;
                  if (_cursor.isNull(_cursorIndexOfVodId)) {
                     _tmpVodId = null;
                  } else {
                     _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
                  }

                  Long _tmp;
                  if (_cursor.isNull(_cursorIndexOfCompletedOnUtc)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getLong(_cursorIndexOfCompletedOnUtc);
                  }

                  // Both timestamps are rebuilt through timestampToDate, and a NULL column passes
                  // null to it.
                  Date _tmpCompletedOnUtc = converters(VodDaoImpl.this).timestampToDate(_tmp);
                  Long _tmp_1;
                  if (_cursor.isNull(_cursorIndexOfStartedOnUtc)) {
                     _tmp_1 = null;
                  } else {
                     _tmp_1 = _cursor.getLong(_cursorIndexOfStartedOnUtc);
                  }

                  Date _tmpStartedOnUtc = converters(VodDaoImpl.this).timestampToDate(_tmp_1);
                  String _tmpUserBehaviour;
                  if (_cursor.isNull(_cursorIndexOfUserBehaviour)) {
                     _tmpUserBehaviour = null;
                  } else {
                     _tmpUserBehaviour = _cursor.getString(_cursorIndexOfUserBehaviour);
                  }

                  _result = new VodCompleted(_tmpVodId, _tmpCompletedOnUtc, _tmpStartedOnUtc, _tmpUserBehaviour);
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Returns every bookmark row in table order, since the query has no ORDER BY. An empty table
    * gives an empty list.
    */
   @Override
   public Object getAllVods(Continuation<? super List<VodBookmark>> continuation) {
      String _sql = "SELECT * FROM VodBookmark";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<VodBookmark>>() {
         @Override
         public List<VodBookmark> call() throws Exception {
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            List<VodBookmark> _result;
            try {
               int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
               _result = new ArrayList<>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  String _tmpVodId;
                  if (_cursor.isNull(_cursorIndexOfVodId)) {
                     _tmpVodId = null;
                  } else {
                     _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
                  }
                  _result.add(new VodBookmark(_tmpVodId));
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Reads all completion records with the same per-row mapping as getVodEntityById, collecting
    * every row instead of stopping at the first.
    */
   @Override
   public Object getAllVodEntities(Continuation<? super List<VodCompleted>> continuation) {
      String _sql = "SELECT * FROM VodCompleted";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<VodCompleted>>() {
         @Override
         public List<VodCompleted> call() throws Exception {
            Cursor _cursor = DBUtil.query(database, _statement, false, null);
            List<VodCompleted> _result;
            try {
               int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vodId");
               int _cursorIndexOfCompletedOnUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "completedOnUtc");
               int _cursorIndexOfStartedOnUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "startedOnUtc");
               int _cursorIndexOfUserBehaviour = CursorUtil.getColumnIndexOrThrow(_cursor, "userBehaviour");
               _result = new ArrayList<>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  String _tmpVodId;
                  if (_cursor.isNull(_cursorIndexOfVodId)) {
                     _tmpVodId = null;
                  } else {
                     _tmpVodId = _cursor.getString(_cursorIndexOfVodId);
                  }

                  Long _tmp;
                  if (_cursor.isNull(_cursorIndexOfCompletedOnUtc)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getLong(_cursorIndexOfCompletedOnUtc);
                  }

                  Date _tmpCompletedOnUtc = converters(VodDaoImpl.this).timestampToDate(_tmp);
                  Long _tmp_1;
                  if (_cursor.isNull(_cursorIndexOfStartedOnUtc)) {
                     _tmp_1 = null;
                  } else {
                     _tmp_1 = _cursor.getLong(_cursorIndexOfStartedOnUtc);
                  }

                  Date _tmpStartedOnUtc = converters(VodDaoImpl.this).timestampToDate(_tmp_1);
                  String _tmpUserBehaviour;
                  if (_cursor.isNull(_cursorIndexOfUserBehaviour)) {
                     _tmpUserBehaviour = null;
                  } else {
                     _tmpUserBehaviour = _cursor.getString(_cursorIndexOfUserBehaviour);
                  }

                  _result.add(new VodCompleted(_tmpVodId, _tmpCompletedOnUtc, _tmpStartedOnUtc, _tmpUserBehaviour));
               }
            } finally {
               _cursor.close();
               _statement.release();
            }

            return _result;
         }
      }, continuation);
   }

   /**
    * Removes the one bookmark whose vodId matches. An id with no row, or a null id, deletes
    * nothing and still completes normally.
    */
   @Override
   public Object deleteVodById(final String vodId, Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = deleteBookmarkStatement.acquire();
            // Parameters are bound on the shared statement before the transaction starts. Release
            // clears nothing here, so each call binds its own value first.
            if (vodId == null) {
               _stmt.bindNull(1);
            } else {
               _stmt.bindString(1, vodId);
            }
            database.beginTransaction();
            try {
               // The returned count of deleted rows is ignored, so callers cannot tell whether a
               // bookmark existed.
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteBookmarkStatement.release(_stmt);
            }
         }
      }, continuation);
   }

   // Runs the inherited implementation inside a Room transaction.
   @Override
   public Object replaceVods(List<VodBookmark> newVods, Continuation<? super Unit> continuation) {
      // withTransaction suspends until the transaction ends and passes its own continuation on to
      // the superclass code, so every suspend call inside commits or rolls back together.
      return RoomDatabaseKt.withTransaction(this.database, transactionContinuation -> superReplaceVods(newVods, transactionContinuation), continuation);
   }

   // Runs the inherited implementation inside a Room transaction.
   @Override
   public Object replaceVodEntities(List<VodCompleted> newVodEntities, Continuation<? super Unit> continuation) {
      // Same pattern as replaceVods, applied to completion records through
      // superReplaceVodEntities.
      return RoomDatabaseKt.withTransaction(this.database, transactionContinuation -> superReplaceVodEntities(newVodEntities, transactionContinuation), continuation);
   }
}
