/*
 * Room queries on charge_details_table: one reads the rows whose chargeIds column equals the given
 * booking id, and one clears the table.
 */
package com.ralvimex.drive.db

import androidx.room.Dao
import androidx.room.Query
import com.ralvimex.drive.farecomponent.model.ChargesDetails

@Dao
interface ChargeDetailsDao : BaseDao<ChargesDetails> {

    @Query("select * from charge_details_table where chargeIds = :bookingId")
    fun getChargeDetails(bookingId: String): List<ChargesDetails>

    @Query("delete from charge_details_table")
    fun deleteAll()

}
