/*
 * Screen where the driver photographs a list of audit or branding-check items, and each photo is
 * uploaded through the view model as it comes back. onCreate resets the shared upload job state,
 * takes the booking id from the intent or from preferences, and starts loading the item list,
 * which its observer puts into a new adapter. The camera result updates the row and starts that
 * row's upload. Proceed checks connectivity and that every row has an image or has been tried. It
 * then either ends the branding check or sends an audit event and opens the screen that remote
 * config names.
 */
package com.ralvimex.drive.driveraudit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ralvimex.drive.R
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.ProceedingPickup
import com.ralvimex.drive.activity.RACTripStart
import com.ralvimex.drive.activity.ReachedPickup
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.model.PlaceholderContents
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Utility

class AuditActivity : AppCompatActivity(), View.OnClickListener, UploadRequestBody.UploadCallback {

    /**
     * Set from the "branding" intent extra; it changes the toolbar title, the upload category
     * ("brand" or "audit"), what Proceed does and where back goes.
     */
    private var fromBrandingCheck = false

    /**
     * Comes from the "jobid" extra, or else from the value last saved under MMTREQUESTNO; it is
     * empty when neither holds one.
     */
    private lateinit var bookingID: String
    lateinit var preference: SharedPreference
    /**
     * The observer in onCreate replaces this list. Rows are addressed by adapter position, which
     * the camera result code carries.
     */
    private var listData: ArrayList<RecyclerViewData> = ArrayList()
    /**
     * Assigned only in the audit data observer, so it must not be read before the first list
     * arrives.
     */
    private lateinit var auditAdapter: AuditFlowAdapter
    val auditFlowViewModel by lazy { ViewModelProvider(this).get(AuditFlowViewModel::class.java) }

    /**
     * Registered in a property initializer, which runs before the activity starts, as the Activity
     * Result API requires. A result code of 0 is ignored.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)

    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // The result code carries the list position plus one
        if (result.resultCode != 0) {
            // Example: resultCode 3 updates listData[2]. When no "camera_uri" extra comes back,
            // the row stores Uri.EMPTY but uploadImage receives null.
            val uri = result.data?.getParcelableExtra<Uri?>("camera_uri")

            listData[result.resultCode - 1].imgUri = uri ?: Uri.EMPTY
            // The row is marked uploaded only when an image came back, and its errors cleared,
            // before the upload request is made.
            // uploadSuccess is what the completed-audit image count reads.
            listData[result.resultCode - 1].uploadSuccess = uri != null
            listData[result.resultCode - 1].showError = false
            listData[result.resultCode - 1].uploadError = false
            auditAdapter.notifyItemChanged(result.resultCode - 1)
            // bookingType is the stored ShiftId, and bookingtype is the upload category; both are
            // passed to uploadImage.
            val bookingType = preference.getDeviceDetails("ShiftId", "")

            val bookingtype =
                if (fromBrandingCheck) "brand" else "audit"
            // Passes the row's index with its key name, value and title, along with this activity.
            auditFlowViewModel.uploadImage(
                uri,
                listData[result.resultCode - 1].keyName,
                bookingID,
                listData[result.resultCode - 1].value,
                result.resultCode - 1,
                listData[result.resultCode - 1].titleStr,
                bookingType,
                bookingtype,
                this
            )


        }

    }


    /**
     * preference must be created before the booking id and the screen position are read or saved.
     * The shared upload list and the incomplete flag are cleared before any upload in this visit
     * starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lorralin.rydecaptain.R.layout.activity_driver_audit)
        preference = SharedPreference(this)
        preference.putString("bookingtype_flag", "RYD")
        AuditFlowUploadJobs.setListData(arrayListOf())
        AuditFlowUploadJobs.setIncompleteUpload(false)
        fromBrandingCheck = intent.getBooleanExtra("branding", false)
        // Only the audit flow saves itself as LASTACTIVITY; the branding check never does.
        if (!fromBrandingCheck) saveScreenPosition(preference)
        if (fromBrandingCheck)
            findViewById<TextView>(R.id.tv_toolbar_title).text = "Vehicle Branding Check"
        if (intent.getStringExtra("jobid").isNullOrBlank()) {
            bookingID = preference.getString(
                "MMTREQUESTNO",
                ""
            )
        } else {
            bookingID = intent.getStringExtra("jobid") ?: ""
            preference.putString("MMTREQUESTNO", bookingID)
        }
        // Starts the fetch. Each list the observer receives replaces listData and builds a new
        // adapter, so row state that is not in that list is lost.
        auditFlowViewModel.getAuditDataFromFirebase(
            fromBrandingCheck
        )

        auditFlowViewModel.getAuditData().observe(this) {
            listData = it
            findViewById<RecyclerView>(R.id.rv_click_photos).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            auditAdapter =
                AuditFlowAdapter(
                    this,
                    listData
                )
            findViewById<RecyclerView>(R.id.rv_click_photos).adapter = auditAdapter
        }

        findViewById<TextView>(R.id.tv_proceed).setOnClickListener(this)
        findViewById<ImageView>(R.id.back_button).setOnClickListener(this)

    }

    /**
     * Counts the rows with uploadSuccess set, stores the count in LoginOTpData and sends the
     * audit-completed event. Example: 5 rows with 3 successful uploads send "3".
     */
    private fun callForProceedOnAuditScreenEvents() {
        val auditCompletedDataMap = DriverAppTagEvents.AUDIT_COMPLETED_RYD_CAPTAIN
        val countOfSuccessfulUploads = listData.filter { it.uploadSuccess }.size
        LoginOTpData.countofImagesuploaded = countOfSuccessfulUploads.toString()
        // requested_pickuptime must be set here, because the !! throws NullPointerException when
        // it is null. A missing location is written as "null , null".
        auditCompletedDataMap.maps = hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to "${LoginOTpData.location?.latitude} , ${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to LoginOTpData.otpEntered,
            RydeEventsSetup.duty_mode to LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.trip_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus,
            RydeEventsSetup.count_of_images_uploaded to LoginOTpData.countofImagesuploaded
        )
        PlaceholderContents.rydeEventsSetup.passRydeEvents(auditCompletedDataMap)

    }

    /**
     * Decodes the URI into a Bitmap, using MediaStore getBitmap below API 29 and ImageDecoder from
     * 29 on.
     */
    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getCapturedImage(selectedPhotoUri: Uri): Bitmap {

        return when {
            Build.VERSION.SDK_INT < 29 -> {
                MediaStore.Images.Media.getBitmap(
                    this.contentResolver,
                    selectedPhotoUri
                )

            }
            else -> {
                val source = ImageDecoder.createSource(this.contentResolver, selectedPhotoUri)
                ImageDecoder.decodeBitmap(source)
            }

        }
    }

    /**
     * Saves this class's fully qualified name under LASTACTIVITY. Any exception is printed and
     * ignored, so onCreate goes on.
     */
    private fun saveScreenPosition(preference: SharedPreference) {

        try {


            preference.putString("LASTACTIVITY", AuditActivity::class.java.name)

        } catch (e: Exception) {

            e.printStackTrace()

        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            com.lorralin.rydecaptain.R.id.tv_proceed -> {

                // Connectivity is checked before validation, so an offline tap shows only the
                // toast and marks no rows.
                if (!Utility.isConnected(this)) {
                    showToast("Please connect to the internet")
                    return
                } else if (validateURIs()) {

                    // The branding check clears branding_check_required and only closes, with no
                    // event sent.
                    if (fromBrandingCheck) {
                        preference.putBoolean("branding_check_required", false)
                        this.finish()

                    } else {

                        callForProceedOnAuditScreenEvents()


                        // audit_screen_number picks the next screen: 1 opens ProceedingPickup, 2
                        // ReachedPickup and 3 RACTripStart. With any other value, including 0 when
                        // the key is missing, the event is still sent but the screen stays open.
                        when (FirebaseRemoteConfig.getInstance()
                            .getLong("audit_screen_number").toInt()) {
                            1 -> {
                                Intent(
                                    this,
                                    ProceedingPickup::class.java
                                ).apply {
                                    startActivity(this)
                                    finish()
                                }
                            }
                            2 -> {
                                Intent(
                                    this,
                                    ReachedPickup::class.java
                                ).apply {
                                    startActivity(this)
                                    finish()
                                }
                            }
                            3 -> {
                                Intent(
                                    this,
                                    RACTripStart::class.java
                                ).apply {
                                    startActivity(this)
                                    finish()
                                }
                            }
                        }

                    }


                }
            }

            com.lorralin.rydecaptain.R.id.back_button -> {

                onBackPressed()
            }

        }
    }

    /**
     * From a branding check, finishAffinity closes this activity and the ones below it in the
     * task. Otherwise HomeActivity is opened and this screen finishes.
     */
    override fun onBackPressed() {
        if (fromBrandingCheck) {
            finishAffinity()
        } else {
            Intent(this, HomeActivity::class.java).apply {
                startActivity(this)
                finish()
            }

        }

    }

    /**
     * A row fails only when imgUri is null and triedOnce is false. Failing rows get showError and
     * are redrawn, and the others have showError cleared. A camera result without an image still
     * leaves Uri.EMPTY, which passes. Example: rows with a URI, with null and untried, and with
     * null and tried give one error, so the method returns false.
     */
    private fun validateURIs(): Boolean {
        val adapter = auditAdapter
        var errorExists = false
        for (i in listData.indices) {
            if (listData[i].imgUri == null && !listData[i].triedOnce) {
                listData[i].showError = true
                adapter.notifyItemChanged(i)
                errorExists = true
            } else listData[i].showError = false
        }

        return !errorExists
    }

}
