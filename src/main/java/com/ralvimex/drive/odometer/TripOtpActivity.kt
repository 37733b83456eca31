/*
 * Collects a customer OTP typed one character per field across six EditTexts and compares it with
 * the value stored under "RACCRNVAL" in shared preferences. Text watchers chain the fields so
 * focus moves forward after one character and back otherwise. The stored value's length selects
 * the mode: with four characters only the last four fields are read, otherwise all six are. A
 * match returns result code 101 to the caller, while a mismatch shows a toast and emails the wrong
 * OTP. The view model's updateOdometer status drives a progress dialog.
 */
package com.ralvimex.drive.odometer

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ralvimex.drive.R
import com.ralvimex.drive.emailsender.Emailer
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util
import kotlinx.android.synthetic.main.activity_trip_otp.*

class TripOtpActivity : AppCompatActivity() {

    // Created lazily and scoped to this activity, so the first access happens when onCreate
    // attaches the observer.
    val odometerViewModel by lazy {
        ViewModelProvider(this@TripOtpActivity)[OdometerViewModel::class.java]
    }

    // Expected OTP, loaded in onCreate before any click. Its length decides which fields
    // validate() checks and which the click handler joins.
    private var string: String = ""


    // The first field passes no prevField and the last passes no nextField, so focus stops at both
    // ends.
    private fun addOdometerTextChangeListener(editText: EditText, nextField: EditText? = null, prevField: EditText? = null) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing into empty otp2 gives length 1 and focuses otp3; deleting it gives length
                // 0 and focuses otp1. Any length other than 1 moves back.
                if (s?.length == 1) {
                    nextField?.requestFocus()
                } else {
                    prevField?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.lorralin.rydecaptain.R.layout.activity_trip_otp)

        val sharedPreference = SharedPreference(this@TripOtpActivity)
        findViewById<TextView>(R.id.tv_toolbar_title).text = "Customer OTP"

        // Focus chain runs otp1, otp2, otp3, otp4, otp51, otp61.
        addOdometerTextChangeListener(otp1, otp2)
        addOdometerTextChangeListener(otp2, otp3,otp1)
        addOdometerTextChangeListener(otp3, otp4,otp2)
        addOdometerTextChangeListener(otp4, otp51,otp3)
        addOdometerTextChangeListener(otp51, otp61, otp4)
        addOdometerTextChangeListener(otp61, null, otp51)

        sharedPreference.getString("MMTREQUESTNO", "")
        string = sharedPreference.getString("RACCRNVAL", "")
        findViewById<TextView>(R.id.tv_call_support).gone()

        findViewById<TextView>(R.id.tv_send_otp).setOnClickListener {
        }

        // A 4-digit OTP fills the last four fields; the first two are padded with zeros
        if (string.length == 4) {
            // setText fires the watchers, so each "0" moves focus onward: otp1 to otp2, then otp2
            // to otp3, where typing begins.
            otp1.setText("0")
            otp2.setText("0")
        } else if (string.length >= 2) {
            // A stored "482913" prefills otp1 with "4" and otp2 with "8". Stored values of length
            // 0 or 1 prefill nothing.
            otp1.setText(string.substring(0, 1))
            otp2.setText(string.substring(1, 2))
        }

        // Only "loading", "success" and "failure" are handled; other statuses leave the dialog as
        // it is.
        odometerViewModel.updateOdometer.observe(this@TripOtpActivity) {
            when (it.status) {
                "loading" -> {
                    Util.showDialog(this@TripOtpActivity, "Please wait")
                }

                "success" -> {
                    Util.hideDialog(this@TripOtpActivity)
                    showToast("OTP sent successfully")
                }

                "failure" -> {
                    Util.hideDialog(this@TripOtpActivity)
                }
            }
        }

        findViewById<TextView>(R.id.tv_validateotp).setOnClickListener {
            // Checks only that the required fields are non-blank, not that they hold digits.
            val validated = validate()
            if (validated) {
                // Fields "1", "2", "3", "4" in otp3 to otp61 join to "1234".
                val otpValue = if (string.length == 4) {
                    otp3.text.toString() + otp4.text.toString() + otp51.text.toString() + otp61.text.toString()
                } else {

                    otp1.text.toString() + otp2.text.toString() + otp3.text.toString() + otp4.text.toString() + otp51.text.toString() + otp61.text.toString()
                }

                // Exact string comparison, so the prefilled leading characters must also match in
                // six-character mode.
                if (otpValue == string) {
                    val intent = Intent()
                    intent.putExtra("odometer_reading", getIntent().getStringExtra("odometer_reading"))
                    intent.putExtra("otp_reading", otpValue)
                    // The caller receives the odometer reading it passed in, plus the entered OTP.
                    setResult(101, intent)
                    finish()
                } else {
                    showToast("OTP invalid")
                    // The subject carries the booking number read from "MMTREQUESTNO".
                    Emailer.sendEmailFromGmail("OTP Entered Incorrectly For Booking no ${sharedPreference.getString("MMTREQUESTNO", "")} ", "The Incorrect OTP is $otpValue")
                }
            } else {
                if (string.length == 4) {
                    showToast("Please enter a 4 digit OTP")
                } else {
                    showToast("Please enter a 6 digit OTP")
                }

            }
        }
    }

    // Splits the fields the same way as the click handler, so the two must change together.
    private fun validate(): Boolean {
        return if (string.length == 4) {
            otp3.text.toString().isNotBlank() &&
                    otp4.text.toString().isNotBlank() &&
                    otp51.text.toString().isNotBlank() &&
                    otp61.text.toString().isNotBlank()
        } else {
            otp1.text.toString().isNotBlank() &&
                    otp2.text.toString().isNotBlank() &&
                    otp3.text.toString().isNotBlank() &&
                    otp4.text.toString().isNotBlank() &&
                    otp51.text.toString().isNotBlank() &&
                    otp61.text.toString().isNotBlank()
        }
    }

}
