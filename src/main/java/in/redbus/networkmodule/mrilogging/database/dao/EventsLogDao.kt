package `in`.redbus.networkmodule.mrilogging.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import `in`.redbus.networkmodule.mrilogging.database.entity.UxEventsEntity

@Dao
interface EventsLogDao {
    @Query("SELECT * FROM uxEvents")
    suspend fun getAll(): List<UxEventsEntity>

    /**
     * Clears every row in one statement.
     */
    @Query("DELETE FROM uxEvents")
    suspend fun deleteAll()

    /**
     * Removes the given rows, matched by id.
     */
    @Delete
    suspend fun delete(events: List<UxEventsEntity>)
}
