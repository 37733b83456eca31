package com.ralvimex.drive.activity;

import com.ralvimex.drive.helper.DatabaseHelper;
import com.ralvimex.drive.model.EmsTripDetails;

/**
 * End-of-trip summary of an EMS trip: the PlannedEmsTripEnd screen on the EMS trip master row.
 */
public class EmsTripEnd extends PlannedEmsTripEnd {

    @Override
    protected void selectTripMaster(DatabaseHelper.DatabaseHandler<EmsTripDetails> handler) {
        new DatabaseHelper(this).selectEmsTripMasterAsync(handler);
    }

    @Override
    protected void deleteTripMaster() {
        new DatabaseHelper(this).deleteEmsTripMaster();
    }
}
