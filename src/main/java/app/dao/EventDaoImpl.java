/*
 * Stores and loads event records in a Room-managed SQLite database, keeping Event objects in the
 * Event table and LiveSession objects in the SearchEvent table. Writes go through insertion
 * adapters and shared delete statements that the constructor builds once. Each one binds an
 * object's fields to numbered placeholders and turns lists, images, dates and booking details into
 * strings or longs through __converters. Reads walk a cursor and rebuild each object field by
 * field with the matching reverse conversions. Every public method finishes through
 * CoroutinesRoom.execute or RoomDatabaseKt.withTransaction, so callers suspend until the work is
 * done, and each write runs inside a transaction.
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

import app.events.model.Event;
import app.events.model.Image;
import app.events.model.LiveSession;
import app.events.model.UserBookingDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements the suspending methods of EventDataSource in Java. Each method takes a Continuation
 * as its last parameter and returns Object, following the Kotlin suspend convention. That Object
 * is either the result or the coroutine-suspended marker that CoroutinesRoom or withTransaction
 * hands back.
 */
public final class EventDaoImpl extends EventDataSource {
    /**
     * Serves as the database for every statement, query and transaction in this class. The
     * constructor sets it once, before it builds the adapters that are tied to it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole Event objects into the Event table. insertEventEntities reuses it on each call
     * instead of preparing the INSERT again.
     */
    private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

    /**
     * Despite the LiveSession type, this adapter writes into the SearchEvent table. insertEvents
     * uses it, and the rows it writes are the ones getEventsBetween and deleteEventsBetween read
     * and remove.
     */
    private final EntityInsertionAdapter<LiveSession> __insertionAdapterOfLiveSession;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;

    /**
     * Holds a prepared DELETE that is shared across calls. A caller must acquire it, bind both
     * bounds and release it afterwards, as deleteEventsBetween does in its finally block, so that
     * later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteSearchEventsByDate;

    private final SharedSQLiteStatement __preparedStmtOfDeleteSearchEventById;

    /**
     * Converts between model values and column values in both directions. The bind methods call
     * its ...ToJson and toTimestamp methods, and the read paths call jsonToContents,
     * jsonToStrings, jsonToProfile and toDate. A value written with one direction is read back
     * with the other.
     */
    private final TypeConverters __converters = new TypeConverters();

    /**
     * Builds all adapters and shared statements eagerly against the given database. The SQL text
     * in each createQuery is only the recipe; Room prepares and caches the compiled statement when
     * the adapter or statement is first used.
     */
    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder numbers that bind uses: id is 1,
                // image is 6, userBookingDetails is 28. Adding or moving a column means changing
                // both this list and every bindX index below. With OR REPLACE, a row that clashes
                // with an existing one on a unique or primary key replaces it. So if two entries
                // in one list clash, the later one remains.
                return "INSERT OR REPLACE INTO `Event` (`id`,`title`,`description`,`channelId`,`timezone`,`image`,`playlist`,`video`,`obscenity`,`tags`,`isVisible`,`automaticStreaming`,`physicalActivityId`,`categoriesId`,`statusStreaming`,`liveFrom`,`isRecordedVideo`,`language`,`entityType`,`raceId`,`startTimestamp`,`plannedStart`,`plannedStartPartitionDate`,`plannedEnd`,`plannedEndPartitionDate`,`trainerId`,`bookedCount`,`userBookingDetails`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Event value) {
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
                if (value.getTimezone() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTimezone());
                }
                // The image list is stored as the single string that contentsToJson returns. If
                // that call returns null, the column gets NULL, which the read path turns back
                // through jsonToContents.
                final String _tmp = __converters.contentsToJson(value.getImage());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                if (value.getPlaylist() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getPlaylist());
                }
                if (value.getVideo() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getVideo());
                }
                // SQLite has no boolean type, so true is bound as 1 and false as 0. The read path
                // treats any nonzero value as true.
                final int _tmp_1 = value.getObscenity() ? 1 : 0;
                statement.bindLong(9, _tmp_1);
                final String _tmp_2 = __converters.stringsToJson(value.getTags());
                if (_tmp_2 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp_2);
                }
                final int _tmp_3 = value.isVisible() ? 1 : 0;
                statement.bindLong(11, _tmp_3);
                final int _tmp_4 = value.getAutomaticStreaming()  ? 1 : 0;
                statement.bindLong(12, _tmp_4);
                if (value.getPhysicalActivityId() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getPhysicalActivityId());
                }
                final String _tmp_5 = __converters.stringsToJson(value.getCategoriesId());
                if (_tmp_5 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_5);
                }
                if (value.getStatusStreaming() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getStatusStreaming());
                }
                if (value.getLiveFrom() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getLiveFrom());
                }
                final int _tmp_6 = value.isRecordedVideo() ? 1 : 0;
                statement.bindLong(17, _tmp_6);
                if (value.getLanguage() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getLanguage());
                }
                if (value.getEntityType() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getEntityType());
                }
                if (value.getRaceId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getRaceId());
                }
                // Dates are stored as the Long that toTimestamp returns, so a null result becomes
                // SQL NULL rather than a number. The same pattern applies to plannedStart and
                // plannedEnd just below.
                final Long _tmp_7 = __converters.toTimestamp(value.getStartTimestamp());
                if (_tmp_7 == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, _tmp_7);
                }
                final Long _tmp_8 = __converters.toTimestamp(value.getPlannedStart());
                if (_tmp_8 == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, _tmp_8);
                }
                // The partition value is bound as an integer without a null branch, which is what
                // lets the range deletes and queries compare it numerically with >= and <=.
                statement.bindLong(23, value.getPlannedStartPartitionDate());
                final Long _tmp_9 = __converters.toTimestamp(value.getPlannedEnd());
                if (_tmp_9 == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, _tmp_9);
                }
                statement.bindLong(25, value.getPlannedEndPartitionDate());
                if (value.getTrainerId() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getTrainerId());
                }
                statement.bindLong(27, value.getBookedCount());
                // Booking details go through profileToJson and are stored as one text column.
                // getEventById and getEventsBetween rebuild them with jsonToProfile.
                final String _tmp_10 = __converters.profileToJson(value.getUserBookingDetails());
                if (_tmp_10 == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, _tmp_10);
                }
            }
        };
        this.__insertionAdapterOfLiveSession = new EntityInsertionAdapter<LiveSession>(__db) {
            @Override
            public String createQuery() {
                // Lists the 15 SearchEvent columns in placeholder order, from id at 1 to
                // userBookingDetails at 15. The bind method below must keep the same numbering. OR
                // REPLACE makes a clashing row overwrite the stored one rather than fail the
                // batch.
                return "INSERT OR REPLACE INTO `SearchEvent` (`id`,`title`,`channelId`,`timezone`,`image`,`trainerId`,`tags`,`categoriesId`,`isParticipant`,`liveFrom`,`plannedStart`,`plannedStartPartitionDate`,`plannedEnd`,`plannedEndPartitionDate`,`userBookingDetails`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LiveSession value) {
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
                if (value.getChannelId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getChannelId());
                }
                if (value.getTimezone() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTimezone());
                }
                final String _tmp = __converters.contentsToJson(value.getImage());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                if (value.getTrainerId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTrainerId());
                }
                final String _tmp_1 = __converters.stringsToJson(value.getTags());
                if (_tmp_1 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_1);
                }
                final String _tmp_2 = __converters.stringsToJson(value.getCategoriesId());
                if (_tmp_2 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_2);
                }
                // Stored as 1 for a participant and 0 otherwise. getEventsBetween reads it back
                // with a test for a nonzero value.
                final int _tmp_3 = value.isParticipant() ? 1 : 0;
                statement.bindLong(9, _tmp_3);
                if (value.getLiveFrom() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getLiveFrom());
                }
                final Long _tmp_4 = __converters.toTimestamp(value.getPlannedStart());
                if (_tmp_4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_4);
                }
                // Together with the end partition at 14, this integer is the key for the
                // date-range delete and select. A row only matches a range when its start
                // partition is at or after the lower bound.
                statement.bindLong(12, value.getPlannedStartPartitionDate());
                final Long _tmp_5 = __converters.toTimestamp(value.getPlannedEnd());
                if (_tmp_5 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_5);
                }
                statement.bindLong(14, value.getPlannedEndPartitionDate());
                final String _tmp_6 = __converters.profileToJson(value.getUserBookingDetails());
                if (_tmp_6 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _tmp_6);
                }
            }
        };
        this.__preparedStmtOfDeleteAllEvents = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Event";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSearchEventsByDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches only rows that lie wholly inside the range. With bounds 100 and 106, a
                // row whose partitions are 100 to 103 is deleted, while a row from 99 to 101 or
                // from 105 to 107 stays.
                final String _query = "DELETE FROM SearchEvent WHERE plannedStartPartitionDate >= ? AND plannedEndPartitionDate <= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSearchEventById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SearchEvent WHERE id = ?";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertEventEntities(final List<Event> events, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The transaction is begun and ended here even though execute was told it is
                // transactional. setTransactionSuccessful must be reached before endTransaction,
                // or every insert in the list is rolled back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfEvent.insert(events);
                    // Reached only when insert returns without throwing. If the list throws
                    // partway, endTransaction in finally runs without this mark and the rows
                    // already written in this call are undone.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertEvents(final List<LiveSession> events,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfLiveSession.insert(events);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteEventsBetween(final int fromEpochDay, final int toEpochDay,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSearchEventsByDate.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, fromEpochDay);
                _argIndex = 2;
                _stmt.bindLong(_argIndex, toEpochDay);
                // The delete runs inside its own transaction. When called from within an outer
                // transaction, Room nests it, so the outer one still decides the final commit.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // Released after endTransaction and in every case, even when the delete
                    // throws. Leaving it acquired would block the next use of this shared
                    // statement.
                    __preparedStmtOfDeleteSearchEventsByDate.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getEventById(final String id, Continuation<? super Event> $completion) {
        final String _sql = "SELECT * FROM Event WHERE id = ?";
        // Takes a pooled query object sized for one argument. It is released in the callable's
        // finally block once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Passing a cancellation signal lets Room abort the running SQLite query when the calling
        // coroutine is cancelled, instead of letting the read run to completion.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Event>() {
            @Override
            public Event call() throws Exception {
                // Runs the query on the thread Room chose for the callable. The final false asks
                // for no cursor copy, so the cursor must stay open until every field has been
                // read.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indices are looked up once by name before any row is read, so the
                    // SELECT * column order does not matter. Each lookup throws if a column is
                    // missing from the table, so a schema without one of these names fails here.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
                    final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
                    final int _cursorIndexOfVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "video");
                    final int _cursorIndexOfObscenity = CursorUtil.getColumnIndexOrThrow(_cursor, "obscenity");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
                    final int _cursorIndexOfAutomaticStreaming = CursorUtil.getColumnIndexOrThrow(_cursor, "automaticStreaming");
                    final int _cursorIndexOfPhysicalActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "physicalActivityId");
                    final int _cursorIndexOfCategoriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesId");
                    final int _cursorIndexOfStatusStreaming = CursorUtil.getColumnIndexOrThrow(_cursor, "statusStreaming");
                    final int _cursorIndexOfLiveFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "liveFrom");
                    final int _cursorIndexOfIsRecordedVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecordedVideo");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entityType");
                    final int _cursorIndexOfRaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "raceId");
                    final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
                    final int _cursorIndexOfPlannedStart = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStart");
                    final int _cursorIndexOfPlannedStartPartitionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartPartitionDate");
                    final int _cursorIndexOfPlannedEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEnd");
                    final int _cursorIndexOfPlannedEndPartitionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndPartitionDate");
                    final int _cursorIndexOfTrainerId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainerId");
                    final int _cursorIndexOfBookedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bookedCount");
                    final int _cursorIndexOfUserBookingDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "userBookingDetails");
                    final Event _result;
                    // Only the first row is used. An empty result takes the else branch and the
                    // method returns null rather than throwing.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final String _tmpChannelId;
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpChannelId = null;
                        } else {
                            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                        }
                        final String _tmpTimezone;
                        if (_cursor.isNull(_cursorIndexOfTimezone)) {
                            _tmpTimezone = null;
                        } else {
                            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfImage);
                        }
                        // jsonToContents receives null when the column is NULL, and whatever it
                        // returns for null becomes the Event's image list.
                        final List<Image> _tmpImage = __converters.jsonToContents(_tmp);
                        final String _tmpPlaylist;
                        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
                            _tmpPlaylist = null;
                        } else {
                            _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
                        }
                        final String _tmpVideo;
                        if (_cursor.isNull(_cursorIndexOfVideo)) {
                            _tmpVideo = null;
                        } else {
                            _tmpVideo = _cursor.getString(_cursorIndexOfVideo);
                        }
                        final boolean _tmpObscenity;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfObscenity);
                        // Any nonzero stored value reads as true, so a column holding 1 or 2 gives
                        // true and only 0 gives false.
                        _tmpObscenity = _tmp_1 != 0;
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfTags);
                        }
                        final List<String> _tmpTags = __converters.jsonToStrings(_tmp_2);
                        final boolean _tmpIsVisible;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVisible);
                        _tmpIsVisible = _tmp_3 != 0;
                        final boolean _tmpAutomaticStreaming;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfAutomaticStreaming);
                        _tmpAutomaticStreaming = _tmp_4 != 0;
                        final String _tmpPhysicalActivityId;
                        if (_cursor.isNull(_cursorIndexOfPhysicalActivityId)) {
                            _tmpPhysicalActivityId = null;
                        } else {
                            _tmpPhysicalActivityId = _cursor.getString(_cursorIndexOfPhysicalActivityId);
                        }
                        final String _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfCategoriesId)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getString(_cursorIndexOfCategoriesId);
                        }
                        final List<String> _tmpCategoriesId = __converters.jsonToStrings(_tmp_5);
                        final String _tmpStatusStreaming;
                        if (_cursor.isNull(_cursorIndexOfStatusStreaming)) {
                            _tmpStatusStreaming = null;
                        } else {
                            _tmpStatusStreaming = _cursor.getString(_cursorIndexOfStatusStreaming);
                        }
                        final String _tmpLiveFrom;
                        if (_cursor.isNull(_cursorIndexOfLiveFrom)) {
                            _tmpLiveFrom = null;
                        } else {
                            _tmpLiveFrom = _cursor.getString(_cursorIndexOfLiveFrom);
                        }
                        final boolean _tmpIsRecordedVideo;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfIsRecordedVideo);
                        _tmpIsRecordedVideo = _tmp_6 != 0;
                        final String _tmpLanguage;
                        if (_cursor.isNull(_cursorIndexOfLanguage)) {
                            _tmpLanguage = null;
                        } else {
                            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        }
                        final String _tmpEntityType;
                        if (_cursor.isNull(_cursorIndexOfEntityType)) {
                            _tmpEntityType = null;
                        } else {
                            _tmpEntityType = _cursor.getString(_cursorIndexOfEntityType);
                        }
                        final String _tmpRaceId;
                        if (_cursor.isNull(_cursorIndexOfRaceId)) {
                            _tmpRaceId = null;
                        } else {
                            _tmpRaceId = _cursor.getString(_cursorIndexOfRaceId);
                        }
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfStartTimestamp)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getLong(_cursorIndexOfStartTimestamp);
                        }
                        // Each nullable date column is read as a boxed Long first, so a NULL
                        // reaches toDate as null rather than as 0. Reading with getLong alone
                        // would turn NULL into 0.
                        final Date _tmpStartTimestamp = __converters.toDate(_tmp_7);
                        final Long _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfPlannedStart)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getLong(_cursorIndexOfPlannedStart);
                        }
                        final Date _tmpPlannedStart = __converters.toDate(_tmp_8);
                        final int _tmpPlannedStartPartitionDate;
                        _tmpPlannedStartPartitionDate = _cursor.getInt(_cursorIndexOfPlannedStartPartitionDate);
                        final Long _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfPlannedEnd)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfPlannedEnd);
                        }
                        final Date _tmpPlannedEnd = __converters.toDate(_tmp_9);
                        final int _tmpPlannedEndPartitionDate;
                        _tmpPlannedEndPartitionDate = _cursor.getInt(_cursorIndexOfPlannedEndPartitionDate);
                        final String _tmpTrainerId;
                        if (_cursor.isNull(_cursorIndexOfTrainerId)) {
                            _tmpTrainerId = null;
                        } else {
                            _tmpTrainerId = _cursor.getString(_cursorIndexOfTrainerId);
                        }
                        final int _tmpBookedCount;
                        _tmpBookedCount = _cursor.getInt(_cursorIndexOfBookedCount);
                        final String _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfUserBookingDetails)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getString(_cursorIndexOfUserBookingDetails);
                        }
                        final UserBookingDetails _tmpUserBookingDetails = __converters.jsonToProfile(_tmp_10);
                        // The constructor arguments follow the Event table's column order, not the
                        // order of the cursor. Inserting a field in the model means updating this
                        // call, the index lookups and the bind method together.
                        _result = new Event(_tmpId,_tmpTitle,_tmpDescription,_tmpChannelId,_tmpTimezone,_tmpImage,_tmpPlaylist,_tmpVideo,_tmpObscenity,_tmpTags,_tmpIsVisible,_tmpAutomaticStreaming,_tmpPhysicalActivityId,_tmpCategoriesId,_tmpStatusStreaming,_tmpLiveFrom,_tmpIsRecordedVideo,_tmpLanguage,_tmpEntityType,_tmpRaceId,_tmpStartTimestamp,_tmpPlannedStart,_tmpPlannedStartPartitionDate,_tmpPlannedEnd,_tmpPlannedEndPartitionDate,_tmpTrainerId,_tmpBookedCount,_tmpUserBookingDetails);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the pooled query is released, and both happen
                    // whether the row was found, missing, or failed to convert.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object getEventsBetween(final int fromEpochDay, final int toEpochDay,
            Continuation<? super List<LiveSession>> $completion) {
        // ORDER BY plannedStart sorts on the stored Long value. Under SQLite's ordering, rows
        // whose plannedStart is NULL come first.
        final String _sql = "SELECT * FROM SearchEvent WHERE plannedStartPartitionDate >= ? AND plannedEndPartitionDate <= ? ORDER BY plannedStart";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fromEpochDay);
        _argIndex = 2;
        _statement.bindLong(_argIndex, toEpochDay);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LiveSession>>() {
            @Override
            public List<LiveSession> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
                    final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfTrainerId = CursorUtil.getColumnIndexOrThrow(_cursor, "trainerId");
                    final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
                    final int _cursorIndexOfCategoriesId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesId");
                    final int _cursorIndexOfIsParticipant = CursorUtil.getColumnIndexOrThrow(_cursor, "isParticipant");
                    final int _cursorIndexOfLiveFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "liveFrom");
                    final int _cursorIndexOfPlannedStart = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStart");
                    final int _cursorIndexOfPlannedStartPartitionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedStartPartitionDate");
                    final int _cursorIndexOfPlannedEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEnd");
                    final int _cursorIndexOfPlannedEndPartitionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedEndPartitionDate");
                    final int _cursorIndexOfUserBookingDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "userBookingDetails");
                    // The list is presized to the cursor's row count. An empty range therefore
                    // yields an empty list, never null.
                    final List<LiveSession> _result = new ArrayList<LiveSession>(_cursor.getCount());
                    // moveToNext starts before the first row, so every row is visited exactly
                    // once, and the loop does not run at all when there are none.
                    while(_cursor.moveToNext()) {
                        final LiveSession _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpChannelId;
                        if (_cursor.isNull(_cursorIndexOfChannelId)) {
                            _tmpChannelId = null;
                        } else {
                            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
                        }
                        final String _tmpTimezone;
                        if (_cursor.isNull(_cursorIndexOfTimezone)) {
                            _tmpTimezone = null;
                        } else {
                            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfImage);
                        }
                        final List<Image> _tmpImage = __converters.jsonToContents(_tmp);
                        final String _tmpTrainerId;
                        if (_cursor.isNull(_cursorIndexOfTrainerId)) {
                            _tmpTrainerId = null;
                        } else {
                            _tmpTrainerId = _cursor.getString(_cursorIndexOfTrainerId);
                        }
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfTags)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfTags);
                        }
                        final List<String> _tmpTags = __converters.jsonToStrings(_tmp_1);
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfCategoriesId)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfCategoriesId);
                        }
                        final List<String> _tmpCategoriesId = __converters.jsonToStrings(_tmp_2);
                        final boolean _tmpIsParticipant;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsParticipant);
                        _tmpIsParticipant = _tmp_3 != 0;
                        final String _tmpLiveFrom;
                        if (_cursor.isNull(_cursorIndexOfLiveFrom)) {
                            _tmpLiveFrom = null;
                        } else {
                            _tmpLiveFrom = _cursor.getString(_cursorIndexOfLiveFrom);
                        }
                        final Long _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfPlannedStart)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getLong(_cursorIndexOfPlannedStart);
                        }
                        final Date _tmpPlannedStart = __converters.toDate(_tmp_4);
                        final int _tmpPlannedStartPartitionDate;
                        _tmpPlannedStartPartitionDate = _cursor.getInt(_cursorIndexOfPlannedStartPartitionDate);
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfPlannedEnd)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfPlannedEnd);
                        }
                        final Date _tmpPlannedEnd = __converters.toDate(_tmp_5);
                        final int _tmpPlannedEndPartitionDate;
                        _tmpPlannedEndPartitionDate = _cursor.getInt(_cursorIndexOfPlannedEndPartitionDate);
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfUserBookingDetails)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfUserBookingDetails);
                        }
                        final UserBookingDetails _tmpUserBookingDetails = __converters.jsonToProfile(_tmp_6);
                        // The arguments follow the SearchEvent column order. A change to the
                        // LiveSession constructor must be matched here, in the index lookups above
                        // and in the adapter's bind.
                        _item = new LiveSession(_tmpId,_tmpTitle,_tmpChannelId,_tmpTimezone,_tmpImage,_tmpTrainerId,_tmpTags,_tmpCategoriesId,_tmpIsParticipant,_tmpLiveFrom,_tmpPlannedStart,_tmpPlannedStartPartitionDate,_tmpPlannedEnd,_tmpPlannedEndPartitionDate,_tmpUserBookingDetails);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object replaceEvents(final List<LiveSession> events, final int fromEpochDay,
            final int toEpochDay, Continuation<? super Unit> $completion) {
        // withTransaction opens one Room transaction and runs the parent's suspending body inside
        // it. Every insert and delete that body makes on this DAO commits together or rolls back
        // together if it throws, and the transactional calls nested inside it join the same
        // transaction.
        return RoomDatabaseKt.withTransaction(__db, (__cont) -> EventDaoImpl.super.replaceEvents(events, fromEpochDay, toEpochDay, __cont), $completion);
    }
}
