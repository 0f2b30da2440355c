/*
 * Stores and reads heart-rate samples in the heartratepoints table for the
 * MeetDatabase.HeartRateDao contract. Both methods are suspending: they take a Continuation and
 * run their work through CoroutinesRoom. insert writes one point inside a transaction, using the
 * insertion adapter set up in the constructor. That adapter holds the INSERT statement and the
 * order in which a HeartRatePoint's fields are bound to it. getHeartRatePoints returns all rows
 * with one externalId, sorted by timestamp.
 */
package com.solnotor.lorlalia.meet.database;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import heartrate.HeartRatePoint;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeetDatabase_HeartRateDao_Impl extends MeetDatabase.HeartRateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HeartRatePoint> __insertionAdapterOfHeartRatePoint;

  public MeetDatabase_HeartRateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHeartRatePoint = new EntityInsertionAdapter<HeartRatePoint>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of failing. nullif turns an id of
        // 0 into NULL, so SQLite assigns the next id: a point with id 0 gets a new row, while one
        // with id 7 is stored as 7, or skipped if row 7 exists.
        return "INSERT OR IGNORE INTO `heartratepoints` (`id`,`externalId`,`hrValue`,`userTimerMills`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HeartRatePoint value) {
        // Bind positions 1 to 5 must match the column order in createQuery.
        stmt.bindLong(1, value.getId());
        // A null externalId is bound as NULL; the table declares externalId NOT NULL, so under OR
        // IGNORE that row is skipped.
        if (value.getExternalId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExternalId());
        }
        stmt.bindLong(3, value.getHrValue());
        stmt.bindLong(4, value.getUserTimerMills());
        stmt.bindLong(5, value.getTimestamp());
      }
    };
  }

  @Override
  public Object insert(final HeartRatePoint heartRatePoint, final Continuation<? super Unit> continuation) {
    // The true flag runs the callable in Room's transaction context; the explicit begin and end
    // ensure the insert is committed only once setTransactionSuccessful has run.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfHeartRatePoint.insert(heartRatePoint);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getHeartRatePoints(final String externalId, final Continuation<? super List<HeartRatePoint>> continuation) {
    final String _sql = "SELECT * FROM heartratepoints WHERE externalId = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null externalId is bound as NULL, and `externalId = NULL` matches no row in SQL, so the
    // result is an empty list.
    if (externalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, externalId);
    }
    // The cancellation signal lets the running query be cancelled along with the calling
    // coroutine; false means the read runs outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HeartRatePoint>>() {
      @Override
      public List<HeartRatePoint> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfHrValue = CursorUtil.getColumnIndexOrThrow(_cursor, "hrValue");
          final int _cursorIndexOfUserTimerMills = CursorUtil.getColumnIndexOrThrow(_cursor, "userTimerMills");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized to the cursor's row count, so the list does not grow while it fills.
          final List<HeartRatePoint> _result = new ArrayList<HeartRatePoint>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HeartRatePoint _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExternalId;
            if (_cursor.isNull(_cursorIndexOfExternalId)) {
              _tmpExternalId = null;
            } else {
              _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            }
            final int _tmpHrValue;
            _tmpHrValue = _cursor.getInt(_cursorIndexOfHrValue);
            final long _tmpUserTimerMills;
            _tmpUserTimerMills = _cursor.getLong(_cursorIndexOfUserTimerMills);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new HeartRatePoint(_tmpId,_tmpExternalId,_tmpHrValue,_tmpUserTimerMills,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement is returned to Room's pool even when reading
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // This DAO uses no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
