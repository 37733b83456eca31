package com.ralvimex.drive.db

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Insert shared by the charge DAOs. A row with the same primary key is replaced, so re-inserting
 * a fare item updates its running total.
 */
interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: T)

}
