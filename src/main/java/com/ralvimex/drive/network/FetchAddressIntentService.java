package com.ralvimex.drive.network;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location and reports back through the ResultReceiver sent in the intent.
 * Result code 0 carries the address and 1 carries an error text, both under the RESULT_DATA_KEY
 * bundle key.
 */
public class FetchAddressIntentService extends IntentService {
    private ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIS");

    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, sends an error message instead.
     *
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String errorMessage = "";
        // Get the receiver passed to this service through an extra.

        mReceiver = intent
                .getParcelableExtra("com.ralvimex.drive.activity.locationaddress.RECEIVER");

        // With no receiver there is nowhere to report, so the intent is dropped here.
        // deliverResultToReceiver must never run while mReceiver is null.
        if (mReceiver == null) {

            Log.wtf(  "FetchAddressIS",
                    "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                "com.ralvimex.drive.activity.locationaddress.LOCATION_DATA_EXTRA" );

        if (location == null) {
            errorMessage = "no_location_data_provided";
            Log.wtf(  "FetchAddressIS", errorMessage);
            deliverResultToReceiver(  1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this,
                Locale.getDefault());
        // Address found using the Geocoder.
        List<Address> addresses = null;
        try
        {
            // Any geocoder exception leaves addresses null, which is handled below the same way as
            // an empty list.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (addresses == null || addresses.size() == 0)
        {
            errorMessage= "Unable to Fetch Current Location";
            deliverResultToReceiver(  1, errorMessage);
        } else {
            // If an address is found, read it into resultMessage.
            Address address = addresses.get(0);
            // getMaxAddressLineIndex is inclusive, hence the <= below. For example, index 2 yields
            // lines 0, 1 and 2.
            ArrayList<String> addressParts = new ArrayList<>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the receiver.
            for(int i = 0; i <= address.getMaxAddressLineIndex();
                i++) {
                addressParts.add(address.getAddressLine(i));
            }
            // One address line per output line, using the platform line separator.
            deliverResultToReceiver(  0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressParts));
        }
    }


    private void deliverResultToReceiver(  int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.ralvimex.drive.activity.locationaddress.RESULT_DATA_KEY", message);
        mReceiver.send(  resultCode, bundle);
    }
}
