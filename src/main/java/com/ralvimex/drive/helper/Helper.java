/*
 * Builds the pipe-delimited text packets the app sends to its server, and gathers the device,
 * network, battery, memory and time values that go into them. Nearly every public frame method
 * passes a header string and its fields to framePacket, which wraps them in "$…$" and joins the
 * non-empty values with "|". Most packets start with a sequence number from Incrementuid and end
 * with the device ID from getIMEINO. Trip ID, shift ID, driver details, the sequence counter and
 * the cached device ID are read from or written to SharedPreference. GPS values are read from
 * static GpsdataElements fields at the moment a packet is built. The class also holds small
 * helpers for toasts, dialing, service checks and HMAC request signatures.
 */
package com.ralvimex.drive.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralvimex.drive.activity.tracking.RbTracker;
import com.ralvimex.drive.model.EmsTripDetails;
import com.ralvimex.drive.model.GpsdataElements;
import com.ralvimex.drive.model.PlannedEmsTripDetails;
import com.ralvimex.drive.model.ShiftDetails;
import com.ralvimex.drive.services.FusedLocationService;
import com.ralvimex.drive.utilities.SharedPreference;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Helper {

    /**
     * Both fields are static, so each constructor call replaces the context and preferences for
     * every existing Helper. All instances then work with whatever the most recent construction
     * passed in.
     */
    private static SharedPreference preferences;
    private static Context context;

    /**
     * Must run at least once before any method that touches preferences or context. Otherwise
     * those methods reach a null static field.
     */
    public Helper(Context _context) {
        context = _context;
        preferences = new SharedPreference(_context);

    }

    /**
     * Puts the literal 1 in the slot where other packets carry a sequence number, so this packet
     * does not advance the stored DEVICEUID counter.
     */
    public String frameVendorDetails(String vehicleno, String mobileno) {
        return framePacket("SUNEMSVENDORDATA",
                1, vehicleno, mobileno, getIMEINO());
    }

    /**
     * Start-up packet describing the device: app version, position, network class, free internal
     * storage, total RAM in MB, boot time, model, OS release and a root flag. It runs
     * getNetworkClass, a StatFs query and isRooted, and isRooted can start and wait for up to
     * three "which su" processes, so this call blocks until they exit.
     */
    public String frameStartCmdData() {
        // The split keeps only the text before the first "|" of the network label, so the label
        // cannot add separators to the packet. The boot time is now minus elapsedRealtime. For
        // example, 3,600,000 ms since boot gives a wall-clock time one hour before the call. The
        // root check is a boolean and is appended as "true" or "false".
        return framePacket("SUNSTART",
                Incrementuid(),
                getFiremwareversion(),
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getNetworkClass(context).split("\\|")[0],
                getAvailableInternalMemorySize(),
                getRamSize(context),
                getElapsedDateTime(System.currentTimeMillis() - SystemClock.elapsedRealtime()),
                getDeviceName(),
                getAndroidVersion(),
                isRooted(),
                getShiftId(),
                getIMEINO());

    }


    /**
     * Login packet. The position and gps_valid values are whatever GpsdataElements holds at the
     * moment of the call, and servicetype and vendorname follow them.
     */
    public String frameLoginData(String vehicleno, String mobileno, String vendorname,
                                 String servicetype) {
        return framePacket("SUNEMSLOGIN",
                Incrementuid(),
                vehicleno,
                mobileno,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.gps_valid,
                servicetype,
                vendorname,
                getIMEINO());
    }

    /**
     * Registers a push user ID and token together with the driver mobile, app version and shift
     * ID, stamped with the current time.
     */
    public String frameOneSignalRegCmd(String userId, String pushToken) {
        return framePacket("SUNONESIGNALREG",
                Incrementuid(),
                currentDateTime(),
                userId,
                pushToken,
                getDriverMobile(),
                getFiremwareversion(),
                getShiftId(),
                getIMEINO());
    }

    /**
     * Sends a push token with the app version and shift ID. There is no timestamp or position in
     * this layout.
     */
    public String frameFCMTokenPacket(String pushToken) {
        return framePacket("SUNFCMREG",
                Incrementuid(),
                pushToken,
                getFiremwareversion(),
                getShiftId(),
                getIMEINO());
    }

    /**
     * Periodic poll. Speed, heading, provider and accuracy come from GpsdataElements, and device
     * status comes from preferences (default "0"). Battery is a percentage such as 45.0, and
     * charging is 1 for USB or AC, otherwise 0. The location update interval is taken from the
     * FusedLocationService constant.
     */
    public String framePollingCmd() {
        return framePacket("SUNPOLL",
                Incrementuid(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                currentDateTime(),
                GpsdataElements.Direction,
                GpsdataElements.gps_valid,
                getDeviceStatus(),
                getBatteryLevel(context),
                getGpsOdometer(),
                GpsdataElements.loc_provider,
                GpsdataElements.accuracy,
                isBatteryConnected(context),
                FusedLocationService.UPDATE_INTERVAL_IN_MILLISECONDS,
                getShiftId(),
                getFiremwareversion(),
                getIMEINO());
    }

    /**
     * Reply to a bid: it pairs bidid and reply with the driver mobile, vendor ID, position,
     * odometer and time.
     */
    public String frameBidResponse(Context context, String bidid, String reply) {
        return framePacket("SUNBIDRES",
                Incrementuid(),
                getDriverMobile(),
                getVendorId(),
                bidid,
                reply,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                currentDateTime(),
                getShiftId(),
                getIMEINO());
    }

    /**
     * Expects travelleddist, pickupodometer and dropodometer to be numeric strings. startlatlon
     * and endlatlon must be "lat,lon"; without a comma, split(...)[1] throws
     * ArrayIndexOutOfBoundsException, and nothing here catches it.
     */
    public String frameStreetTripEndCommand(String jobno, String pickupdatetime,
                                            String startlatlon, String pickuplocation,
                                            String pickupodometer,
                                            String droptime, String droplocation, String mobile_no,
                                            String dropodometer, String travelleddist, String googledistance, String extras,
                                            String endlatlon, String fare) {


        // Float.parseFloat throws NumberFormatException on a non-numeric value and
        // NullPointerException on null. Both reach the caller.
        float travelleddistance = Float.parseFloat(travelleddist);

        // Only an exact 0 from the reported distance triggers the odometer fallback. Example:
        // pickup "1200.5" and drop "1235.0" give 34.5.
        if (travelleddistance == 0.0f) {
            travelleddistance = Float.parseFloat(dropodometer) -
                    Float.parseFloat(pickupodometer);
        }
        // Clamps a negative distance to zero. For instance, drop "1190" with pickup "1200" gives
        // -10, which becomes 0.0; a negative reported distance is clamped the same way.
        if (travelleddistance < 0.0f) {
            travelleddistance = 0.0f;
        }
        // Each coordinate comes from its own split of the "lat,lon" string. The clamped float is
        // appended in Float's string form, e.g. "34.5".
        return framePacket("SUNSTTRIPEND",
                Incrementuid(),
                jobno,
                pickupdatetime,
                startlatlon.split("\\," )[0],
                startlatlon.split("\\,")[1],
                pickuplocation,
                pickupodometer,
                droptime,
                endlatlon.split("\\,")[0],
                endlatlon.split("\\,")[1],
                droplocation,
                dropodometer,
                googledistance,
                travelleddistance,
                getDriverMobile(),
                getVendorId(),
                getShiftId(),
                mobile_no, extras, fare, getIMEINO());
    }

    /**
     * Reads the trip ID saved under "TRIPID" (framePlannedTripStartCmd writes it), or "N/A" if
     * none is stored.
     */
    public String frameStreetTripfinish(String payment_mode) {
        return framePacket("STTRIPFINISH",
                Incrementuid(),
                preferences.getString("TRIPID", "N/A"),
                payment_mode,
                currentDateTime(),
                getGpsOdometer(),
                getShiftId(),
                getIMEINO());
    }

    /**
     * Requests the earnings summary for the stored vendor, driver and shift.
     */
    public String getMyEarnings() {
        return framePacket("SUNEARNINGS",
                Incrementuid(),
                getVendorId(),
                getDriverMobile(),
                getShiftId(),
                getIMEINO());
    }

    /**
     * Month and year are appended as plain decimal numbers with no range check, so the server
     * receives whatever the caller passes.
     */
    public String getMyMonthlyEarnings(int month, int year, String selectedJobtype) {
        return framePacket("SUNMONTHLYEARNING",
                Incrementuid(),
                getVendorId(),
                getDriverMobile(),
                month,
                year,
                selectedJobtype,
                getShiftId(),
                getIMEINO());
    }

    /**
     * Day-wise variant of the earnings request. The date string is passed through unchanged.
     */
    public String getDayWiseEarnings(String date, String selectedJobtype) {
        return framePacket("SUNDAYWISEEARNING",
                Incrementuid(),
                getVendorId(),
                getDriverMobile(),
                date,
                selectedJobtype,
                getShiftId(),
                getIMEINO());
    }

    /**
     * Starts a planned trip at the given position rather than the last GPS fix.
     */
    public String framePlannedTripStartCmd(String tripid, double latitude, double longitude) {
        // Saves the trip ID before framing. Later packets that read "TRIPID" (job status,
        // geofence, error, alert and call packets) then carry this trip until it is overwritten.
        preferences.putString("TRIPID", tripid);
        // currentDateTime and getGpsOdometer are each called twice. The two calls are separate, so
        // the time values can differ if a second boundary passes between them.
        return framePacket("SUNEMSTRIPSTART",
                Incrementuid(),
                getDriverMobile(),
                tripid,
                currentDateTime(),
                currentDateTime(),
                latitude,
                longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                getGpsOdometer(),
                getGpsOdometer(),
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * Rejects a trip at the given position. Unlike the start command, it leaves the stored
     * "TRIPID" unchanged.
     */
    public String frameTripRejectCmd(String tripid, double latitude, double longitude) {
        return framePacket("SUNEMSTRIPREJECT",
                Incrementuid(),
                tripid,
                latitude,
                longitude,
                getDriverMobile(),
                currentDateTime(),
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * ACstatus is an int appended in decimal. The position, speed and validity are the current
     * GpsdataElements values.
     */
    public String frameAddnewEmp(String routeID, String stype, String stime, String empid, int ACstatus) {
        return framePacket("SUNADDNEWEMP",
                Incrementuid(),
                getDriverMobile(),
                routeID,
                stype,
                stime,
                empid,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                ACstatus,
                getGpsOdometer(),
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * The caller supplies the header, so this one field layout serves several packet types.
     * log_status, ACstatus and isGeofenceTrigger are ints appended in decimal.
     */
    public String employeeLogStatus(String empId, int log_status, String header, int isGeofenceTrigger, String tripId, int ACstatus) {
        return framePacket(header,
                Incrementuid(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                tripId,
                getDriverMobile(),
                empId,
                log_status,
                currentDateTime(),
                ACstatus,
                getGpsOdometer(),
                isGeofenceTrigger,
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * Same layout as employeeLogStatus with a fixed header. The log status is 0 and the geofence
     * flag is "0"; both are non-empty, so framePacket keeps their slots.
     */
    public String employeeStatus(String empId, String tripId, int ACstatus) {
        return framePacket("SUNEMPSTATUS",
                Incrementuid(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                tripId,
                getDriverMobile(),
                empId,
                0,
                currentDateTime(),
                ACstatus,
                getGpsOdometer(),
                "0",
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * The trip end time is sent twice. The four 0 values hold fixed places, so the extras, shift
     * ID and device ID stay at the same positions. An empty extras string, however, is dropped and
     * moves the last two fields one place left.
     */
    public String frameEmsTripEndCmd(EmsTripDetails emsTripDetails, String extras) {
        return framePacket("SUNTRIPEND",
                Incrementuid(),
                getDriverMobile(),
                emsTripDetails.getTripcode(),
                emsTripDetails.getTripstarttime(),
                emsTripDetails.getTripendtime(),
                emsTripDetails.getNoshowcount(),
                emsTripDetails.getLogincount(),
                emsTripDetails.getLogoutcount(),
                emsTripDetails.getCancelcount(),
                emsTripDetails.getTripendtime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                emsTripDetails.getJobkm(),
                getGpsOdometer(),
                0,
                0,
                0,
                0,
                extras,
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * Same header and field layout as frameEmsTripEndCmd, read from PlannedEmsTripDetails. A
     * position change made to only one of these methods leaves the two SUNTRIPEND layouts
     * different.
     */
    public String framePlannedEmsTripEndCmd(PlannedEmsTripDetails emsTripDetails, String extras) {
        return framePacket("SUNTRIPEND",
                Incrementuid(),
                getDriverMobile(),
                emsTripDetails.getTripcode(),
                emsTripDetails.getTripstarttime(),
                emsTripDetails.getTripendtime(),
                emsTripDetails.getNoshowcount(),
                emsTripDetails.getLogincount(),
                emsTripDetails.getLogoutcount(),
                emsTripDetails.getCancelcount(),
                emsTripDetails.getTripendtime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                emsTripDetails.getJobkm(),
                getGpsOdometer(),
                0,
                0,
                0,
                0,
                extras,
                getShiftId(),
                getIMEINO()
        );
    }


    /**
     * Shift-details request. The driver mobile fills two consecutive fields.
     */
    public String frameMyShiftCmd() {
        return framePacket("SUNSHIFTDETAILS",
                Incrementuid(),
                getDriverMobile(),
                getDriverMobile(),
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                getShiftId(),
                getIMEINO());
    }

    /**
     * Every ShiftDetails getter used in arithmetic must return a numeric string. The km and
     * duration values go through parseFloat; the counts go through parseInt, so a count such as
     * "2.0" throws NumberFormatException to the caller.
     */
    public String frameLogoutCmd(ShiftDetails details) {
        // Total job km is ems + rac + taxi: 10.5, 4 and 2 give 16.5. Odometer distance is the
        // current odometer minus start km: 15420.0 and 15300.5 give 119.5. Shift length comes from
        // getTimeDiffMin(starttime, now), so a start time that does not match "yyyy-MM-dd
        // HH:mm:ss" sends "0".
        return framePacket("SUNSHIFTEND",
                Incrementuid(),
                getDriverMobile(),
                details.getShiftid(),
                getFiremwareversion(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.gps_valid,
                details.getStarttime(),
                currentDateTime(),
                details.getStartkm(),
                getGpsOdometer(),
                details.getRacjobkm(),
                details.getEmsjobkm(),
                (Float.parseFloat(details.getEmsjobkm()) + Float.parseFloat(details.getRacjobkm())) + Float.parseFloat(details.getTaxijobkm()),
                (Float.parseFloat(getGpsOdometer()) - (Float.parseFloat(details.getStartkm()))),
                details.getRacduration(),
                details.getEmsduration(),
                (Float.parseFloat(details.getRacduration()) + Float.parseFloat(details.getEmsduration())) + Float.parseFloat(details.getTaxiduration()),
                getTimeDiffMin(details.getStarttime(), currentDateTime()),
                details.getEmsrejectcount(),
                details.getRacrejectcount(),
                Integer.parseInt(details.getEmsrejectcount()) + Integer.parseInt(details.getRacrejectcount()),
                details.getEmsjobcount(),
                details.getRacjobcount(),
                (Integer.parseInt(details.getEmsjobcount()) + Integer.parseInt(details.getRacjobcount())) + Integer.parseInt(details.getTaxijobcount()),
                details.getTaxijobkm(),
                details.getTaxiduration(),
                details.getTaxijobcount(),
                getIMEINO());
    }


    /**
     * The current time is called twice and appended twice. This layout carries the vendor ID but
     * no shift ID.
     */
    public String sendAlertPacket(String Alerttype, String AlertValue) {
        return framePacket("SUNALERT",
                Incrementuid(),
                Alerttype,
                AlertValue,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                currentDateTime(),
                GpsdataElements.Direction,
                GpsdataElements.gps_valid,
                getDeviceStatus(),
                currentDateTime(),
                getGpsOdometer(),
                getVendorId(),
                getIMEINO()
        );
    }

    /**
     * Tags a geofence entry or exit with the stored trip ID and the employee ID.
     */
    public String frameGeofenceEntryExit(String status, String empid, String geofencetype) {
        return framePacket("SUNGEOFENCEALERT",
                Incrementuid(),
                status,
                preferences.getString("TRIPID", "N/A"),
                empid,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getGpsOdometer(),
                geofencetype,
                getIMEINO());
    }

    /**
     * Requests trip details of a given type, time and route, together with the job type.
     */
    public String tripRequestCmd(String triptype, String triptime, String routeid, String jobType) {
        return framePacket("SUNTRIPDETAILS",
                Incrementuid(),
                getDriverMobile(),
                currentDateTime(),
                triptype,
                triptime,
                routeid,
                jobType,
                getShiftId(),
                getIMEINO()
        );
    }

    /**
     * Sends the requested pickup time for the stored trip.
     */
    public String frameLTHDatetimeCommand(String reqpickuptime) {
        return framePacket("SUNLTHDETAILS",
                Incrementuid(),
                preferences.getString("TRIPID", "N/A"),
                reqpickuptime,
                getShiftId(),
                getIMEINO());
    }

    /**
     * JOBTYPEVAL is an int preference that defaults to 0. Both the device time and the caller's
     * manualDatetime are sent, together with the GPS odometer and the caller's pulse odometer.
     */
    public String frameJobStatusCommand(String jobstatus, String pulseodometer, String manualDatetime) {
        return framePacket("SUNJOBSTATUS",
                Incrementuid(),
                preferences.getInt("JOBTYPEVAL", 0),
                preferences.getString("TRIPID", "N/A"),
                jobstatus,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                pulseodometer,
                manualDatetime, getShiftId(), getIMEINO()
        );
    }

    /**
     * Same layout as frameTripStartCommand, but the position comes from the parameters. A null
     * Double is skipped by framePacket, which moves every later field left by one.
     */
    public String frameTripStartForPickup(String pulseodometer, String manualDatetime, String currOdometer, String currDatetime, Double latitude, Double longitude) {
        return framePacket("SUNTRIPSTART",
                Incrementuid(),
                preferences.getInt("JOBTYPEVAL", 0),
                preferences.getString("TRIPID", "N/A"),
                "5",
                currDatetime,
                latitude,
                longitude,
                currOdometer,
                pulseodometer,
                manualDatetime, getShiftId(), getIMEINO()
        );
    }

    /**
     * Same as frameJobStatusCommand, except that payment_id is placed between the shift ID and the
     * device ID.
     */
    public String frameJobStatusCommandwithPaymentMode(String jobstatus, String pulseodometer, String manualDatetime, String payment_id) {
        return framePacket("SUNJOBSTATUS",
                Incrementuid(),
                preferences.getInt("JOBTYPEVAL", 0),
                preferences.getString("TRIPID", "N/A"),
                jobstatus,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                pulseodometer,
                manualDatetime, getShiftId(), payment_id, getIMEINO()
        );
    }

    /**
     * The status is the fixed string "5". The time and odometer values come from the caller, not
     * from the device clock or the odometer.
     */
    public String frameTripStartCommand(String pulseodometer, String manualDatetime, String currOdometer, String currDatetime) {
        return framePacket("SUNTRIPSTART",
                Incrementuid(),
                preferences.getInt("JOBTYPEVAL", 0),
                preferences.getString("TRIPID", "N/A"),
                "5",
                currDatetime,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currOdometer,
                pulseodometer,
                manualDatetime, getShiftId(), getIMEINO()
        );
    }

    /**
     * Embeds a whole caller-built string as one field. framePacket does not escape it, so any "|"
     * inside packet becomes extra separators. extras_check is placed after the device ID.
     */
    public String frameGarageIn_New(String packet, String extras_check) {
        return framePacket("SUNTRIPEND",
                Incrementuid(),
                packet,
                getShiftId(),
                getIMEINO(),
                extras_check);
    }

    /**
     * The RAM field is "available MB / total MB", e.g. "RAM:1536.0/3712", built from getRamUsed
     * and getRamSize.
     */
    public String frameLowMemoryAlert(String message) {
        return framePacket(
                "SUNLOWMEMORY",
                Incrementuid(),
                getDriverMobile(),
                preferences.getString("TRIPID", "N/A"),
                currentDateTime(),
                getBatteryLevel(context),
                message,
                "RAM:"+getRamUsed(context) + "/" + getRamSize(context),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                getFiremwareversion(),
                getIMEINO());

    }

    /**
     * The upload packets share one layout: a fixed kind code, the driver, a job or trip ID, a file
     * name, a comment slot, position and time. replace removes every ".jpg" and then one is added
     * back, so "odo_1" and "odo_1.jpg" both become "odo_1.jpg".
     */
    public String frameGarageOutOdmeterImgUpload(String filename, String tripid) {

        return framePacket("SUNGOUTODMTRIMGULOAD",
                Incrementuid(),
                "7",
                getDriverMobile(),
                tripid,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Extras image upload with kind code "3" and the comment slot set to "N/A".
     */
    public String frameExtrasImgUpload(String filename, String tripid) {
        return framePacket("SUNEXTRASIMGULOAD",
                Incrementuid(),
                "3",
                getDriverMobile(),
                tripid,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Signature upload with kind code "2". The comments slot is caller text; an empty comment is
     * dropped and moves the position fields left.
     */
    public String frameSignatureUpload(String filename, String comments, String jobno) {

        return framePacket("SUNDSIMGUPLOAD",
                Incrementuid(),
                "2",
                getDriverMobile(),
                jobno,
                filename.replace(".jpg", "") + ".jpg",
                comments,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Uses the same header as frameSignatureUpload with code "5", and the employee ID takes the
     * comment slot.
     */
    public String frameEmsSignatureUpload(String filename, String empid, String tripid) {
        return framePacket("SUNDSIMGUPLOAD",
                Incrementuid(),
                "5",
                getDriverMobile(),
                tripid,
                filename.replace(".jpg", "") + ".jpg",
                empid,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Its own header with code "4". Otherwise this is the frameSignatureUpload layout.
     */
    public String frameSTSignatureUpload(String filename, String comments, String jobno) {

        return framePacket("SUNTAXIDSIMGUPLOAD",
                Incrementuid(),
                "4",
                getDriverMobile(),
                jobno,
                filename.replace(".jpg", "") + ".jpg",
                comments,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Driver image upload with code "1". The jobno value takes the ID slot.
     */
    public String frameDriverImgUpload(String filename, String jobno) {

        return framePacket("SUNDRIVERIMGULOAD",
                Incrementuid(),
                "1",
                getDriverMobile(),
                jobno,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * The three images for this header share it and differ only by the codes "13", "14" and "15".
     */
    public String frameGosafe_SanitisationkitImgUpload(String filename, String tripId) {

        return framePacket("SUNGOSAFEIMGUPLOAD",
                Incrementuid(),
                "13",
                getDriverMobile(),
                tripId,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Second image for the shared header, with code "14".
     */
    public String frameGosafe_InfocardImgUpload(String filename, String tripId) {

        return framePacket("SUNGOSAFEIMGUPLOAD",
                Incrementuid(),
                "14",
                getDriverMobile(),
                tripId,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Third image for the shared header, with code "15".
     */
    public String frameGosafe_MaskImgUpload(String filename, String tripId) {

        return framePacket("SUNGOSAFEIMGUPLOAD",
                Incrementuid(),
                "15",
                getDriverMobile(),
                tripId,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Echoes the caller's uid instead of drawing a new one, so an acknowledgement does not advance
     * DEVICEUID.
     */
    public String frameCMDAck(String uid) {

        return framePacket("SUNSERVERRES",
                uid, getShiftId(), getIMEINO());
    }

    /**
     * The error text is sent as-is. Any "|" inside it splits it into extra fields. The app
     * version, trip ID and time come after the device ID.
     */
    public String frameErrorLogs(String errors) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket("SUNERRORLOGS",
                Incrementuid(),
                errors,
                getShiftId(),
                getIMEINO(),getFiremwareversion(),tripId,currentDateTime());
    }

    /**
     * Carries the full driver, vehicle and vendor identity along with the page status and message.
     */
    public String frameDiscountingLogs(String pagestatus, String msg) {
        return framePacket("SUNDISCOUNTLOGS",
                Incrementuid(),
                getDriverMobile(),
                getVehicleNo(),
                getVendorId(),
                getVendorName(),
                getShiftId(),
                getFiremwareversion(),
                pagestatus,
                msg,
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(), getIMEINO());
    }

    /**
     * The packet type comes from the caller. There is no sequence number or timestamp, only the
     * message, shift ID and device ID.
     */
    public String DriveSendOneSignalResponse(String packettype, String msg) {
        return framePacket(packettype,
                msg,
                getShiftId(), getIMEINO());
    }

    /**
     * Sends a driver-chosen position and address. The slot after the vendor ID is fixed at "N/A".
     */
    public String frameSetDriverLocation(double lat, double lon, String address) {
        return framePacket("SUNSETDRIVERLOC",
                Incrementuid(),
                getDriverMobile(),
                getVendorId(),
                "N/A",
                currentDateTime(),
                lat,
                lon,
                address,
                getFiremwareversion(),
                getShiftId(), getIMEINO());
    }

    /**
     * The packet type comes from the caller. It reports a location provider's name and an int
     * status with the stored trip and device status.
     */
    public String frameLocListenerStatus(String packettype, int status, String provider) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket(packettype,
                Incrementuid(),
                provider,
                status,
                getDriverMobile(),
                getVendorId(),
                tripId,
                getDeviceStatus(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getIMEINO());
    }

    /**
     * The first segment of the network label (e.g. "4G-<operator>" or "WIFI-<ssid>") is sent with
     * the caller's int status.
     */
    public String frameNetworkAlert(String packettype, int status) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket(packettype,
                Incrementuid(),
                getNetworkClass(context).split("\\|")[0],
                status,
                getDriverMobile(),
                getVendorId(),
                tripId,
                getDeviceStatus(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getIMEINO());
    }

    /**
     * Same layout as frameNetworkAlert, but the second field is caller log text rather than a
     * status.
     */
    public String frameMobileLogs(String packettype, String logcontent) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket(packettype,
                Incrementuid(),
                getNetworkClass(context).split("\\|")[0],
                logcontent,
                getDriverMobile(),
                getVendorId(),
                tripId,
                getDeviceStatus(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getIMEINO());
    }

    /**
     * Uses the context parameter for the battery reads. Trip ID and driver fields still come from
     * the static preferences.
     */
    public String frameShutDownAlert(Context context) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket("SUNSHUTDOWN",
                Incrementuid(),
                getDriverMobile(),
                getVendorId(),
                tripId,
                currentDateTime(),
                getBatteryLevel(context),
                isBatteryConnected(context),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                getFiremwareversion(),
                getIMEINO());
    }

    /**
     * Like frameShutDownAlert, but it adds speed and heading and drops the odometer.
     */
    public String frameLowBatteryAlert(Context context) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket("SUNLOWBATTERY",
                Incrementuid(),
                getDriverMobile(),
                getVendorId(),
                tripId,
                currentDateTime(),
                getBatteryLevel(context),
                isBatteryConnected(context),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.Speed,
                GpsdataElements.Direction,
                getFiremwareversion(),
                getIMEINO());
    }

    /**
     * Call details are passed through as strings. Battery values are read through the given
     * context.
     */
    public String frameCallAlert(String callType, String phno, String callDuration, Context context) {
        String tripId = preferences.getString("TRIPID", "N/A");
        return framePacket("SUNCALLALERT",
                Incrementuid(),
                getDriverMobile(),
                getVendorId(),
                tripId,
                callType,
                phno,
                callDuration,
                currentDateTime(),
                getBatteryLevel(context),
                isBatteryConnected(context),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getFiremwareversion(),
                getIMEINO());
    }

    /**
     * No sequence number. It starts with the shift ID and ends with the provider name and device
     * ID.
     */
    public String frameEmsServerCMD() {
        return framePacket("SUNEMSSERVERCMD",
                getShiftId(),
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                GpsdataElements.loc_provider, getIMEINO());
    }

    /**
     * The status int is appended in decimal after the sequence number.
     */
    public String frameDriverStatus(int status) {
        return framePacket("SUNDRIVERSTATUS",
                Incrementuid(),
                status,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                getDriverMobile(),
                getVendorId(),
                getShiftId(), getIMEINO());
    }

    /**
     * Free-text alert tied to a trip and an employee.
     */
    public String frameEmsAlerts(String message, String tripid, String empId) {
        return framePacket("SUNEMSALERT",
                Incrementuid(),
                message,
                tripid,
                empId,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                getDriverMobile(),
                getShiftId(), getIMEINO());
    }

    /**
     * Feedback and rating come before the trip and employee identifiers. An empty reason string is
     * dropped and moves the later fields left.
     */
    public String frameEmployeeFeedback(String empcode, String empName, String tripId, String feedback, String rating, String selectedreason) {

        return framePacket("SUNEMSFEEDBACK",
                Incrementuid(),
                feedback,
                rating,
                selectedreason,
                tripId,
                empcode,
                empName,
                currentDateTime(),
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                getGpsOdometer(),
                getDriverMobile(),
                getShiftId(), getIMEINO());

    }

    /**
     * No position or time in this layout; the vehicle number is read from driver details.
     */
    public String frameFuelAmount(String fuelamount, String fuel_ltr, String requestid) {
        return framePacket("SUNFUELAMOUNT",
                Incrementuid(),
                getDriverMobile(),
                fuelamount,
                fuel_ltr,
                getVehicleNo(),
                requestid, getIMEINO());
    }

    /**
     * Fuel bill image with code "11". The request ID takes the ID slot.
     */
    public String frameFuelBillImgUpload(String filename, String requestID) {

        return framePacket("SUNFUELIMGULOAD",
                Incrementuid(),
                "11",
                getDriverMobile(),
                requestID,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * Same header as frameFuelBillImgUpload but with code "12", keyed by a monthly fuel ID.
     */
    public String frameFuelBillImgUploadMonthly(String filename, String monthlyFuelId) {

        return framePacket("SUNFUELIMGULOAD",
                Incrementuid(),
                "12",
                getDriverMobile(),
                monthlyFuelId,
                filename.replace(".jpg", "") + ".jpg",
                "N/A",
                GpsdataElements.latitude,
                GpsdataElements.longitude,
                currentDateTime(),
                getShiftId(), getIMEINO());
    }

    /**
     * The output is "$", then each kept value followed by "|", then "$". For example, ("A", 1,
     * null, "", "x") gives "$A|1|x|$". Because skipped values leave no empty slot, a null or empty
     * argument moves every later field one place left. Several callers pass "N/A" or "0" where a
     * slot must stay.
     */
    private String framePacket(Object... s) {
        StringBuilder sb = new StringBuilder();
        sb.append("$");
        // Values are appended in argument order through their toString. Object getters such as
        // getDriverMobile therefore appear as their string form.
        for (Object b_value : s) {
            // Only the String "" equals "", so numeric zeros such as 0 or 0.0f are still appended.
            if (b_value != null) {
                if (!"".equals(b_value)) { //Skips empty values
                    sb.append(b_value);
                    sb.append("|");
                }
            }

        }
        // The closing "$" follows the trailing "|". A packet with no kept values is "$$".
        sb.append("$");
        return sb.toString();
    }

    /**
     * Returns the cached ID from "imeino" when present. Otherwise it derives an ID: ANDROID_ID on
     * O and later, getDeviceId on M to N, and Build.SERIAL when that yields nothing. The derived
     * ID is stored for later calls. It returns "" when READ_PHONE_STATE is not granted, and
     * "not_found" when there is no context or when an exception occurs. Neither of those two
     * results is cached.
     */
    public String getIMEINO() {
        String imeinumber = null;

        try {
            // A stored non-empty value returns immediately, so the platform is queried at most
            // once per successful derivation.
            if (preferences.getString("imeino", "") != null
                    && !preferences.getString("imeino", "").isEmpty()) {
                return preferences.getString("imeino", "");
            }

            if (context != null) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                int hasPhoneStatePermission = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE);


                // Every branch that derives an ID sits under this permission check, including the
                // ANDROID_ID path on O and later.
                if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                    if (telephonyManager != null) {
                        // Below M neither inner branch runs. imeinumber stays null and falls
                        // through to Build.SERIAL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imeinumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            } else {
                                imeinumber = telephonyManager.getDeviceId();
                            }
                        }
                    }
                    // Writes the derived value, or "null", to the error log under the tag "imei".
                    Log.e("imei", "=" + imeinumber);

                    if (imeinumber == null || imeinumber.isEmpty()) {
                        imeinumber = Build.SERIAL;
                    }
                    // Storing the ID here makes later calls return the same value through the
                    // early return above.
                    preferences.putString("imeino", imeinumber);
                } else {
                    // The empty string is not stored, so each call retries. framePacket also drops
                    // it, so packets built now end without a device ID.
                    imeinumber = "";
                }
            } else {
                imeinumber = "not_found";
            }

        } catch (Exception e) {
            imeinumber = "not_found";
        }
        return imeinumber;
    }


    public String currentTripId() {
        return preferences.getString("TRIPID", "N/A");
    }

    /**
     * Returns Object; framePacket stringifies it, and a null result is skipped.
     */
    public Object getDriverMobile() {
        return preferences.getDriverDetails("DRIVERMOBILE");
    }

    private Object getVehicleNo() {
        return preferences.getDriverDetails("VEHICLENO");
    }

    private Object getVendorId() {
        return preferences.getDriverDetails("VendorId");
    }

    public String getVendorName() {
        return preferences.getDriverDetails("VENDORNAME");
    }

    /**
     * frameLogoutCmd parses this with Float.parseFloat, so the RbTracker value must print as a
     * plain number.
     */
    public String getGpsOdometer() {
        return String.valueOf(RbTracker.INSTANCE.getVirtualOdometerValue());
    }

    /**
     * "N/A" fills the shift slot when no shift is stored, which keeps the packet's field
     * positions.
     */
    public String getShiftId() {
        return preferences.getString("SHIFTID", "N/A");
    }


    private Object getDeviceStatus() {
        return preferences.getString("DEVICESTATUS", "0");
    }

    /**
     * The method lock holds this instance and the inner block holds the class. Because the counter
     * lives in shared preferences, the class lock keeps two Helper instances from both reading the
     * same value. With nothing stored, the first call returns 1.
     */
    public synchronized int Incrementuid() {
        synchronized (Helper.class) {
            // The read, increment and write must stay inside the block. Otherwise two concurrent
            // callers could both read n and both send n+1.
            int iid = preferences.getInt("DEVICEUID", 0);
            iid += 1;
            preferences.putInt("DEVICEUID", iid);
            return iid;
        }
    }


    /**
     * Formats an epoch-millisecond value as local "yyyy-MM-dd HH:mm:ss". Here it is used for the
     * computed boot time.
     */
    private String getElapsedDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(timestamp));
    }

    /**
     * Uses the static context from the latest constructor call.
     */
    public void showToastMsg(String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs e with its stack trace under tag and shows msg, or the exception's message when msg is
     * null.
     */
    public void showErrorMsgWithDump(String tag, String msg, Exception e) {
        // String.valueOf turns a null msg into the text "null" for the log line only. The toast
        // still falls back to the exception message.
        Log.e(tag, String.valueOf(msg), e);
        showToastMsg(msg != null ? msg : e.getMessage());
    }


    /**
     * Returns whole minutes between two "yyyy-MM-dd HH:mm:ss" strings as a float string. Example:
     * 08:00:00 to 09:30:45 on the same day is 5,445,000 ms, which becomes 90 minutes and then
     * "90.0". Any parse failure or null input returns "0".
     */
    public String getTimeDiffMin(String fromDate, String toDate) {
        String d = "0";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date end = simpleDateFormat.parse(toDate);
            Date start = simpleDateFormat.parse(fromDate);

            // A toDate earlier than fromDate gives a negative difference, and it is returned
            // negative, e.g. "-15.0".
            long milliseconds = end.getTime() - start.getTime();
            // toMinutes truncates toward zero, so the seconds part is discarded before rounding.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

            // The long is widened to float, so the rounding always yields a whole number with
            // ".0".
            float roundedMinutes = roundTwoDecimal(minutes);
            d = String.valueOf(roundedMinutes);
        } catch (Exception e) {
            return d;
        }
        return d;
    }


    /**
     * Rounds by formatting to two decimals and parsing back, e.g. 3.14159 becomes 3.14 and 2.005f
     * becomes whatever "%.2f" prints. If parsing fails, the input is returned unchanged.
     */
    public float roundTwoDecimal(float f) {

        try {
            f = Float.valueOf(String.format(Locale.ENGLISH, "%.2f", f));
        } catch (Exception ignored) {
        }
        return f;

    }

    /**
     * Matches on the fully qualified class name from the running-services list. Any exception,
     * including a null context, returns false.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Passing Integer.MAX_VALUE asks for the whole list, so a match is not missed because
            // of a size cap.
            int MAX_NUMBER_OF_RUNNING_SERVICES = Integer.MAX_VALUE;
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(MAX_NUMBER_OF_RUNNING_SERVICES);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Local time in "yyyy-MM-dd HH:mm:ss" with English digits. This is the format getTimeDiffMin
     * parses. A new formatter is built on every call, so no formatter instance is shared between
     * threads.
     */
    public String currentDateTime() {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * ISO-style local time with milliseconds and a numeric zone offset, e.g.
     * "…T14:05:09.123+0530".
     */
    public String tempcurrentDateTime() {

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Reads versionName from the package manager and falls back to "1.0" when the lookup throws.
     */
    private String getFiremwareversion() {
        String firmwareversionStr;
        try {
            firmwareversionStr = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            firmwareversionStr = "1.0";
            e.printStackTrace();
        }
        return firmwareversionStr;
    }

    /**
     * Free bytes on the data partition are available blocks times block size, passed through
     * formatSize. Any failure returns "NA".
     */
    private String getAvailableInternalMemorySize() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize, availableBlocks;
            // The long-returning StatFs methods exist only from JELLY_BEAN_MR2. Older releases use
            // the int versions, whose product is still computed as long here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();

            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }

            return formatSize(availableBlocks * blockSize);
        } catch (Exception e) {
            return "NA";
        }

    }

    /**
     * Divides by 1024 at most twice and adds comma grouping. Example: 5,368,709,120 bytes becomes
     * 5,242,880 KB, then 5120 MB, printed as "5,120MB". Under 1024 bytes no suffix is added, e.g.
     * "500". Integer division drops any remainder.
     */
    private String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right. "5242880" becomes "5,242,880". Four
        // digits or fewer get at most one comma.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }


    /**
     * When the model already begins with the manufacturer, only the model is used. With
     * manufacturer "abc" and model "Z5" the result is "Abc Z5", and model "abc Z5" gives "Abc Z5"
     * as well.
     */
    private String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            return "NA";
        }
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Null or empty input gives "NA". Otherwise only the first character is uppercased; the rest
     * is left unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "NA";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Total RAM in whole MB. 3,892,314,112 bytes / 1,048,576 gives "3712". A failure returns "0".
     */
    private String getRamSize(Context context) {
        String ramsize = "0";
        try {

            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long megaBytes = memoryInfo.totalMem / 1048576L;
            ramsize = String.valueOf(megaBytes);
        } catch (Exception e) {
            return ramsize;
        }
        return ramsize;
    }

    /**
     * Returns available, not total, memory in whole MB as a double string, e.g. "1536.0". Unlike
     * getRamSize it has no try, so an exception reaches the caller.
     */
    private String getRamUsed(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        long megaBytes = memoryInfo.availMem / 1048576L;
        double percentLeft = megaBytes;
        return String.valueOf(percentLeft);
    }

    /**
     * The sticky ACTION_BATTERY_CHANGED intent is read without registering a receiver. The result
     * is a percentage: level 45 on scale 100 gives 45.0, and level 3 on scale 4 gives 75.0. Any
     * failure returns 0.
     */
    private double getBatteryLevel(Context context) {
        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

            return (level * 100.0) / scale;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 1 only for USB or AC power. Other plug states and unplugged give 0, and a null
     * context also gives 0.
     */
    private int isBatteryConnected(Context context) {
        int status = 0;
        try {
            Intent intent = null;
            if (context != null) {
                intent = context.registerReceiver
                        (null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Defaults to -1 when the intent lacks the extra, which falls into the 0 result.
                status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            }
            // Plugged into USB or AC?
            return status == BatteryManager.BATTERY_PLUGGED_USB ||
                    status == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0;

        } catch (Exception e) {
            e.printStackTrace();
            // On failure it returns whatever status held at that point, which is 0 when the intent
            // lookup itself failed.
            return status;
        }
    }

    /**
     * Produces "WIFI-<ssid>", "2G-<operator>", "3G-<operator>", "4G-<operator>" or "NA". The
     * operator name is uppercased, and unknown mobile subtypes give "NA".
     */
    @SuppressLint("NewApi")
    private String getNetworkClass(Context context) {
        String networkbuilder = null;
        try {
            NetworkInfo info = null;
            String isp = null;
            // The legacy NetworkInfo is always captured first. Both the M-and-later check and the
            // fallback below read it.
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            }

            // An exception in this block is printed and control continues to the legacy
            // connected-network check below.
            try {
                ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (connectivityManager != null) {
                        // The capabilities are for the current default network, and the transport
                        // test requires at least one of the five listed transports.
                        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        boolean hasNetworkTransportTypes = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE);

                        // A mobile connection is reported right away, connected or not
                        if (hasNetworkTransportTypes && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // The operator name is uppercased. If the telephony service is
                            // missing, isp stays null and the label reads e.g. "4G-null".
                            if (context.getSystemService(Context.TELEPHONY_SERVICE) != null)
                                isp = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                        .getNetworkOperatorName().toUpperCase();
                            // Subtypes map to generations: 1xRTT, CDMA, EDGE, GPRS and IDEN give
                            // "2G"; the EVDO, HSPA family, UMTS and EHRPD types give "3G"; LTE
                            // gives "4G"; anything else gives "NA".
                            switch (info.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    networkbuilder = "2G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                    networkbuilder = "2G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                    networkbuilder = "2G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                    networkbuilder = "2G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    networkbuilder = "3G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    networkbuilder = "2G-" + isp;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    networkbuilder = "4G-" + isp;
                                    break;
                                default:
                                    networkbuilder = "NA";
                            }
                            // This early return skips the isConnected check that the fallback path
                            // below applies.
                            return networkbuilder;
                        }
                    }
                } else {
                    connectivityManager.getActiveNetworkInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The fallback path yields a label only for a connected Wi-Fi or mobile network. Every
            // other case gives "NA".
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);
                    // Quotes around the SSID are removed: "\"Office\"" becomes "WIFI-Office".
                    if (wifiManager != null)
                        networkbuilder = "WIFI-" + wifiManager.getConnectionInfo().getSSID().
                                replace("\"", "");
                    else
                        networkbuilder = "NA";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (context.getSystemService(Context.TELEPHONY_SERVICE) != null)
                        isp = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                .getNetworkOperatorName().toUpperCase();
                    // Uses the same subtype-to-generation mapping as the M-and-later branch above.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkbuilder = "2G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkbuilder = "2G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkbuilder = "2G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkbuilder = "2G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkbuilder = "3G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkbuilder = "2G-" + isp;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkbuilder = "4G-" + isp;
                            break;
                        default:
                            networkbuilder = "NA";
                    }
                } else {
                    networkbuilder = "NA";
                }
            } else {
                networkbuilder = "NA";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any outer failure gives "NA", so the method never returns null to callers that split
            // its result.
            networkbuilder = "NA";
        }
        return networkbuilder;
    }

    /**
     * Checks in order: build tags containing "test-keys", then the presence of
     * /system/app/Superuser.apk, then whether any of three "which su" commands exits with 0. The
     * first match returns true.
     */
    private boolean isRooted() {

        // A "test-keys" tag returns true at once, without looking for the file or running any
        // command.
        if (!(android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))) {
            try {
                if (new File("/system/app/Superuser.apk").exists()) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        } else {
            return true;
        }
        // The commands run one after another and stop at the first success. Each one blocks until
        // its process ends.
        return canExecuteCommand("/system/xbin/which su") || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su");
    }

    /**
     * Returns true when the command runs and exits with status 0. The output is not read, and the
     * process is destroyed afterwards.
     */
    private boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until the process exits.
            executedSuccesfully = process.waitFor() == 0;
        } catch (Exception e) {
            executedSuccesfully = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccesfully;
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     * Numbers shorter than 9 characters show a toast instead. Any exception, such as a null
     * callcontact, is printed and ignored.
     */
    public void makeCall(Context context, String callcontact) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            if (callcontact.length() < 9) {
                showToastMsg("Phone number not found");
            } else {
                intent.setData(Uri.parse("tel:" + callcontact));
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * HMAC-SHA256 keyed with the stored "DiscClientToken", over "salt|token|url", Base64-encoded
     * without line breaks. Any exception is printed and "" is returned.
     */
    public String generateOtpSignature(String url) {
        String chksign = "";
        try {

            String encodingKey = preferences.getDeviceDetails("DiscClientToken", "");

            String saltKey = preferences.getDeviceDetails("SaltKey", "");
            // The key also appears inside the signed text, between the salt and the URL.
            String finalString = saltKey + "|" + encodingKey + "|" + url;

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(encodingKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            // NO_WRAP keeps the signature on a single line.
            chksign = Base64.encodeToString(sha256_HMAC.doFinal(finalString.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chksign;
    }


    /**
     * Same construction as generateOtpSignature, but keyed with the stored "access_request" value
     * instead of "DiscClientToken".
     */
    public String generateDiscountSignature(String url) {
        String chksign = "";
        try {

            String encodingKey = preferences.getDeviceDetails("access_request", "");

            String saltKey = preferences.getDeviceDetails("SaltKey", "");
            String finalString = saltKey + "|" + encodingKey + "|" + url;

            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(encodingKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            chksign = Base64.encodeToString(sha256_HMAC.doFinal(finalString.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chksign;
    }

}
