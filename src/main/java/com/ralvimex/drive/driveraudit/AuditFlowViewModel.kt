/*
 * getAuditDataFromFirebase fills the observed list with the rows. Both uploadImage and
 * getImageUrlFromServer end in upload, which sends one multipart request and, on the answer, has
 * uploaded rewrite that row's flags. The booking, shift and audit type come from the last
 * uploadImage call and go into every later request and retry, so a retry made before any
 * uploadImage sends them empty. Failed rows are kept in AuditFlowUploadJobs, which uploaded
 * updates after every answer.
 */
package com.ralvimex.drive.driveraudit

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.utilities.SharedPreference
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

/**
 * The photo rows of a vehicle audit or branding check and their uploads. A failed upload marks its
 * row for "try again" and is handed to AuditFailureWorker; once every audit photo is uploaded,
 * "auditflowcomplete" is set so the trip screens do not ask for the audit again.
 */
class AuditFlowViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This is the one list the screen observes. Every change replaces an element with a copy and
     * stores the same list again.
     */
    private val auditData = MutableLiveData<ArrayList<RecyclerViewData>>()
    private val preference = SharedPreference(application)
    private var bookingId = ""
    private var shiftId = ""
    private var auditType = ""

    fun getAuditData(): LiveData<ArrayList<RecyclerViewData>> = auditData

    /**
     * The rows are a JSON array of {title, key, value, camera_view, sample_image} in remote config:
     * "branding_data" for a branding check, "audit_data" for a vehicle audit.
     */
    fun getAuditDataFromFirebase(branding: Boolean) {
        val json = FirebaseRemoteConfig.getInstance().getString(if (branding) "branding_data" else "audit_data")
        // Empty or unparseable JSON ends up as an empty list, so observers never receive null.
        val rows = try {
            Gson().fromJson<ArrayList<RecyclerViewData>>(json, object : TypeToken<ArrayList<RecyclerViewData>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        auditData.value = rows ?: arrayListOf()
    }

    fun uploadImage(
        uri: Uri?, keyName: String, bookingId: String, value: String, position: Int, title: String,
        shiftId: String, auditType: String, callback: UploadRequestBody.UploadCallback
    ) {
        this.bookingId = bookingId
        this.shiftId = shiftId
        this.auditType = auditType
        // A uri that cannot be opened (none came back from the camera) leaves the row as it is.
        val stream = uri?.let { runCatching { getApplication<Application>().contentResolver.openInputStream(it) }.getOrNull() } ?: return
        // The request's file name is the name of the file behind the uri, or "<keyName>.jpg" when
        // no path is found; the body is read from the opened stream.
        val fileName = AuditFlowUploadJobs.getPath(getApplication(), uri)?.let { File(it).name } ?: "$keyName.jpg"
        upload(position, fileName, UploadRequestBody(stream, "image/*", callback), stream.available())
    }

    /**
     * "Try again" on a row: uploads the photo decoded from the row's image.
     */
    fun getImageUrlFromServer(bitmap: Bitmap, keyName: String) {
        val rows = auditData.value ?: return
        // Rows are found by key name, and an unknown key does nothing. The loader shows from this
        // point until uploaded clears it.
        val position = rows.indexOfFirst { it.keyName == keyName }
        if (position < 0) return
        rows[position] = rows[position].copy(showLoader = true)
        auditData.value = rows
        // The bitmap is re-encoded as JPEG at quality 90 and sent from memory, so the reported
        // size is the encoded byte count.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        upload(position, "$keyName.jpg", bytes.toRequestBody("image/*".toMediaTypeOrNull()), bytes.size)
    }

    private fun upload(position: Int, fileName: String, body: RequestBody, size: Int) {
        val row = auditData.value?.get(position) ?: return
        // size is in thousands of bytes, rounded down: 45,678 bytes gives "45 Kb". timestamp is in
        // Unix seconds.
        val requestMap = hashMapOf(
            "bookingid" to bookingId,
            "shiftid" to shiftId,
            "audit_type" to auditType,
            "document_type" to row.keyName,
            "source" to "DriverApp",
            "docid" to row.value,
            "size" to "${size / 1000} Kb",
            "tittle" to row.titleStr,
            "device_id" to Helper(getApplication()).imeino,
            "timestamp" to (Date().time / 1000).toString(),
            "driver_mobile_no" to preference.getDriverDetails("DRIVERMOBILE"),
            "vehicle_id" to preference.getString("VEHICLEID", ""),
            "vehicle_no" to preference.getDriverDetails("VEHICLENO"),
            "usecase_type" to "RYD"
        )
        // The photo goes as the "file" part under fileName, and the row's key name goes as a
        // separate text part.
        UploadApiInterface().uploadImage(
            requestMap, MultipartBody.Part.createFormData("file", fileName, body),
            row.keyName.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        ).enqueue(object : Callback<Any> {
            // Only HTTP 200 counts as success. Any other code, such as 201 or 500, is handled like
            // a network failure.
            override fun onResponse(call: Call<Any>, response: Response<Any>) = uploaded(position, response.code() == 200)

            override fun onFailure(call: Call<Any>, t: Throwable) = uploaded(position, false)
        })
    }

    private fun uploaded(position: Int, success: Boolean) {
        val rows = auditData.value ?: return
        // triedOnce becomes true at the first failure and stays true, even after a later success.
        val row = rows[position].copy(
            uploadSuccess = success, uploadError = !success, showLoader = false,
            triedOnce = rows[position].triedOnce || !success
        )
        rows[position] = row
        val failedUploads = AuditFlowUploadJobs.getListData()
        // The row's earlier entry is dropped first, so a success clears it and a failure stores
        // the current copy in its place.
        failedUploads.removeAll { it.keyName == row.keyName }
        if (!success) {
            failedUploads.add(row)
            // Only a row with an image uri is retried in the background; a row without one just
            // stays listed as failed.
            if (row.imgUri != null) enqueueRetry(row)
        }
        AuditFlowUploadJobs.setIncompleteUpload(failedUploads.isNotEmpty())
        // The audit counts as complete only for auditType "audit" when no failed upload is listed
        // and every row is uploaded; other audit types never set the flag here.
        if (auditType == "audit" && !AuditFlowUploadJobs.isIncompleteUpload() && rows.all { it.uploadSuccess }) {
            preference.putBoolean("auditflowcomplete", true)
        }
        // postValue delivers the updated list to observers on the main thread.
        auditData.postValue(rows)
    }

    /**
     * The worker uploads the photo again once the network is back, and logs and mails a failure.
     */
    private fun enqueueRetry(row: RecyclerViewData) {
        // The worker gets what it needs to rebuild the request: the photo uri as a string and the
        // same ids this view model used.
        val input = Data.Builder()
            .putString("camera_uri", row.imgUri?.toString())
            .putString("image_type", row.keyName)
            .putString("image_type_id", row.value)
            .putString("booking_id", bookingId)
            .putString("title", row.titleStr)
            .putString("shift_id", shiftId)
            .putString("audit_type", auditType)
            .build()
        // WorkManager holds the job until a network connection exists, and each failure enqueues
        // its own one-time request.
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        WorkManager.getInstance(getApplication()).enqueue(
            OneTimeWorkRequest.Builder(AuditFailureWorker::class.java).setInputData(input).setConstraints(constraints).build()
        )
    }
}
