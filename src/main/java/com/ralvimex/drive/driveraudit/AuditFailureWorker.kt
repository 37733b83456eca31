/*
 * Uploads an audit image in the background: doWork reads the booking, shift and image fields from
 * its input data and hands them to uploadImage. uploadImage launches a coroutine on GlobalScope
 * that streams the image through the content resolver and posts it as a multipart request via
 * Retrofit. If the call fails or returns anything but 200, uploadToFirebase copies the image to
 * Firebase Storage and logs the request map to Firestore, and a failure email is sent with the
 * params and elapsed seconds. The request map built in the coroutine is shared with
 * uploadToFirebase, which adds the stored image's URL to it before logging.
 */
package com.ralvimex.drive.driveraudit

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.common.io.Files
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.ralvimex.drive.emailsender.Emailer
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.firebase.FirestoreDb
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.utilities.SharedPreference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback

import java.io.File
import java.util.Date

class AuditFailureWorker(val appContext: Context, private val workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    /**
     * Root of Firebase Storage; uploadToFirebase puts each failed image directly under it.
     */
    private val firebaseReference = FirebaseStorage.getInstance().reference

    override fun doWork(): Result {
        // Absent keys read as null; the call below turns every null string except the URI into ""
        // so uploadImage gets non-null fields.
        val imageUri = workerParams.inputData.getString("camera_uri")
        val imageType = workerParams.inputData.getString("image_type")
        val imageTypeId = workerParams.inputData.getString("image_type_id")
        val bookingId = workerParams.inputData.getString("booking_id")
        val title = workerParams.inputData.getString("title")
        val shiftId = workerParams.inputData.getString("shift_id")
        val auditType = workerParams.inputData.getString("audit_type")
        uploadImage(
            Uri.parse(imageUri),
            imageType ?: "",
                bookingId ?: "",
                imageTypeId ?: "",
                0,
                title ?: "",
                shiftId ?: "",
                auditType ?: ""
        )
        // Success is returned as soon as the coroutine is launched, so the result never reflects
        // whether the upload or its callbacks succeeded.
        return Result.success()
    }

    @SuppressLint("CheckResult")
    private fun uploadImage(
        uri: Uri?,
        mImageType: String,
        mBookingId: String,
        mDocId: String,
        retryCount: Int,
        title: String,
        shiftId: String,
        auditType: String
    ) {
        if (null == uri) {
            return
        }

        // Taken before the coroutine starts, so the reported response time also covers opening the
        // stream and building the request.
        val begin = Date().time

        // The file is only used for its name in the multipart part; the bytes sent come from the
        // resolver stream opened below.
        val file = File(AuditFlowUploadJobs.getPath(appContext, uri)!!)

        val helper = Helper(appContext)

        val prefs = SharedPreference(appContext)


        GlobalScope.launch {

            // If the resolver yields no stream, the coroutine ends without uploading, logging or
            // emailing.
            val parcelFileDescriptor =
                    appContext.contentResolver.openInputStream(uri) ?: return@launch

            val requestBody =
                    UploadRequestBody(parcelFileDescriptor, "image/*", UploadInterfaceImpl())

            // "size" is available() divided by 1000 with integer division, so 2,500,000 bytes
            // gives "2500 Kb" and 999 bytes gives "0 Kb"; "timestamp" is Unix time in whole
            // seconds.
            val requestMap = hashMapOf(
                    "bookingid" to mBookingId,
                    "shiftid" to shiftId,
                    "audit_type" to auditType,
                    "document_type" to mImageType,
                    "source" to "DriverApp",
                    "docid" to mDocId,
                    // size of the image in KB
                    "size" to "${withContext(Dispatchers.IO) { parcelFileDescriptor.available() / 1000 }} Kb",
                    "tittle" to title,
                    "device_id" to helper.imeino,
                    "timestamp" to (Date().time / 1000).toString(),
                    "driver_mobile_no" to prefs.getDriverDetails("DRIVERMOBILE"),
                    "vehicle_id" to prefs.getString("VEHICLEID", ""),
                    "vehicle_no" to prefs.getDriverDetails("VEHICLENO"),
                    "usecase_type" to "RYD")
            val uploadAPI = UploadApiInterface()
            val requestFile = MultipartBody.Part.createFormData("file",
                    file.name, requestBody)

            // Separate form part carrying the image type as plain text alongside the file part.
            val description = mImageType.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            uploadAPI.uploadImage(requestMap, requestFile, description)
                    .enqueue(object : Callback<Any> {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            val end = Date().time
                            val param = Gson().toJson(requestMap)
                            // Whole seconds, truncated: a 4,500 ms round trip reports 4.
                            val responseTimeAPI = (end - begin) / 1000
                            // Falls back to the localized message when the plain message is null.
                            val failureMessage = t.message ?: t.localizedMessage
                            uploadToFirebase(uri, mImageType, requestMap, failureMessage, FirebaseUtility.getUUID(), appContext)
                            Emailer.sendEmailFromGmail("Audit Image Upload Failure", "url : https://api.example/rydecaptain/api/partner/file/upload <br/>"
                                    + "app version : 3.23.3 <br/>"
                                    + "params : $param <br/>"
                                    + "Response Time : $responseTimeAPI" + "s <br/>"
                                    +"message : ${t.message ?: t.localizedMessage}")
                        }

                        override fun onResponse(
                            call: Call<Any>,
                            response: retrofit2.Response<Any>
                        ) {
                            // Only exactly 200 counts as success; any other code, including other
                            // 2xx codes, takes the failure path.
                            if (response.code() == 200) {
                                appContext.showToast("Image Uploaded successfully")
                            } else {
                                appContext.showToast("Failed to upload image")
                                val param = Gson().toJson(requestMap)
                                val end = Date().time
                                val responseTimeAPI = (end - begin) / 1000
                                // The error body is read into a string once here and reused for
                                // both the Firestore log and the email.
                                val failedFirebaseMessage = response.errorBody()?.string() ?: ""
                                uploadToFirebase(uri, mImageType, requestMap, failedFirebaseMessage, FirebaseUtility.getUUID(), appContext)
                                Emailer.sendEmailFromGmail("Audit Image Upload Failure", "url : https://api.example/rydecaptain/api/partner/file/upload <br/>"
                                        + "app version : 3.23.3 <br/>"
                                        + "params : $param <br/>"
                                        + "error code: ${response.code()} <br/>"
                                        + "Response Time : $responseTimeAPI" + "s <br/>"
                                        +"message : $failedFirebaseMessage")
                            }
                        }

                    })

        }
    }

    // Stores the failed image in Firebase Storage and logs its URL together with the request data.
    fun uploadToFirebase(
        imageUri: Uri, imageType: String,
        requestMap: HashMap<String, String>,
        errorString:String,
        uuid:String,
        context: Context
    ){
        // Name is the current millis, the image type and the URI's extension, for example
        // "<millis>_front.jpg" for type "front" and a URI ending in "photo.jpg"; a URI with no
        // extension leaves a trailing dot.
        val fileName = "${System.currentTimeMillis()}_" +
                imageType + "." +
                Files.getFileExtension(imageUri.toString())
        val imageRef = firebaseReference.child(fileName)
        imageRef.putFile(imageUri).addOnSuccessListener {
            imageRef.downloadUrl.addOnSuccessListener {
                // Mutates the caller's request map, so the logged entry carries the stored image's
                // URL next to the original request fields.
                requestMap["failed_image_url"] = it.toString()
                FirestoreDb.logAuditUploadDataOnFirebase(context,
                        "rydecaptain/api/partner/file/upload",requestMap,errorString,uuid)
                Toast.makeText(context, "Uploaded Successfully",
                    Toast.LENGTH_SHORT).show()
            }

        }.addOnProgressListener {

        }.addOnFailureListener {

            // Shows the toast with the worker's appContext, not the context argument used on
            // success.
            Toast.makeText(
                appContext,
                "Uploading Failed !!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Progress callback passed to UploadRequestBody; it overrides nothing, so the interface's own
     * default members apply.
     */
    private class UploadInterfaceImpl : UploadRequestBody.UploadCallback
}
