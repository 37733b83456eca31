package com.ralvimex.drive.activity

import android.app.Dialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.google.android.gms.common.api.GoogleApiClient
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.services.GPRSService

class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener,
                     GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private var selectedEmployee: EmsEmployeeDetails? = null

    private var EmpAcStatus = 0

    private var selectedreason: String? = null

    private var reason_list: ListView? = null

    private var ratingst = "0"

    private val reasonarraylist = ArrayList<String>()

    private fun handleFeedbackSubmit(activity : EmsTripStart, feedbackView: EditText,
                                     dialogFeedback: Dialog, src: android.view.View) {

        activity.hideKeypad()
        // ratingst holds the star rating as text. "0" means nothing was chosen, and any value that
        // isn't numeric throws here.
        val stars = activity.ratingst.toFloat()
        if(stars > 0f) {
            if(stars < 3f) {
                Log.e("Rating____",">>>>>>"+stars)
                // The reason string is rebuilt from empty on each submit, so an empty result means
                // no reason is checked.
                activity.selectedreason = ""
                // checkedItemPositions maps list positions to checked flags, and it can hold false
                // entries for items that were unchecked. Its keys index reasonarraylist, so the
                // list must show the reasons in that same order.
                val checkedItemPositions = activity.reason_list!!.checkedItemPositions
                val selectedItems: MutableList<String> = ArrayList<String>()
                var i = 0
                val size = checkedItemPositions.size()

                while (i < size) {
                    val itemKey = checkedItemPositions.keyAt(i)
                    if (checkedItemPositions.valueAt(i)) {
                        val currentItem: String = activity.reasonarraylist.get(itemKey)
                        selectedItems.add(currentItem)
                    }
                    ++i
                }
                val selectedSize = selectedItems.size

                for (i in 0 until selectedSize) {
                    // Each reason gets a trailing comma, so ["A", "B"] becomes "A,B,".
                    activity.selectedreason = activity.selectedreason +
                                              selectedItems[i] + ","

                    Log.e("selectedreason_____",">>>"+activity.selectedreason!!)
                }
            }


            // Ratings below 3 need both feedback text and at least one reason before anything is
            // sent.
            if(stars < 3f) {
                if (feedbackView.text.toString().isEmpty()) {
                    Toast.makeText(activity, "Please Enter Feedback", Toast.LENGTH_SHORT).show()
                }else {
                    if (activity.selectedreason!!.isEmpty()) {
                        Toast.makeText(activity, "Please select the reason", Toast.LENGTH_SHORT).show()
                    }else {
                        dialogFeedback.dismiss()
                        Toast.makeText(activity, "Employee Feedback updated.", Toast.LENGTH_SHORT).show()

                        val feedBack = activity.helper!!.frameEmployeeFeedback(
                            activity.selectedEmployee!!.empid, activity.selectedEmployee!!.name,
                            activity.selectedEmployee!!.tripcode,
                            feedbackView.text.toString().trim { it <= ' ' },
                            stars.toString(), activity.selectedreason
                        )
                        Log.e("feedbacks___", feedBack)
                        GPRSService().write(
                            activity.helper!!.frameEmployeeFeedback(
                                activity.selectedEmployee!!.empid, activity.selectedEmployee!!.name,
                                activity.selectedEmployee!!.tripcode,
                                feedbackView.text.toString().trim { it <= ' ' },
                                stars.toString(), activity.selectedreason
                            )
                        )
                        // The verification step opens only while GPS is on.
                        if (Locations.isGPSTurnedOn(activity)) {
                            activity.showEmpVerificationDialog()
                        }
                    }

                }
        }
            else{
                dialogFeedback.dismiss()
                Toast.makeText(activity, "Employee Feedback updated.", Toast.LENGTH_SHORT).show()
                val feedBack = activity.helper!!.frameEmployeeFeedback(activity.selectedEmployee!!.empid, activity.selectedEmployee!!.name,
                                                                     activity.selectedEmployee!!.tripcode,
                                                                     "NA",
                                                                     stars.toString(), activity.selectedreason)
                Log.e("feedbacks___", feedBack)
                GPRSService().write(activity.helper!!.frameEmployeeFeedback(
                    activity.selectedEmployee!!.empid, activity.selectedEmployee!!.name,
                    activity.selectedEmployee!!.tripcode, "NA",
                    stars.toString(), activity.selectedreason))
                if (Locations.isGPSTurnedOn(activity)) {
                    activity.showEmpVerificationDialog()
                }
            }

        }else{
            Toast.makeText(activity,"Please select rating", Toast.LENGTH_SHORT).show()
        }
    }
    private fun showEmpVerificationDialog() {
        try {


            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_add_employee)
            val title = dialog.findViewById<View>(R.id.txt_titletxt) as TextView
            title.text = "Verification"
            val edt_empid: EditText = dialog.findViewById(R.id.edt_empidveri)
            edt_empid.hint = "EMP ID/Verification Code"
            val dialogayes: Button = dialog.findViewById(R.id.btn_addemployee)
            val dialogano: Button = dialog.findViewById(R.id.btn_cancel)
            dialogano.visibility = View.GONE
            // EmpAcStatus is reset each time the dialog opens and decides the toggle state. The
            // click handler overrides the toggle's own checked flip, so each click alternates
            // EmpAcStatus between 0 and 1.
            EmpAcStatus = 0
            val toggleacToggle: ToggleButton = dialog.findViewById<ToggleButton>(R.id.toggle_acoption)
            toggleacToggle.setOnClickListener {

                toggleacToggle.isChecked = false

                if (EmpAcStatus == 0) {
                    toggleacToggle.isChecked = true
                    EmpAcStatus = 1
                }

                else{
                    toggleacToggle.isChecked = false
                    EmpAcStatus = 0
                }
            };
            // A visibility of 0 is View.VISIBLE. The AC toggle is hidden once the status text
            // contains "1".
            if (((selectedEmployee!!.status.trim { it <= ' ' }).contains("1")) && (toggleacToggle.visibility == 0)) {
                toggleacToggle.visibility = View.GONE
            }

            dialogayes.setOnClickListener {
                hideKeypad()
                val empID = edt_empid.text.toString().trim { it <= ' ' }

                if (!TextUtils.isEmpty(empID)) {

                    // Status "0" expects the login code, status "1" the logout code
                    if (selectedEmployee!!.status == "0") {
                        if (selectedEmployee!!.loginotp.equals(empID, ignoreCase = true)) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            updateEmployeeStatus("1")
                            // This return skips the invalid-code toast below. A status other than
                            // "0" or "1" always reaches that toast.
                            return@setOnClickListener
                        }
                    }

                    if (selectedEmployee!!.status == "1") {
                        if (selectedEmployee!!.logoutotp.equals(empID, ignoreCase = true)) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            updateEmployeeStatus("2")
                            return@setOnClickListener
                        }
                    }

                    Toast.makeText(
                        this@EmsTripStart, "Please Enter Valid Verification Code",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    Toast.makeText(
                        this@EmsTripStart, "Please Enter Valid Verification Code",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            dialog.show()

        } catch (e: Exception) {
            // Any failure while building the dialog is logged and sent through GPRSService instead
            // of crashing the activity.
            val frameErrorLogs = helper!!.frameErrorLogs("Dialog Error_ " + e.message)
            GPRSService().write(frameErrorLogs)
            e.printStackTrace()
        }

    }

    private fun finishExtrasDialog(dialog: Dialog, editTextVendorDriverName: EditText,
                                   editTextVendorContactNumber: EditText,
                                   editTextVendorVehicleNumber: EditText, activity: EmsTripStart,
                                   isEdited: Boolean, finishedItem: EmsTripDetails?) {

        // The dialog closes in every case. Nothing is sent unless isEdited is true and
        // finishedItem is not null.
        dialog.dismiss()
        if (isEdited) {

            var finalEtVendorDrivername = ""
            var finalEtVendorContactNumber = ""
            var finalEtVendorVehicleNumber = ""

            // Empty fields are sent as "0"
            if (editTextVendorDriverName.text.toString().trim { it <= ' ' } == "") {
                finalEtVendorDrivername = "0"
            } else {
                finalEtVendorDrivername = editTextVendorDriverName.text.toString().trim { it <= ' ' }
            }

            if (editTextVendorContactNumber.text.toString().trim { it <= ' ' } == "") {
                finalEtVendorContactNumber = "0"
            } else {
                finalEtVendorContactNumber = editTextVendorContactNumber.text.toString().trim { it <= ' ' }
            }

            if (editTextVendorVehicleNumber.text.toString().trim { it <= ' ' } == "") {
                finalEtVendorVehicleNumber = "0"
            } else {
                finalEtVendorVehicleNumber = editTextVendorVehicleNumber.text.toString().trim { it <= ' ' }
            }

            if (finishedItem != null) {
                // The three values are joined in the order name|contact|vehicle, so an empty
                // contact field gives "name|0|vehicle".
                activity.finishEmsTrip(finishedItem, "$finalEtVendorDrivername|$finalEtVendorContactNumber|$finalEtVendorVehicleNumber")
            }

        }
    }
}
