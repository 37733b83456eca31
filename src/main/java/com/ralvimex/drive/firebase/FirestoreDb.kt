/*
 * Builds failure records and writes them to Firestore. A record starts with the API name, the
 * error text and the stored driver phone. Next come the caller's params, then the common device
 * fields from FirebaseUtility. Each record is stored as the document named by the uuid, in one of
 * two collections: "/driver_app_api_failures_logging" for API failures and "/audit_upload_failure"
 * for audit uploads. When Util.isFirebaseDbAuthenticated returns false, nothing is written and the
 * record is dropped.
 */
package com.ralvimex.drive.firebase

import android.content.Context

import com.google.firebase.firestore.FirebaseFirestore
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util

object FirestoreDb {

    private fun sendFailureDataToFireStore(uuid: String, map: HashMap<String, Any>, context: Context) {
        val db = FirebaseFirestore.getInstance()
        val commonParams = FirebaseUtility.getCommonParamsForLogging(uuid)
        // putAll replaces existing keys, so the common fields override the caller's entries. For
        // example, a params entry uuid="x" becomes the uuid argument.
        map.putAll(commonParams)
        if (Util.isFirebaseDbAuthenticated(context))
            // set() replaces the whole document, so logging twice with the same uuid keeps only
            // the latest record.
            db.collection("/driver_app_api_failures_logging").document(uuid).set(map);
    }

    private fun sendImageUploadDataToFireStore(uuid: String, map: HashMap<String, Any>, context: Context) {
        val db = FirebaseFirestore.getInstance()
        val commonParams = FirebaseUtility.getCommonParamsForLogging(uuid)
        map.putAll(commonParams)
        if (Util.isFirebaseDbAuthenticated(context))
            db.collection("/audit_upload_failure").document(uuid).set(map);
    }

    fun logErrorDataOnFirebase(
        context: Context, apiname: String, params: HashMap<String, Any>, errorString: String, uuid: String
    ) {

        val sharedPreference = SharedPreference(context)
        val driverPhone = sharedPreference.getDriverDetails("DRIVERMOBILE")

        val map = getApiSpecificMap(apiname, errorString, driverPhone)
        // Caller params are merged after the base fields, so a params key such as "api_name"
        // overrides the apiname argument.
        map.putAll(params)

        sendFailureDataToFireStore(uuid, map, context)
    }

    fun logAuditUploadDataOnFirebase(
        context: Context, apiname: String, params: HashMap<String, String>, errorString: String, uuid: String
    ) {

        val sharedPreference = SharedPreference(context)
        val driverPhone = sharedPreference.getDriverDetails("DRIVERMOBILE")

        val map = getApiSpecificMap(apiname, errorString, driverPhone)
        // The String-valued params are merged the same way as in logErrorDataOnFirebase, but the
        // record is sent to the audit upload collection.
        map.putAll(params)

        sendImageUploadDataToFireStore(uuid, map, context)
    }

    private fun getApiSpecificMap(apiname: String, error: String, mobileNum: String): HashMap<String, Any> {
        return hashMapOf(
            "api_name" to apiname, "app_error" to error, "mobileNum" to mobileNum
        );
    }

}
