/*
 * Collects a six-digit odometer reading from separate digit boxes, checks it, asks the driver to
 * confirm it in a bottom sheet, and on confirmation hands it to OdometerViewModel for upload. The
 * shared field odometerText carries the reading between these steps: validate writes it on each
 * Proceed tap, and the confirm button and the success result read it. The activity watches the
 * view model's updateOdometer LiveData, returns the reading to its caller with result code 201
 * when the server answers "ok", and then closes. preference must be assigned before
 * initializeBottomSheet runs, because that method reads stored values.
 */
package com.ralvimex.drive.odometer

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvimex.drive.R
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util

class EnterOdometerActivity : AppCompatActivity() {

    private var fromTripStart = false
    private lateinit var preference: SharedPreference
    private val odometerViewModel by lazy { ViewModelProvider(this).get(OdometerViewModel::class.java) }
    /**
     * Holds the latest concatenated reading. The confirm listener reads it at click time, so it
     * sends whatever the last Proceed tap validated.
     */
    private var odometerText: String = "0"

    /**
     * Joins the six boxes into odometerText and shows a toast for the first rule that fails. It
     * returns false for a blank or zero reading, for an end reading that is not above the stored
     * start reading, and when both the first and last boxes are empty.
     */
    private fun validate(fromTripStart : Boolean): Boolean {
        odometerText = findViewById<EditText>(R.id.otp1).text.toString() + findViewById<EditText>(R.id.otp2).text + findViewById<EditText>(R.id.otp3).text +
                findViewById<EditText>(R.id.otp4).text + findViewById<EditText>(R.id.otp5).text + findViewById<EditText>(R.id.otp6).text
        if (odometerText.isBlank() || odometerText.equals("null")) {
            showToast("Invalidate Odometer Reading")
            return false
        }
        // Leading zeros are dropped by the parse, so "000120" is checked as 120.
        if (odometerText.isNotBlank() && odometerText.toInt() == 0) {
            showToast("Odometer value should be greater than 0")
            return false
        }
        // Runs only for an end reading. With a stored start of 12000, an entry of "011999" gives
        // 11999 <= 12000 and is rejected. A missing start value defaults to "0".
        if (odometerText.isNotBlank() && !fromTripStart && TextUtils.isDigitsOnly(odometerText)) {
            if (odometerText.toInt() <= preference.getString("start_odometer_reading", "0").toInt()){
                showToast("End odometer should not be less than or equal to the start odometer")
                return false
            }
        }
        // A reading is rejected only when both outer boxes are blank. Leaving just one of them
        // empty still passes and gives a shorter reading.
        if (findViewById<EditText>(R.id.otp1).text.toString().isBlank() && findViewById<EditText>(R.id.otp6).text.toString().isBlank()) {
            showToast("Please enter a valid odometer reading", Toast.LENGTH_SHORT)
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lorralin.rydecaptain.R.layout.enter_odometer_layout)
        preference = SharedPreference(this)
        // A missing extra counts as a start reading.
        fromTripStart = intent.getBooleanExtra("from_trip_start", true)
        val bottomSheetDialog = BottomSheetDialog(this)
        findViewById<TextView>(R.id.tv_call_support).gone()
        // Loading shows a wait dialog, and failure only hides it because the view model already
        // shows its own toast. On success the status under "response" is compared
        // case-insensitively. Any answer other than "ok" shows the error, and a non-empty
        // pickupVehicleOdometer from the server replaces the stored start reading, so the next
        // end-reading check compares against that value.
        odometerViewModel.updateOdometer.observe(this){
            when (it.status) {
                "loading" -> {
                    Util.showDialog(this, "Please wait")
                }
                "success" -> {
                    Util.hideDialog(this)
                    if ("ok".equals(it.data?.getJSONObject("response")?.getString("status"),true)){
                        val intent = Intent().apply {
                            putExtra("odometer_reading", odometerText)
                        }
                        setResult(201, intent)
                        bottomSheetDialog.dismiss()
                        finish()
                    }else{
                        showToast(it.data?.optString("error") ?: "")
                        it.data?.optJSONObject("response")?.optJSONObject("data")?.optString("pickupVehicleOdometer")
                            ?.takeIf { reading -> reading.isNotEmpty() }
                            ?.let { reading -> preference.putString("start_odometer_reading", reading) }
                    }
                } "failure" -> {
                    Util.hideDialog(this)
                }
            }
        }
        // The sheet is built once here. Its confirm action reuses the request number and reading
        // type read at this point.
        initializeBottomSheet(bottomSheetDialog)
        // For an end reading the sheet shows the distance: with a stored start of 12000 and a
        // reading of 12500, it shows "Total KMs travelled = 500 Km".
        findViewById<TextView>(R.id.tv_proceed).setOnClickListener {
            if (validate(fromTripStart)) {
                bottomSheetDialog.show()
                bottomSheetDialog.findViewById<TextView>(R.id.tv_reading_bs)?.text = odometerText
                if (fromTripStart)
                    bottomSheetDialog.findViewById<TextView>(R.id.tv_km_travelled)?.gone()
                else
                if (odometerText.isNotBlank() && TextUtils.isDigitsOnly(odometerText))
                bottomSheetDialog.findViewById<TextView>(R.id.tv_km_travelled)?.text =
                    "Total KMs travelled = ${odometerText.toInt() - (preference.getString("start_odometer_reading", "0")).toInt()} Km"
            }
        }
        findViewById<TextView>(R.id.tv_toolbar_title).text =
            if (fromTripStart) "Enter start Odometer Reading" else "Enter end Odometer Reading"
        // Links the boxes into a chain. The first has no previous box and the last has no next
        // box, so focus stops at each end.
        addOdometerTextChangeListener(findViewById(R.id.otp1), findViewById(R.id.otp2), null)
        addOdometerTextChangeListener(findViewById(R.id.otp2), findViewById(R.id.otp3), findViewById(R.id.otp1))
        addOdometerTextChangeListener(findViewById(R.id.otp3), findViewById(R.id.otp4), findViewById(R.id.otp2))
        addOdometerTextChangeListener(findViewById(R.id.otp4), findViewById(R.id.otp5), findViewById(R.id.otp3))
        addOdometerTextChangeListener(findViewById(R.id.otp5), findViewById(R.id.otp6), findViewById(R.id.otp4))
        addOdometerTextChangeListener(findViewById(R.id.otp6), null, findViewById(R.id.otp5))
    }

    // Moves focus to the next digit box once a digit is typed, otherwise back to the previous one
    private fun addOdometerTextChangeListener(currentValue: EditText, nextValue: EditText?, beforeValue: EditText?) {
        currentValue.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any length other than one, such as an emptied box after a backspace, moves focus
                // to the previous box.
                if (s?.length == 1)
                    nextValue?.requestFocus()
                else
                    beforeValue?.requestFocus()
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Only the bottom sheet's views are configured here. The reading shown in the sheet is filled
     * in again at each Proceed tap.
     */
    private fun initializeBottomSheet(bottomSheetDialog: BottomSheetDialog) {
        bottomSheetDialog.setContentView(com.lorralin.rydecaptain.R.layout.odometer_confirm_bottomsheet)
            val requestNumber = preference.getString("MMTREQUESTNO", "")
            val readingType = if(fromTripStart) "START" else "END"
            bottomSheetDialog.findViewById<TextView>(R.id.tv_confirm_btn)?.setOnClickListener {
                odometerViewModel.updateOdometerValue(requestNumber, readingType, odometerText)
            }
            // At setup this reads the boxes as they are then. Proceed overwrites it before the
            // sheet is shown.
            odometerText = findViewById<EditText>(R.id.otp1).text.toString() + findViewById<EditText>(R.id.otp2).text +
                    findViewById<EditText>(R.id.otp3).text + findViewById<EditText>(R.id.otp4).text +
                    findViewById<EditText>(R.id.otp5).text + findViewById<EditText>(R.id.otp6).text

        bottomSheetDialog.findViewById<TextView>(R.id.tv_edit)?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // A missing drawable is only logged. The close listener below is still attached.
        try {
            bottomSheetDialog.findViewById<ImageView>(R.id.iv_close)
                ?.setImageResource(com.lorralin.rydecaptain.R.drawable.ic_combined_shape_close)
        } catch (e : Resources.NotFoundException){
            e.printStackTrace()
        }
        bottomSheetDialog.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
            bottomSheetDialog.findViewById<TextView>(R.id.tv_reading_bs)?.text = odometerText

    }
}
