package `in`.redbus.networkmodule.mrilogging.database.dao

import androidx.room.Dao
import androidx.room.Query
import `in`.redbus.networkmodule.mrilogging.database.entity.UxEventsEntity

@Dao
interface EventsLogDao {
    @Query("SELECT * FROM uxEvents")
    suspend fun getAll(): List<UxEventsEntity>

    /**
     * Clears every row in one statement; there is no per-row delete.
     */
    @Query("DELETE FROM uxEvents")
    suspend fun deleteAll()
}
