/*
 * Room database at schema version 1, with schema export turned off, holding PlaceholderItem and
 * ChargesDetails entities and giving one DAO for each.
 */
package com.ralvimex.drive.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent

@Database(entities = [FareholderContent.PlaceholderItem::class, ChargesDetails::class], version = 1 , exportSchema = false)
abstract class ChargeDetailsDatabase : RoomDatabase(){

    abstract val chargesDao : ChargesDao

    abstract val chargeDetailsDao : ChargeDetailsDao

}
