package com.ralvimex.drive.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.geofence.SimpleGeofence
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import java.io.File
import org.greenrobot.eventbus.EventBus

class EmsTripStart : BaseActivity(), View.OnClickListener,
    EmsTripListAdapter.ItemClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private var txtEmpverify: TextView? = null
    private var txtqrcode: TextView? = null
    private var txtGender: TextView? = null
    private var txtnewemp: TextView? = null
    private var txtsos: TextView? = null
    private var btn_reached_pickup: TextView? = null
    private var txtAddress: TextView? = null
    private var txtempcount: TextView? = null
    private var txtEmplogoutopt: TextView? = null
    private var txtcallcenter: TextView? = null
    private var txtNavigate: TextView? = null
    private var txttriprouteid: TextView? = null
    private var txtEmpnoshow: TextView? = null
    private var txtEmpshifttime: TextView? = null
    private var txtEmptriptime: TextView? = null
    private var txtEmpcall: TextView? = null
    private var txttripfinish: Button? = null
    private var fabSignature: FloatingActionButton? = null
    private var mAdapter: EmsTripListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    private var alert: AlertDialog? = null
    private var selectedreason: String? = null
    private var selectedEmployee: EmsEmployeeDetails? = null
    private var txtEmpname: TextView? = null
    private var handler: Handler? = null
    private var myRunnable: Runnable? = null
    private var dbhelper: DatabaseHelper? = null
    private var txtEmploginopt: TextView? = null
    private var EmpAcStatus = 0
    private var ACstatus = 0
    private var mediaStorageDir: File? = null
    private var mediaFile: File? = null
    private var filename: String? = null
    private var reason_list: ListView? = null
    private var ratingst = "0"
    private var tripDetails: EmsTripDetails? = null
    private val employeeDetails = ArrayList<EmsEmployeeDetails>()
    private val reasonarraylist = ArrayList<String>()
    private val selected_ids = ArrayList<String>()
    private var packet = ""
    private val mEmployeeDetails = ArrayList<EmsEmployeeDetails>()
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    // Routes each received message to the matching trip action by its prefix.
    @SuppressLint("WrongConstant")
    private fun processMessage(message: String) {

        // An expanded bottom sheet is hidden before any message is handled, including ones that
        // match no prefix.
        if (sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {

            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Only this prefix is tested after trimming leading and trailing whitespace.
        if (message.trim { it <= ' ' }.startsWith("\$SUNONESIGNALFMC")) {

            // Trailing empty fields are dropped, so data.size counts only up to the last non-empty
            // field. For "A|B|", the size is 2.
            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val details = if (data.size > 2) getEmployeeData(data[2]) else null

            if (details != null) {
                runOnUiThread {
                    Log.v("SOS", "" + details.name)
                    BotoomSheetEMS(details, data, this)

                }
            }

        } else if (message.startsWith("\$SUNONESIGNALCHG")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Here the employee id is data[1], and data[2] is passed on. The size > 2 guard covers
            // both indices.
            val details = if (data.size > 2) getEmployeeData(data[1]) else null

            if (details != null) {

                runOnUiThread { ConfirmBoardingOffEMS(this, data[2], details, message) }

            }

        } else if (message.startsWith("\$EMSREACHEDPICKUP")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        }

        // This is a separate if-chain, not part of the one above, so every message is also tested
        // against the prefixes below, whatever branch ran earlier.
        if (message.startsWith("\$SUNEMSEMPCANCEL")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // The employee id is the fourth field.
            val details = if (data.size > 3) getEmployeeData(data[3]) else null

            if (details != null) {

                runOnUiThread { EmployeeCancelAssign(this, data, details, message) }

            }
        } else if (message.startsWith("\$SUNEMSEMPLOGIN")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val details = if (data.size > 3) getEmployeeData(data[3]) else null

            if (details != null) {
                runOnUiThread { addEmployeeLogin(this, data, details) }

            }

        } else if (message.startsWith("\$SUNEMSEMPLOGOUT")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val details = if (data.size > 3) getEmployeeData(data[3]) else null
            if (details != null) {
                runOnUiThread {
                    addEmployeeLogout(this, data, details)
                }
            }

        } else if (message.startsWith("\$SUNEMSADDNEWEMP")) {

            runOnUiThread {
                val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Acts only when data[2] occurs anywhere in the current trip code. This is a
                // substring match, so a shorter id that the code contains also passes.
                if (data.size > 3 && tripDetails!!.tripcode.contains(data[2])) {

                    val empsplit = data[3].split("\\~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // The first "~" field is the employee id. A record that is empty or already
                    // stored is ignored, so a repeated message adds nobody twice.
                    if (empsplit.isEmpty() || dbhelper!!.checkEmployeeExist(empsplit[0])) {
                        // This returns from the runOnUiThread lambda only, not from
                        // processMessage.
                        return@runOnUiThread
                    }

                    val details = EmsEmployeeDetails(data[3].split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), tripDetails!!.tripcode)
                    employeeDetails.add(details)
                    dbhelper!!.insertEmsEmpDetails(details)

                    // Two sticky geofence events for the same employee and location, differing
                    // only in the last argument. postSticky retains only the latest event of a
                    // class, so a subscriber registering later receives only the "50" one.
                    EventBus.getDefault().postSticky(SimpleGeofence(details.empid, details.emplat, details.emplon, "500"))
                    EventBus.getDefault().postSticky(SimpleGeofence(details.empid, details.emplat, details.emplon, "50"))
                    refreshRecyclerView(true)

                    showAlertDialog("Alert", "New Employee has been added to the trip..", true, true, { dialog, which -> dialog.dismiss() }, null)

                    // The acknowledgement id is the text after the first "^" in the raw message.
                    // Without it, no ack is written. The ack goes out only after the employee has
                    // been stored and the alert shown.
                    val ackParts = message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (ackParts.size > 1) {
                        val gprsService = GPRSService()
                        gprsService.write(helper!!.frameCMDAck(ackParts[1]))
                    }

                }
            }

        } else if (message.startsWith("\$SUNEMSCLOSETRIP")) {

            runOnUiThread {
                val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Needs at least five fields, because data[3] and data[4] become the dialog title
                // and text. Local trip data and the TRIPAVAILABLE flag are cleared before the
                // dialog shows, not when it is dismissed.
                if (data.size > 4 && tripDetails!!.tripcode.contains(data[2])) {
                    dbhelper!!.deleteEmsTripMaster()
                    dbhelper!!.deleteEmsEmpDetails(tripDetails!!.tripcode)
                    preference!!.putBoolean("TRIPAVAILABLE", false)
                    showAlertDialog(data[3], data[4], false, false, { dialog, which ->
                        dialog.dismiss()
                        startActivity(Intent(this, DashboardScreen::class.java))
                        finish()
                    }, null)
                }
            }

        } else if (message.startsWith("\$SUNEMSEMPNOSHOW")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // The employee id is data[2], and data[3] is passed on.
            val details = if (data.size > 3) getEmployeeData(data[2]) else null

            if (details != null) {
                runOnUiThread { validateNoShow(this, data[3], details, message) }

            }

        } else if (message.startsWith("\$UPDATECALLMASK")) {

            // There is no length check here. A message with fewer than three fields throws, and
            // the catch swallows it.
            try {
                val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Only values longer than 5 characters replace the stored URL. Shorter ones leave
                // the old value in place.
                if (data[2].length > 5) {
                    preference!!.putString("EMSCALLMASKURL", data[2])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    @SuppressLint("SetTextI18n")

    companion object {
        private const val SYSTEM_MESSAGE = "Greeting"
        private const val USER_MESSAGE = "Message"
        private var mGoogleApiClient: GoogleApiClient? = null
        private var mMessageListener: MessageListener? = null
        private const val REQUEST_RESOLVE_ERROR = 1002

        private val sGson = Gson()
        private var newhelper: Helper? = null

    }


}
