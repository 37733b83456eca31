/*
 * Room calls createOpenHelper when the database is built. The delegate creates the tables for a
 * new file, and onOpen hands the open database to the invalidation tracker. Each DAO is created
 * once, on first use, and clearAllTables empties both tables in one transaction.
 */
package in.redbus.tintin.loginspector.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import in.redbus.networkmodule.mrilogging.database.dao.EventsLogDao;
import in.redbus.networkmodule.mrilogging.database.dao.EventsLogDao_Impl;
import in.redbus.networkmodule.mrilogging.database.dao.LogDao;
import in.redbus.networkmodule.mrilogging.database.dao.LogDao_Impl;

/**
 * Room implementation of {@link LogDatabase}, written by hand in the form room-compiler gives
 * (no annotation processing runs on Kotlin sources here). Schema version 1: tables logs and
 * uxEvents.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDatabase_Impl extends LogDatabase {
  private volatile LogDao _logDao;

  private volatile EventsLogDao _eventsLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must equal the version in @Database; if they differ, Room looks for a migration.
    final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The logs columns follow LogEntity: logJson may be null, and id is the auto-increment
        // key; in uxEvents, eventsJson is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`logJson` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `uxEvents` (`eventsJson` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      }

      // Room calls this when it rebuilds the schema from scratch.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `logs`");
        db.execSQL("DROP TABLE IF EXISTS `uxEvents`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored before the tracker starts, so the tracker works on the open
        // connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    };
    // The identity string is saved in the database and checked on every open; if the tables
    // change, this string and the version must change together, or opening the database fails.
    final SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(new RoomOpenHelper(configuration, delegate, "mri_logs_v1"))
        .build();
    return configuration.sqliteOpenHelperFactory.create(helperConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose changes notify Room observers.
    return new InvalidationTracker(this, "logs", "uxEvents");
  }

  @Override
  public void clearAllTables() {
    // Room throws if this runs on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      db.execSQL("DELETE FROM `logs`");
      db.execSQL("DELETE FROM `uxEvents`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LogDao LogDao() {
    // Double-checked locking: the volatile field plus the second check inside the lock make sure
    // only one DAO is ever created.
    if (_logDao == null) {
      synchronized (this) {
        if (_logDao == null) _logDao = new LogDao_Impl(this);
      }
    }
    return _logDao;
  }

  @Override
  public EventsLogDao EventsLogDao() {
    if (_eventsLogDao == null) {
      synchronized (this) {
        if (_eventsLogDao == null) _eventsLogDao = new EventsLogDao_Impl(this);
      }
    }
    return _eventsLogDao;
  }
}
