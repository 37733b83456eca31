/*
 * Room data access for the UxEvents table, whose rows hold an eventsJson string and a long id.
 * Each operation runs through CoroutinesRoom.execute and returns its result to the suspended
 * caller through the Continuation. The delete operations run inside an explicit transaction. The
 * read maps each cursor row into a UxEventsEntity. Statements and adapters are created once in the
 * constructor and reused by every call on this instance.
 */
package in.redbus.networkmodule.mrilogging.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.redbus.networkmodule.mrilogging.database.entity.UxEventsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventsLogDao_Impl implements EventsLogDao {
  // The database shared by all operations; every statement and adapter below is bound to it.
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<UxEventsEntity> __deletionAdapterOfUxEventsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EventsLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<UxEventsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UxEvents` (`eventsJson`,`id`) VALUES (?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UxEventsEntity value) {
        if (value.getEventsJson() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventsJson());
        }
        stmt.bindLong(2, value.getId());
      }
    };
    // Binds only the id, so a row is deleted when its id matches, whatever eventsJson holds.
    this.__deletionAdapterOfUxEventsEntity = new EntityDeletionOrUpdateAdapter<UxEventsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UxEvents` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UxEventsEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // One compiled statement shared across calls; acquire and release must be paired around each
    // use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UxEvents";
        return _query;
      }
    };
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // The true flag asks Room to run the callable in a transaction context.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction begins and released in the finally block, so the shared
        // statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // Marking success before endTransaction commits the delete. If executeUpdateDelete
          // throws, this is skipped and endTransaction rolls the delete back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final List<UxEventsEntity> events, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes every entity in the list by id inside one transaction, so either all rows go
          // or none do. An empty list changes nothing.
          __deletionAdapterOfUxEventsEntity.handleMultiple(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<UxEventsEntity>> continuation) {
    final String _sql = "SELECT * FROM UxEvents";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancellation of the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read needs no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UxEventsEntity>>() {
      @Override
      public List<UxEventsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if the column is missing, which makes a schema mismatch fail loudly instead of
          // reading the wrong column.
          final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized to the row count, so the list does not grow while rows are copied.
          final List<UxEventsEntity> _result = new ArrayList<UxEventsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UxEventsEntity _item;
            final String _tmpEventsJson;
            // A SQL NULL is kept as a Java null, not turned into an empty string.
            if (_cursor.isNull(_cursorIndexOfEventsJson)) {
              _tmpEventsJson = null;
            } else {
              _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
            }
            // The constructor takes only the JSON, so the id is set separately from the same row.
            _item = new UxEventsEntity(_tmpEventsJson);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converters are needed, because both columns map directly to String and long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
