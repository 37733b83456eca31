package com.ralvimex.drive.farecomponent.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leave ids at 0 on insert so Room generates the primary key.
 */
@Entity(tableName = "charge_details_table")
data class ChargesDetails(
    val timestamp: String = "",

    val amount: String,

    val chargeIds: Int = 0,

    @PrimaryKey(autoGenerate = true)
    val ids: Int = 0
)
