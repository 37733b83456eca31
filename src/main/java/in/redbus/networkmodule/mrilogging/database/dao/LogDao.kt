/*
 * Room data access for the logs table: read every row, insert one row per call, and delete either
 * given rows by key or all rows at once.
 */
package `in`.redbus.networkmodule.mrilogging.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import `in`.redbus.networkmodule.mrilogging.database.entity.LogEntity

@Dao
interface LogDao {
    @Query("SELECT * FROM logs")
    suspend fun getAll(): List<LogEntity>

    @Query("DELETE FROM logs")
    suspend fun deleteAll()

    /**
     * Removes the given rows, matched by id.
     */
    @Delete
    suspend fun delete(logs: List<LogEntity>)

    /**
     * Despite its name, takes a single LogEntity.
     */
    @Insert
    suspend fun insertAll(log: LogEntity)
}
