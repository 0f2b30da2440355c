/*
 * Keeps ContentBox rows in SQLite through Room. It offers four operations: batch insert, delete of
 * every row, a transactional replace, and a read of the whole table, each taking a Continuation.
 * Writes run on Room's transaction context inside an explicit transaction, so a failure leaves the
 * table as it was. image, tags and aggregators are stored as JSON text. bind writes them through
 * the DAO's TypeConverters, and getContentBox parses them with the same instance when it maps each
 * cursor row.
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
import app.events.model.ContentBox;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room's implementation of ContentBoxDataSource over the ContentBox table. */
public final class ContentBoxDaoImpl extends ContentBoxDataSource {
  private final RoomDatabase __db;

  /**
   * Reused for every batch insert; INSERT OR REPLACE means a row clashing with an existing key
   * overwrites it.
   */
  private final EntityInsertionAdapter<ContentBox> __insertionAdapterOfContentBox;

  /**
   * Compiled DELETE shared between calls; each acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContentBox;

  private final TypeConverters __converters = new TypeConverters();

  public ContentBoxDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentBox = new EntityInsertionAdapter<ContentBox>(__db) {
      @Override
      public String createQuery() {
        // The parameter indexes in bind follow this order: image is 5, tags 7 and aggregators 8.
        return "INSERT OR REPLACE INTO `ContentBox` (`id`,`channelId`,`title`,`subTitle`,`image`,`video`,`tags`,`aggregators`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentBox value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getChannelId());
        stmt.bindString(3, value.getTitle());
        stmt.bindString(4, value.getSubTitle());
        // A null converter result is stored as SQL NULL; tags at index 7 is handled the same way.
        final String _tmp = __converters.contentsToJson(value.getImage());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindString(6, value.getVideo());
        final String _tmp_1 = __converters.stringListToJson(value.getTags());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        // aggregators is bound straight from the converter, with no null branch like the one used
        // for image and tags.
        stmt.bindString(8, __converters.aggregatorsToJson(value.getAggregators()));
      }
    };
    this.__preparedStmtOfDeleteAllContentBox = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ContentBox";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertContentBox(final List<ContentBox> contentBox, final Continuation<? super Unit> $completion) {
    // Every row of the list commits together. An exception before setTransactionSuccessful rolls
    // back the entire batch.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfContentBox.insert(contentBox);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllContentBox(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is held from before the transaction until after endTransaction, and it is
        // released in finally even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContentBox.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllContentBox.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceContentBox(final List<ContentBox> contentBox, final Continuation<? super Unit> $completion) {
    // Wraps the inherited replaceContentBox in a single Room transaction, so its steps cannot be
    // seen half done and are undone together on failure.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> ContentBoxDaoImpl.super.replaceContentBox(contentBox, __cont), $completion);
  }

  @Override
  public Object getContentBox(final Continuation<? super List<ContentBox>> $completion) {
    // No ORDER BY, so SQLite chooses the row order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ContentBox", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read on Room's query context with a cancellation signal, so cancelling the calling coroutine
    // can stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ContentBox>>() {
      @Override
      public List<ContentBox> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are fixed by name before iterating; getColumnIndexOrThrow fails fast
          // if the table lacks a column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subTitle");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfAggregators = CursorUtil.getColumnIndexOrThrow(_cursor, "aggregators");
          // Pre-sized from the cursor's row count; an empty table yields an empty list, not null.
          final List<ContentBox> _result = new ArrayList<ContentBox>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new ContentBox(
                _cursor.getString(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfChannelId),
                _cursor.getString(_cursorIndexOfTitle),
                _cursor.getString(_cursorIndexOfSubTitle),
                __converters.jsonToContents(_cursor.getString(_cursorIndexOfImage)),
                _cursor.getString(_cursorIndexOfVideo),
                __converters.jsonToStringList(_cursor.getString(_cursorIndexOfTags)),
                __converters.jsonToAggregators(_cursor.getString(_cursorIndexOfAggregators))));
          }
          return _result;
        } finally {
          // Releasing the pooled query here means this statement object is single-use: each
          // getContentBox call acquires a fresh one.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
