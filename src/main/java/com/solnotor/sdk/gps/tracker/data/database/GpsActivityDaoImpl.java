/*
 * Stores GPS activities, their track points and their heart-rate samples in three SQLite tables
 * through Room, and maps query rows back into model objects. The constructor prepares three INSERT
 * OR REPLACE adapters and three reusable DELETE statements, all bound to the one RoomDatabase
 * passed in. Each write method runs one statement in its own transaction. Each read method borrows
 * a pooled query, binds its arguments, walks a Cursor and feeds the columns, by name, into the
 * model constructors. Dates and the activity config pass through the shared Converters instance
 * both ways, so the bind code and the read code must stay column-for-column symmetric.
 */
package com.solnotor.sdk.gps.tracker.data.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import gps.GpsActivity;
import gps.GpsActivityConfig;
import gps.GpsActivityHeartRatePoint;
import gps.GpsTrackPoint;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsActivityDaoImpl extends GpsTrackerDatabase.GpsActivityDao {
    // Owns transactions and query execution for every method below. The insertion adapters and
    // shared statements are bound to this same instance, so their work joins the transactions
    // begun on it.
    private final RoomDatabase __db;

    // Compiles the GpsActivity INSERT once and reuses the compiled statement across insertActivity
    // calls.
    private final EntityInsertionAdapter<GpsActivity> __insertionAdapterOfGpsActivity;

    // Writes GpsTrackPoint objects into the GpsActivityPoint table; the entity class and the table
    // have different names.
    private final EntityInsertionAdapter<GpsTrackPoint> __insertionAdapterOfGpsTrackPoint;

    // Writes heart-rate samples; it is used only by insertHeartRatePoint.
    private final EntityInsertionAdapter<GpsActivityHeartRatePoint> __insertionAdapterOfGpsActivityHeartRatePoint;

    // Reusable DELETE statements: acquire() hands out a compiled statement and release() returns
    // it. Each delete method therefore has to release it in a finally block, or the next caller
    // would have to compile a fresh one.
    private final SharedSQLiteStatement __preparedStmtOfDeleteActivity;

    private final SharedSQLiteStatement __preparedStmtOfDeletePoints;

    private final SharedSQLiteStatement __preparedStmtOfDeleteHeartRatePoints;

    // Type converters for dates and the activity configuration
    private final Converters __converters = new Converters();

    // Only builds the adapters and statements here; none of them compiles or runs SQL until a DAO
    // method first uses it.
    public GpsActivityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGpsActivity = new EntityInsertionAdapter<GpsActivity>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind positions used below: id is 1 and config is 10.
                // Adding a column means updating both this string and bind(). With OR REPLACE, a
                // row that conflicts on a unique or key column is deleted and the new one
                // inserted, so saving an activity again with the same id overwrites it rather than
                // failing.
                return "INSERT OR REPLACE INTO `GpsActivity` (`id`,`serverId`,`createDate`,`updateDate`,`duration`,`distance`,`avgSpeed`,`calories`,`moves`,`config`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GpsActivity value) {
                // Nullable strings go in as SQL NULL rather than being passed to bindString. The
                // read side maps NULL back to a Java null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getServerId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getServerId());
                }
                Long _tmp;
                // Dates are stored as the Long produced by dateToTimestamp. A null result becomes
                // a NULL column, and getActivity turns that back into a Date with fromTimestamp.
                _tmp = __converters.dateToTimestamp(value.getCreateDate());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                Long _tmp_1;
                _tmp_1 = __converters.dateToTimestamp(value.getUpdateDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_1);
                }
                // Primitive fields are bound with no null handling. distance, calories and moves
                // are bound as long but read back with getInt, so only values inside int range
                // come back unchanged. avgSpeed is bound as a double and read back with getFloat.
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getDistance());
                stmt.bindDouble(7, value.getAvgSpeed());
                stmt.bindLong(8, value.getCalories());
                stmt.bindLong(9, value.getMoves());
                final String _tmp_2;
                // The config object is stored as text produced by configToString; stringToConfig
                // on the read side must accept the same format.
                _tmp_2 = __converters.configToString(value.getConfig());
                if (_tmp_2 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_2);
                }
            }
        };
        this.__insertionAdapterOfGpsTrackPoint = new EntityInsertionAdapter<GpsTrackPoint>(__db) {
            @Override
            public String createQuery() {
                // Eleven placeholders map in order to positions 1 to 11 in bind() below. Unlike
                // the activity row, calories and moves here are REAL values bound with bindDouble.
                return "INSERT OR REPLACE INTO `GpsActivityPoint` (`id`,`activityId`,`timestamp`,`duration`,`latitude`,`longitude`,`altitude`,`distance`,`speed`,`calories`,`moves`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GpsTrackPoint value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getActivityId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getActivityId());
                }
                // timestamp, duration and distance are bound as integers; latitude, longitude,
                // altitude and speed as doubles. getPoints reads speed with getFloat and distance
                // with getInt.
                stmt.bindLong(3, value.getTimestamp());
                stmt.bindLong(4, value.getDuration());
                stmt.bindDouble(5, value.getLatitude());
                stmt.bindDouble(6, value.getLongitude());
                stmt.bindDouble(7, value.getAltitude());
                stmt.bindLong(8, value.getDistance());
                stmt.bindDouble(9, value.getSpeed());
                stmt.bindDouble(10, value.getCalories());
                stmt.bindDouble(11, value.getMoves());
            }
        };
        this.__insertionAdapterOfGpsActivityHeartRatePoint = new EntityInsertionAdapter<GpsActivityHeartRatePoint>(__db) {
            @Override
            public String createQuery() {
                // A heart-rate row links to its activity only through the activityId text column,
                // bound at position 2.
                return "INSERT OR REPLACE INTO `GpsActivityHeartRatePoint` (`id`,`activityId`,`heartRate`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GpsActivityHeartRatePoint value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getActivityId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getActivityId());
                }
                stmt.bindLong(3, value.getHeartRate());
                stmt.bindLong(4, value.getTimestamp());
            }
        };
        // Each delete removes rows from exactly one table. Clearing an activity together with its
        // points and heart-rate samples takes three separate calls, each in its own transaction,
        // unless the caller wraps them in a transaction of its own.
        this.__preparedStmtOfDeleteActivity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM GpsActivity WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePoints = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM GpsActivityPoint WHERE activityId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteHeartRatePoints = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM GpsActivityHeartRatePoint WHERE activityId = ?";
                return _query;
            }
        };
    }

    // Returns an empty list because __converters is created directly in this class rather than
    // supplied through the database builder.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertActivity(final GpsActivity activity) {
        // Checks that the thread is not inside a coroutine-based (suspending) transaction, where
        // this blocking call is not allowed, before any work is done.
        __db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back. When the caller already holds a transaction, this one nests inside it, and the
        // outer transaction decides whether anything is committed.
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpsActivity.insert(activity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPoint(final GpsTrackPoint point) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpsTrackPoint.insert(point);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertHeartRatePoint(final GpsActivityHeartRatePoint point) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpsActivityHeartRatePoint.insert(point);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteActivity(final String id) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction starts. It is released in the finally
        // block after endTransaction, so it goes back to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteActivity.acquire();
        int _argIndex = 1;
        // A null id binds SQL NULL. In SQL, "id = NULL" is never true, so deleteActivity(null)
        // removes nothing rather than removing rows whose id is NULL.
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded, so deleting an id that does not exist
            // finishes silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteActivity.release(_stmt);
        }
    }

    @Override
    public void deletePoints(final String id) {
        __db.assertNotSuspendingTransaction();
        // Same acquire, bind, execute and release sequence as deleteActivity, but it matches on
        // activityId, so one call can remove any number of point rows, including none.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePoints.acquire();
        int _argIndex = 1;
        // A null activityId matches no rows, for the same reason as in deleteActivity.
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeletePoints.release(_stmt);
        }
    }

    @Override
    public void deleteHeartRatePoints(final String id) {
        __db.assertNotSuspendingTransaction();
        // Removes every heart-rate row whose activityId equals the argument. The same null rule
        // applies as in the other deletes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHeartRatePoints.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteHeartRatePoints.release(_stmt);
        }
    }

    @Override
    public GpsActivity getActivity(final String id) {
        final String _sql = "SELECT * FROM GpsActivity WHERE id = ?";
        // Borrows a pooled query with one argument slot. The finally block releases it so it can
        // be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal. The cursor
        // must therefore be fully read before it is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop. If a column is missing from the
            // result, the call throws instead of silently reading the wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avgSpeed");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
            final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            final GpsActivity _result;
            // moveToFirst returns false on an empty result, which is how a missing id turns into a
            // null return.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final Date _tmpCreateDate;
                final Long _tmp;
                // The isNull check is made first so that a NULL date column reaches fromTimestamp
                // as a null Long, not as a number.
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.fromTimestamp(_tmp);
                final Date _tmpUpdateDate;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
                }
                _tmpUpdateDate = __converters.fromTimestamp(_tmp_1);
                final long _tmpDuration;
                // These primitive columns are read without a null check, so the code treats them
                // as always holding a value.
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final int _tmpDistance;
                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                final float _tmpAvgSpeed;
                _tmpAvgSpeed = _cursor.getFloat(_cursorIndexOfAvgSpeed);
                final int _tmpCalories;
                _tmpCalories = _cursor.getInt(_cursorIndexOfCalories);
                final int _tmpMoves;
                _tmpMoves = _cursor.getInt(_cursorIndexOfMoves);
                final GpsActivityConfig _tmpConfig;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfConfig);
                }
                _tmpConfig = __converters.stringToConfig(_tmp_2);
                // Argument order must match the GpsActivity constructor: id, serverId, the two
                // dates, duration, distance, avgSpeed, calories, moves, config.
                _result = new GpsActivity(_tmpId,_tmpServerId,_tmpCreateDate,_tmpUpdateDate,_tmpDuration,_tmpDistance,_tmpAvgSpeed,_tmpCalories,_tmpMoves,_tmpConfig);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool. Both happen on every
            // path, including when a mapping step throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GpsTrackPoint> getPoints(final String activityId) {
        final String _sql = "SELECT * FROM GpsActivityPoint WHERE activityId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null activityId matches nothing, so the result is an empty list, not null.
        if (activityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activityId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
            // The list is sized from the row count. With no matching rows it stays empty, and an
            // empty list is returned rather than null.
            final List<GpsTrackPoint> _result = new ArrayList<GpsTrackPoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpsTrackPoint _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpActivityId;
                if (_cursor.isNull(_cursorIndexOfActivityId)) {
                    _tmpActivityId = null;
                } else {
                    _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
                }
                final long _tmpTimestamp;
                // timestamp and duration are read as long and distance as int, mirroring the binds
                // in the point insertion adapter.
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpAltitude;
                _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                final int _tmpDistance;
                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final double _tmpCalories;
                _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
                final double _tmpMoves;
                _tmpMoves = _cursor.getDouble(_cursorIndexOfMoves);
                // Constructor arguments follow the GpsActivityPoint column order used in the
                // insert: id, activityId, timestamp, duration, latitude, longitude, altitude,
                // distance, speed, calories, moves.
                _item = new GpsTrackPoint(_tmpId,_tmpActivityId,_tmpTimestamp,_tmpDuration,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpDistance,_tmpSpeed,_tmpCalories,_tmpMoves);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GpsActivityHeartRatePoint> getHeartRatePoints(final String activityId) {
        final String _sql = "SELECT * FROM GpsActivityHeartRatePoint WHERE activityId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (activityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activityId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
            final int _cursorIndexOfHeartRate = CursorUtil.getColumnIndexOrThrow(_cursor, "heartRate");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final List<GpsActivityHeartRatePoint> _result = new ArrayList<GpsActivityHeartRatePoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpsActivityHeartRatePoint _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpActivityId;
                if (_cursor.isNull(_cursorIndexOfActivityId)) {
                    _tmpActivityId = null;
                } else {
                    _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
                }
                final int _tmpHeartRate;
                _tmpHeartRate = _cursor.getInt(_cursorIndexOfHeartRate);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // heartRate is read with getInt, so values written through bindLong come back
                // unchanged only inside int range.
                _item = new GpsActivityHeartRatePoint(_tmpId,_tmpActivityId,_tmpHeartRate,_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GpsActivity> getUnsyncedActivities() {
        final String _sql = "SELECT * FROM GpsActivity WHERE serverId IS NULL OR serverId = ''";
        // The query has no placeholders, so the statement is acquired with zero argument slots and
        // nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avgSpeed");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
            final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            // The row mapping below repeats getActivity's column by column, but loops over every
            // row instead of taking only the first.
            final List<GpsActivity> _result = new ArrayList<GpsActivity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpsActivity _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final Date _tmpCreateDate;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.fromTimestamp(_tmp);
                final Date _tmpUpdateDate;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
                }
                _tmpUpdateDate = __converters.fromTimestamp(_tmp_1);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final int _tmpDistance;
                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                final float _tmpAvgSpeed;
                _tmpAvgSpeed = _cursor.getFloat(_cursorIndexOfAvgSpeed);
                final int _tmpCalories;
                _tmpCalories = _cursor.getInt(_cursorIndexOfCalories);
                final int _tmpMoves;
                _tmpMoves = _cursor.getInt(_cursorIndexOfMoves);
                final GpsActivityConfig _tmpConfig;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfConfig);
                }
                _tmpConfig = __converters.stringToConfig(_tmp_2);
                _item = new GpsActivity(_tmpId,_tmpServerId,_tmpCreateDate,_tmpUpdateDate,_tmpDuration,_tmpDistance,_tmpAvgSpeed,_tmpCalories,_tmpMoves,_tmpConfig);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GpsTrackPoint> getPointsLimited(final String activityId, final int limit) {
        final String _sql = "SELECT * FROM GpsActivityPoint WHERE activityId = ? ORDER BY timestamp LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (activityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activityId);
        }
        // The limit fills the second placeholder. In SQLite, LIMIT 0 yields an empty list and a
        // negative LIMIT means no upper bound, so -1 returns every point in timestamp order.
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
            // The list never holds more rows than the LIMIT allows, so its initial capacity is at
            // most limit.
            final List<GpsTrackPoint> _result = new ArrayList<GpsTrackPoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final GpsTrackPoint _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpActivityId;
                if (_cursor.isNull(_cursorIndexOfActivityId)) {
                    _tmpActivityId = null;
                } else {
                    _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final double _tmpAltitude;
                _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                final int _tmpDistance;
                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                final double _tmpCalories;
                _tmpCalories = _cursor.getDouble(_cursorIndexOfCalories);
                final double _tmpMoves;
                _tmpMoves = _cursor.getDouble(_cursorIndexOfMoves);
                _item = new GpsTrackPoint(_tmpId,_tmpActivityId,_tmpTimestamp,_tmpDuration,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpDistance,_tmpSpeed,_tmpCalories,_tmpMoves);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GpsActivity getLatestActivity() {
        final String _sql = "SELECT * FROM GpsActivity ORDER BY createDate DESC LIMIT 1";
        // Like getUnsyncedActivities, this query takes no arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
            final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avgSpeed");
            final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calories");
            final int _cursorIndexOfMoves = CursorUtil.getColumnIndexOrThrow(_cursor, "moves");
            final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            final GpsActivity _result;
            // LIMIT 1 guarantees at most one row, so the result is either that row or null.
            if(_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final Date _tmpCreateDate;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                // createDate is converted the same way as in getActivity. A NULL column yields
                // whatever fromTimestamp returns for null.
                _tmpCreateDate = __converters.fromTimestamp(_tmp);
                final Date _tmpUpdateDate;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfUpdateDate);
                }
                _tmpUpdateDate = __converters.fromTimestamp(_tmp_1);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final int _tmpDistance;
                _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
                final float _tmpAvgSpeed;
                _tmpAvgSpeed = _cursor.getFloat(_cursorIndexOfAvgSpeed);
                final int _tmpCalories;
                _tmpCalories = _cursor.getInt(_cursorIndexOfCalories);
                final int _tmpMoves;
                _tmpMoves = _cursor.getInt(_cursorIndexOfMoves);
                final GpsActivityConfig _tmpConfig;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfConfig);
                }
                _tmpConfig = __converters.stringToConfig(_tmp_2);
                // Built with the same ten-argument constructor and column order as getActivity and
                // getUnsyncedActivities. A schema change must be applied to all three mappings.
                _result = new GpsActivity(_tmpId,_tmpServerId,_tmpCreateDate,_tmpUpdateDate,_tmpDuration,_tmpDistance,_tmpAvgSpeed,_tmpCalories,_tmpMoves,_tmpConfig);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both resources are released even when a mapping step throws, so the pooled query
            // slot is not lost.
            _cursor.close();
            _statement.release();
        }
    }
}
