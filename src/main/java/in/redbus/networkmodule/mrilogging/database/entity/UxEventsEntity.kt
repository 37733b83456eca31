/*
 * Room row for the uxEvents table that holds one JSON string under a key Room generates on insert.
 */
package `in`.redbus.networkmodule.mrilogging.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "uxEvents")
class UxEventsEntity(
    val eventsJson: String
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * Equality and hashing use only eventsJson and ignore id, so two rows with identical JSON
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UxEventsEntity) return false

        if (eventsJson != other.eventsJson) return false

        return true
    }
    override fun hashCode(): Int {
        var result = eventsJson.hashCode()
        return result
    }

    override fun toString(): String {
        return "UxEventsEntity(eventsJson=$eventsJson)"
    }

}
