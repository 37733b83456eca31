package com.ralvimex.drive.activity

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails

class EmsTripStart : BaseActivity(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, EmsTripListAdapter.ItemClickListener {

    private var selectedEmployee: EmsEmployeeDetails? = null
    private lateinit var tripDetails: EmsTripDetails
    private lateinit var txtEmpname: TextView
    private lateinit var txtEmpshifttime: TextView
    private lateinit var txtEmptriptime: TextView
    private lateinit var txtGender: TextView
    private lateinit var txtAddress: TextView
    private lateinit var txtNavigate: TextView
    private lateinit var txtEmpnoshow: TextView
    private lateinit var txtEmpcall: TextView
    private lateinit var txtEmploginopt: TextView
    private lateinit var txtEmplogoutopt: TextView
    private lateinit var txtEmpverify: TextView
    private lateinit var btn_reached_pickup: TextView
    private lateinit var fabSignature: FloatingActionButton
    private lateinit var dbhelper: DatabaseHelper
    private lateinit var sheetBehavior: BottomSheetBehavior<*>

    private fun setBottomsheetUI(employee: EmsEmployeeDetails?) {
        // This throws NullPointerException when called with null, despite the nullable parameter.
        val data = employee!!
        // Statuses "-1", "2" and "-2" count as already updated. The method shows a toast and
        // returns before any view or selectedEmployee changes, so the sheet keeps showing the
        // previous employee.
        if(data.status==("-1") || data.status==("2") || data.status==("-2")){
            helper.showToastMsg("Employee Status Are Updated")
            return
        }
        // The views are shared across employees, so every toggle is first reset to a default and
        // the branches below only override. Without this, a previous employee's state would
        // linger.
        txtEmpcall.visibility = View.VISIBLE
        txtEmpnoshow.visibility = View.VISIBLE
        txtNavigate.visibility = View.VISIBLE
        txtEmploginopt.visibility = View.VISIBLE
        txtEmplogoutopt.visibility = View.GONE
        fabSignature.show()
        btn_reached_pickup.visibility = View.GONE
        if (preference.getBoolean("show_emp_verify", false)) {
            txtEmpverify.visibility = View.VISIBLE
        } else {
            txtEmpverify.visibility = View.GONE
        }
        // Status "1" swaps call, no-show and login for the logout option.
        if (data.status != "1") {
            // The pickup test here trims and uses contains, but the one in the status "1" branch
            // uses startsWith without trimming. For example, " pickup" matches here but not there.
            if (tripDetails.shifttype.trim({ it <= ' ' }).toLowerCase().contains("pick")
                && preference.getBoolean("show_ems_reached_pickup", false)
            ) {
                // The per-employee flag key is "Empid_" plus empid, so empid 42 reads "Empid_42".
                // When the flag is true, the login option replaces the reached-pickup button.
                if (preference.getEMSTripDetails("Empid_" + data.empid, false)) {
                    btn_reached_pickup.visibility = View.GONE
                    txtEmploginopt.visibility = View.VISIBLE
                } else {
                    txtEmploginopt.visibility = View.GONE
                    btn_reached_pickup.visibility = View.VISIBLE
                }
            } else {
                txtEmploginopt.visibility = View.VISIBLE
                btn_reached_pickup.visibility = View.GONE
            }
        } else {
            txtEmpcall.visibility = View.GONE
            txtEmpnoshow.visibility = View.GONE
            if (tripDetails.shifttype.toLowerCase().startsWith("pick")) {
                txtNavigate.visibility = View.INVISIBLE
            }
            // The signature button is hidden, then shown again only when SIGNATURESTATUS is true.
            fabSignature.hide()
            txtEmploginopt.visibility = View.GONE
            txtEmplogoutopt.visibility = View.VISIBLE
            if (preference.getBoolean("SIGNATURESTATUS", false)) {
                fabSignature.show()
            }
        }
        // The selection is stored only after the status check passes.
        selectedEmployee = data
        txtEmpname.text = data.name
        txtEmpshifttime.text = tripDetails.shifttime
        txtEmptriptime.text = data.pickuptime
        // Anything not starting with "M" after trimming, including an empty value, displays as
        // "Female". For example, " male" gives "Male".
        if (data.gender.trim({ it <= ' ' }).toUpperCase()
                .startsWith("M")
        ) txtGender.text = "Male" else txtGender.text = "Female"
        txtAddress.text = data.address
    }

    /**
     * This does the same as setBottomsheetUI, but also drives the sheet. It hides the sheet for
     * updated statuses and expands it before filling the views.
     */
    private fun setBottomsheetUINEW(data: EmsEmployeeDetails) {
        if(data.status==("-1") || data.status==("2") || data.status==("-2")){
            helper.showToastMsg("Employee Status Are Updated")
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            return
        }
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        txtEmpcall.visibility = View.VISIBLE
        txtEmpnoshow.visibility = View.VISIBLE
        txtNavigate.visibility = View.VISIBLE
        txtEmploginopt.visibility = View.VISIBLE
        txtEmplogoutopt.visibility = View.GONE
        fabSignature.show()
        btn_reached_pickup.visibility = View.GONE
        if (preference.getBoolean("show_emp_verify", false)) {
            txtEmpverify.visibility = View.VISIBLE
        } else {
            txtEmpverify.visibility = View.GONE
        }
        if (data.status != "1") {
            if (tripDetails.shifttype.trim({ it <= ' ' }).toLowerCase().contains("pick")
                && preference.getBoolean("show_ems_reached_pickup", false)
            ) {
                if (preference.getEMSTripDetails("Empid_" + data.empid, false)) {
                    btn_reached_pickup.visibility = View.GONE
                    txtEmploginopt.visibility = View.VISIBLE
                } else {
                    txtEmploginopt.visibility = View.GONE
                    btn_reached_pickup.visibility = View.VISIBLE
                }
            } else {
                txtEmploginopt.visibility = View.VISIBLE
                btn_reached_pickup.visibility = View.GONE
            }
        } else {
            txtEmpcall.visibility = View.GONE
            txtEmpnoshow.visibility = View.GONE
            if (tripDetails.shifttype.toLowerCase().startsWith("pick")) {
                txtNavigate.visibility = View.INVISIBLE
            }
            fabSignature.hide()
            txtEmploginopt.visibility = View.GONE
            txtEmplogoutopt.visibility = View.VISIBLE
            if (preference.getBoolean("SIGNATURESTATUS", false)) {
                fabSignature.show()
            }
        }
        selectedEmployee = data
        txtEmpname.text = data.name
        txtEmpshifttime.text = tripDetails.shifttime
        txtEmptriptime.text = data.pickuptime
        if (data.gender.trim({ it <= ' ' }).toUpperCase()
                .startsWith("M")
        ) txtGender.text = "Male" else txtGender.text = "Female"
        txtAddress.text = data.address
    }

    companion object {
        // Click handler of the add-employee dialog: adds the typed employee ID unless it is empty or already stored.
        private fun handleAddEmployeeClick(
            inputEditText: EditText,
            activity: EmsTripStart,
            bottomDialog: Dialog,
            view: View
        ) {
            // trim removes every character up to and including space, control characters too.
            val inputText = inputEditText.text.toString().trim({ it <= ' ' })
            activity.hideKeypad()
            if (!TextUtils.isEmpty(inputText)) {
                // The dialog closes only for non-empty input, so an empty entry leaves it open for
                // another try.
                if (bottomDialog.isShowing) bottomDialog.dismiss()
                val isEmployeeExist = activity.dbhelper
                    .checkEmployeeExist(inputText)
                if (isEmployeeExist) {
                    activity.showToast("Employee already present..")
                } else {
                    activity.addNewEmployee(inputText)
                }
            } else {
                activity.showToast("Please Enter Correct Employee ID")
            }
        }
    }
}
