/*
 * Room database for the fare items and their charge rows. createOpenHelper builds the SQLite
 * helper whose delegate creates and drops both tables. The invalidation tracker watches both
 * tables, so observers of either one hear of writes to it. Each DAO is made lazily, once per
 * database instance, and runs its transactions on this database.
 */
package com.ralvimex.drive.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Room implementation of {@link ChargeDetailsDatabase}, written by hand in the form room-compiler
 * gives (no annotation processing runs on Kotlin sources here). Schema version 1: the fare items
 * in bookings_table and their charge rows in charge_details_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChargeDetailsDatabase_Impl extends ChargeDetailsDatabase {
  private volatile ChargesDao _chargesDao;

  private volatile ChargeDetailsDao _chargeDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper records the identity string "charge_database_v1" when the database is created
    // and compares it with the stored one on each open. A stored file with a different identity
    // fails to open rather than being read with the wrong schema.
    final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookings_table` (`id` INTEGER NOT NULL, `content` TEXT, `details` TEXT NOT NULL, `isApplicable` INTEGER NOT NULL, `isInclusive` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // ids is the AUTOINCREMENT key, which is why the insert in ChargeDetailsDao_Impl turns an
        // id of 0 into NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `charge_details_table` (`timestamp` TEXT NOT NULL, `amount` TEXT NOT NULL, `chargeIds` INTEGER NOT NULL, `ids` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `bookings_table`");
        db.execSQL("DROP TABLE IF EXISTS `charge_details_table`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeping the opened database and starting invalidation tracking here is what lets the
        // tracker observe writes to both tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    };
    final SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(new RoomOpenHelper(configuration, delegate, "charge_database_v1"))
        .build();
    return configuration.sqliteOpenHelperFactory.create(helperConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "bookings_table", "charge_details_table");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread. Both tables are emptied in one transaction, so either both
    // deletes stay or neither does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      db.execSQL("DELETE FROM `bookings_table`");
      db.execSQL("DELETE FROM `charge_details_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ChargesDao getChargesDao() {
    // Double-checked locking on the volatile field: the first caller builds the DAO under the
    // database's lock, and later calls return it without locking.
    if (_chargesDao == null) {
      synchronized (this) {
        if (_chargesDao == null) _chargesDao = new ChargesDao_Impl(this);
      }
    }
    return _chargesDao;
  }

  @Override
  public ChargeDetailsDao getChargeDetailsDao() {
    if (_chargeDetailsDao == null) {
      synchronized (this) {
        if (_chargeDetailsDao == null) _chargeDetailsDao = new ChargeDetailsDao_Impl(this);
      }
    }
    return _chargeDetailsDao;
  }
}
