/*
 * Replays a fixed list of coordinate strings when the activity is created, sums the kilometre
 * distance between consecutive points and logs the total. checkLocationjump parses each entry.
 * processLocation compares it with the previous point held in Pre_location. isLocationJumped
 * decides whether that step is left out of totdistance.
 */
package com.ralvimex.drive.utilities;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class ValidateGpsLocation extends Activity {

    private Location Pre_location = null;
    double totdistance = 0.0;
    /**
     * Each entry is "lat,lon". checkLocationjump also accepts several fixes joined by '#' with
     * extra fields after '|', and reads only the part before the first '|'.
     */
    String[] data = new String[]{"12.9399881,77.6314227","12.9399616,77.6314214",
            "12.9399622,77.6314212","12.9330708,77.631995","12.9399626,77.6314212",
            "12.9399626,77.6314212","12.9399626,77.6314212","12.9399626,77.6314212","12.9399626,77.6314212",
            "12.9330708,77.631995","12.9400446,77.6311406","12.9401488,77.6312791","12.9401166,77.6313014",
            "12.9400311,77.631376","12.9405345,77.6312703","12.9407475,77.630559","12.9407187,77.6299173",
            "12.9413356,77.6292669","12.9417208,77.6284598","12.9411948,77.6278489","12.9407088,77.6270543",
            "12.940369,77.6262589","12.9400343,77.625859","12.9400204,77.6258644","12.940019,77.6258654",
            "12.9400145,77.6258711","12.9399814,77.6258693","12.9399811,77.6258828","12.9399814,77.6258623"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLocationjump();
    }

    private void checkLocationjump(){
        Log.d("ValidateGpsLocation","<<<<<<<<<<<<<<<<<<<<Validating GPS Locations>>>>>>>>>>>>>>>>>>>>>>>>>>");
        try {
            totdistance = 0;
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < data[i].split("\\#").length; j++)
                    processLocation(getLatlon(data[i].split("\\#")[j].split("\\|")[0]), i);
            }
            Log.d("totdistance",totdistance+"");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private Location getLatlon(String latlon){
        Location loc = new Location("");
        loc.setLatitude(Double.parseDouble(latlon.split("\\,")[0]));
        loc.setLongitude(Double.parseDouble(latlon.split("\\,")[1]));
        return loc;
    }

    private void processLocation(Location location, int i) {
        try {
            if (Pre_location == null)
                setPreviousLocation(location);
            else {
                double currentdistatnce = Pre_location.distanceTo(location); // in metres
                double originaldistancetocalculate = currentdistatnce / 1000;

                // The current point becomes the base before the jump test, so a rejected jump
                // still resets the origin for the next step.
                Pre_location = location;
                // With timeDiff fixed at 60, the 500-metre rule in isLocationJumped never applies,
                // because 60 is not below 15. So only steps over 5,000 m are dropped.
                long timeDiff = 60;
                if (!isLocationJumped(currentdistatnce, timeDiff, location))
                    totdistance = totdistance + roundThreeDecimal(originaldistancetocalculate);
            }
        } catch (Exception e) {
            if(location != null)
                setPreviousLocation(location);
            System.out.println("Exception in " + new Exception().getStackTrace()[0].getMethodName() + " --> " + e.toString());

        }
    }

    private void setPreviousLocation(Location loc1) {
        try {
            if (loc1 != null)
                Pre_location = loc1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLocationJumped(double currentDis, long timeDiff, Location location) {
        Log.e("isLocationJumped",currentDis+"---------->" + location.toString());
        return (currentDis > 40000) || (currentDis >500 && timeDiff < 15) || (currentDis > 5000 && timeDiff < 90);
    }

    /**
     * Rounds kilometres to three places, i.e. whole metres, so 0.7674 becomes 0.767.
     * Locale.ENGLISH keeps '.' as the decimal separator so parseDouble can read the text back.
     */
    private double roundThreeDecimal(double d) {
        try {
            d = Double.parseDouble(String.format(Locale.ENGLISH, "%.3f", d));
        } catch (Exception e) {
        }

        return d;
    }

}
