/*
 * Stores, clears and reads the rows of charge_details_table on the caller's thread. Each write
 * runs in its own transaction: insert binds the four columns through the insertion adapter, and
 * deleteAll reuses one shared compiled statement. getChargeDetails returns the rows whose
 * chargeIds matches the given id. readRow builds one row from a cursor by column name, and
 * ChargesDao_Impl also uses it to load an item's breakup.
 */
package com.ralvimex.drive.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvimex.drive.farecomponent.model.ChargesDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link ChargeDetailsDao}, written by hand in the form room-compiler gives
 * (no annotation processing runs on Kotlin sources here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChargeDetailsDao_Impl implements ChargeDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChargesDetails> __insertionAdapterOfChargesDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChargeDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargesDetails = new EntityInsertionAdapter<ChargesDetails>(__db) {
      @Override
      public String createQuery() {
        // An ids of 0 becomes NULL, so SQLite assigns the next key.
        return "INSERT OR REPLACE INTO `charge_details_table` (`timestamp`,`amount`,`chargeIds`,`ids`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargesDetails value) {
        // The binding order follows the column list of createQuery: timestamp, amount, chargeIds,
        // ids; timestamp and amount are NOT NULL columns in the schema.
        stmt.bindString(1, value.getTimestamp());
        stmt.bindString(2, value.getAmount());
        stmt.bindLong(3, value.getChargeIds());
        stmt.bindLong(4, value.getIds());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from charge_details_table";
      }
    };
  }

  @Override
  public void insert(final ChargesDetails item) {
    // This is Room's guard against making a blocking call from inside a suspending transaction on
    // the same thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChargesDetails.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The compiled delete is borrowed from the shared statement and handed back after the
    // transaction ends, even when the delete throws.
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
  public List<ChargesDetails> getChargeDetails(final String bookingId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from charge_details_table where chargeIds = ?", 1);
    _statement.bindString(1, bookingId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without a cancellation signal. The finally block closes it and
    // releases the query whatever the loop throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the cursor's row count, so an id with no rows gives an empty list
      // rather than null.
      final List<ChargesDetails> _result = new ArrayList<ChargesDetails>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readRow(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** One charge_details_table row of the cursor's current position. */
  static ChargesDetails readRow(Cursor _cursor) {
    // Columns are looked up by name on each call, so any SELECT * on this table works whatever the
    // column order; a missing column throws.
    return new ChargesDetails(
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "amount")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "chargeIds")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "ids")));
  }
}
