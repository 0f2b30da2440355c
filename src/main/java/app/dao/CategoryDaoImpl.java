/*
 * Persists Category rows in SQLite through Room and reads them back as Category objects. Each
 * operation takes a Continuation so it can be called as a suspend function. Writes go through one
 * reusable insertion adapter or one shared delete statement inside an explicit transaction. Reads
 * build a RoomSQLiteQuery and hand it to the private query helper, which maps each cursor row to a
 * Category and then releases the query. The image and categoriesId columns hold JSON text that the
 * one TypeConverters instance writes and parses.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.events.model.Category;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room's implementation of CategoryDataSource over the Category table. */
public final class CategoryDaoImpl extends CategoryDataSource {
  private final RoomDatabase __db;

  /**
   * Compiled once per DAO and reused for every batch. Its statement is INSERT OR REPLACE, so a row
   * that clashes with an existing key or unique constraint replaces the old row instead of
   * failing.
   */
  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  /**
   * The compiled DELETE is handed out by acquire and must be given back by release, which
   * deleteAllCategories does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCategories;

  private final TypeConverters __converters = new TypeConverters();

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the parameter indexes used in bind: id is 1, image 4, channelId
        // 5, orderIndex 6, categoriesId 7 and isMacro 8.
        return "INSERT OR REPLACE INTO `Category` (`id`,`name`,`type`,`image`,`channelId`,`orderIndex`,`categoriesId`,`isMacro`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getType());
        // The converter result is checked so that a null result is stored as SQL NULL;
        // categoriesId at index 7 follows the same pattern.
        final String _tmp = __converters.contentsToJson(value.getImage());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindString(5, value.getChannelId());
        stmt.bindLong(6, value.getOrderIndex());
        final String _tmp_1 = __converters.stringListToJson(value.getCategoriesId());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        // SQLite has no boolean type, so isMacro is stored as 1 or 0 and query turns it back with
        // != 0.
        stmt.bindLong(8, value.isMacro() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAllCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Category";
      }
    };
  }

  /**
   * Reports no converters that must be supplied from outside; this DAO creates its own
   * TypeConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertCategories(final List<Category> categories, final Continuation<? super Unit> $completion) {
    // The true flag runs the callable as a write on Room's transaction context. An exception
    // before setTransactionSuccessful makes endTransaction roll back the whole batch, so either
    // every category in the list is written or none is.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategory.insert(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllCategories(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction begins and released only after endTransaction, so the
        // shared statement stays reserved until the delete has committed or rolled back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCategories.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllCategories.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceCategories(final List<Category> categories, final Continuation<? super Unit> $completion) {
    // Runs the inherited replaceCategories inside one Room transaction, so all of its steps commit
    // together or leave the table unchanged on failure.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CategoryDaoImpl.super.replaceCategories(categories, __cont), $completion);
  }

  @Override
  public Object getCategoriesByIds(final List<String> ids, final Continuation<? super List<Category>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is added per id. For ids a, b, c the SQL becomes SELECT * FROM Category
    // WHERE id IN (?,?,?), and the loop binds a, b, c to indexes 1, 2, 3.
    _stringBuilder.append("SELECT * FROM Category WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id is bound as SQL NULL, which equals no id, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return query(_statement, $completion);
  }

  @Override
  public Object getAllCategories(final Continuation<? super List<Category>> $completion) {
    // Rows come back in ascending orderIndex; the order among rows with equal orderIndex is not
    // fixed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Category ORDER BY orderIndex", 0);
    return query(_statement, $completion);
  }

  /**
   * Shared reader for both queries, and it takes ownership of the statement. The cancellation
   * signal lets a cancelled coroutine abort the running SQLite query.
   */
  private Object query(final RoomSQLiteQuery _statement, final Continuation<? super List<Category>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfOrderIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIndex");
          final int _cursorIndexOfCategoriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesId");
          final int _cursorIndexOfIsMacro = CursorUtil.getColumnIndexOrThrow(_cursor, "isMacro");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new Category(
                _cursor.getString(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfName),
                _cursor.getString(_cursorIndexOfType),
                __converters.jsonToContents(_cursor.getString(_cursorIndexOfImage)),
                _cursor.getString(_cursorIndexOfChannelId),
                _cursor.getInt(_cursorIndexOfOrderIndex),
                __converters.jsonToStringList(_cursor.getString(_cursorIndexOfCategoriesId)),
                _cursor.getInt(_cursorIndexOfIsMacro) != 0));
          }
          return _result;
        } finally {
          // Runs even if mapping throws. The pooled query must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
