package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.events.model.VodDownloaded;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room's implementation of VodRecordDataSource over the VodDownloaded table. */
public final class VodRecordDaoImpl extends VodRecordDataSource {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VodDownloaded> __insertionAdapterOfVodDownloaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteVodRecord;

  private final TypeConverters __converters = new TypeConverters();

  public VodRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVodDownloaded = new EntityInsertionAdapter<VodDownloaded>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VodDownloaded` (`workId`,`vodId`,`categoryType`,`trainerName`,`duration`,`date`,`music`,`levelId`,`levelName`,`image`,`url`,`filePath`,`status`,`fileSize`,`currentFileSize`,`progress`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VodDownloaded value) {
        stmt.bindString(1, value.getWorkId());
        stmt.bindString(2, value.getVodId());
        stmt.bindString(3, value.getCategoryType());
        stmt.bindString(4, value.getTrainerName());
        stmt.bindLong(5, value.getDuration());
        final Long _tmp = __converters.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindString(7, value.getMusic());
        stmt.bindString(8, value.getLevelId());
        stmt.bindString(9, value.getLevelName());
        stmt.bindString(10, value.getImage());
        stmt.bindString(11, value.getUrl());
        stmt.bindString(12, value.getFilePath());
        stmt.bindLong(13, value.getStatus());
        stmt.bindLong(14, value.getFileSize());
        stmt.bindLong(15, value.getCurrentFileSize());
        stmt.bindLong(16, value.getProgress());
      }
    };
    this.__preparedStmtOfDeleteVodRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM VodDownloaded WHERE vodId = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertVodRecord(final VodDownloaded vod, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfVodDownloaded.insert(vod);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteVodRecord(final String vodId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVodRecord.acquire();
        if (vodId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, vodId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteVodRecord.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getVodRecord(final String vodId, final Continuation<? super VodDownloaded> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodDownloaded WHERE vodId = ?", 1);
    if (vodId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, vodId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VodDownloaded>() {
      @Override
      public VodDownloaded call() throws Exception {
        final List<VodDownloaded> _list = read(_statement);
        return _list.isEmpty() ? null : _list.get(0);
      }
    }, $completion);
  }

  @Override
  public Object getVodRecordsByStatus(final int status, final Continuation<? super List<VodDownloaded>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodDownloaded WHERE status = ?", 1);
    _statement.bindLong(1, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodDownloaded>>() {
      @Override
      public List<VodDownloaded> call() throws Exception {
        return read(_statement);
      }
    }, $completion);
  }

  private List<VodDownloaded> read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<VodDownloaded> _result = new ArrayList<VodDownloaded>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _date = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        _result.add(new VodDownloaded(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "workId")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "vodId")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "categoryType")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "trainerName")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")),
            __converters.timestampToDate(_cursor.isNull(_date) ? null : _cursor.getLong(_date)),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "music")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "levelId")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "levelName")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "image")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "url")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "filePath")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "currentFileSize")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "progress"))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
