/*
 * Room queries on bookings_table: one reads the rows as Expenses, one maps each PlaceholderItem to
 * a ChargesDetails list inside a transaction, and one clears the table.
 */
package com.ralvimex.drive.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent

@Dao
interface ChargesDao : BaseDao<FareholderContent.PlaceholderItem>{

    @Query("select * from bookings_table")
    suspend fun getChargesDetails(): List<FareholderContent.Expenses>

    @Transaction
    @Query("select * from bookings_table")
    fun loadExpensesWithBreakup(): Map<FareholderContent.PlaceholderItem , List<ChargesDetails>>

    @Query("delete from bookings_table")
    fun deleteAll()

}
