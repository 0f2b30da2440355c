/*
 * Stores Channel rows through Room and fetches a single one back by its appFacilityId column; each
 * call takes a Continuation. insertChannels writes a batch in one transaction through a reusable
 * INSERT OR REPLACE adapter. getChannelById binds its argument into a one-parameter query and maps
 * at most one cursor row. otherAttributes, assets and videoSupportedLanguages are kept as JSON
 * text: bind writes them through the DAO's TypeConverters, and the same converters parse them back
 * when a row is read.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.events.model.Channel;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room's implementation of ChannelDataSource over the Channel table. */
public final class ChannelDaoImpl extends ChannelDataSource {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused for each batch; a row whose key already exists is replaced rather
   * than rejected.
   */
  private final EntityInsertionAdapter<Channel> __insertionAdapterOfChannel;

  private final TypeConverters __converters = new TypeConverters();

  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // bind uses indexes that follow this column order, from 1 for id to 15 for appFacilityId.
        return "INSERT OR REPLACE INTO `Channel` (`id`,`name`,`type`,`logo`,`timezone`,`appType`,`defaultLanguage`,`facilityId`,`facilityUrl`,`isRootChannel`,`otherAttributes`,`assets`,`isVisible`,`videoSupportedLanguages`,`appFacilityId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getType());
        stmt.bindString(4, value.getLogo());
        stmt.bindString(5, value.getTimezone());
        stmt.bindString(6, value.getAppType());
        stmt.bindString(7, value.getDefaultLanguage());
        stmt.bindString(8, value.getFacilityId());
        stmt.bindString(9, value.getFacilityUrl());
        // isRootChannel and isVisible are stored as 1 or 0 and read back as booleans with != 0.
        stmt.bindLong(10, value.isRootChannel() ? 1 : 0);
        // Map and list fields are turned into JSON text and bound as strings. Unlike the Category
        // and ContentBox adapters, no column here is ever bound as NULL.
        stmt.bindString(11, __converters.mapToJson(value.getOtherAttributes()));
        stmt.bindString(12, __converters.mapToJson(value.getAssets()));
        stmt.bindLong(13, value.isVisible() ? 1 : 0);
        stmt.bindString(14, __converters.stringListToJson(value.getVideoSupportedLanguages()));
        stmt.bindString(15, value.getAppFacilityId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertChannels(final List<Channel> channels, final Continuation<? super Unit> $completion) {
    // Writes on Room's transaction context. If any row fails, the explicit transaction rolls back
    // the whole batch.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChannel.insert(channels);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getChannelById(final String facilityId, final Continuation<? super Channel> $completion) {
    // The argument is compared with the appFacilityId column. A null argument is bound as NULL,
    // and since = NULL is never true, the method then returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Channel WHERE appFacilityId = ?", 1);
    if (facilityId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, facilityId);
    }
    // Lets a cancelled coroutine interrupt the query that is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Channel>() {
      @Override
      public Channel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // With no matching row the result is null; if several rows match, only the first one the
          // cursor returns is mapped.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Each column index is looked up by name at the point of use, and a missing column
          // throws.
          return new Channel(
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "type")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "logo")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "timezone")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "appType")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLanguage")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "facilityId")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "facilityUrl")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isRootChannel")) != 0,
              __converters.jsonToMap(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "otherAttributes"))),
              __converters.jsonToMap(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "assets"))),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible")) != 0,
              __converters.jsonToStringList(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "videoSupportedLanguages"))),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "appFacilityId")));
        } finally {
          // The cursor is closed and the pooled query released whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
