/*
 * Stores app state in four SharedPreferences files: the default file for typed generic values,
 * plus private files for driver details, device startup settings and taxi trip data.
 * setDriverDetails takes a JSON object and fans its fields out to the driver and device files,
 * parsing a pipe-separated startup string into device keys. The meter-trip methods record pickup
 * and drop data and derive total kilometres from the odometer difference. Every write uses
 * apply(), so disk writes are asynchronous. A static listener shared by all instances is notified
 * only from putBoolean.
 */
package com.ralvimex.drive.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvimex.drive.interfaces.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SharedPreference {
    /**
     * Static, so a listener registered through the second constructor is notified by putBoolean on
     * every instance, including ones built with the first constructor.
     */
    private static OnSharedPreferenceChangeListener prefernceChangeListener = null;

    public interface OnSharedPreferenceChangeListener {
        void onSharedPreferenceChanged(String key);
    }

    private Context context;
    private SharedPreferences driverPreference, TAXITripDetailsPreference, defaultPreference, devicePreference;

    /**
     * The file names are fixed strings, so every instance reads and writes the same data.
     */
    public SharedPreference(Context context) {
        this.context = context;
        driverPreference = context.getSharedPreferences("DRIVERDETAILS", Context.MODE_PRIVATE);
        devicePreference = context.getSharedPreferences("DEVICEDSTARTUPETAILS", Context.MODE_PRIVATE);
        TAXITripDetailsPreference = context.getSharedPreferences("TAXITRIPDETAILS", Context.MODE_PRIVATE);
        defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only stores the listener in the static field; this constructor assigns no context or
     * preference fields.
     */
    public SharedPreference(Context context,OnSharedPreferenceChangeListener prefernceChangeListener) {
        SharedPreference.prefernceChangeListener = prefernceChangeListener;
    }

    public void putString(String key, String value) {
        defaultPreference.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return defaultPreference.getString(key, defaultValue);
    }
    public void putFloat(String key, float value) {
        defaultPreference.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return defaultPreference.getFloat(key, defaultValue);
    }


    /**
     * apply() updates the in-memory copy at once, so a listener reading the key in its callback
     * sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        defaultPreference.edit().putBoolean(key, value).apply();
        if (prefernceChangeListener != null) {
            prefernceChangeListener.onSharedPreferenceChanged(key);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Re-fetches the default preferences from context on every read.
        defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultPreference.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        defaultPreference.edit().putInt(key, value).apply();
    }

    public int getInt(String key,int DefaultValue) {
        return defaultPreference.getInt(key,DefaultValue);
    }


    /**
     * driver setters and getters
     */

    public void setDriverDetails(JSONObject jsonobj) {
        // Each key is written by its own apply(), so when getString throws for a missing key the
        // outer catch ends the method and the keys already written stay.
        try {
            Log.e("_____", "Firsttttttt_test");

            driverPreference.edit().putString("CancelReasons", jsonobj.getString("CancelReasons")).apply();
            driverPreference.edit().putString("CreateWallet", jsonobj.getString("CreateWallet")).apply();
            driverPreference.edit().putString("DriverAddress", jsonobj.getString("DriverAddress")).apply();
            driverPreference.edit().putString("DriverImage", jsonobj.getString("DriverImage")).apply();
            driverPreference.edit().putString("DriverName", jsonobj.getString("DriverName")).apply();
            driverPreference.edit().putString("FacilityDetails", jsonobj.getString("FacilityDetails")).apply();
            // GpsOdometer only grows: with "1500.2" stored, an incoming "1499.9" is ignored. A
            // stored default of "0" lets the first value in, and a non-numeric value throws and
            // aborts the rest.
            if (Float.parseFloat(driverPreference.getString("GpsOdometer", "0")) < Float.parseFloat(jsonobj.getString("GpsOdometer"))) {
                driverPreference.edit().putString("GpsOdometer", jsonobj.getString("GpsOdometer")).apply();
            }
            driverPreference.edit().putString("PollingStatus", jsonobj.getString("PollingStatus")).apply();
            driverPreference.edit().putString("Rating", jsonobj.getString("Rating")).apply();
            driverPreference.edit().putString("SSOToken", jsonobj.getString("SSOToken")).apply();
            // VendorId must convert to an int; it is stored as its string form, so 42 becomes
            // "42".
            driverPreference.edit().putString("VendorId", String.valueOf(jsonobj.getInt("VendorId"))).apply();

            driverPreference.edit().putString("DefaultLanguage", jsonobj.getString("DefaultLanguage")).apply();
            driverPreference.edit().putString("PoweredBy", jsonobj.getString("PoweredBy")).apply();
            driverPreference.edit().putString("OtpVerification", jsonobj.getString("OtpVerification")).apply();

            // These four keys are optional as a group: a missing one skips those after it but not
            // the rest of the method.
            try {
                driverPreference.edit().putString("DriverScore", jsonobj.getString("DriverScore")).apply();
                driverPreference.edit().putString("VehicleScore", jsonobj.getString("VehicleScore")).apply();
                driverPreference.edit().putString("Auditdocuments", jsonobj.getString("Auditdocuments")).apply();
                driverPreference.edit().putString("Driverdocuments", jsonobj.getString("Driverdocuments")).apply();
                Log.e("_____", "second last");

            } catch (Exception e) {
                Log.e("_____", "second trylast");
                e.printStackTrace();

            }
            try {
                // Categories must be an array; if it is missing, everything through StartUpDetails
                // is skipped.
                driverPreference.edit().putString("RACSTREETTRIPPARAMS", jsonobj.getJSONArray("Categories").toString()).apply();

                // MDTIntegration is stored twice: as a string in the driver file and as a boolean
                // in the default file via putBoolean, which also notifies the listener. An absent
                // key means false.
                if (jsonobj.has("MDTIntegration")) {
                    driverPreference.edit().putString("MDTIntegration", jsonobj.getString("MDTIntegration")).apply();
                    putBoolean("MDTIntegration", jsonobj.getBoolean("MDTIntegration"));
                } else {
                    driverPreference.edit().putString("MDTIntegration", "false").apply();
                    putBoolean("MDTIntegration", false);
                }
                // optString gives an empty string for a missing key, so session values are copied
                // to the device file only when ShiftId is non-empty; VendorId is read back from
                // the driver file written above.
                if (jsonobj.optString("ShiftId").length() > 0) {
                    driverPreference.edit().putString("ShiftId", jsonobj.getString("ShiftId")).apply();
                    setDeviceDetails("SSOToken", jsonobj.getString("SSOToken"));
                    setDeviceDetails("VendorId", driverPreference.getString("VendorId", ""));
                    setDeviceDetails("ShiftId", jsonobj.getString("ShiftId"));
                    setDeviceDetails("PollingStatus", jsonobj.getString("PollingStatus"));
                    setDeviceDetails("PoweredBy", jsonobj.getString("PoweredBy"));

                }
                // These device values are optional as a group; DiscBaseURL is also put into the
                // static AppConstants.HAPPY_DOMAIN_NAME.
                try {
                    setDeviceDetails("DiscVisibleStatus", jsonobj.getString("DiscVisibleStatus"));
                    setDeviceDetails("DiscBaseURL", jsonobj.getString("DiscBaseURL"));
                    setDeviceDetails("DiscClientToken", jsonobj.getString("DiscClientToken"));
                    setDeviceDetails("SaltKey", jsonobj.getString("SaltKey"));
                    setDeviceDetails("LatestVersion", jsonobj.getString("LatestVersion"));
                    AppConstants.HAPPY_DOMAIN_NAME = jsonobj.getString("DiscBaseURL");
                    setDeviceDetails("DiscKey", jsonobj.getString("DiscKey"));
                    Log.e("_____", "thirddddddd Successssssss");

                } catch (Exception ex) {
                    Log.e("_____", "thirddddddd "+ex.getMessage());

                    ex.printStackTrace();
                }
                if (jsonobj.optString("StartUpDetails").length() > 0) {
                    saveDeviceDetails(jsonobj.getString("StartUpDetails"));
                }
                Log.e("_____", "Firsttttttt_last");


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("_____", "Firsttttttt_"+e.getMessage());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("_____", "Firsttttttt_"+ex.getMessage());

        }


    }
    public void setDriverDetails(String key,String value){
        driverPreference.edit().putString(key, value).apply();
    }
    /**
     * Defaults to "0", so numeric keys such as GpsOdometer still parse when they were never
     * stored.
     */
    public String getDriverDetails(String key) {
        return driverPreference.getString(key, "0");
    }

    public void clearDriverDetails() {
        driverPreference.edit().clear().apply();
    }

    private void saveDeviceDetails(String StartUpDetails) {
        Log.e("_____", "fourthhh finally___");

        // Pattern.quote makes "|" a literal separator. Field 0 is ignored and fields 1 to 14 are
        // stored, so input with fewer than 15 fields throws partway, after the earlier keys are
        // saved, and the exception reaches the catch in setDriverDetails.
        String Device_details[] = StartUpDetails.split(Pattern.quote("|"));
        devicePreference.edit().putString("CALLCONTACT", Device_details[1]).apply();
        devicePreference.edit().putString("OVERSPEEDLIMIT", Device_details[2]).apply();
        devicePreference.edit().putString("POLLINGINTERVAL", Device_details[3]).apply();
        devicePreference.edit().putString("JOBCHECKCOUNTER", Device_details[4]).apply();
        devicePreference.edit().putString("SHOWADHOC", Device_details[5]).apply();
        devicePreference.edit().putString("MINGPSFAILURE", Device_details[6]).apply();
        devicePreference.edit().putString("LOCATIONPROVIDER", Device_details[7]).apply();
        devicePreference.edit().putString("LOCATIONREQUEST", Device_details[8]).apply();
        // This compares against the device file's own GpsOdometer, not the driver file's. The
        // incoming value replaces it only when it is above both zero and the stored value; with
        // "20" stored, "0" and "12.5" are both ignored.
        float local_gpsOdometer = Float.parseFloat(devicePreference.getString("GpsOdometer", "0.0"));
        if (Float.parseFloat(Device_details[9]) > 0.0f) {
            if (Float.parseFloat(Device_details[9]) > local_gpsOdometer) {
                devicePreference.edit().putString("GpsOdometer", Device_details[9]).apply();
            }
        }
        devicePreference.edit().putString("HIDELANGUAGE", Device_details[10]).apply();
        devicePreference.edit().putString("SHOWODOMETER", Device_details[11]).apply();
        devicePreference.edit().putString("SHOWWAITINGTIME", Device_details[12]).apply();
        devicePreference.edit().putString("GPSKMMULTIPLY", Device_details[13]).apply();
        devicePreference.edit().putString("GOOGLECALL", Device_details[14]).apply();
        Log.e("_____", "fourthhh last__");

    }

    public void setDeviceDetails(String Key, String value) {
        devicePreference.edit().putString(Key, value).apply();
    }

    public String getDeviceDetails(String key, String defaultvalue) {
        return devicePreference.getString(key, defaultvalue);
    }

    /**
     * The start's half of a meter street job ($SUNMETERTRIPSTART): field 4 the job, 5 the pickup
     * time, 7 and 8 the pickup position (the first character of field 8 dropped), 13 the odometer.
     */
    public void startMeterTaxiTrip(String[] tripStatus) {
        // A single editor commits the five pickup values together in one apply().
        SharedPreferences.Editor editor = TAXITripDetailsPreference.edit();
        editor.putString("TAXIJOBNO", tripStatus[4]);
        editor.putString("TAXIPICKUPTIME", DateTime.convertMeterDateTime(tripStatus[5]));
        editor.putString("TAXIPICKUPLAT", getLatlon(tripStatus[7]));
        editor.putString("TAXIPICKUPLON", getLatlon(tripStatus[8].substring(1)));
        editor.putString("TAXIPICKUPODOMETER", tripStatus[13]);
        editor.apply();
    }

    public void endMeterTaxiTrip(String[] tripStatus) {
        SharedPreferences.Editor editor = TAXITripDetailsPreference.edit();
        {
            editor.putString("TAXIDROPODOMETER", tripStatus[20]);
            editor.putString("TAXIDROPLAT", getLatlon(tripStatus[14]));
            editor.putString("TAXIDROPLON", getLatlon(tripStatus[15].substring(1)));
            editor.putString("TAXIDROPTIME", DateTime.convertMeterDateTime(tripStatus[6]));

            // Distance is the drop odometer minus the pickup odometer stored by
            // startMeterTaxiTrip, or 0 if none is stored. For example, 1215.75 - 1200.5 = 15.25,
            // which is stored as "15.25".
            float totalKM = (float) (Double.parseDouble(tripStatus[20]) - Double.parseDouble(TAXITripDetailsPreference.getString("TAXIPICKUPODOMETER", "0")));
            editor.putString("TAXITOTALKM", roundTwoDecimal(totalKM));
            editor.apply();
        }
    }

    private String roundTwoDecimal(float totalKM) {
        String value = null;
        try {
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so
            // 3.5f gives "3.50".
            value = String.format(Locale.ENGLISH, "%.2f", totalKM);
        } catch (Exception ex) {
            value = String.valueOf(totalKM);
        }
        return value;
    }

    private String getLatlon(String s) {
        // Splits at index 2: the first two characters form the whole part, and the rest is divided
        // by 60 and added. For example, "1234.56" gives 12 + 34.56/60, about 12.576. Input shorter
        // than two characters throws.
        String getLatLonStr = s.substring(2);
        return String.valueOf(Double.parseDouble(s.substring(0, 2)) + (Double.parseDouble(getLatLonStr) / 60.0));
    }

    public void endTaxiTrip(String endlat, String endlon) {
        SharedPreferences.Editor editor = TAXITripDetailsPreference.edit();
        {
            // Uses the driver file's GpsOdometer as the drop reading; unlike endMeterTaxiTrip, the
            // distance is stored unrounded through String.valueOf.
            editor.putString("TAXIDROPODOMETER", getDriverDetails("GpsOdometer"));
            editor.putString("TAXIDROPLAT", endlat);
            editor.putString("TAXIDROPLON", endlon);
            // Drop time comes from the device clock, formatted as yyyy-MM-dd HH:mm:ss.
            editor.putString("TAXIDROPTIME", currentDateTime().toString());

            float totalKM = Float.parseFloat(getDriverDetails("GpsOdometer")) - Float.parseFloat(TAXITripDetailsPreference.getString("TAXIPICKUPODOMETER", "0"));
            editor.putString("TAXITOTALKM", String.valueOf(totalKM));
            editor.apply();
        }
    }

    public void setTaxiTripDetails(String key, String value) {
        TAXITripDetailsPreference.edit().putString(key, value).apply();
    }

    public String getTaxiTripDetails(String key, String defaultvalue) {
        return TAXITripDetailsPreference.getString(key, defaultvalue);
    }

    /**
     * clearTAXITripDetails and clearEMSTripDetails empty the same file, so each also removes the
     * other's string and boolean keys.
     */
    public void clearTAXITripDetails() {
        TAXITripDetailsPreference.edit().clear().apply();
    }

    public void setEMSTaxiTripDetails(String key, boolean value) {
        TAXITripDetailsPreference.edit().putBoolean(key, value).apply();
    }

    public boolean getEMSTripDetails(String key, boolean Defaultvalue) {
        return TAXITripDetailsPreference.getBoolean(key, Defaultvalue);
    }

    public void clearEMSTripDetails() {
        TAXITripDetailsPreference.edit().clear().apply();
    }

    public void clearDefaultPreference() {

        defaultPreference.edit().clear().apply();
    }

    public String currentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }


    public void clearRACManualValues() {
        // Each removal is its own apply(); only these eight keys leave the default file, and all
        // other keys stay.
        defaultPreference.edit().remove("RACAVALUE").apply();
        defaultPreference.edit().remove("RACBVALUE").apply();
        defaultPreference.edit().remove("RACCVALUE").apply();
        defaultPreference.edit().remove("RACADURATION").apply();
        defaultPreference.edit().remove("RACBDURATION").apply();
        defaultPreference.edit().remove("RACCDURATION").apply();
        defaultPreference.edit().remove("RACPICKUPODOMETER").apply();
        defaultPreference.edit().remove("RACDROPODOMETER").apply();

    }

}
