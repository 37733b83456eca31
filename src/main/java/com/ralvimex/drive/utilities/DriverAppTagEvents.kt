/*
 * Lists analytics event names, each with an optional parameter map. Enum constants are single
 * shared instances, so a map assigned to a constant is seen by every later user of that constant
 * and stays until it is replaced.
 */
package com.ralvimex.drive.utilities

enum class DriverAppTagEvents (
    val eventName: String,
    var maps: HashMap<String, String>? = null
) {

    GENERATE_OTP_RYD_CAPTAIN("Generateotp_rYdcaptain"),
    VERIFY_OTP_RYD_CAPTAIN("verifyotp_rYdcaptain"),
    SIGNIN_SUCCESSFUL_RYD_CAPTAIN("SigninSuccessful_rYdecaptain"),
    SIGININ_ERROR_RYD_CAPTAIN("SigninError_rYdecaptain"),
    NEWTRIP_RYD_CAPTAIN("NewTrip_rYdecaptain"),
    START_FROM_GARAGE_RYD_CAPTAIN("startfromGarage_rYdecaptain"),
    REACHED_PICKUP_RYDECAPTAIN("reachedpickup_rYdecaptain"),
    AUDIT_COMPLETED_RYD_CAPTAIN("Auditcompleted_rYdecaptain"),
    PICKUP_RYD_CAPTAIN("Pickup_rYdecaptain"),
    NOT_BOARDED_RYD_CAPTAIN("Not_Boarded_rYdecaptain"),
    CS_OTP_ENTERED_RYD_CAPTAIN("CS_OTPentered_rYdecaptain"),
    CS_OTP_ENTERED_ERROR_RYD_CAPTAIN("CS_OTPenteredError_rYdecaptain"),
    DROP_RYD_CAPTAIN("Drop_rYdecaptain"),
    DROP_FAILURE_RYD_CAPTAIN("Drop_Failure_rYdecaptain")

}
