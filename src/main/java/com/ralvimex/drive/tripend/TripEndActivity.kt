/*
 * Shows the end-of-trip fare summary and lets the driver confirm the amount received before the
 * trip is closed on the server. The trip data arrives as a JSON string in the launching intent and
 * fills four text views. A bottom sheet is built once during creation and is shown when the
 * end-trip text is tapped. Its quick buttons add fixed sums to the editable amount, and its save
 * button dismisses it and sends a job status update. Whether that request succeeds or fails, the
 * driver is sent to the home screen and this activity finishes.
 */
package com.ralvimex.drive.tripend

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorralin.tracking.module.TrackingProviderImpl
import com.lorralin.rydecaptain.R as AppR
import com.ralvimex.drive.R
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.kotlinextensions.toEditable
import com.ralvimex.drive.network.RequestManager
import org.json.JSONObject

/**
 * Class to display trip end Extra fare display
 */
class TripEndActivity : AppCompatActivity() {

    private lateinit var helper: Helper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.fragment_fare_breakdown)
        FirebaseAnalytics.getInstance(this)
        helper = Helper(this)
        // Tracking is stopped as soon as this screen opens, before any trip data is parsed.
        TrackingProviderImpl.stopPushProvider(this)

        val tripEndResponse = intent.getStringExtra("Tripend_response") ?: ""
        Log.e("tripend_Response", "extrass----->$tripEndResponse")
        // Every key read below must be present, because getString throws JSONException for a
        // missing key and nothing here catches it.
        val jsonTrip = JSONObject(tripEndResponse)

        findViewById<TextView>(R.id.balance_amount).text =
            getString(AppR.string.rs, jsonTrip.getString("AmountToBePaid"))
        findViewById<TextView>(R.id.textView36).text =
            jsonTrip.getString("TripStartTime")
        findViewById<TextView>(R.id.textView35).text =
            getString(AppR.string.rs, jsonTrip.getString("OnlinePayment"))

        findViewById<TextView>(R.id.textView39).text =
            getString(AppR.string.rs, jsonTrip.getString("ExtraFare"))
        val dialog = BottomSheetDialog(this)
        val amountToBePaid = jsonTrip.getString("AmountToBePaid")
        // The sheet is built now, so the click listener only has to show it, and its amount field
        // starts at AmountToBePaid.
        initializeBottomSheet(dialog, amountToBePaid)

        findViewById<TextView>(R.id.textEndtrip).setOnClickListener {
            dialog.show()
        }

    }

    private fun initializeBottomSheet(dialog: BottomSheetDialog, amountToBePaid: String) {
        dialog.setContentView(AppR.layout.amount_received_bottomsheet)
        // The !! calls throw if the sheet layout lacks any of these ids.
        dialog.findViewById<TextView>(R.id.tv_save)!!.setOnClickListener {
            dialog.dismiss()
            finishTrip()
        }
        dialog.findViewById<EditText>(R.id.enter_amount)!!.text = amountToBePaid.toEditable()
        dialog.findViewById<TextView>(R.id.amt1)!!.setOnClickListener {
            addAmt(500, dialog)
        }
        dialog.findViewById<TextView>(R.id.amt2)!!.setOnClickListener {
            addAmt(1000, dialog)
        }
        dialog.findViewById<TextView>(R.id.amt3)!!.setOnClickListener {
            addAmt(2000, dialog)
        }
    }

    /**
     * The field text is parsed as an Int, a blank field counts as 0, and the sum is written back;
     * for example "1200" plus the 1000 button gives "2200". Text that is not a whole number, such
     * as "1200.50", makes toInt throw NumberFormatException.
     */
    private fun addAmt(amount: Int, dialog: BottomSheetDialog) {
        val str = dialog.findViewById<EditText>(R.id.enter_amount)!!.text.toString()
        var mcurrent_amount = 0
        if (!str.isBlank()) {
            mcurrent_amount = str.toInt()
        }
        mcurrent_amount += amount

        dialog.findViewById<EditText>(R.id.enter_amount)!!.text =
            mcurrent_amount.toString().toEditable()
    }

    private fun finishTrip() {
        try {
            val obj = JSONObject()
            // Helper frames the command with the current date-time, and it is sent under the
            // JobStatusCMD key to UpdateJobStatusV2.
            val status =
                helper.frameJobStatusCommand("10", "0", helper.currentDateTime())
            obj.put("JobStatusCMD", status)


            RequestManager(this, true, "Please Wait",
                object : ApiResponseInterface {
                    override fun onResponse(response: JSONObject) {
                        startActivity(Intent(this@TripEndActivity, HomeActivity::class.java))
                        finish()
                    }

                    // A failure shows the error text, then takes the same route home as a success.
                    override fun onFailure(errorString: String) {
                        this@TripEndActivity.showToast(errorString)
                        startActivity(Intent(this@TripEndActivity, HomeActivity::class.java))
                        finish()
                    }
                }).makeRequest("UpdateJobStatusV2", obj)
        } catch (e: Exception) {
            // Exceptions raised while building the request are only printed, and the activity
            // stays open.
            e.printStackTrace()
        }
    }

}
