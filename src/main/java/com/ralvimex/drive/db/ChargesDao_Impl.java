/*
 * Saves, clears and reads the fare items of bookings_table. insert replaces an item with the same
 * id and deleteAll empties the table. Both read methods go through readItems, which loads every
 * item and then, for each one, the charge rows carrying its id in chargeIds. getChargesDetails
 * runs that read in a transaction on Room's coroutine executor and wraps each pair as Expenses.
 * loadExpensesWithBreakup runs it in a blocking transaction on the caller's thread and returns the
 * map itself. Charge rows are never written here; they are written through ChargeDetailsDao_Impl.
 */
package com.ralvimex.drive.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvimex.drive.farecomponent.model.ChargesDetails;
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room implementation of {@link ChargesDao}, written by hand in the form room-compiler gives (no
 * annotation processing runs on Kotlin sources here). An item's breakup is its
 * charge_details_table rows whose chargeIds equals the item id, as Room's @Relation loads it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChargesDao_Impl implements ChargesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FareholderContent.PlaceholderItem> __insertionAdapterOfPlaceholderItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChargesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaceholderItem = new EntityInsertionAdapter<FareholderContent.PlaceholderItem>(__db) {
      @Override
      public String createQuery() {
        // id is the primary key, so inserting an item with an existing id replaces that row
        // instead of failing. Charge rows keyed to that id are left as they are, since the schema
        // links the two tables by no constraint.
        return "INSERT OR REPLACE INTO `bookings_table` (`id`,`content`,`details`,`isApplicable`,`isInclusive`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FareholderContent.PlaceholderItem value) {
        stmt.bindLong(1, value.getId());
        // content is the only nullable column, so a null is bound as SQL NULL; readItems checks
        // isNull before reading it back.
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        stmt.bindString(3, value.getDetails());
        // Booleans are stored as 1 or 0, and readItems reads any non-zero value back as true.
        stmt.bindLong(4, value.isApplicable() ? 1 : 0);
        stmt.bindLong(5, value.isInclusive() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from bookings_table";
      }
    };
  }

  @Override
  public void insert(final FareholderContent.PlaceholderItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaceholderItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The compiled delete is reused across calls and released after the transaction ends, even on
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object getChargesDetails(final Continuation<? super List<FareholderContent.Expenses>> continuation) {
    // The second argument, true, makes Room run the callable inside a transaction, so the items
    // and their charge rows come from one consistent state. The call suspends through
    // continuation, and cancelling the coroutine fires the cancellation signal.
    return CoroutinesRoom.execute(__db, true, DBUtil.createCancellationSignal(), new Callable<List<FareholderContent.Expenses>>() {
      @Override
      public List<FareholderContent.Expenses> call() {
        final List<FareholderContent.Expenses> _result = new ArrayList<FareholderContent.Expenses>();
        for (Map.Entry<FareholderContent.PlaceholderItem, List<ChargesDetails>> _entry : readItems().entrySet()) {
          // Expenses takes the breakup list first and the item second. Example: item id 3 with two
          // charge rows whose chargeIds is 3 gives Expenses([row, row], item 3), and an item with
          // no rows gets an empty list.
          _result.add(new FareholderContent.Expenses(_entry.getValue(), _entry.getKey()));
        }
        return _result;
      }
    }, continuation);
  }

  @Override
  public Map<FareholderContent.PlaceholderItem, List<ChargesDetails>> loadExpensesWithBreakup() {
    __db.assertNotSuspendingTransaction();
    // The transaction is committed although nothing is written; it only keeps the item query and
    // the per-item row queries on one view of the data.
    __db.beginTransaction();
    try {
      final Map<FareholderContent.PlaceholderItem, List<ChargesDetails>> _result = readItems();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /** Every item of bookings_table, in table order, with its breakup rows. */
  private Map<FareholderContent.PlaceholderItem, List<ChargesDetails>> readItems() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookings_table", 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // LinkedHashMap keeps the items in the order the query returns them.
    final Map<FareholderContent.PlaceholderItem, List<ChargesDetails>> _result = new LinkedHashMap<>();
    try {
      // The index of content is looked up once because the row reads it twice; the other columns
      // are looked up for each row.
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      while (_cursor.moveToNext()) {
        final FareholderContent.PlaceholderItem _item = new FareholderContent.PlaceholderItem(
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            _cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "details")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isApplicable")) != 0,
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isInclusive")) != 0);
        // Each item starts with an empty list, so items without charge rows still appear in the
        // result.
        _result.put(_item, new ArrayList<ChargesDetails>());
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    // One query per item runs after the item cursor is closed, so n items cost n + 1 queries.
    for (Map.Entry<FareholderContent.PlaceholderItem, List<ChargesDetails>> _entry : _result.entrySet()) {
      final RoomSQLiteQuery _rows = RoomSQLiteQuery.acquire("SELECT * FROM `charge_details_table` WHERE `chargeIds` = ?", 1);
      _rows.bindLong(1, _entry.getKey().getId());
      final Cursor _rowCursor = DBUtil.query(__db, _rows, false, null);
      try {
        while (_rowCursor.moveToNext()) {
          // This reuses the row reader of ChargeDetailsDao_Impl, so both DAOs build ChargesDetails
          // the same way.
          _entry.getValue().add(ChargeDetailsDao_Impl.readRow(_rowCursor));
        }
      } finally {
        _rowCursor.close();
        _rows.release();
      }
    }
    return _result;
  }
}
