/*
 * Holds one trip built from a server message split into text fields. The array constructor copies
 * slots 1 to 19 into the job, customer, location, fare and leg fields and seeds every remaining
 * field with "0". The no-argument constructor leaves everything null. After construction, the
 * getters and setters read and replace single fields with no parsing or cross-checks, so each
 * value is only as valid as the text put into it.
 */
package com.ralvimex.drive.model;

public class RACTripDetails
{
    /**
     * The fields from jobNo to serverMessage follow message order: jobNo is slot 1 and
     * serverMessage slot 19, and the constructor reads each one by its fixed index.
     */
    private String jobNo;
    private String customerName;
    private String tripType;
    private String pickupTime;
    private String pickupLocation;
    private String dropLocation;
    private String pickupLatlon;
    private String dropLatlon;
    private String customerMobile;
    private String fareParams;
    private String billingType;
    private String garageLatlon;
    private String ATOBType;
    private String ATOBValue;
    private String BTOCType;
    private String BTOCValue;
    private String CTODType;
    private String CTODValue;
    private String serverMessage;
    /**
     * None of the fields from here down comes from the message; the array constructor sets each to
     * "0", and setters replace them later.
     */
    private String ATOBDuration;
    private String BTOCDuration;
    private String CTODDuration;
    private String ATOBGoogle;
    private String BTOCGoogle;
    private String CTODGoogle;
    private String tripStartTime;
    private String tripEndTime;
    private String tripStartOdometer;
    private String tripEndOdometer;
    private String ALatLon;
    private String AValue;
    private String ADuration;
    private String BLatLon;
    private String BValue;
    private String BDuration;
    private String CLatLon;
    private String CValue;
    private String CDuration;
    private String DLatLon;
    private String DValue;
    private String DDuration;

    /**
     * Leaves every field null and gives no "0" defaults, so getters such as getALatLon return null
     * until a setter runs.
     */
    public RACTripDetails()
    {

    }

    /**
     * Reads fixed positions 1 to 19, and slot 0 is never read. The guard only rejects null or
     * arrays of length 0 or 1. A message of 2 to 19 elements (a split drops trailing empty fields)
     * reads its missing slots as empty. Elements past slot 19 are ignored. A null or too-short
     * array leaves all fields null rather than "0".
     */
    public RACTripDetails(String[] _message)
    {
        if (_message != null && _message.length > 1)
        {
            // Padding to at least 20 slots lets the fixed reads below run for any length above 1
            // without an ArrayIndexOutOfBoundsException; e.g. 12 elements become 20, slots 12 to
            // 19 become "", and garageLatlon through serverMessage read as empty.
            int given = _message.length;
            // Arrays.copyOf returns a new array, so the caller's array is not changed; with 20 or
            // more elements Math.max keeps the full length, and the fill below covers an empty
            // range.
            _message = java.util.Arrays.copyOf(_message, Math.max(given, 20));
            // Only the added slots are filled; a null element already in the given array stays
            // null in its field.
            java.util.Arrays.fill(_message, given, _message.length, "");
            jobNo = _message[1];
            customerName = _message[2];
            tripType = _message[3];
            pickupTime = _message[4];
            pickupLocation = _message[5];
            dropLocation = _message[6];
            pickupLatlon = _message[7];
            dropLatlon = _message[8];
            customerMobile = _message[9];
            fareParams = _message[10];
            billingType = _message[11];
            garageLatlon = _message[12];
            // The three leg pairs sit as type then value: slots 13 and 14 for ATOB, 15 and 16 for
            // BTOC, 17 and 18 for CTOD.
            ATOBType = _message[13];
            ATOBValue = _message[14];
            BTOCType = _message[15];
            BTOCValue = _message[16];
            CTODType = _message[17];
            CTODValue = _message[18];
            // Slot 19 is the highest index read; with exactly 20 elements nothing is padded and
            // every read comes from the message itself.
            serverMessage = _message[19];

            // Durations, Google values, trip times, odometer readings and the A to D point fields
            // start as "0", so a message-built trip returns no null from these getters unless a
            // setter stores null.
            ATOBDuration = "0";
            BTOCDuration = "0";
            CTODDuration = "0";
            ATOBGoogle = "0";
            BTOCGoogle = "0";
            CTODGoogle = "0";
            tripStartTime = "0";
            tripEndTime = "0";
            tripStartOdometer = "0";
            tripEndOdometer = "0";
            ALatLon = "0";
            AValue = "0";
            ADuration = "0";
            BLatLon = "0";
            BValue = "0";
            BDuration = "0";
            CLatLon = "0";
            CValue = "0";
            CDuration = "0";
            DLatLon = "0";
            DValue = "0";
            DDuration = "0";
        }
    }

    public String getJobNo() {
        return jobNo;
    }

    /**
     * Replaces the slot-1 job number on its own; no other field is tied to it, so leg and point
     * data stay as they were.
     */
    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTripType() {
        return tripType;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getPickupLatlon() {
        return pickupLatlon;
    }

    public void setPickupLatlon(String pickupLatlon) {
        this.pickupLatlon = pickupLatlon;
    }

    public String getDropLatlon() {
        return dropLatlon;
    }

    public void setDropLatlon(String dropLatlon) {
        this.dropLatlon = dropLatlon;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getFareParams() {
        return fareParams;
    }

    public void setFareParams(String fareParams) {
        this.fareParams = fareParams;
    }

    public String getBillingType() {
        return billingType;
    }

    public void setBillingType(String billingType) {
        this.billingType = billingType;
    }

    public String getGarageLatlon() {
        return garageLatlon;
    }

    public void setGarageLatlon(String garageLatlon) {
        this.garageLatlon = garageLatlon;
    }

    public String getATOBType() {
        return ATOBType;
    }

    public void setATOBType(String ATOBType) {
        this.ATOBType = ATOBType;
    }

    public String getATOBValue() {
        return ATOBValue;
    }

    public void setATOBValue(String ATOBValue) {
        this.ATOBValue = ATOBValue;
    }

    public String getBTOCType() {
        return BTOCType;
    }

    public void setBTOCType(String BTOCType) {
        this.BTOCType = BTOCType;
    }

    public String getBTOCValue() {
        return BTOCValue;
    }

    public void setBTOCValue(String BTOCValue) {
        this.BTOCValue = BTOCValue;
    }

    public String getCTODType() {
        return CTODType;
    }

    public void setCTODType(String CTODType) {
        this.CTODType = CTODType;
    }

    public String getCTODValue() {
        return CTODValue;
    }

    public void setCTODValue(String CTODValue) {
        this.CTODValue = CTODValue;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    /**
     * Replaces the stored text as given, with no trimming or validation; empty and null are both
     * accepted.
     */
    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public String getATOBDuration() {
        return ATOBDuration;
    }

    public void setATOBDuration(String ATOBDuration) {
        this.ATOBDuration = ATOBDuration;
    }

    public String getBTOCDuration() {
        return BTOCDuration;
    }

    public void setBTOCDuration(String BTOCDuration) {
        this.BTOCDuration = BTOCDuration;
    }

    public String getCTODDuration() {
        return CTODDuration;
    }

    public void setCTODDuration(String CTODDuration) {
        this.CTODDuration = CTODDuration;
    }

    public String getATOBGoogle() {
        return ATOBGoogle;
    }

    public void setATOBGoogle(String ATOBGoogle) {
        this.ATOBGoogle = ATOBGoogle;
    }

    public String getBTOCGoogle() {
        return BTOCGoogle;
    }

    public void setBTOCGoogle(String BTOCGoogle) {
        this.BTOCGoogle = BTOCGoogle;
    }

    public String getCTODGoogle() {
        return CTODGoogle;
    }

    public void setCTODGoogle(String CTODGoogle) {
        this.CTODGoogle = CTODGoogle;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    /**
     * Returns "0" for a message-built trip until setTripStartOdometer runs, and null after the
     * no-argument constructor.
     */
    public String getTripStartOdometer() {
        return tripStartOdometer;
    }

    public void setTripStartOdometer(String tripStartOdometer) {
        this.tripStartOdometer = tripStartOdometer;
    }

    public String getTripEndOdometer() {
        return tripEndOdometer;
    }

    public void setTripEndOdometer(String tripEndOdometer) {
        this.tripEndOdometer = tripEndOdometer;
    }

    /**
     * Each LatLon field is a single string, like pickupLatlon and dropLatlon, so splitting it into
     * separate numbers is left to the reader.
     */
    public String getALatLon() {
        return ALatLon;
    }

    public void setALatLon(String ALatLon) {
        this.ALatLon = ALatLon;
    }

    public String getAValue() {
        return AValue;
    }

    public void setAValue(String AValue) {
        this.AValue = AValue;
    }

    public String getADuration() {
        return ADuration;
    }

    public void setADuration(String ADuration) {
        this.ADuration = ADuration;
    }

    public String getBLatLon() {
        return BLatLon;
    }

    public void setBLatLon(String BLatLon) {
        this.BLatLon = BLatLon;
    }

    public String getBValue() {
        return BValue;
    }

    public void setBValue(String BValue) {
        this.BValue = BValue;
    }

    public String getBDuration() {
        return BDuration;
    }

    public void setBDuration(String BDuration) {
        this.BDuration = BDuration;
    }

    public String getCLatLon() {
        return CLatLon;
    }

    public void setCLatLon(String CLatLon) {
        this.CLatLon = CLatLon;
    }

    public String getCValue() {
        return CValue;
    }

    public void setCValue(String CValue) {
        this.CValue = CValue;
    }

    public String getCDuration() {
        return CDuration;
    }

    public void setCDuration(String CDuration) {
        this.CDuration = CDuration;
    }

    public String getDLatLon() {
        return DLatLon;
    }

    public void setDLatLon(String DLatLon) {
        this.DLatLon = DLatLon;
    }

    public String getDValue() {
        return DValue;
    }

    public void setDValue(String DValue) {
        this.DValue = DValue;
    }

    /**
     * The last field the array constructor defaults to "0"; after the no-argument constructor it
     * returns null.
     */
    public String getDDuration() {
        return DDuration;
    }

    public void setDDuration(String DDuration) {
        this.DDuration = DDuration;
    }
}
