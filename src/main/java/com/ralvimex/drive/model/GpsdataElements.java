/*
 * Keeps the latest location fix in static fields shared across the app, plus a static fare-display
 * flag. setLocationValues overwrites all the fix fields together, so readers see the most recent
 * call's values, or the defaults before the first call.
 */
package com.ralvimex.drive.model;

import android.location.Location;
import android.location.LocationManager;

public class GpsdataElements {

  public  static double latitude=0.0;
  public  static double longitude =0.0;
  public  static double Speed=0.0;
  public  static float Direction=0;
  public  static double accuracy=0.0;
  public  static long time=0;
  public  static String gps_valid ="V";
  public  static int loc_provider;
  public  static boolean showFareComponents = true;

  public  static void setLocationValues(Location  location, String gpsStatus)
  {
    latitude    = location.getLatitude();
    longitude   = location.getLongitude();
    Speed       = roundOff(location.getSpeed());
    Direction   = (float) roundOff(location.getBearing());
    accuracy    = roundOff(location.getAccuracy());
    time        = location.getTime();
    gps_valid   = gpsStatus;
    // Requires a non-null provider, since equals is called on it. The network provider maps to 2,
    // and every other provider maps to 1.
    loc_provider = location.getProvider().equals(LocationManager.NETWORK_PROVIDER) ? 2:1;
  }

  public static boolean isShowFareComponents() {
    return showFareComponents;
  }

  public static void setShowFareComponents(boolean showFareComponents) {
    GpsdataElements.showFareComponents = showFareComponents;
  }

  /**
   * Keeps three decimal places for speed, bearing and accuracy: 12.34567 times 1000 is 12345.67,
   * which rounds to 12346 and divides back to 12.346.
   */
  private static double roundOff(double val)
  {
    long round;
    try{
      round = Math.round(val * 1000);
    }catch(Exception e)
    {
      e.printStackTrace();
      return val;
    }
    return (round/1000.0);
  }
  

}
