/*
 * The companion's invoke returns one shared database per process. It builds the database on the
 * first call, and later calls return that same instance.
 */
package `in`.redbus.tintin.loginspector.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import `in`.redbus.networkmodule.mrilogging.database.dao.EventsLogDao
import `in`.redbus.networkmodule.mrilogging.database.dao.LogDao
import `in`.redbus.networkmodule.mrilogging.database.entity.LogEntity
import `in`.redbus.networkmodule.mrilogging.database.entity.UxEventsEntity

/**
 * Stores network logs and UX events until they are sent. Its Room implementation is
 * LogDatabase_Impl, written by hand.
 */
@Database(entities = [LogEntity::class, UxEventsEntity::class], version = 1, exportSchema = false)
abstract class LogDatabase : RoomDatabase() {
    /**
     * Room supplies both DAO getters in the implementation class.
     */
    abstract fun LogDao(): LogDao

    abstract fun EventsLogDao(): EventsLogDao

    companion object {
        @Volatile
        private var instance: LogDatabase? = null

        operator fun invoke(context: Context): LogDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LogDatabase::class.java, "mri_logs.db")
                .build().also { instance = it }
        }
    }
}
