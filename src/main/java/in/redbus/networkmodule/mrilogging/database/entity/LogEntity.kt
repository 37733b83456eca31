package `in`.redbus.networkmodule.mrilogging.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored network log, as JSON text.
 */
@Entity(tableName = "logs")
class LogEntity(data: String?) {
    var logJson: String? = data

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
