/*
 * Holds static endpoint strings, request paths and a few global flags. The primary domain is read
 * from Firebase Remote Config once, when the class is initialised, and the service URLs are built
 * by joining it with fixed paths.
 */
package com.ralvimex.drive.interfaces;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AppConstants {

   public static String GOSAFEDATASTATUS = "GoSafeStatus";


    /**
     * Returns whatever "primary_domain" holds in Remote Config at the moment it is called, which
     * here is only during class initialisation.
     */
    private static String getPrimaryDomain() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        return mFirebaseRemoteConfig.getString("primary_domain");
    }

   public static Boolean DISCOUNTING_LOGGING = Boolean.TRUE;
    /**
     * Static fields initialise in textual order, so this runs before DOMAINNAME and the URL
     * constants that concatenate it. Those strings are fixed at that point and do not follow later
     * changes to the config.
     */
    public static String PRIMARYDOMAIN = getPrimaryDomain();

    public static String DOMAINNAME = PRIMARYDOMAIN + "/DriverAppV4/";
    public static String LOGIN_URL = "https://accounts.auth-service.example/api/v2/otp?continue=https://driver-portal.example/:agreement=true";
    public static String ChatDriverRequest = "getDriverChatRequest";

    public static String HAPPY_DOMAIN_NAME = "https://203.0.113.10:8081/superMoneyServices/";
    public static final String GET_STOPOVER_DETAILS = PRIMARYDOMAIN + "/DriverAppV4/DriverAppService.svc/stopOverDetails?requestNumber=";
    public static final String GET_ONGOING_TRIP_URL = PRIMARYDOMAIN + "/DriverAppV4/DriverAppService.svc/InventoryBased_tripDetails";
    public static final String GET_NOT_BOARDED_URL = PRIMARYDOMAIN + "/DriverAppV4/DriverAppService.svc/NotBoarded";
    // Paths under HAPPY_DOMAIN_NAME, the base URL ApiClient.getHappyClient takes at each call.
    public static final String discounting_send_otp = "token/send-otp";
    public static final String discounting_validate_otp = "token/validate-otp";
    public static final String discounting_get_invoice = "invoices/driver/";
    public static final String discounting_post_discount = "discounts";

    public static final String discounting_get_ledger = "ledger/driver/";
    public static final String discounting_get_discount_history = "discounts/driver/";
    public static final String discounting_post_discount_acceptance = "discounts/";

    
    /**
     * A mutable flag shared across the process; it starts false each time the class loads.
     */
    public static boolean geofencesAlreadyRegistered = false;
}
