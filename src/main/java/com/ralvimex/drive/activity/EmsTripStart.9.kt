package com.ralvimex.drive.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.Volley
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.google.gson.Gson
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.services.GPRSService
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

// Activity covering Nearby messaging of employees, camera capture with image upload,
// and the background load of trip employees.
class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private var txttriprouteid: TextView? = null
    private var dbhelper: DatabaseHelper? = null
    /**
     * This list is filled from the database, separate from the Nearby list mEmployeeDetails.
     */
    private val employeeDetails = ArrayList<EmsEmployeeDetails>()
    private var tripDetails: EmsTripDetails? = null
    private val mEmployeeDetails = ArrayList<EmsEmployeeDetails>()
    private fun publishHelloMessage(mEmployeeDetails: EmsEmployeeDetails) {
        val helloMessage = EmsTripStart.newNearbyMessage(mEmployeeDetails)
        Nearby.Messages.publish(mGoogleApiClient!!, helloMessage).setResultCallback { status ->
            if (status.isSuccess) {
                // The employee is added locally only after the publish reports success.
                addUserToUsersContainer(mEmployeeDetails)
            } else {
                Log.e("TAG", "Couldn't send the user greeting to the channel: $status")
            }
        }
    }

    private fun buildMessageListener() {
        mMessageListener = object : MessageListener() {
            override fun onFound(message: Message) {
                // Messages of USER_MESSAGE type are ignored, and only SYSTEM_MESSAGE ones change
                // the container.
                if (message.type != USER_MESSAGE) {
                    if (message.type == SYSTEM_MESSAGE) {
                        addUserToUsersContainer(fromNearbyMessage(message))
                    }
                }
            }

            override fun onLost(message: Message) {
                if (message.type != USER_MESSAGE) {
                    if (message.type == SYSTEM_MESSAGE) {
                        removeUserFromUsersContainer(fromNearbyMessage(message))
                    }
                }
            }
        }
    }

    private fun addUserToUsersContainer(mEmployeeDetails: EmsEmployeeDetails?) {
        if (mEmployeeDetails != null) {
            // Duplicates are not filtered, so repeated finds add repeated entries.
            this.mEmployeeDetails.add(mEmployeeDetails)
        }
    }

    private fun removeUserFromUsersContainer(mEmployeeDetails: EmsEmployeeDetails) {
        // This removes the first element equal under EmsEmployeeDetails.equals.
        this.mEmployeeDetails.remove(mEmployeeDetails)
    }

    private fun captureImage() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera starts only when the resolved handler's package equals this fixed name.
            // Any other handler does nothing and shows no toast. If no handler resolves, the !!
            // throws and control goes to the catch below.
            if (intent.resolveActivity(packageManager)!!.packageName == "com.lorralin.rydecaptain") {
                resultLauncher.launch(intent)
            }
        } catch (ex: java.lang.Exception) {
            // Fall back to an app-specific storage directory and try again
            try {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // mediaStorageDir is assigned here before the retry, and DeleteImagefile reads
                    // it after a successful upload.
                    mediaStorageDir = File(Environment.getExternalStorageState() + "/Android/data/" + packageName + "/Files")
                    captureImage()
                } else {
                    Toast.makeText(applicationContext, "Unable to Open Camera", Toast.LENGTH_SHORT).show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    Log.e("resultCode__" + result.resultCode, "RESULT_OK___" + Activity.RESULT_OK)
                    // Without an output URI, the camera returns only a small thumbnail in the
                    // "data" extra. A missing extra makes this cast throw.
                    val thumbnail = result.data?.extras?.get("data") as Bitmap

                    Log.e("imagecaptured-->" + thumbnail, "captured")
                    getImageUrlfromServer1(
                        "https://uploads.example/documentupload/v1/upload/s3",
                        thumbnail,
                        "EmsTripStart")
                }
                Activity.RESULT_CANCELED -> Toast.makeText(applicationContext, "User cancelled image capture!!!", Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(applicationContext, "Sorry! Failed to capture image!!!", Toast.LENGTH_SHORT).show()
            }
        }

    fun DeleteImagefile(filename1: String?) {
        var ff: File? = null
        try {
            if (mediaStorageDir!!.isDirectory) {
                val children = mediaStorageDir!!.list()
                for (i in children.indices) {
                    // This deletes every file in mediaStorageDir whose name does not contain
                    // filename1, so the matching file is the one kept. A null filename1 or an
                    // unset mediaStorageDir throws, and the catch only logs it.
                    if (!children[i].contains(filename1!!)) {
                        ff = File(mediaStorageDir, children[i])
                        ff.delete()
                    }
                }
            }
        } catch (e: Exception) {
            val c = Exception()
            // stackTrace[0] of a fresh Exception names the method it was created in, here
            // DeleteImagefile.
            val msg = "Exception in " + c.stackTrace[0].methodName + " --> " + e
            println(msg)
        }
    }

    private var mediaFile: File? = null
    private var mediaStorageDir: File? = null
    private fun buildAlertMessage(mSupImageBitmap: Bitmap) {
        try {
            val alert = AlertDialog.Builder(this@EmsTripStart)
            alert.setTitle("Upload Failed")
            alert.setMessage("Do you want retry?").setCancelable(false)
                .setPositiveButton("Retry") { dialog, which ->
                    if (mediaFile != null) {
                        dialog.cancel()
                        getImageUrlfromServer1("https://uploads.example/documentupload/v1/upload/s3", mSupImageBitmap, "EmsTripStart")
                    }
                }
                .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }
            val updateAlert = alert.create()
            updateAlert.show()
        } catch (e: Exception) {
            val c = Exception()
            val msg = "Exception in " + c.stackTrace[0].methodName + " --> " + e
            println(msg)
        }
    }

    fun getImageUrlfromServer1(server_uploadphot_doc: String, selectedImagePath2: Bitmap, Imagetypename: String) {
        Log.e("uploadphot", "---->" + server_uploadphot_doc)
        val requestQueue = Volley.newRequestQueue(applicationContext)
        val multipartRequest = MultipartRequest(server_uploadphot_doc, Imagetypename, this@EmsTripStart, selectedImagePath2,
            onResponse@{ response ->
                Log.e("response:::::", "--------------->$response")
                // The body is decoded with the platform default charset.
                val resultResponse = String(response!!.data)
                Log.e("resultResponse::::", "--------------->$resultResponse")
                val jsonObject = try {
                    JSONObject(resultResponse)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return@onResponse
                }
                // optString returns "" for a missing field, so a response without responseCode
                // goes to the failure branch.
                if (jsonObject.optString("responseCode").equals("1", ignoreCase = true)) {
                    try {
                        val jsonArray = jsonObject.getJSONArray("data")
                        if (jsonArray.length() > 0) {
                            var i = 0
                            // Each array entry repeats the delete, the frame write and the toast.
                            // With two entries that means two writes and two toasts.
                            while (i <= jsonArray.length() - 1) {
                                val `object` = jsonArray.getJSONObject(i)
                                try {
                                    DeleteImagefile(filename)
                                    val gPRSService = GPRSService()
                                    // The stored TRIPID wins, and the route id on screen is the
                                    // fallback when it is absent.
                                    gPRSService.write(helper!!.frameExtrasImgUpload(`object`.getString("img_url"), preference!!.getString("TRIPID", txttriprouteid!!.text.toString())))
                                    Toast.makeText(applicationContext, "Image Uploaded Successfully", Toast.LENGTH_LONG).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                i++
                            }
                        }
                        // The server message is shown even when the data array is empty.
                        ShowToast(jsonObject.optString("message"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    ShowToast(jsonObject.optString("message"))
                }
            }
        ) { error ->
            var errorMessage = "Unknown error"
            val networkResponse = error.networkResponse
            // The "Unknown error" toast always shows first. A timeout or no-connection error then
            // shows a second toast.
            ShowToast(errorMessage)
            if (networkResponse == null) {
                // This compares exact classes, so subclasses of these Volley errors are not
                // matched and keep "Unknown error".
                if (error.javaClass == TimeoutError::class.java) {
                    errorMessage = "Request timeout"
                    ShowToast(errorMessage)
                } else if (error.javaClass == NoConnectionError::class.java) {
                    errorMessage = "Failed to connect server"
                    ShowToast(errorMessage)
                }
            } else {
                val result = String(networkResponse.data)
                try {
                    // The mapped message is only logged, never shown. A body without "status" or
                    // "message" throws here, and codes other than 404, 401, 400 and 500 also keep
                    // "Unknown error".
                    val response = JSONObject(result)
                    val status = response.getString("status")
                    val c_message = response.getString("message")
                    Log.e("Error Status--", "------>$status")
                    Log.e("Error Message", "-------->$c_message")
                    if (networkResponse.statusCode == 404) {
                        errorMessage = "Resource not found"
                    } else if (networkResponse.statusCode == 401) {
                        errorMessage = "$c_message Please login again"
                    } else if (networkResponse.statusCode == 400) {
                        errorMessage = "$c_message Check your inputs"
                    } else if (networkResponse.statusCode == 500) {
                        errorMessage = "$c_message Something is getting wrong"
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // Every failure offers the retry dialog with the same bitmap, whatever the cause.
            buildAlertMessage(selectedImagePath2)
            Log.e("Error inmultipart", "------------>" + errorMessage)
            error.printStackTrace()
        }
        requestQueue.add(multipartRequest)
    }

    fun getBytesFromBitmap(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        // JPEG quality 50 trades image detail for a smaller upload.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, stream)
        return stream.toByteArray()
    }

    private var filename: String? = null

    private class LongOperation(context: EmsTripStart) :
        AsyncTask<String, Void, String>() {
        /**
         * The weak reference keeps the task from holding the activity alive. Every use checks for
         * null.
         */
        private val activityReference: WeakReference<EmsTripStart> = WeakReference<EmsTripStart>(context)
        protected override fun doInBackground(vararg params: String): String {
            val activity = activityReference.get()
            if (activity != null) {
                activity.dbhelper?.selectEmsTripMasterAsync { isTripDate, mTripDetails ->
                    activity.tripDetails = mTripDetails
                    // A null tripcode ends the screen and opens Home. The employee query is
                    // skipped.
                    if (activity.tripDetails?.tripcode == null) {
                        activity.showToast("Trip is ForceClosed / Completed")
                        activity.startActivity(Intent(activity, HomeActivity::class.java))
                        activity.finish()

                        return@selectEmsTripMasterAsync
                    }
                    activity.dbhelper?.selectEmsEmpDetailsAsync(
                        activity.tripDetails?.tripcode
                    ) { isSuccess1, tripcount ->
                        if (isSuccess1) {
                            // An empty result appends nothing and leaves the list unrefreshed.
                            if (tripcount.size > 0) {
                                val gPRSService = GPRSService()
                                gPRSService.write(newhelper?.frameErrorLogs("Ems_Emp_fetching_count_" + tripcount.size))
                                val gPRSService1 = GPRSService()
                                gPRSService1.write(newhelper?.frameErrorLogs("Ems_Emp_db_count_emspage_" + activity.dbhelper?.getEmployeeCount()))
                                activity.employeeDetails.addAll(tripcount)
                                activity.refreshRecyclerView(false)
                            }
                        }
                    }
                }
            }
            return "Executed"
        }

        /**
         * The progress dialog is hidden once doInBackground returns.
         */
        override fun onPostExecute(result: String) {
            activityReference.get()?.hideProgressDialog()
        }

        override fun onPreExecute() {
            activityReference.get()?.showProgressDialog()
        }
    }

    override fun onConnectionSuspended(i: Int) {}
    private fun ShowToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Both must be assigned before the listener fires or newNearbyMessage runs, or access
         * throws UninitializedPropertyAccessException.
         */
        lateinit var USER_MESSAGE: String
        lateinit var SYSTEM_MESSAGE: String
        private val sGson = Gson()
        private var newhelper: Helper? = null
        private var mGoogleApiClient: GoogleApiClient? = null
        fun fromNearbyMessage(message: Message?): EmsEmployeeDetails {
            // Strip leading and trailing control characters and spaces before parsing
            val nearbyMessageString = String(message!!.content).trim { it <= ' ' }
            return sGson.fromJson(String(nearbyMessageString.toByteArray(Charset.forName("UTF-8"))), EmsEmployeeDetails::class.java)
        }

        fun newNearbyMessage(mEmployeeDetails: EmsEmployeeDetails): Message {
            // Messages are published with the SYSTEM_MESSAGE type, so receiving listeners treat
            // them as employee records.
            return Message(sGson.toJson(mEmployeeDetails).toByteArray(Charset.forName("UTF-8")), SYSTEM_MESSAGE)
        }

        private var mMessageListener: MessageListener? = null

    }
}
