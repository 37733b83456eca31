/*
 * Holds the state of one planned trip as a mutable bean. The nine-argument constructor records
 * what is known at the start: code, shift time and type, start time and odometer, start position,
 * seating capacity and special need. It puts "0" into every end value, count and pickup field.
 * After that, the getters and setters read and overwrite each field on its own. Nothing here
 * parses, checks or derives one field from another, so keeping start and end values consistent is
 * up to callers.
 */
package com.ralvimex.drive.model;

/**
 * One planned trip held entirely as text: times, odometer readings, coordinates and counts are all
 * Strings, so callers parse them before doing arithmetic or comparisons. It is an EmsTripDetails, so
 * the EMS trip screen runs a planned trip too (PlannedEmsTripStart).
 */
public class PlannedEmsTripDetails extends EmsTripDetails
{
    /**
     * Identifies the trip; only the full constructor or setTripcode sets it, and nothing here
     * checks it for null or uniqueness.
     */
    private String tripcode;
    private String shifttime;
    private String shifttype;
    private String tripstarttime;
    private String tripendtime;
    private String tripstartkm;
    private String tripendkm;
    private String startlatitude;
    private String startlongitude;
    /**
     * These four counters hold the string "0" after the full constructor; raising one means
     * parsing it, adding and writing the text back through its setter, e.g. "0" becomes "1".
     */
    private String noshowcount;
    private String logincount;
    private String logoutcount;
    private String cancelcount;
    private String endlatitude;
    private String endlongitude;
    private String firstpickuplat;
    private String firstpickuplon;
    private String jobkm;
    private String firstpickupkm;

    private String SeatingCapacity;
    private String SpecialNeed;

    /**
     * Leaves every field null, including the counts and end values the other constructor sets to
     * "0", so readers of an instance built this way must handle null before parsing.
     */
    public PlannedEmsTripDetails()
    {

    }

    /**
     * Coordinates arrive as doubles and become text through String.valueOf, so 12.9716 is stored
     * as "12.9716" but a value under 0.001 in magnitude, such as 0.0001, is stored in exponent
     * form as "1.0E-4"; times and odometer are taken as text unchanged.
     */
    public PlannedEmsTripDetails(String _tripcode, String _shifttime, String _shifttype, String _tripstarttime,String _startkm,
                                 double startlat, double startlon, String _seatingCapacity, String _specialNeed)
    {
        tripcode            = _tripcode;
        shifttime           = _shifttime;
        shifttype           = _shifttype;
        tripstarttime       = _tripstarttime;
        // End time and end odometer stay "0" until setTripendtime and setTripendkm are called.
        tripendtime         = "0";
        tripstartkm         = _startkm;
        tripendkm           = "0";

        startlatitude       = String.valueOf(startlat);
        startlongitude      = String.valueOf(startlon);

        noshowcount         = "0";
        logincount          = "0";
        logoutcount         = "0";
        cancelcount         = "0";

        // End and first-pickup coordinates use "0" rather than null, so parsing them before a real
        // position is written gives 0.0.
        endlatitude         = "0";
        endlongitude        = "0";

        firstpickuplat      = "0";
        firstpickuplon      = "0";

        jobkm               = "0";
        firstpickupkm       = "0";

        // Stored as passed, so a null argument stays null here, unlike the defaulted fields above.
        SeatingCapacity     = _seatingCapacity;
        SpecialNeed         = _specialNeed;
    }

    public String getTripcode() {
        return tripcode;
    }

    public void setTripcode(String tripcode) {
        this.tripcode = tripcode;
    }

    public String getShifttime() {
        return shifttime;
    }

    public void setShifttime(String shifttime) {
        this.shifttime = shifttime;
    }

    public String getShifttype() {
        return shifttype;
    }

    public void setShifttype(String shifttype) {
        this.shifttype = shifttype;
    }

    public String getTripstarttime() {
        return tripstarttime;
    }

    public void setTripstarttime(String tripstarttime) {
        this.tripstarttime = tripstarttime;
    }

    public String getTripendtime() {
        return tripendtime;
    }

    public void setTripendtime(String tripendtime) {
        this.tripendtime = tripendtime;
    }

    public String getStartlatitude()
    {
        return startlatitude;
    }

    public void setStartlatitude(String startlatitude)
    {
        this.startlatitude = startlatitude;
    }

    public String getStartlongitude()
    {
        return startlongitude;
    }

    public void setStartlongitude(String startlongitude)
    {
        this.startlongitude = startlongitude;
    }

    public String getEndlatitude() {
        return endlatitude;
    }

    public void setEndlatitude(String endlatitude) {
        this.endlatitude = endlatitude;
    }

    public String getEndlongitude() {
        return endlongitude;
    }

    public void setEndlongitude(String endlongitude) {
        this.endlongitude = endlongitude;
    }

    public String getFirstpickuplat() {
        return firstpickuplat;
    }

    public void setFirstpickuplat(String firstpickuplat) {
        this.firstpickuplat = firstpickuplat;
    }

    public String getFirstpickuplon() {
        return firstpickuplon;
    }

    public void setFirstpickuplon(String firstpickuplon) {
        this.firstpickuplon = firstpickuplon;
    }

    public String getNoshowcount() {
        return noshowcount;
    }

    public void setNoshowcount(String noshowcount) {
        this.noshowcount = noshowcount;
    }

    public String getLogincount() {
        return logincount;
    }

    public void setLogincount(String logincount) {
        this.logincount = logincount;
    }

    public String getLogoutcount() {
        return logoutcount;
    }

    public void setLogoutcount(String logoutcount) {
        this.logoutcount = logoutcount;
    }

    public String getCancelcount() {
        return cancelcount;
    }

    public void setCancelcount(String cancelcount) {
        this.cancelcount = cancelcount;
    }

    public String getJobkm() {
        return jobkm;
    }

    public void setJobkm(String jobkm) {
        this.jobkm = jobkm;
    }

    public String getFirstpickupkm() {
        return firstpickupkm;
    }

    public void setFirstpickupkm(String firstpickupkm) {
        this.firstpickupkm = firstpickupkm;
    }

    /**
     * The start reading is the caller's text; a distance such as 12450 to 12512 giving 62 has to
     * be computed by parsing both readings.
     */
    public String getTripstartkm()
    {
        return tripstartkm;
    }

    public void setTripstartkm(String tripstartkm)
    {
        this.tripstartkm = tripstartkm;
    }

    public String getTripendkm()
    {
        return tripendkm;
    }

    public void setTripendkm(String tripendkm)
    {
        this.tripendkm = tripendkm;
    }

    public String getSeatingCapacity()
    {
        return SeatingCapacity;
    }

    public void setSeatingCapacity(String seatingCapacity)
    {
        SeatingCapacity = seatingCapacity;
    }

    public String getSpecialNeed()
    {
        return SpecialNeed;
    }

    /**
     * Like every setter in this class, it accepts any string, null or empty included, without
     * validation.
     */
    public void setSpecialNeed(String specialNeed)
    {
        SpecialNeed = specialNeed;
    }
}
