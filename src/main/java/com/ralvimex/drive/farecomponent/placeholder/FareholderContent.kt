/*
 * Singleton that hands out a new expense repository on each call, one lazily built Room database
 * shared by all callers, and helpers that split fare items into inclusive and exclusive label
 * lists. The database is created on the first getChargeDetailsDatabase call and reused after that,
 * and it allows queries on the main thread. Expenses joins each bookings_table row with the
 * charge_details_table rows whose chargeIds equals its id. Both mapping helpers read only the
 * embedded item and ignore the joined charges.
 */
package com.ralvimex.drive.farecomponent.placeholder

import android.content.Context
import android.os.Parcelable

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation
import androidx.room.Room

import com.ralvimex.drive.db.ChargeDetailsDatabase
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.repository.ExpenseRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.parcelize.Parcelize

/**
 * Provides the expense repository, the charge details database and helpers
 * for splitting fare items into inclusive and exclusive charges.
 */
object FareholderContent {

    private var chargeDetailsDatabase: ChargeDetailsDatabase? = null
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    fun provideExpenseRepository(): ExpenseRepository {
        return ExpenseRepository()
    }

    /**
     * Synchronized makes the null check and the build one step, so concurrent first calls create a
     * single database instance.
     */
    @Synchronized
    fun getChargeDetailsDatabase(application: Context): ChargeDetailsDatabase {

        if (chargeDetailsDatabase == null) {
            chargeDetailsDatabase = Room
                    .databaseBuilder(
                            application,
                            ChargeDetailsDatabase::class.java,
                            "charge_database"
                    )
                    .allowMainThreadQueries()
                    .build()
        }
        return chargeDetailsDatabase!!
    }


    /**
     * An item representing a piece of content.
     */
    @Parcelize
    @Entity(tableName = "bookings_table")
    data class PlaceholderItem(@PrimaryKey val id: Int, val content: String?,
                               val details: String, val isApplicable: Boolean,
                               val isInclusive: Boolean) : Parcelable

    @JvmStatic
    fun mapinclusiveListofString(it: List<Expenses>): List<String> {
        // Inclusive items are kept whatever their isApplicable flag; items with null content are
        // dropped.
        return it.map { it.placeholderItem }.filter { it.isInclusive }.mapNotNull { it.content }
    }

    @JvmStatic
    fun mapexclusiveListofString(it: List<Expenses>): List<String> {
        // Exclusive items must also be applicable, so an exclusive item with isApplicable false is
        // left out, as are null contents.
        return it.map { it.placeholderItem }.filterNot { it.isInclusive }.filter { it.isApplicable }
            .mapNotNull { it.content }
    }

    /**
     * A fare item together with its recorded charges.
     */
    data class Expenses(@Relation(parentColumn = "id", entityColumn = "chargeIds") val chargesDetails: List<ChargesDetails>,
                        @Embedded val placeholderItem : PlaceholderItem)


}
