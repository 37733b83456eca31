/*
 * Runs the EmsTripStart screen against the planned-trip master table by overriding its two hooks:
 * tripDatabase returns a DatabaseHelper whose trip-master reads, inserts, updates and deletes go
 * to the planned variants, and endScreen names the planned end screen.
 */
package com.ralvimex.drive.activity

import android.content.ContentValues
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.PlannedEmsTripDetails

/**
 * The planned EMS trip: the EmsTripStart screen with its trip master row in plannedemstripmaster
 * (the employees stay in emstripdetails), ending at PlannedEmsTripEnd.
 */
class PlannedEmsTripStart : EmsTripStart() {

    override fun tripDatabase(): DatabaseHelper = object : DatabaseHelper(this) {
        override fun selectEmsTripMasterAsync(handler: DatabaseHandler<EmsTripDetails>) =
            selectPlannedEmsTripMasterAsync { success, trip -> handler.onComplete(success, trip) }

        // Callers must pass a PlannedEmsTripDetails here and at the synchronous insert below; a
        // plain EmsTripDetails fails the cast with a ClassCastException.
        override fun insertEmsTripMasterAsync(values: EmsTripDetails, handler: DatabaseHandler<Void>) =
            insertPlannedEmsTripMasterDetails(values as PlannedEmsTripDetails, handler)

        override fun insertEmsTripMasterDetails(tripdetails: EmsTripDetails) =
            insertPlannedEmsTripMasterDetails(tripdetails as PlannedEmsTripDetails)

        // Sets one column on the rows whose TRIPCODE matches; if no row matches, nothing changes.
        override fun updateTripMasterData(columnNmae: String, data: String, tripcode: String) {
            writableDatabase.update("plannedemstripmaster", ContentValues().apply { put(columnNmae, data) }, "TRIPCODE = ?", arrayOf(tripcode))
        }

        override fun deleteEmsTripMaster() = deletePlannedEmsTripMaster()
    }

    override fun endScreen(): Class<*> = PlannedEmsTripEnd::class.java
}
