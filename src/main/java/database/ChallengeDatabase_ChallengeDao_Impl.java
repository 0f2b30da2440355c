/*
 * Implements the challenge DAO on SQLite through Room. Each method binds its arguments to 1-based
 * placeholders, storing the closed flag as 1 or 0, and readRow maps cursor rows back to
 * ChallengeRow. Writes run in their own transaction, which joins any outer one, such as the one
 * ChallengeDatabase.setChallenges opens. Query objects and the shared delete statement are
 * released in finally blocks, so they are returned even when a query throws.
 */
package database;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChallengeDatabase_ChallengeDao_Impl extends ChallengeDatabase.ChallengeDao {
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE statement once and binds each ChallengeRow into it in turn.
  private final EntityInsertionAdapter<ChallengeRow> __insertionAdapterOfChallengeRow;

  // Reused between deleteAll calls; every acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChallengeDatabase_ChallengeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChallengeRow = new EntityInsertionAdapter<ChallengeRow>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 3 follow the column order id, closed, data, which bind fills in.
        return "INSERT OR REPLACE INTO `challenges` (`id`,`closed`,`data`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChallengeRow value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // Booleans are stored as integers, true as 1 and false as 0, matching how deleteAll, find
        // and getAll bind closed.
        final int _tmp = value.getClosed() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM challenges WHERE closed = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<ChallengeRow> rows) {
    // Wrapping the whole batch in a transaction means either every row is written or none is. An
    // empty list commits nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChallengeRow.insert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final boolean closed) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally, after
    // endTransaction, so it is returned whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    final int _tmp = closed ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      // Removes every row of the chosen group. Matching no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ChallengeRow find(final String id, final boolean closed) {
    final String _sql = "SELECT * FROM challenges WHERE id = ? AND closed = ?";
    // Acquires a query sized for two arguments; release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id is bound as NULL and cannot match any row, so find then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    final int _tmp = closed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so the column order of SELECT * does not
      // matter. A missing column throws instead of giving wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final ChallengeRow _result;
      // Only the first row is read, since the primary key allows at most one match. No row gives
      // null.
      if(_cursor.moveToFirst()) {
        _result = readRow(_cursor, _cursorIndexOfId, _cursorIndexOfClosed, _cursorIndexOfData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChallengeRow> getAll(final boolean closed) {
    final String _sql = "SELECT * FROM challenges WHERE closed = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = closed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Sized to the row count. An empty group yields an empty list, which ChallengeDatabase turns
      // into null.
      final List<ChallengeRow> _result = new ArrayList<ChallengeRow>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(readRow(_cursor, _cursorIndexOfId, _cursorIndexOfClosed, _cursorIndexOfData));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the row at the cursor's current position. closed is true for any nonzero integer, so 1
  // gives true and 0 gives false.
  private ChallengeRow readRow(final Cursor _cursor, final int _cursorIndexOfId, final int _cursorIndexOfClosed,
      final int _cursorIndexOfData) {
    final String _tmpId;
    if (_cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _cursor.getString(_cursorIndexOfId);
    }
    final boolean _tmpClosed;
    final int _tmp;
    _tmp = _cursor.getInt(_cursorIndexOfClosed);
    _tmpClosed = _tmp != 0;
    final String _tmpData;
    if (_cursor.isNull(_cursorIndexOfData)) {
      _tmpData = null;
    } else {
      _tmpData = _cursor.getString(_cursorIndexOfData);
    }
    return new ChallengeRow(_tmpId,_tmpClosed,_tmpData);
  }

  // The DAO needs no type converters, because every column maps directly to a String or a boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
