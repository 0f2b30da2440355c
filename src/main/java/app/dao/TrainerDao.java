/*
 * Stores Trainer rows through Room and reads them back either all at once or by userId; each call
 * takes a Continuation. insertTrainers writes a batch through a reusable INSERT OR REPLACE adapter
 * inside one transaction. Both reads bind a RoomSQLiteQuery and pass it to the private read
 * helper. That helper maps every cursor row to a Trainer, then closes the cursor and releases the
 * query. images and videoCoverImages are JSON text. music is JSON text or NULL, and imgUrl may be
 * NULL.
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
import app.events.model.Trainer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room's implementation of TrainerDataSource over the Trainer table. */
public final class TrainerDao extends TrainerDataSource {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused; a trainer whose key already exists is replaced by the new row.
   */
  private final EntityInsertionAdapter<Trainer> __insertionAdapterOfTrainer;

  private final TypeConverters __converters = new TypeConverters();

  public TrainerDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrainer = new EntityInsertionAdapter<Trainer>(__db) {
      @Override
      public String createQuery() {
        // bind fills the placeholders in this column order: images 5, videoCoverImages 6, music
        // 10, imgUrl 12.
        return "INSERT OR REPLACE INTO `Trainer` (`userId`,`staffId`,`name`,`surname`,`images`,`videoCoverImages`,`quote`,`video`,`biography`,`music`,`channelId`,`imgUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Trainer value) {
        stmt.bindString(1, value.getUserId());
        stmt.bindString(2, value.getStaffId());
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getSurname());
        // The image lists are converted to JSON and bound as strings without a NULL branch.
        stmt.bindString(5, __converters.contentsToJson(value.getImages()));
        stmt.bindString(6, __converters.contentsToJson(value.getVideoCoverImages()));
        stmt.bindString(7, value.getQuote());
        stmt.bindString(8, value.getVideo());
        stmt.bindString(9, value.getBiography());
        // A null music value is stored as SQL NULL instead of being handed to the converter. read
        // checks isNull, so NULL comes back as null.
        if (value.getMusic() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, __converters.detailsToJson(value.getMusic()));
        }
        stmt.bindString(11, value.getChannelId());
        // imgUrl is the only plain string column here that may be NULL.
        if (value.getImgUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImgUrl());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertTrainers(final List<Trainer> trainers, final Continuation<? super Unit> $completion) {
    // The explicit transaction on Room's write context makes the batch all-or-nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrainer.insert(trainers);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getTrainerById(final String userId, final Continuation<? super Trainer> $completion) {
    // A null userId binds NULL, which matches no row, so the method returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Trainer WHERE userId = ?", 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Trainer>() {
      @Override
      public Trainer call() throws Exception {
        // read maps every matching row; only the first is returned, and an empty list gives null.
        final List<Trainer> _list = read(_statement);
        return _list.isEmpty() ? null : _list.get(0);
      }
    }, $completion);
  }

  @Override
  public Object getAllTrainers(final Continuation<? super List<Trainer>> $completion) {
    // No ORDER BY, so the list order is whatever SQLite returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Trainer", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Trainer>>() {
      @Override
      public List<Trainer> call() throws Exception {
        return read(_statement);
      }
    }, $completion);
  }

  /**
   * Runs on the caller's thread, so it must be called from inside the execute callables above. It
   * takes ownership of the statement and releases it, so a statement cannot be passed to it twice.
   */
  private List<Trainer> read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSurname = CursorUtil.getColumnIndexOrThrow(_cursor, "surname");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfVideoCoverImages = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCoverImages");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
      final int _cursorIndexOfBiography = CursorUtil.getColumnIndexOrThrow(_cursor, "biography");
      final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      // Sized from the row count; no rows gives an empty list.
      final List<Trainer> _result = new ArrayList<Trainer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Trainer(
            _cursor.getString(_cursorIndexOfUserId),
            _cursor.getString(_cursorIndexOfStaffId),
            _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfSurname),
            __converters.jsonToContents(_cursor.getString(_cursorIndexOfImages)),
            __converters.jsonToContents(_cursor.getString(_cursorIndexOfVideoCoverImages)),
            _cursor.getString(_cursorIndexOfQuote),
            _cursor.getString(_cursorIndexOfVideo),
            _cursor.getString(_cursorIndexOfBiography),
            _cursor.isNull(_cursorIndexOfMusic) ? null : __converters.jsonToDetails(_cursor.getString(_cursorIndexOfMusic)),
            _cursor.getString(_cursorIndexOfChannelId),
            _cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl)));
      }
      return _result;
    } finally {
      // Runs even if a converter throws while mapping a row, so the cursor and the pooled query
      // are not leaked.
      _cursor.close();
      _statement.release();
    }
  }
}
