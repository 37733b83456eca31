/*
 * Runs one active trip for a vehicle carrying a list of employees. The trip master and its
 * employee rows are read from the local database by a background task and shown in a list, and
 * tapping an employee opens a bottom sheet with login, logout, no-show, verify, call, navigate and
 * signature actions. Each status change is kept in step in three places: the in-memory
 * EmsEmployeeDetails, the counters on tripDetails, and the database rows. Most changes are also
 * framed by Helper and written through GPRSService or posted through RequestManager. Server pushes
 * arrive through messageReceived as pipe- or comma-separated text, are routed by prefix into the
 * same update paths, and are acknowledged with the id that follows "^". Finishing the trip sends
 * an end command, and only a successful TripEndDetails reply clears the trip, adds its totals to
 * the shift row and opens the end screen.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.ralvimex.drive.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Vibrator
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.TimeoutError
import com.android.volley.toolbox.Volley
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.appcontroller.ApiClient
import com.ralvimex.drive.appcontroller.ApiInterface
import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.geofence.GeolocationService
import com.ralvimex.drive.geofence.SimpleGeofence
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.helper.PopUp
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.EnableGps
import com.ralvimex.drive.utilities.SharedPreference
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import me.ydcool.lib.qrmodule.encoding.QrGenerator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Declared open, with tripDatabase and endScreen as the hooks a subclass may override. It receives
 * row clicks from EmsTripListAdapter and connection events from the Google API client. Every
 * button except the reached-pickup one is routed through its single onClick.
 */
open class EmsTripStart : BaseActivity(), View.OnClickListener,
    EmsTripListAdapter.ItemClickListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private lateinit var txtEmpverify: TextView
    private lateinit var txtqrcode : TextView
    private lateinit var txtGender: TextView
    private lateinit var txtnewemp : TextView
    private lateinit var txtsos : TextView
    private lateinit var btn_reached_pickup: TextView
    private lateinit var txtAddress: TextView
    private lateinit var txtempcount : TextView
    private lateinit var txtEmplogoutopt: TextView
    private lateinit var txtcallcenter : TextView
    private lateinit var txtNavigate: TextView
    private lateinit var txttriprouteid : TextView
    private lateinit var txtEmpnoshow: TextView
    private lateinit var txtEmpshifttime: TextView
    private lateinit var txtEmptriptime: TextView
    private lateinit var txtEmpcall: TextView
    private lateinit var txttripfinish : Button
    private lateinit var fabSignature: FloatingActionButton
    /**
     * The adapter is given the employeeDetails list itself, not a copy. Any add to that list shows
     * up only after refreshRecyclerView notifies the adapter.
     */
    private var mAdapter: EmsTripListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var sheetBehavior: BottomSheetBehavior<RelativeLayout>
    private var alert: AlertDialog? = null
    /**
     * Holds "NA", "" or the reasons chosen for a low rating. It is lateinit, so reading it before
     * showEmpFeedbackDialog or onRatingChanged has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedreason:String
    /**
     * The employee whose bottom sheet was opened last. Only setBottomsheetUI and
     * setBottomsheetUINEW set it, and nothing clears it. The sheet actions, feedback and
     * verification all act on this employee and read it with !!, which throws if no employee has
     * been picked yet.
     */
    internal var selectedEmployee: EmsEmployeeDetails? = null
    private lateinit var txtEmpname: TextView
    /**
     * Timer for the reached-pickup wait. Both fields are replaced on each successful reach, and
     * onDestroy removes the pending runnable.
     */
    private var handler: Handler? = null
    private var myRunnable: Runnable? = null
    private lateinit var dbhelper: DatabaseHelper
    private lateinit var txtEmploginopt: TextView
    /**
     * AC choice from the verification dialog, 0 for off and 1 for on. It is reset to 0 each time
     * that dialog opens and is passed as the last argument of the status packets.
     */
    private var EmpAcStatus = 0
    /**
     * AC choice from the add-employee dialog, sent with the TripAddNewEmployee command. Unlike
     * EmpAcStatus, nothing resets it between dialogs.
     */
    private var ACstatus = 0
    /**
     * Null until captureImage fails once. It then names the fallback folder, which also stops
     * captureImage from retrying a second time, and it is the folder DeleteImagefile clears.
     */
    private var mediaStorageDir: File? = null
    private var mediaFile: File? = null
    private var filename: String? = null
    private lateinit var reason_list: ListView
    /**
     * Star rating kept as text. The feedback dialog writes whole numbers such as "2", while
     * onRatingChanged writes float text such as "2.0". Both forms parse with toFloat in
     * handleFeedbackSubmit.
     */
    private var ratingst = "0"
    /**
     * Trip master loaded by LongOperation. It stays null until that load completes, and almost
     * every handler reads it with !!.
     */
    private var tripDetails: EmsTripDetails? = null
    /**
     * Employees of this trip in display order. The adapter, server commands, touch messages, the
     * employee list dialog and route building all read this one list.
     */
    private val employeeDetails = ArrayList<EmsEmployeeDetails>()
    private val reasonarraylist = ArrayList<String>()
    /**
     * Queue of employee ids whose reached-pickup time has been posted. The wait timer and the
     * move-on alert both act on its head.
     */
    private val selected_ids = ArrayList<String>()
    /**
     * The last framed status command. updateEmployeeStatus resets it to empty first, so an empty
     * value means there is nothing to send.
     */
    private var packet = ""
    /**
     * Employees learned from nearby messages, kept apart from the trip list.
     */
    private val mEmployeeDetails = ArrayList<EmsEmployeeDetails>()
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Volley queue created on the first image upload, reused by retries and stopped in onDestroy.
     */
    private var uploadQueue: RequestQueue? = null

    // Routes each received message to the matching trip action by its prefix.
    @SuppressLint("WrongConstant")
    private fun processServerCommand(message: String) {

        // Any incoming message first closes an expanded sheet, so the sheet never keeps showing an
        // employee that the message may be about to change.
        if (sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {

            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Only this first test trims the message; every other prefix must sit at the very start of
        // the raw text. Fields are split on "|", and trailing empty fields are dropped.
        if (message.trim { it <= ' ' }.startsWith("\$SUNONESIGNALFMC")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // For this command the employee id is field 2. An unknown id gives null, and the
            // message is then ignored without any acknowledgement.
            val details = if (data.size > 2) getEmployeeData(data[2]) else null

            if (details != null) {
                runOnUiThread {
                    Log.v("SOS", "" + details.name)
                    BotoomSheetEMS(details, data, this)

                }
            }

        } else if (message.startsWith("\$SUNONESIGNALCHG")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // The size test asks for three fields. The lookup and updateEmployeeDeviceToken use
            // field 1 as the employee id and field 2 as the new token.
            val details = if (data.size > 2) getEmployeeData(data[1]) else null

            if (details != null) {

                runOnUiThread { updateEmployeeDeviceToken(data, details, message) }

            }

        } else if (message.startsWith("\$EMSREACHEDPICKUP")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        }

        // A second chain starts here, separate from the one above. No prefix in either chain
        // begins another, so at most one branch runs per message.
        if (message.startsWith("\$SUNEMSEMPCANCEL")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Cancel, login and logout all use command|uid|trip|employee|..., so four fields are
            // needed before field 3 is looked up. Example: "$SUNEMSEMPLOGIN|u|T1|E7|^A9" gives
            // five fields. Field 2 is "T1", field 3 is "E7", and the last field "^A9" yields the
            // acknowledgement id "A9".
            val details = if (data.size > 3) getEmployeeData(data[3]) else null

            if (details != null) {

                runOnUiThread { markEmployeeCancelled(data, details, message) }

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

            // The whole add runs on the UI thread because it touches the list, the adapter and a
            // dialog.
            runOnUiThread {
                val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // contains is a substring test, so the trip field only has to occur somewhere
                // inside the current trip code.
                if (data.size > 3 && tripDetails!!.tripcode.contains(data[2])) {

                    val empsplit = data[3].split("\\~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // Field 3 holds the new employee's "~"-separated record, with the id first. An
                    // empty record, or an id already stored locally, ends here with no
                    // acknowledgement, so a repeated push never adds the same employee twice.
                    if (empsplit.isEmpty() || dbhelper!!.checkEmployeeExist(empsplit[0])) {
                        return@runOnUiThread
                    }

                    // The record is saved under the current trip code, not under the code carried
                    // in the message.
                    val details = EmsEmployeeDetails(data[3].split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), tripDetails!!.tripcode)
                    employeeDetails.add(details)
                    dbhelper!!.insertEmsEmpDetails(details)

                    // Two geofence events are posted for the same point, with radii "500" and
                    // "50". Because postSticky is used, a subscriber that registers later still
                    // receives the latest one.
                    EventBus.getDefault().postSticky(SimpleGeofence(details.empid, details.emplat, details.emplon, "500"))
                    EventBus.getDefault().postSticky(SimpleGeofence(details.empid, details.emplat, details.emplon, "50"))
                    refreshRecyclerView(true)

                    showAlertDialog("Alert", "New Employee has been added to the trip..", true, true, { dialog, which -> dialog.dismiss() }, null)

                    // The acknowledgement id is whatever follows the first "^" in the raw message.
                    // Without one, the employee is still added but nothing is acknowledged.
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
                // Fields 3 and 4 are the dialog title and text, so five fields are needed. The
                // local trip rows and the TRIPAVAILABLE flag are cleared before the dialog
                // appears, so the trip is already gone from storage before the driver taps OK.
                if (data.size > 4 && tripDetails!!.tripcode.contains(data[2])) {
                    dbhelper!!.deleteEmsTripMaster()
                    dbhelper!!.deleteEmsEmpDetails(tripDetails!!.tripcode)
                    preference!!.putBoolean("TRIPAVAILABLE", false)
                    // The dialog cannot be cancelled and has no second button, so the only way on
                    // is the button that acknowledges the command and leaves the screen.
                    showAlertDialog(data[3], data[4], false, false, { dialog, which ->
                        dialog.dismiss()
                        closeTripAndGoHome(message)
                        finish()
                    }, null)
                }
            }

        } else if (message.startsWith("\$SUNEMSEMPNOSHOW")) {

            val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // The employee id is data[3]; markEmployeeNoShow reads the trip code from data[1].
            val details = if (data.size > 3) getEmployeeData(data[3]) else null

            if (details != null) {
                runOnUiThread { markEmployeeNoShow(data, details, message) }

            }

        } else if (message.startsWith("\$UPDATECALLMASK")) {

            try {
                val data = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The call-masking address is stored only when it is longer than five characters.
                // A message with fewer than three fields throws here, and the catch drops it.
                if (data[2].length > 5) {
                    preference!!.putString("EMSCALLMASKURL", data[2])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    // $SUNONESIGNALFMC: an employee's alert opens that employee's sheet.
    private fun BotoomSheetEMS(details: EmsEmployeeDetails, data: Array<String>, activity: EmsTripStart) {
        activity.setBottomsheetUINEW(details)
    }

    // $SUNEMSEMPLOGIN / $SUNEMSEMPLOGOUT |uid|trip|emp|^ack: the server logs one employee in or out.
    private fun addEmployeeLogin(activity: EmsTripStart, data: Array<String>, details: EmsEmployeeDetails) {
        activity.updateEmployeeFromServer(data, details, "1", "LOGIN")
    }

    /**
     * Same path as login, but with status "2" and the LOGOUT column.
     */
    private fun addEmployeeLogout(activity: EmsTripStart, data: Array<String>, details: EmsEmployeeDetails) {
        activity.updateEmployeeFromServer(data, details, "2", "LOGOUT")
    }

    /**
     * Shared by the server login and logout pushes. Status "1" raises the login counter and writes
     * it to the LOGIN column; any other status raises the logout counter into the LOGOUT column.
     * The counters are numeric strings, so a logincount of "3" becomes "4". A trip field that does
     * not occur in the current trip code returns before any change or acknowledgement.
     */
    private fun updateEmployeeFromServer(data: Array<String>, details: EmsEmployeeDetails, status: String, column: String) {
        if (!tripDetails!!.tripcode.contains(data[2])) return
        details.status = status
        val count = ((if (status == "1") tripDetails!!.logincount else tripDetails!!.logoutcount).toInt() + 1).toString()
        if (status == "1") tripDetails!!.logincount = count else tripDetails!!.logoutcount = count
        dbhelper.updateEmpData("STATUS", status, details.empid)
        dbhelper.updateTripMasterData(column, count, tripDetails!!.tripcode)
        showToast("Employee Status Updated for " + details.name)
        refreshRecyclerView(false)
        // The acknowledgement comes from the last field: "^A9" splits into "" and "A9", and "A9"
        // is framed and written back.
        val ack = data[data.size - 1].split("^")
        if (ack.size > 1) GPRSService().write(helper!!.frameCMDAck(ack[1]))
    }

    @SuppressLint("SetTextI18n")

    companion object {
        private const val SYSTEM_MESSAGE = "Greeting"
        private const val USER_MESSAGE = "Message"
        /**
         * Shared by every instance of this screen. onResume rebuilds it before the client
         * connects, so subscribe always finds a listener.
         */
        private var mMessageListener: MessageListener? = null
        private const val REQUEST_RESOLVE_ERROR = 1002

        private val sGson = Gson()
        /**
         * Static so that LongOperation can frame its log packets through the companion. onCreate
         * replaces it each time a screen is created.
         */
        private var newhelper: Helper? = null
        // Click handler of the add-employee dialog: adds the typed employee ID unless it is empty or already stored.
        private fun handleAddEmployeeClick(
            inputEditText: EditText,
            activity: EmsTripStart,
            bottomDialog: Dialog,
            view: View
        ) {
            val inputText = inputEditText.text.toString().trim({ it <= ' ' })
            activity.hideKeypad()
            if (!TextUtils.isEmpty(inputText)) {
                if (bottomDialog.isShowing) bottomDialog.dismiss()
                // The duplicate check runs against the local employee table. An id already stored
                // is refused with a toast, without any server call.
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

        /**
         * `message!!` throws on a null message. The text is encoded to UTF-8 bytes and decoded
         * again before Gson maps its JSON onto EmsEmployeeDetails.
         */
        fun fromNearbyMessage(message: Message?): EmsEmployeeDetails {
            // Strip leading and trailing control characters and spaces before parsing
            val nearbyMessageString = String(message!!.content).trim { it <= ' ' }
            return sGson.fromJson(String(nearbyMessageString.toByteArray(Charset.forName("UTF-8"))), EmsEmployeeDetails::class.java)
        }

        /**
         * Serializes the employee as UTF-8 JSON and tags it SYSTEM_MESSAGE, the only type the
         * listener in buildMessageListener turns back into an employee.
         */
        fun newNearbyMessage(mEmployeeDetails: EmsEmployeeDetails): Message {
            return Message(sGson.toJson(mEmployeeDetails).toByteArray(Charset.forName("UTF-8")), SYSTEM_MESSAGE)
        }

    }

    // Acknowledges the trip close command, stops geofencing, clears the trip state and returns home
    private fun closeTripAndGoHome(message: String) {
        val service = GPRSService()
        // The acknowledgement goes out first. A message without "^" throws here, before any trip
        // state has been cleared.
        service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
        if (isMyServiceRunning(GeolocationService::class.java)) {
            stopService(Intent(this, GeolocationService::class.java))
        }
        // These flags and the reached duration are the per-trip settings read by the sheet and the
        // reached-pickup timer. They are reset together with the stored trip details before the
        // home screen opens.
        preference!!.putBoolean("show_ems_reached_pickup", false)
        preference!!.putBoolean("show_ems_feedback", false)
        preference!!.putBoolean("show_emp_verify", false)
        preference!!.putBoolean("show_empotp_popup", false)
        preference!!.putString("ReachedLocationDuration", "0")
        preference!!.clearEMSTripDetails()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    // Marks the employee as no-show when the message belongs to the current trip, then acknowledges it
    private fun markEmployeeNoShow(split: Array<String>, emsEmployeeDetails: EmsEmployeeDetails, message: String) {
        // For this command, field 1 is the trip code and field 3 the employee id. Example:
        // "$SUNEMSEMPNOSHOW|T1|x|E7|^A9" marks E7 as "-1", raises noshowcount from "0" to "1", and
        // acknowledges "A9".
        if (tripDetails!!.tripcode.contains(split[1])) {
            emsEmployeeDetails.status = "-1"
            val noshowcount = tripDetails!!.noshowcount.toInt() + 1
            dbhelper!!.updateTripMasterData("NOSHOW", noshowcount.toString(), split[1])
            tripDetails!!.noshowcount = noshowcount.toString()
            dbhelper!!.updateEmpData("STATUS", "-1", split[3])
            showAlertDialog("Alert", "Employee Status Updated To NoShow ..", true, true,
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }, null)
            refreshRecyclerView(true)
            // The acknowledgement is sent only when the trip matches; a message for another trip
            // is left unanswered.
            val service = GPRSService()
            service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
        }
    }

    /**
     * Stores the token from field 2 for the employee in field 1, in both the row and the in-memory
     * record, then acknowledges and redraws. Unlike the status commands, this one makes no
     * trip-code check.
     */
    private fun updateEmployeeDeviceToken(data: Array<String>, emsEmployeeDetails: EmsEmployeeDetails, message: String) {
        dbhelper!!.updateEmpData("DEVICETOKEN", data[2], data[1])
        emsEmployeeDetails.devicetoken = data[2]
        showToast("Employee DeviceToken Updated for " + emsEmployeeDetails.name)
        val service = GPRSService()
        service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
        refreshRecyclerView(false)
    }

    // Marks the employee as cancelled when the message belongs to the current trip, then acknowledges it
    private fun markEmployeeCancelled(split: Array<String>, emsEmployeeDetails: EmsEmployeeDetails, message: String) {
        // "-2" is one of the three end states that setBottomsheetUINEW refuses to open. The cancel
        // counter is written to the CANCEL column, and the acknowledgement goes out before the
        // in-memory counter is raised.
        if (tripDetails!!.tripcode.contains(split[2])) {
            emsEmployeeDetails.status = "-2"
            dbhelper!!.updateEmpData("STATUS", "-2", split[3])
            val cancelcount = tripDetails!!.cancelcount.toInt() + 1
            dbhelper!!.updateTripMasterData("CANCEL", cancelcount.toString(), split[2])
            val service = GPRSService()
            service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
            tripDetails!!.cancelcount = cancelcount.toString()
            refreshRecyclerView(false)
        }
    }

    /**
     * Handles the TripAddNewEmployee reply. When Status is true, field 3 of the "|"-separated
     * Response is the employee's "~" record; it is built under the current trip code and passed to
     * showVerifyaDialog on the UI thread. When Status is false, the Response text is shown. A
     * reply containing "Force Closed" also clears the local trip master and per-trip flags and
     * returns to the home screen. Parse errors are printed and ignored.
     */
    private fun processNewEmployeeRes(response: JSONObject) {
        try {
            val status = response.getBoolean("Status")
            if (status) {
                val responsevalue = response.getString("Response")
                val split_array = responsevalue.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val emplist_arr = split_array[3].split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
               val emsEmployeeDetails = EmsEmployeeDetails(emplist_arr,tripDetails!!.tripcode)
                runOnUiThread {
                    showVerifyaDialog(emsEmployeeDetails)
                }

            } else {
                helper!!.showToastMsg(response.getString("Response"))
                val responsemsg = response.getString("Response")
                if(responsemsg.contains("Force Closed")){
                    dbhelper!!.deleteEmsTripMaster()
                    preference!!.putBoolean("show_ems_reached_pickup", false)
                    preference!!.putBoolean("show_ems_feedback", false)
                    preference!!.putString("ReachedLocationDuration", "0")
                    preference!!.putBoolean("show_emp_verify", false)
                    preference!!.putBoolean("show_empotp_popup", false)
                    preference!!.clearEMSTripDetails()
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logout feedback dialog. The comment field, its label and the AC toggle are hidden, so only
     * the star rating and, for low ratings, the reason list take input. Reasons come from the
     * "ems_feedback_list" preference split on "|", with five built-in reasons as the default. The
     * list allows several checked items at once.
     */
    private fun showEmpFeedbackDialog(){
        try{
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_emp_feedback)
            val toggle_acoption = dialog.findViewById<View>(com.lorralin.rydecaptain.R.id.toggle_acoption)
            toggle_acoption.visibility = View.GONE
            val txt_titletxt = dialog.findViewById<View>(com.lorralin.rydecaptain.R.id.txt_titletxt) as TextView
            txt_titletxt.setText("FeedBack")
            val edt_empidveri = dialog.findViewById<EditText>(com.lorralin.rydecaptain.R.id.edt_empidveri)
            edt_empidveri.hint = "Feedback/Comments"
            edt_empidveri.visibility = View.GONE
            val lbl_view = dialog.findViewById<View>(com.lorralin.rydecaptain.R.id.lbl_view)
            lbl_view.visibility = View.GONE
            val btn_cancel = dialog.findViewById<Button>(com.lorralin.rydecaptain.R.id.btn_cancel)
            btn_cancel.visibility = View.VISIBLE
            val btn_addemployee = dialog.findViewById<Button>(com.lorralin.rydecaptain.R.id.btn_addemployee)
            dialog.findViewById<View>(com.lorralin.rydecaptain.R.id.reason_list).visibility = View.GONE
            val rating: RatingBar = dialog.findViewById(com.lorralin.rydecaptain.R.id.rating)
            selectedreason = "NA"
            ratingst = "0"
            reason_list = dialog.findViewById<ListView>(com.lorralin.rydecaptain.R.id.reason_list)
            val txt_ratingcomments = dialog.findViewById<TextView>(com.lorralin.rydecaptain.R.id.txt_ratingcomments)
          val empfeedbacklist = preference!!.getString("ems_feedback_list","Driver Behaviour|Vehicle Condition|On Time Pickup|AC Working Condition|Abiding Traffic Rules")

          val reason_array = empfeedbacklist.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
          reasonarraylist.clear()
          reasonarraylist.addAll(reason_array.toList())
          val adap = ArrayAdapter(this,
                android.R.layout.simple_list_item_multiple_choice, reasonarraylist)
            reason_list!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            reason_list!!.adapter = adap;
            try
            {
                // Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only
                // selected stars are tinted. A drawable that is not a LayerDrawable throws on the
                // cast, and the catch skips the tint.
                val stars = rating.progressDrawable as LayerDrawable
                stars.getDrawable(2).setColorFilter(Color.parseColor("#FBAA01"), PorterDuff.Mode.SRC_ATOP)
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            txt_ratingcomments.setText("Select Rating")
            rating.rating = 0f
            // Ratings 0 to 2 show the reason list with the caption "Select Rating" or "Poor".
            // Ratings 3 to 5 change only the caption and leave the list as it was.
            rating.setOnRatingBarChangeListener{ ratingBar, rating, b ->
              ratingst = rating.toInt().toString()
              if(ratingst!!.contentEquals("0")){
                txt_ratingcomments.setText("Select Rating")
                reason_list!!.setVisibility(View.GONE)
              } else if(ratingst!!.contentEquals("1")){
                txt_ratingcomments.setText("Poor")
                reason_list!!.setVisibility(View.VISIBLE)
              } else if(ratingst!!.contentEquals("2")){
                txt_ratingcomments.setText("Poor")
                reason_list!!.setVisibility(View.VISIBLE)
              } else if(ratingst!!.contentEquals("3")){
                txt_ratingcomments.setText("Average")
              } else if(ratingst!!.contentEquals("4")){
                txt_ratingcomments.setText("Good")
              }else if(ratingst!!.contentEquals("5")){
                txt_ratingcomments.setText("Excellent")
              }
            }

            btn_addemployee.setOnClickListener{
                     try{
                        // Ratings 0, 1 and 2 require at least one checked reason. The text starts
                        // with ";", the current selectedreason, ";", the rating, ";" and the
                        // hidden comment, and then each checked reason plus ",". Example with the
                        // default list: a first submit at rating "2" with the first and third
                        // reasons checked builds ";NA;2;Driver Behaviour,On Time Pickup,". The
                        // step below then removes the trailing comma.
                        if(ratingst.contentEquals("0") || ratingst.contentEquals("1") || ratingst.contentEquals("2")){
                            var lengthSiz = reason_list!!.getCount()
                            var lengthSizval = lengthSiz-1
                            var responsemessage:String = ";"+selectedreason+";"+ratingst+";"+edt_empidveri.text.toString();
                            for(i in 0..lengthSizval){
                                if(reason_list!!.isItemChecked(i)){
                                    var fullString: String = reason_list!!.getItemAtPosition(i).toString()
                                    responsemessage = responsemessage+fullString+","
                                }
                            }
                            selectedreason = responsemessage
                            if(selectedreason.length>3){
                                selectedreason =  selectedreason.substring(0, selectedreason.length - 1);
                            }
                            // With no reason checked, a toast appears, the dialog stays open and
                            // nothing is sent.
                            if(reason_list!!.checkedItemCount == 0)
                            {
                                Toast.makeText(this, "Please select feedback/comments for low rating", Toast.LENGTH_SHORT).show()
                            }else{
                                sendEmpFeedbackRequest(selectedreason)
                                dialog.dismiss();
                            }
                        }else{
                            // Ratings of 3 and above send an empty reason and close the dialog
                            // straight away.
                            selectedreason = ""
                            sendEmpFeedbackRequest(selectedreason)
                            dialog.dismiss();
                        }
                    } catch(e:Exception){
                        e.printStackTrace()
                    }
            }
            btn_cancel.setOnClickListener{
                dialog.dismiss()
            }
            dialog.show()
        } catch(e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Records the vehicle position for an employee event and reports whether a position was
     * available. Drop-shift logins and pick-shift logouts return true at once without recording
     * anything. Otherwise a fix from GpsdataElements is used when its latitude is non-zero and it
     * is less than a minute old (60 000 ms). If not, the current location is requested, and when
     * none is available the method shows a toast and returns false.
     */
    private fun saveGoogleLatlon(apicallname:String): Boolean {
        var result = true
        if(tripDetails!!.shifttype.trim().toLowerCase().contains("drop") && (apicallname=="SUNEMPLOGIN")){
            return result
        }
        else if(tripDetails!!.shifttype.trim().toLowerCase().contains("pick") && (apicallname=="SUNEMPLOGOUT")){
            return result
        }else{
            var latitude: Double? = 0.0
            var longitude: Double? = 0.0
            //Geolocationdata
            if(GpsdataElements.latitude!=0.0 && (GpsdataElements.time > (Calendar.getInstance().getTimeInMillis() - 1 * (60 * 1000)))){
                latitude = GpsdataElements.latitude
                longitude= GpsdataElements.longitude
            }else{
                val location = Locations.getCurrentLocation(this)
                if (location == null) {
                    showToast(resources.getString(R.string.error_location))
                    return false
                } else {
                    latitude = location.latitude
                    longitude = location.longitude
                }
            }
            // Positions accumulate in TRIPLATLON as "lat,lon|" entries; for example "12.9,77.6|"
            // is appended after any earlier ones. A zero latitude records nothing and returns
            // false, which stops updateEmployeeStatus from sending.
            if (latitude != 0.0) {
                val tripLatlon = preference!!.getString("TRIPLATLON", "") + latitude + "," + longitude + "|"
                preference!!.putString("TRIPLATLON", tripLatlon)

            } else
                result = false
            return result
        }
    }

    // After TripAddNewEmployee: the employee joins the list and the trip's rows, and the driver is told.
    private fun showVerifyaDialog(details: EmsEmployeeDetails) {
        // The local check keeps an employee that a server push already added from appearing twice.
        // The confirmation alert is shown either way.
        if (!dbhelper.checkEmployeeExist(details.empid)) {
            employeeDetails.add(details)
            dbhelper.insertEmsEmpDetails(details)
            refreshRecyclerView(true)
        }
        showAlertDialog("Alert", details.name + " has been added to the trip..", true, true, { dialog, _ -> dialog.dismiss() }, null)
    }

    // Sends the selected employee's logout feedback, then goes on with the logout.
    private fun sendEmpFeedbackRequest(reason: String) {
        GPRSService().write(helper!!.frameEmployeeFeedback(selectedEmployee!!.empid, selectedEmployee!!.name,
            selectedEmployee!!.tripcode, "NA", ratingst, reason))
        // With GPS off, the feedback is still sent, but the logout step does not start.
        if (Locations.isGPSTurnedOn(this)) {
            if (preference!!.getBoolean("LOGOUTOTPSTATUS", false)) showEmpVerificationDialog() else updateEmployeeStatus("2")
        }
    }

    // The trip tables this screen works on: PlannedEmsTripStart swaps in the planned master table.
    protected open fun tripDatabase() = DatabaseHelper(this)

    // The summary screen opened once the trip has ended.
    protected open fun endScreen(): Class<*> = EmsTripEnd::class.java

    /**
     * Applies the same button rules as setBottomsheetUINEW but leaves the sheet state unchanged;
     * updateReachedPickupStatus uses it to redraw a sheet that is already open. Statuses "-1", "2"
     * and "-2" are end states and only produce a toast.
     */
    private fun setBottomsheetUI(employee: EmsEmployeeDetails?) {
        val data = employee!!
        if(data.status==("-1") || data.status==("2") || data.status==("-2")){
            helper.showToastMsg("Employee Status Are Updated")
            return
        }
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
        // For an employee not yet logged in: on a pick shift with show_ems_reached_pickup on, the
        // reached button replaces login until the "Empid_<id>" trip flag is set. Once it is set,
        // login comes back.
        if (data.status != "1") {
            if (tripDetails!!.shifttype.trim({ it <= ' ' }).toLowerCase().contains("pick")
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
            // For a logged-in employee ("1"), call, no-show and login give way to logout. On pick
            // shifts navigation becomes invisible, and the signature button stays hidden unless
            // SIGNATURESTATUS is on.
            txtEmpcall.visibility = View.GONE
            txtEmpnoshow.visibility = View.GONE
            if (tripDetails!!.shifttype.toLowerCase().startsWith("pick")) {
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
        txtEmpshifttime.text = tripDetails!!.shifttime
        txtEmptriptime.text = data.pickuptime
        // Any gender text that starts with "M" after trimming and upper-casing shows Male;
        // anything else, including empty text, shows Female. The call branch of onClick reads this
        // label back.
        if (data.gender.trim({ it <= ' ' }).toUpperCase()
                .startsWith("M")
        ) txtGender.text = "Male" else txtGender.text = "Female"
        txtAddress.text = data.address
    }

    /**
     * Entry point for list taps and the alert push. It expands the sheet, or hides it for
     * employees in an end state, and then applies the same rules as setBottomsheetUI.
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
            if (tripDetails!!.shifttype.trim({ it <= ' ' }).toLowerCase().contains("pick")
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
            if (tripDetails!!.shifttype.toLowerCase().startsWith("pick")) {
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
        txtEmpshifttime.text = tripDetails!!.shifttime
        txtEmptriptime.text = data.pickuptime
        if (data.gender.trim({ it <= ' ' }).toUpperCase()
                .startsWith("M")
        ) txtGender.text = "Male" else txtGender.text = "Female"
        txtAddress.text = data.address
    }

    /**
     * Feedback submit for a dialog that has a typed comment. The star count comes from ratingst,
     * and zero stars only asks for a rating. Below 3 stars, the checked positions are read from
     * reason_list's SparseBooleanArray and joined with trailing commas; for example, positions 0
     * and 3 of the default list give "Driver Behaviour,AC Working Condition,". A comment and at
     * least one reason are then both required. The packet is framed once for the log and again for
     * sending, and with GPS on the verification dialog follows.
     */
    private fun handleFeedbackSubmit(activity : EmsTripStart, feedbackView: EditText,
                                     dialogFeedback: Dialog, src: android.view.View) {

        activity.hideKeypad()
        val stars = activity.ratingst.toFloat()
        if(stars > 0f) {
            if(stars < 3f) {
                Log.e("Rating____",">>>>>>"+stars)
                activity.selectedreason = ""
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
                    activity.selectedreason = activity.selectedreason +
                                              selectedItems[i] + ","

                    Log.e("selectedreason_____",">>>"+activity.selectedreason!!)
                }
            }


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
                        if (Locations.isGPSTurnedOn(activity)) {
                            activity.showEmpVerificationDialog()
                        }
                    }

                }
        }
            else{
                // From 3 stars up, the comment is sent as "NA" together with whatever
                // selectedreason currently holds, and the dialog closes at once.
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
    /**
     * Verification dialog reusing dialog_add_employee with its cancel button hidden, so it closes
     * on a correct code or on Back.
     */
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
            EmpAcStatus = 0
            val toggleacToggle: ToggleButton = dialog.findViewById<ToggleButton>(R.id.toggle_acoption)
            // The handler sets the checked state itself from EmpAcStatus, so each tap alternates
            // the value between 0 and 1, whatever state the button toggled to.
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
            // A visibility of 0 is View.VISIBLE. For a logged-in employee (status containing "1"),
            // the AC choice is not offered and EmpAcStatus stays 0.
            if (((selectedEmployee!!.status.trim { it <= ' ' }).contains("1")) && (toggleacToggle.visibility == 0)) {
                toggleacToggle.visibility = View.GONE
            }

            dialogayes.setOnClickListener {
                hideKeypad()
                val empID = edt_empid.text.toString().trim { it <= ' ' }

                if (!TextUtils.isEmpty(empID)) {

                    // Status "0" expects the login code, status "1" the logout code
                    if (selectedEmployee!!.status == "0") {
                        // Codes are compared ignoring case. A code that matches neither the login
                        // code at status "0" nor the logout code at status "1" falls through to
                        // the toast, and the dialog stays open.
                        if (selectedEmployee!!.loginotp.equals(empID, ignoreCase = true)) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            updateEmployeeStatus("1")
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
            // A failure while building the dialog is printed and also reported to the server
            // through the error-log packet.
            val frameErrorLogs = helper!!.frameErrorLogs("Dialog Error_ " + e.message)
            GPRSService().write(frameErrorLogs)
            e.printStackTrace()
        }

    }

    /**
     * Closes the extras dialog and, only when isEdited is true and an item is given, finishes the
     * trip with "driver|contact|vehicle". Blank fields become "0"; for example, a blank name,
     * contact "98" and a blank vehicle give "0|98|0".
     */
    private fun finishExtrasDialog(dialog: Dialog, editTextVendorDriverName: EditText,
                                   editTextVendorContactNumber: EditText,
                                   editTextVendorVehicleNumber: EditText, activity: EmsTripStart,
                                   isEdited: Boolean, finishedItem: EmsTripDetails?) {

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
                activity.finishEmsTrip(finishedItem, "$finalEtVendorDrivername|$finalEtVendorContactNumber|$finalEtVendorVehicleNumber")
            }

        }
    }

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts. When the signature screen returns RESULT_OK, the list is redrawn so the employee's
     * new state shows.
     */
    private var refreshLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshRecyclerView(true)
            }
        }

    /**
     * Every click runs through both when blocks, and createVibration fires before each one, so a
     * handled click vibrates twice.
     */
    override fun onClick(view: View) {
        createVibration()
        when (view.id) {
            // With GPS off, the login button does nothing. With LOGINOTPSTATUS on, the driver must
            // enter the employee's login code first.
            R.id.txt_emploginopt -> {
                if (Locations.isGPSTurnedOn(this)) {
                    if (preference!!.getBoolean("LOGINOTPSTATUS", false)) {
                        showEmpVerificationDialog()
                    } else {
                        updateEmployeeStatus("1")
                    }
                }
            }
            // When show_ems_feedback is on, the rating dialog comes before logout. Its submit then
            // applies the same GPS and logout-code rules as the else branch here.
            R.id.txt_emplogoutopt -> {
                if (preference!!.getBoolean("show_ems_feedback", false)) {
                    showEmpFeedbackDialog()
                } else {
                    if (Locations.isGPSTurnedOn(this)) {
                        if (preference!!.getBoolean("LOGOUTOTPSTATUS", false)) {
                            showEmpVerificationDialog()
                        } else {
                            updateEmployeeStatus("2")
                        }
                    }
                }
            }
            R.id.txt_empverify -> PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_veriftyEmpStatus,
                { onClickVerify(this, it) }, R.string.btn_send, R.string.btn_cancel)
            R.id.txt_empnoshowopt -> PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_updatenoshow,
                { onClickResetStatus(this, it) }, R.string.btn_send, R.string.btn_cancel)
            R.id.txt_empcallnowopt -> {
                if (selectedEmployee == null) {
                    showToast("Please Try Again..")
                    return
                }
                // The call request is logged to the server before the number is checked, and
                // numbers starting with "000" are refused. With masking on and EMSEMPWISECALLMASK
                // on, only employees shown as Female get the masked call. With EMSEMPWISECALLMASK
                // off, every call is masked. With masking off, the phone dials directly.
                GPRSService().write(helper!!.frameEmsAlerts("Call Requested to mobile number : ${selectedEmployee!!.mobileno}",
                    selectedEmployee!!.tripcode, selectedEmployee!!.empid))
                if (selectedEmployee!!.mobileno.startsWith("000")) {
                    showMsg("Invalid Mobile Number")
                } else {
                    if (preference!!.getBoolean("EMSCALLMASKSTATUS", false)) {
                        if (preference!!.getBoolean("EMSEMPWISECALLMASK", false)) {
                            if (txtGender!!.text.toString().trim { it <= ' ' } == "Female") {
                                CallEmployee(selectedEmployee!!.mobileno)
                            } else {
                                helper!!.makeCall(this, selectedEmployee!!.mobileno)
                            }
                        } else {
                            CallEmployee(selectedEmployee!!.mobileno)
                        }
                    } else {
                        helper!!.makeCall(this, selectedEmployee!!.mobileno)
                    }
                }
            }
            R.id.txt_navigate -> showNavigation()
            // The employee id goes to the signature screen as the EmpID extra, and the result
            // comes back through refreshLauncher.
            R.id.fab_signature -> refreshLauncher.launch(Intent(this, GetSignature::class.java).putExtra("EmpID", selectedEmployee!!.empid))
        }
        createVibration()
        when (view.id) {
            R.id.txt_tripfinish -> confirmfinish()
            R.id.txt_qrcode -> showQRImage()
            R.id.txt_callcenter -> {
                // Call-centre number from the device details, "0" when none is stored.
                val callCenterNumber = preference!!.getDeviceDetails("CALLCONTACT", "0")
                helper!!.makeCall(this, callCenterNumber)
            }
            R.id.txt_sos -> sendSOSAlert()
            // The list dialog opens only when at least one employee is loaded.
            R.id.txt_empcount -> if (employeeDetails.size > 0) {
                showEmployeeList()
            } else {
                showToast("No Employees Added")
            }
            R.id.txt_map -> showMapNavigation()
            R.id.txt_newemp -> showAddEmployeeDialog()
        }

    }

    /**
     * Status "1" is login, "2" is logout and "-1" is no-show; any other value builds no packet and
     * sends nothing.
     */
    private fun updateEmployeeStatus(status: String) {
        val jsonObject = JSONObject()
        packet = ""
        try {
            if (status == "-1") {
                packet =
                    helper!!.employeeStatus(selectedEmployee!!.empid, txttriprouteid!!.text.toString().trim { it <= ' ' }, EmpAcStatus)
            } else if (status == "1") {
                val currentTime = "SUNEMPLOGIN"
                if (saveGoogleLatlon(currentTime)) {
                    // The first login of the trip fixes the first pickup point and odometer. Later
                    // logins find firstpickuplat no longer "0" and leave these values alone.
                    if (tripDetails!!.firstpickuplat == "0") {
                        tripDetails!!.firstpickuplat = java.lang.Double.toString(GpsdataElements.latitude)
                        tripDetails!!.firstpickuplon = java.lang.Double.toString(GpsdataElements.longitude)
                        tripDetails!!.firstpickupkm = helper!!.getGpsOdometer()
                    }
                    // Login and logout use the same packet builder and differ only in the event
                    // name. EmpAcStatus carries the AC choice from the verification dialog.
                    packet = helper!!.employeeLogStatus(selectedEmployee!!.empid, 1, currentTime, 0, txttriprouteid!!
                        .text.toString().trim { it <= ' ' }, EmpAcStatus)
                }
            } else if (status == "2") {
                val currentTime = "SUNEMPLOGOUT"
                if (saveGoogleLatlon(currentTime)) {
                    packet = helper!!.employeeLogStatus(selectedEmployee!!.empid, 1, currentTime, 0, txttriprouteid!!
                        .text.toString().trim { it <= ' ' }, EmpAcStatus)
                }
            }
            jsonObject.put("EmpStatusCMD", packet)
        } catch (e: Exception) {
            GPRSService().write(helper!!.frameErrorLogs("Packet Error_ " + e.message))
            e.printStackTrace()
        }
        // Without a position no packet is built, and nothing is sent.
        if (packet.isEmpty()) return

        // The reply must carry LogoutOtp and EmpId. The in-memory employee and counter change
        // first, for example logoutcount "1" becoming "2" for status "2". The trip master is then
        // saved, and only after that the employee row, whose callback hides the sheet and redraws
        // the list.
        RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    selectedEmployee!!.status = status
                    selectedEmployee!!.logoutotp = response.getString("LogoutOtp")
                    runOnUiThread {
                        when (status) {
                            "1" -> tripDetails!!.logincount = (tripDetails!!.logincount.toInt() + 1).toString()
                            "2" -> tripDetails!!.logoutcount = (tripDetails!!.logoutcount.toInt() + 1).toString()
                            "-1" -> tripDetails!!.noshowcount = (tripDetails!!.noshowcount.toInt() + 1).toString()
                        }
                        dbhelper!!.insertEmsTripMasterAsync(tripDetails) { result, success ->
                            try {
                                dbhelper!!.updateEmployeeNewStatus(response.getString("EmpId"),
                                    response.getString("LogoutOtp"), status) { s, b ->
                                        sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                                        refreshRecyclerView(false)
                                    }
                            } catch (e: Exception) {
                                GPRSService().write(helper!!.frameErrorLogs("Json_Parse " + e.message))
                                e.printStackTrace()
                            }
                        }
                    }
                } catch (e: Exception) {
                    GPRSService().write(helper!!.frameErrorLogs("Response Error_ " + e.message))
                    e.printStackTrace()
                }
            }

            // A failed request changes nothing locally and only shows the error text.
            override fun onFailure(errorString: String) {
                showToast(errorString)
            }
        }).makeRequest("UpdateEmployeeStatus", jsonObject)
    }

    /**
     * The client is built once, but the listener is rebuilt before every connect, so onConnected
     * always subscribes with a current listener. Returning here stops the chat-head overlay that
     * showNavigation started. The geofence service starts only when it is not already running and
     * EMSGEOFENCESTATUS is on (on by default). Only the start used below API 26 passes the trip id
     * as EMSTRIPCODE.
     */
    override fun onResume() {
        super.onResume()
        buildGoogleApiClient()
        buildMessageListener()
        mGoogleApiClient!!.connect()
        EnableGps(this)
        if (isMyServiceRunning(ChatHeadService::class.java)) {
            stopService(Intent(this, ChatHeadService::class.java))
        }
        if (!isMyServiceRunning(GeolocationService::class.java)) {
            if (preference!!.getBoolean("EMSGEOFENCESTATUS", true)) {
                if (Build.VERSION.SDK_INT < 26) {
                    startService(Intent(this, GeolocationService::class.java)
                        .putExtra("EMSTRIPCODE", txttriprouteid!!.text.toString().trim { it <= ' ' }))
                } else {
                    startForegroundService(Intent(this,
                        GeolocationService::class.java))
                }
            }
        }

    }


    /**
     * Encodes "$SUNQRPACKET|<trip id>|<ONESIGNALID>|<FCMTOKENID>|#", with "N/A" for either stored
     * id that is missing, as a 380-pixel code at the highest error-correction level. Returns null
     * when encoding fails, which leaves the dialog's image empty.
     */
    private fun getQrImage(): Bitmap? {
        var qrImage: Bitmap? = null
        try {
            qrImage = QrGenerator.Builder()
                .content("\$SUNQRPACKET|${txttriprouteid!!.text.toString().intern()}|${preference!!.getString("ONESIGNALID", "N/A")}|" + "${preference!!.getString("FCMTOKENID", "N/A")}|#")
                .qrSize(380)
                .margin(0)
                .color(Color.BLACK) //Qr code's color
                .bgColor(Color.WHITE) //background color
                .ecc(ErrorCorrectionLevel.H) //See ErrorCorrectionLevel
                .overlaySize(100) //The size of the overlay if the overlay exists
                .overlayAlpha(255) //The alpha of the overlay if the overlay exists
                .encode()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return qrImage
    }


    /**
     * Order matters here. Views and listeners come first, then the database from tripDatabase,
     * because LongOperation reads dbhelper. The adapter receives the employeeDetails list itself,
     * so the background load only has to add rows and refresh. DEVICESTATUS is set to "4", and the
     * trip id label is filled from TRIPID before the load starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ems_trip_start)
        initializeViews()
        setOnClickListeners()
        dbhelper = tripDatabase()
        newhelper = Helper(this)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view_empdetails)
        mAdapter = EmsTripListAdapter(employeeDetails, this)
        val manager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = manager
        recyclerView!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        preference!!.putString("DEVICESTATUS", "4")
        initializeValues()
        try {
            LongOperation(this).execute("")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search that returns the first employee with exactly this id, or null. Callers treat
     * null as a message about someone who is not on this trip.
     */
    private fun getEmployeeData(id: String): EmsEmployeeDetails? {

        for (index in employeeDetails.indices) {
            if (employeeDetails[index].empid == id) {
                return employeeDetails[index]
            }
        }
        return null

    }

    /**
     * Posts the reached time and vehicle position for the selected employee. When Status is true,
     * the "Empid_<id>" flag is set, which makes setBottomsheetUI swap the reached button for
     * login, and the id joins selected_ids.
     */
    private fun updateReachedPickupStatus() {
        val `object` = JSONObject()
        try {
            `object`.put("ShiftId", helper!!.shiftId)
            `object`.put("TripCode", tripDetails!!.tripcode)
            `object`.put("EmployeeID", selectedEmployee!!.empid)
            `object`.put("EmpLocationReachedTime", helper!!.currentDateTime())
            `object`.put("UnitNO", helper!!.imeino)
            `object`.put("LAT", GpsdataElements.latitude)
            `object`.put("LON", GpsdataElements.longitude)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mngr = RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    val status = response.getBoolean("Status")
                    if (!status) {
                        Toast.makeText(this@EmsTripStart, "server connection error", Toast.LENGTH_SHORT).show()
                        return
                    }
                    preference!!.setEMSTaxiTripDetails("Empid_" + selectedEmployee!!.empid, true)
                    setBottomsheetUI(selectedEmployee)
                    selected_ids.add(selectedEmployee!!.empid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }

                try {
                    // A fresh Handler and Runnable are created on each successful reach.
                    handler = Handler()
                    // After the configured number of minutes, prompt to move on if the employee has not boarded yet.
                    myRunnable = Runnable {
                        // The check reads the head of selected_ids, which may be an earlier
                        // employee than the one just reached. If that employee is still at "0",
                        // the move-on alert appears; otherwise the head is dropped.
                        val id = selected_ids[0]
                        val details = getEmployeeData(id)
                        if (details!!.status == "0") {
                            shownewAlertDialog()
                        } else {
                            if (selected_ids.size > 0) {
                                selected_ids.removeAt(0)
                            }
                        }
                    }
                    // The wait is given in minutes by ReachedLocationDuration, default "3", so 3 ×
                    // 60 × 1000 = 180 000 ms. closeTripAndGoHome resets it to "0", which runs the
                    // check at once. A non-numeric value throws, and then no timer is set.
                    val time = preference!!.getString("ReachedLocationDuration", "3").toInt()
                    handler!!.postDelayed(myRunnable!!, (time * 60 * 1000).toLong())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(errorString: String) {
                Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
            }
        })
        mngr.makeRequest("UpdateEmployeeReachedTime", `object`)
    }

    /**
     * Reports leaving the given employee's point. On success, the head of selected_ids is removed;
     * shownewAlertDialog passes that head as the id.
     */
    private fun updateLocationLeavingStatus(id: String) {
        val `object` = JSONObject()
        try {
            `object`.put("ShiftId", helper!!.shiftId)
            `object`.put("TripCode", tripDetails!!.tripcode)
            `object`.put("EmployeeID", id)
            `object`.put("EmpLocationLeavingTime", helper!!.currentDateTime())
            `object`.put("UnitNO", helper!!.imeino)
            `object`.put("LAT", GpsdataElements.latitude)
            `object`.put("LON", GpsdataElements.longitude)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mngr = RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    val status = response.getBoolean("Status")
                    if (status) {
                        if (selected_ids.size > 0) {
                            selected_ids.removeAt(0)
                        }
                    } else {
                        Toast.makeText(this@EmsTripStart, "server connection error", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(errorString: String) {
                Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
            }
        })
        mngr.makeRequest("UpdateEmployeeSetLocationStatus", `object`)
    }

    override fun messageReceived(message: String) {
        processServerCommand(message)
        // Touch-card messages need seven comma fields; anything shorter throws here and is skipped.
        try {
            processTouchMessage(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles comma-separated touch-card messages whose field 0 is "SUNEMPTOUCH", ignoring case.
     * Any other first field returns at once.
     */
    private fun processTouchMessage(data: String) {
        val msgArray = data.split("[,]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (!msgArray[0].equals("SUNEMPTOUCH", ignoreCase = true)) return
        // Field 6 is the kind and field 5 the text to show. Kinds "2" and "3" only show that text.
        // Kind "5" changes an employee's status, with fields read according to
        // EMPLOYEESTATUSSCANTYPE. Any other kind does nothing.
        when (msgArray[6]) {
            "2" -> runOnUiThread {
                showAlertDialog("", msgArray[5], true, false, { dialog, _ -> dialog.dismiss() }, null)
            }
            "3" -> runOnUiThread {
                showAlertDialog("", msgArray[5], true, false, { dialog, _ -> dialog.dismiss() }, null)
            }
            "5" -> if (preference!!.getString("EMPLOYEESTATUSSCANTYPE", "0") == "0") {
                // Scan type "0": field 2 is the employee id and field 1 the trip. The first
                // matching employee moves from "0" to "1" (login) or from "1" to "2" (logout),
                // with the counter, both rows and the packet updated. Example:
                // "SUNEMPTOUCH,T1,E7,a,b,hi,5" moves E7 one step on trip T1.
                for (employeeDetails in this.employeeDetails) {
                    if (msgArray[2] == employeeDetails.empid) {
                        Log.e("TOUCH Activity", "ACITVITY  : " + employeeDetails.status)
                        runOnUiThread {
                            if (employeeDetails.status == "0") {
                                employeeDetails.status = "1"
                                val logincount = Integer.parseInt(tripDetails!!.logincount) + 1
                                dbhelper!!.updateEmpData("STATUS", "1", msgArray[2])
                                dbhelper!!.updateTripMasterData("LOGIN", logincount.toString(), tripDetails!!.tripcode)
                                tripDetails!!.logincount = logincount.toString()
                                val gprsService = GPRSService()
                                gprsService.write(helper!!.employeeLogStatus(msgArray[2], 1, "SUNEMPLOGIN", 0, msgArray[1], 0))
                            } else if (employeeDetails.status == "1") {
                                employeeDetails.status = "2"
                                val logoutcount = Integer.parseInt(tripDetails!!.logoutcount) + 1
                                dbhelper!!.updateEmpData("STATUS", "2", msgArray[2])
                                dbhelper!!.updateTripMasterData("LOGOUT", logoutcount.toString(), tripDetails!!.tripcode)
                                tripDetails!!.logoutcount = logoutcount.toString()
                                val gprsService = GPRSService()
                                gprsService.write(helper!!.employeeLogStatus(msgArray[2], 1, "SUNEMPLOGOUT", 0, msgArray[1], 0))
                            }
                            // The toast and redraw happen for the matched employee even when its
                            // status was neither "0" nor "1".
                            showToast("Employee Status Updated for " + employeeDetails.name)
                            refreshRecyclerView(false)
                        }
                        break
                    }
                }
            } else {
                // Field 2 is the trip and field 3 the employee whose card was touched.
                for (employeeDetails in this.employeeDetails) {
                    if (msgArray[2] == employeeDetails.tripcode && msgArray[3] == employeeDetails.empid) {
                        // "OAST" logs the employee in and "DAST" logs them out. Each acts only
                        // when the trip field occurs in the current trip code, and each shows
                        // field 5 in a dialog. Other values do nothing.
                        when (msgArray[4]) {
                            "OAST" -> runOnUiThread {
                                if (tripDetails!!.tripcode.contains(msgArray[2])) {
                                    employeeDetails.status = "1"
                                    val logincount = Integer.parseInt(tripDetails!!.logincount) + 1
                                    dbhelper!!.updateEmpData("STATUS", "1", msgArray[3])
                                    dbhelper!!.updateTripMasterData("LOGIN", logincount.toString(), msgArray[2])
                                    tripDetails!!.logincount = logincount.toString()
                                    val gprsService = GPRSService()
                                    gprsService.write(helper!!.employeeLogStatus(employeeDetails.empid, 1, "SUNEMPLOGIN", 0, employeeDetails.tripcode, 0))
                                    showAlertDialog("", msgArray[5], true, true, { dialog, _ -> dialog.dismiss() }, null)
                                    refreshRecyclerView(false)
                                }
                            }
                            "DAST" -> runOnUiThread {
                                if (tripDetails!!.tripcode.contains(msgArray[2])) {
                                    employeeDetails.status = "2"
                                    val logoutcount = Integer.parseInt(tripDetails!!.logoutcount) + 1
                                    dbhelper!!.updateEmpData("STATUS", "2", msgArray[3])
                                    dbhelper!!.updateTripMasterData("LOGOUT", logoutcount.toString(), msgArray[2])
                                    tripDetails!!.logoutcount = logoutcount.toString()
                                    val gprsService = GPRSService()
                                    gprsService.write(helper!!.employeeLogStatus(employeeDetails.empid, 1, "SUNEMPLOGOUT", 0, employeeDetails.tripcode, 0))
                                    showAlertDialog("", msgArray[5], true, true, { dialog, _ -> dialog.dismiss() }, null)
                                    refreshRecyclerView(false)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The alert cannot be cancelled, so the driver must tap OK, which reports leaving for the
     * employee at the head of selected_ids.
     */
    fun shownewAlertDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Move to next pick up point").setCancelable(false).setPositiveButton("ok") { dialog, arg1 ->
                dialog.dismiss()
                val id = selected_ids[0]
                updateLocationLeavingStatus(id)
            }
            alert = builder.create()
            alert!!.setTitle("Alert")
            alert!!.setCancelable(false)
            alert!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setConfiguration()
    }


    /**
     * With an empty list, nothing is redrawn and the count label keeps its old value. isDownSwipe
     * scrolls to the last row and is passed as true where a row may have just been added.
     */
    private fun refreshRecyclerView(isDownSwipe: Boolean) {
        if (employeeDetails.size > 0) {
            mAdapter!!.notifyDataSetChanged()
            if (isDownSwipe) {
                recyclerView!!.scrollToPosition(employeeDetails.size - 1)
            }
            txtempcount!!.text = employeeDetails.size.toString()
        }
    }

    private fun initializeValues() {
        txttriprouteid!!.text = preference!!.getString("TRIPID", "N/A")
    }


    /**
     * javaClass returns the runtime class, so a subclass records its own name rather than this
     * one.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
        preference.putString("LASTACTIVITY", javaClass.name)
    }

    override fun onStart() {
        super.onStart()
    }

    // Connected while in front (onResume), so each return publishes the employee then selected.
    override fun onPause() {
        super.onPause()
        mGoogleApiClient?.disconnect()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The reached-pickup button gets its own listener here instead of going through onClick.
     */
    private fun initializeViews() {
        txtqrcode=findViewById(R.id.txt_qrcode) as TextView
        txtcallcenter=findViewById(R.id.txt_callcenter) as TextView
        txtempcount=findViewById(R.id.txt_empcount) as TextView
        txtnewemp=findViewById(R.id.txt_newemp) as TextView
        txtsos=findViewById(R.id.txt_sos) as TextView
        txttripfinish=findViewById(R.id.txt_tripfinish) as Button
        txttriprouteid=findViewById(R.id.txt_trip_routeid) as TextView

        val layoutSheet=findViewById(R.id.rl_employeeinfo) as RelativeLayout
        btn_reached_pickup=findViewById(R.id.btn_reachedpickup) as TextView
        btn_reached_pickup.setOnClickListener {
            updateReachedPickupStatus()
        }
        txtEmpname=findViewById(R.id.txt_empname) as TextView
        txtEmpshifttime=findViewById(R.id.txt_empshifttime) as TextView
        txtEmptriptime=findViewById(R.id.txt_emptriptime) as TextView
        txtGender=findViewById(R.id.txt_gender) as TextView
        txtAddress=findViewById(R.id.txt_address) as TextView
        txtEmpcall=findViewById(R.id.txt_empcallnowopt) as TextView
        txtEmpnoshow=findViewById(R.id.txt_empnoshowopt) as TextView
        txtNavigate=findViewById(R.id.txt_navigate) as TextView
        fabSignature=findViewById(R.id.fab_signature) as FloatingActionButton
        txtEmpverify=findViewById(R.id.txt_empverify) as TextView
        txtEmploginopt=findViewById(R.id.txt_emploginopt) as TextView
        txtEmplogoutopt=findViewById(R.id.txt_emplogoutopt) as TextView

        // The employee sheet starts hidden and is opened only from code.
        sheetBehavior = BottomSheetBehavior.from(layoutSheet)
        sheetBehavior.state= BottomSheetBehavior.STATE_HIDDEN

        // Dragging the sheet expands it fully instead of letting it slide away
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState==BottomSheetBehavior.STATE_DRAGGING) {
                    sheetBehavior.state=BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Setting even a null click listener makes the view clickable, so taps on the sheet's
        // empty areas are consumed instead of reaching the list beneath it.
        layoutSheet.setOnClickListener(null)

    }

    /**
     * Every control except the reached-pickup button is routed to onClick.
     */
    private fun setOnClickListeners() {
        txtnewemp.setOnClickListener(this)
        txtcallcenter.setOnClickListener(this)
        txtsos.setOnClickListener(this)
        txtempcount.setOnClickListener(this)
        txttripfinish.setOnClickListener(this)
        txtqrcode.setOnClickListener(this)
        findViewById<View>(R.id.txt_map).setOnClickListener(this)
        txtEmpcall.setOnClickListener(this)
        txtEmpnoshow.setOnClickListener(this)
        txtNavigate.setOnClickListener(this)
        fabSignature.setOnClickListener(this)
        txtEmpverify.setOnClickListener(this)
        txtEmploginopt.setOnClickListener(this)
        txtEmplogoutopt.setOnClickListener(this)
    }

    /**
     * Sends the no-show for the selected employee and hides the sheet at once, without waiting for
     * the server's reply.
     */
    private fun onClickResetStatus(ems: EmsTripStart, alertDialog: View) {
        ems.updateEmployeeStatus("-1")
        ems.sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onClickVerify(ems: EmsTripStart, alertDialog: View) {
        ems.verifyEmployee()
    }

    /**
     * Stopping the queue drops any pending image uploads. The pending reached-pickup check is
     * removed so it cannot fire on a closed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        uploadQueue?.stop()
        uploadQueue = null
        try {
            if (handler!= null )
                handler!!.removeCallbacks(myRunnable!!)
        }catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Places a masked call through ConnectCallMasking. The driver's number is the source and the
     * employee's the destination, sent with the trip code and the current position, or "NA"
     * without one. A short employee number is let through when the driver number has at least 10
     * characters; the call is refused only when both are short. The progress dialog is hidden on
     * every outcome, and on success the server's Response text is shown.
     */
    private fun CallEmployee(mobileNo: String) {

        try {

            if (mobileNo.length < 10)
            {
                if (preference!!.getDriverDetails("DRIVERMOBILE").length < 10) {
                    Toast.makeText(this,"Invalid Mobileno",Toast.LENGTH_LONG).show()
                    return
                }
            }


            val json = JSONObject()
            val location = Locations.getCurrentLocation(this)
            var loc= if (location!= null) location.latitude.toString()+","+location.longitude.toString() else "NA"
            json.put("SourceNumber", preference!!.getDriverDetails("DRIVERMOBILE"))
            json.put("DestinationNumber", mobileNo)
            json.put("TripId",selectedEmployee!!.tripcode)
            json.put("Location", loc)
            json.put("AppName","Driver App")

            showProgressDialog("Calling Employee..")

            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = RequestBody.create(JSON, json.toString())
            val apiService = ApiClient.getClient(MyApplication.getInstance()).create(ApiInterface::class.java)
            val callback=apiService.getParamData("ConnectCallMasking",body)
            callback.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    hideProgressDialog()
                    try {
                        if (response.body()!= null) {
                            var mjsonObject = JSONObject(Gson().toJson(response.body()))
                            showToast(mjsonObject.getString("Response"))

                        }else{
                            showToast("Call Failed")
                        }
                    }catch (ex: Exception)
                    {
                        showToast("Call Failed")
                        GPRSService().write(helper!!.frameErrorLogs("Call_Mask_Response "+ex.message))
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showToast("Call Failed")
                    hideProgressDialog()
                }
            })
        }catch (ex: Exception)
        {
            showToast("Call Failed")
            hideProgressDialog()
            GPRSService().write(helper!!.frameErrorLogs("Call_Mask_Parent "+ex.message))
            ex.printStackTrace()
        }
    }

    /**
     * Sends the employee code, id and trip code to DriverAppNotification. The server's Response is
     * always shown, and the sheet closes only when Status is true.
     */
    private fun verifyEmployee()
    {

        val jsonObject = JSONObject()
        try {
            jsonObject.put("EmpCode",selectedEmployee!!.empcode)
            jsonObject.put("EmpId", selectedEmployee!!.empid)
            jsonObject.put("TripCode", selectedEmployee!!.tripcode)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        RequestManager(this, true, "Please Wait", object : ApiResponseInterface {
            override fun onResponse(response: JSONObject) {
                try {
                    showToast(response.getString("Response"))
                    if (response.getBoolean("Status")!!) {
                        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(errorString: String) {
                showToast(errorString)
            }
        }).makeRequest("DriverAppNotification", jsonObject)
    }


    /**
     * Read-only list of names. Tapping a name just closes the dialog.
     */
    private fun showEmployeeList() {

        try {
            val builderSingle = AlertDialog.Builder(this)
            builderSingle.setTitle("Employee List")
            val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)

            for(employeedetail in employeeDetails)
            {
                arrayAdapter.add(employeedetail.name)
            }

            builderSingle.setNegativeButton("OK"){dialog,which->
                dialog.dismiss()
            }

            builderSingle.setAdapter(arrayAdapter) { dialog, which ->
                val getemp = arrayAdapter.getItem(which)
                dialog.dismiss()
            }
            builderSingle.show()

        }catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }


    /**
     * Reads the toggle label after the tap: "AC ON" sets 1, and any other label sets 0.
     */
    private fun onAcToggleClick(toggle_emp_acstatus: ToggleButton, ems: EmsTripStart, alertDialog: View) {

        if(toggle_emp_acstatus.text=="AC ON")
            ems.EmpAcStatus=1
        else
            ems.EmpAcStatus=0

    }

    /**
     * Rating handler for a layout that has a comment field; it stores the rating as float text
     * such as "2.0". Below 3 stars, the reasons, comment, message and label are shown. At 3 stars
     * and above, selectedreason becomes "NA" and the reason list is hidden, and the last block
     * shows the rating message again.
     */
    private fun onRatingChanged(ems: EmsTripStart, txt_ratingmessage: TextView, alertDialog: Dialog, edt_feedback: EditText, rb: RatingBar, v: Float, b: Boolean) {
        ems.ratingst= v.toString()

        if (v.toDouble() == 5.0) {
            txt_ratingmessage.text = "Excellent"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 4.0) {
            txt_ratingmessage.text = "Very Good"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 3.0) {
            txt_ratingmessage.text = "Good"
            ems.reason_list.visibility = View.GONE
            edt_feedback.visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.GONE
        } else if (v.toDouble() == 2.0) {
            txt_ratingmessage.text = "Need Improvement"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.VISIBLE
        } else if (v.toDouble() == 1.0) {
            txt_ratingmessage.text = "Poor"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.lbl_view).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }


        if (v.toDouble() < 3.0) {
            edt_feedback.visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.VISIBLE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }
        else {
            ems.selectedreason = "NA"
            alertDialog.findViewById<View>(R.id.reason_list).visibility = View.GONE
            alertDialog.findViewById<View>(R.id.txt_ratingmessage).visibility = View.VISIBLE
        }
    }

    private fun onFeedbackDismiss(v: Dialog, alertDialog: View) {

        v.dismiss()
    }



    /**
     * Opens a driving route from the current fix through every employee's point. With three
     * employees, the first two become the waypoints "lat1,lon1|lat2,lon2|" and the third is the
     * destination; with one employee there are no waypoints. The intent names the maps app's
     * activity directly, so if that app is missing the launch throws and the catch drops it.
     */
    private fun showMapNavigation()
    {
        try{

            if(employeeDetails.size > 0) {

                // All employees except the last one become waypoints; the last one is the destination
                val locations=StringBuilder()
                if(employeeDetails.size > 1) {
                    for (i in 0..(employeeDetails.size - 2)) {
                        locations.append(employeeDetails[i].emplat)
                        locations.append(",")
                        locations.append(employeeDetails[i].emplon)
                        locations.append("|")
                    }
                }
                var nextep="https://www.google.com/maps/dir/?api=1&origin="+
                        GpsdataElements.latitude+","+ GpsdataElements.longitude+"&destination="+employeeDetails[employeeDetails.size-1].emplat+
                        ","+ employeeDetails[employeeDetails.size-1].emplon+"&travelmode=driving&dir_action=navigate"

                if(locations.isNotEmpty())
                    nextep="$nextep&waypoints=$locations"

                val uri=Uri.parse(nextep)
                val intent= Intent(Intent.ACTION_VIEW,uri)
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity")
                startActivity(intent)

            }else{
                helper!!.showToastMsg("No Employees Added")
            }

        }catch (ex:Exception)
        {
            ex.printStackTrace()

        }
    }

    /**
     * Starts turn-by-turn navigation to the selected employee, after logging the request to the
     * server. An emplat of "0" means no known location and only shows a toast. The chat-head
     * overlay is started before leaving, and onResume stops it again.
     */
    private fun showNavigation(){

        GPRSService().write(helper!!.frameEmsAlerts("Navigation Requested : ${selectedEmployee!!.name}, latlng : ${selectedEmployee!!.emplat},${selectedEmployee!!.emplon}",selectedEmployee!!.tripcode,selectedEmployee!!.empid))
        if (selectedEmployee!!.emplat != "0") {
            if (!isMyServiceRunning(ChatHeadService::class.java)) {
                startService(Intent(this, ChatHeadService::class.java))
            }
            val gmmIntentUri = Uri.parse(String.format(Locale.getDefault(), "google.navigation:q=%s, %s", selectedEmployee!!.emplat, selectedEmployee!!.emplon))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            mapIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // If nothing handles the maps package, a chooser is shown instead.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            } else {
                startActivity(Intent.createChooser(mapIntent,"Open Navigation with..."))
            }
        } else showToast("Employee Location Unavailable..")
    }

    /**
     * List taps open the sheet through the same path as the alert push.
     */
    override fun onItemClick(v: View, empdata: EmsEmployeeDetails) {
        setBottomsheetUINEW(empdata)
    }

    /**
     * The image view exists only after the dialog is shown, so the bitmap is set afterwards. The
     * progress dialog is hidden only when the dialog actually showed.
     */
    private fun showQRImage(){
        showProgressDialog()
        try {
            val builder = AlertDialog.Builder(this@EmsTripStart)
            builder.setTitle("Scan QrCode")
            val view = layoutInflater.inflate(R.layout.dialog_qrimage, null)
            builder.setPositiveButton("Done") { dialog, whichButton -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.setView(view)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.show()
            val qrimage = dialog.findViewById<ImageView>(R.id.img_qrimage)
            qrimage.setImageBitmap(getQrImage())
            if (dialog.isShowing) {
                hideProgressDialog()
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

     /**
      * Asks for confirmation first, then posts the alert packet with the shift id to Alerts. Both
      * the reply text and any error appear in a popup.
      */
     private fun sendSOSAlert() {
        PopUp.showNewAlert(this, R.string.text_alert, R.string.alert_sosalert, {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("AlertCMD", helper!!.sendAlertPacket("1", "1"))
                jsonObject.put("ShiftID", helper!!.shiftId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val requestManager = RequestManager(this@EmsTripStart, true, "Sending Alert", object : ApiResponseInterface {
                @Throws(Exception::class)
                override fun onResponse(response: JSONObject) {
                    PopUp.showNewAlert(this@EmsTripStart, R.string.alert_oops, response.getString("Response"),
                            {}, R.string.btn_ok, -1)
                }

                override fun onFailure(errorString: String) {
                    PopUp.showNewAlert(this@EmsTripStart, R.string.alert_oops, errorString,
                            {}, R.string.btn_ok, -1)
                }
            })
            requestManager.makeRequest("Alerts", jsonObject)
        }, R.string.btn_send, R.string.btn_cancel)

    }
    /**
     * With EXTRASSTATUS on, the extras dialog collects three values first. Otherwise the trip
     * master is loaded and finished with "0|0|0"; if the load fails or returns nothing, the trip
     * is not finished.
     */
    private fun confirmfinish() {
        PopUp.showNewAlert(this, R.string.alert_tripfinish, R.string.alert_closeTrip, { view ->
            if (preference!!.getBoolean("EXTRASSTATUS", false)){
                showExtrasDialog()
            }
            else{
                dbhelper?.selectEmsTripMasterAsync { status, data ->
                    if (status && data != null) {
                        finishEmsTrip(data,"0|0|0")
                    }
                }
            }

        }, R.string.btn_ok, R.string.btn_cancel)
    }

    /**
     * Only the three extras fields and the image upload stay visible; the km, time and mobile
     * fields are hidden.
     */
    private fun showExtrasDialog(){
        try{
            val dialog = Dialog(this@EmsTripStart)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_trip_extras)
            dialog.setCancelable(true)
            val manualkmlayout :EditText
            val timelayout  :EditText
            val mobnolayout :View

            val imgClose : ImageView

            val edt_extras1 : EditText
            val edt_extras2 : EditText
            val edt_extras3 : EditText

            val btnSubmit   : Button
            val btnUploadImg : Button

            /*
            * initialize view controls
            */
            manualkmlayout = dialog.findViewById(R.id.edt_manualkm) as EditText
            timelayout = dialog.findViewById(R.id.edt_datetime) as EditText
            mobnolayout = dialog.findViewById<View>(R.id.edt_mobileno)

            mobnolayout.visibility = View.GONE
            timelayout.visibility = View.GONE
            manualkmlayout.visibility = View.GONE

            edt_extras1 = dialog.findViewById(R.id.edt_extras1) as EditText
            edt_extras2= dialog.findViewById(R.id.edt_extras2) as EditText
            edt_extras3 = dialog.findViewById(R.id.edt_extras3) as EditText

            btnSubmit = dialog.findViewById(R.id.btn_submit) as Button
            btnUploadImg = dialog.findViewById(R.id.btn_uploadimg) as Button

            imgClose = dialog.findViewById(R.id.img_close) as ImageView

            imgClose.setOnClickListener {
                dialog.dismiss()
            }

            btnUploadImg.setOnClickListener {
                captureImage()
            }

            btnSubmit.setOnClickListener {
                // The trip master is reloaded on submit and the typed values are stored on it.
                // Blank values become "0", so "A", "" and "7" give "A|0|7". If there is no master,
                // nothing happens and the dialog stays open.
                dbhelper!!.selectEmsTripMasterAsync { status, data ->
                    data?.let {
                        it.ext1 = edt_extras1.text.toString()
                        it.ext2 = edt_extras2.text.toString()
                        it.ext3 = edt_extras3.text.toString()
                        if (it.ext1.isEmpty()){
                            it.ext1="0"
                        }
                        if (it.ext2.isEmpty()){
                            it.ext2="0"
                        }
                        if (it.ext3.isEmpty()){
                            it.ext3="0"
                        }
                        finishEmsTrip(it,it.ext1+"|"+it.ext2+"|"+it.ext3)
                        dialog.dismiss()
                    }
                }

            }

            dialog.show()

        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

     /**
      * Stamps the end time, odometer and position on the trip, works out the job distance, sends
      * the end command and saves the trip locally.
      */
     private fun finishEmsTrip(tripDetails: EmsTripDetails,s:String){
        val enddatetime = helper!!.currentDateTime()
        val endlattitude = GpsdataElements.latitude.toString()
        val endlongitude = GpsdataElements.longitude.toString()
        val endkm = helper!!.gpsOdometer
        tripDetails.tripendtime = enddatetime
        tripDetails.tripendkm = endkm
        tripDetails.endlatitude = endlattitude
        tripDetails.endlongitude = endlongitude
        var jobkm = (java.lang.Float.parseFloat(helper?.gpsOdometer) - java.lang.Float.parseFloat(tripDetails.getTripstartkm()))
        // GPSKMMULTIPLY is a percentage added on top of the odometer difference. For example, 20.5
        // km with "10" gives 20.5 + 10 × 20.5 / 100 = 22.55, which is then rounded to two
        // decimals.
        jobkm = jobkm + java.lang.Integer.parseInt(preference!!.getDeviceDetails("GPSKMMULTIPLY", "0")) * jobkm /100
        tripDetails.jobkm = helper!!.roundTwoDecimal(jobkm).toString()
        val command = helper!!.frameEmsTripEndCmd(tripDetails,s)
        endTrip(command, tripDetails)
        // The ended trip is saved locally right after the request is made, without waiting for its
        // reply.
        dbhelper!!.insertEmsTripMasterDetails(tripDetails)
    }
    
    /**
     * When Status is true, the trip's employee rows are deleted first. The shift row then gains
     * one job, the trip's minutes and its distance.
     */
    private fun endTrip(command: String, tripDetailsResult: EmsTripDetails) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("TripEndCMD", command)
            RequestManager(this@EmsTripStart, true, "Please Wait", object : ApiResponseInterface {
                override fun onResponse(response: JSONObject) {
                    try {
                        if (response.getBoolean("Status")) {
                            dbhelper!!.deleteEmsEmpDetails(txttriprouteid!!.text.toString().trim { it <= ' ' })
                            dbhelper!!.selectShiftDetailsAsync { status, data ->
                                data.apply {
                                    emsjobcount = (Integer.parseInt(emsjobcount) + 1).toString()
                                    val minutes = java.lang.Float.parseFloat(helper!!.getTimeDiffMin(tripDetailsResult.tripstarttime, helper!!.currentDateTime()))
                                    emsduration = (java.lang.Float.parseFloat(emsduration) + minutes).toString()
                                    val jobkmvalue = java.lang.Float.parseFloat(emsjobkm)
                                    // The trip distance may carry a "km" suffix in any case, which
                                    // is stripped before adding. For example, a stored "40.0" plus
                                    // "22.55 KM" gives 62.55.
                                    val settingTripJobKm = jobkmvalue + java.lang.Float.parseFloat(tripDetailsResult.getJobkm().toLowerCase().replace("km", "").trim { it <= ' ' })
                                    emsjobkm = (settingTripJobKm).toString()
                                    dbhelper!!.insertShiftDetails(data)
                                    if (isMyServiceRunning(GeolocationService::class.java)) {
                                        val serviceIntent = Intent(this@EmsTripStart, GeolocationService::class.java)
                                        stopService(serviceIntent)
                                    }
                                    // After the shift totals are saved, the geofence service and
                                    // the per-trip details are cleared and the end screen opens.
                                    // When Status is false, nothing changes and only the Response
                                    // is shown.
                                    preference!!.clearEMSTripDetails()
                                    startActivity(Intent(this@EmsTripStart, endScreen()))
                                    finish()
                                }
                            }
                        } else {
                            Toast.makeText(applicationContext, response.getString("Response"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(errorString: String) {
                    Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
                }
            }).makeRequest("TripEndDetails", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The keyboard is forced visible, and the AC toggle label is read into ACstatus after each
     * tap. An empty id marks the field with an error and keeps the dialog open. Any other id is
     * sent without a local duplicate check; showVerifyaDialog checks for duplicates when the reply
     * arrives.
     */
    private fun showAddEmployeeDialog(){

        try {
            val dialog = Dialog(this@EmsTripStart)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_add_employee)
            dialog.window!!.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val edt_empidveri = dialog.findViewById(R.id.edt_empidveri) as EditText
            edt_empidveri.hint = "EMP ID/Login Code"
            val toggle_acoption = dialog.findViewById(R.id.toggle_acoption) as ToggleButton
            toggle_acoption.setOnClickListener {
                if (toggle_acoption.text == "AC ON"){
                    ACstatus = 1
                }
                else{
                    ACstatus = 0
                }
            }



            val btnAdd  = dialog.findViewById(R.id.btn_addemployee) as Button
            val btnCancel = dialog.findViewById(R.id.btn_cancel) as Button

            btnCancel.visibility = View.GONE

            btnAdd.setOnClickListener {
                val empid = edt_empidveri.text.trim().toString()
                if (empid.isEmpty()){
                    edt_empidveri.requestFocus()
                    edt_empidveri.error = "Please Enter EmployeeID"
                }
                else{
                    addNewEmployee(empid)
                    dialog.dismiss()
                }
            }
            dialog.show()
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Frames the add command from the trip code, shift type, shift time, the typed id and
     * ACstatus. The reply goes to processNewEmployeeRes, and a failure only shows a toast.
     */
    protected fun addNewEmployee(empid: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("AddNewEmpCMD",
                    helper!!.frameAddnewEmp(tripDetails!!.tripcode,
                            tripDetails!!.shifttype, tripDetails!!.shifttime, empid,ACstatus))
            val requestManager = RequestManager(this@EmsTripStart, true, "Please Wait", object : ApiResponseInterface {
                @Throws(Exception::class)
                override fun onResponse(response: JSONObject) {
                    processNewEmployeeRes(response)
                }

                override fun onFailure(errorString: String) {
                    Toast.makeText(this@EmsTripStart, errorString, Toast.LENGTH_SHORT).show()
                }
            })
            requestManager.makeRequest("TripAddNewEmployee", jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Vibrates for 100 ms. Any failure, such as the service lookup not yielding a Vibrator, is
     * printed and ignored.
     */
    protected fun createVibration() {
        try {
            (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * super is not called, so Back never leaves this screen; it only hides an expanded sheet. The
     * screen is left only through closing or finishing the trip, or the force-closed reply.
     */
    override fun onBackPressed() {

        if (sheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }


    private fun buildGoogleApiClient() {
        // Each screen builds its client once, with itself as the callbacks.
        if (mGoogleApiClient != null) {
            return
        }
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
    }



    /**
     * A resolvable failure starts the resolution with request code 1002. Otherwise the failure is
     * only logged, and Nearby stays off until the next onResume connects again.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR)
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }

        } else {
            Log.e("TAG", "GoogleApiClient connection failed")
        }
    }

    /**
     * Subscribes with the companion listener, then publishes the selected employee, if there is
     * one, for nearby devices.
     */
    override fun onConnected(bundle: Bundle?) {
        subscribe()
        selectedEmployee?.let { publishHelloMessage(it) }
    }



    /**
     * The result only produces a toast. A failed subscription is attempted again only on the next
     * connect.
     */
    private fun subscribe() {

        Nearby.Messages.subscribe(mGoogleApiClient!!, mMessageListener!!)
                .setResultCallback { status ->
                    if (status.isSuccess) {
                        showToast("Subscribed Successfully..")
                    } else {
                        showToast("Subscription Failed..")
                    }
                }
    }

    /**
     * On success, the published employee is also added to mEmployeeDetails, next to the employees
     * found from other devices.
     */
    private fun publishHelloMessage(mEmployeeDetails: EmsEmployeeDetails) {
        val helloMessage = EmsTripStart.newNearbyMessage(mEmployeeDetails)
        Nearby.Messages.publish(mGoogleApiClient!!, helloMessage).setResultCallback { status ->
            if (status.isSuccess) {
                addUserToUsersContainer(mEmployeeDetails)
            } else {
                Log.e("TAG", "Couldn't send the user greeting to the channel: $status")
            }
        }
    }

    /**
     * Only SYSTEM_MESSAGE messages are decoded. Found employees are added to mEmployeeDetails and
     * lost ones removed, and removal relies on the model's equality.
     */
    private fun buildMessageListener() {
        mMessageListener = object : MessageListener() {
            override fun onFound(message: Message) {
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
            this.mEmployeeDetails.add(mEmployeeDetails)
        }
    }

    private fun removeUserFromUsersContainer(mEmployeeDetails: EmsEmployeeDetails) {
        this.mEmployeeDetails.remove(mEmployeeDetails)
    }

    /**
     * Opens the camera through resultLauncher. On the first failure, mediaStorageDir is set and
     * the method calls itself once. The folder is then no longer null, so a second failure shows
     * the toast instead of recursing again.
     */
    private fun captureImage() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no camera app resolves, the !! throws and control goes to the catch below.
            intent.resolveActivity(packageManager)!!
            resultLauncher.launch(intent)
        } catch (ex: java.lang.Exception) {
            // Fall back to an app-specific storage directory and try again
            try {
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && mediaStorageDir == null) {
                    mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/Files")
                    captureImage()
                } else {
                    Toast.makeText(applicationContext, "Unable to Open Camera", Toast.LENGTH_SHORT).show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Without an output file, the camera returns a small thumbnail under the "data" extra. The
     * thumbnail is uploaded with the type name "EmsTripStart"; a cancel or any other result only
     * shows a toast.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    Log.e("resultCode__" + result.resultCode, "RESULT_OK___" + Activity.RESULT_OK)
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

    /**
     * Deletes every file in mediaStorageDir whose name does not contain filename1, keeping only
     * the matches. A null folder or name throws, and the catch prints this method's name with the
     * error.
     */
    fun DeleteImagefile(filename1: String?) {
        var ff: File? = null
        try {
            if (mediaStorageDir!!.isDirectory) {
                val children = mediaStorageDir!!.list()
                for (i in children.indices) {
                    if (!children[i].contains(filename1!!)) {
                        ff = File(mediaStorageDir, children[i])
                        ff.delete()
                    }
                }
            }
        } catch (e: Exception) {
            val c = Exception()
            val msg = "Exception in " + c.stackTrace[0].methodName + " --> " + e
            println(msg)
        }
    }
    /**
     * Retry dialog for a failed upload. Retry sends the same bitmap again through
     * getImageUrlfromServer1, and Cancel drops it.
     */
    private fun buildAlertMessage(mSupImageBitmap: Bitmap) {
        try {
            val alert = AlertDialog.Builder(this@EmsTripStart)
            alert.setTitle("Upload Failed")
            alert.setMessage("Do you want retry?").setCancelable(false)
                .setPositiveButton("Retry") { dialog, which ->
                    dialog.cancel()
                    getImageUrlfromServer1("https://uploads.example/documentupload/v1/upload/s3", mSupImageBitmap, "EmsTripStart")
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

    /**
     * Multipart image upload through the shared Volley queue. A reply with responseCode "1" walks
     * its data array. For each entry, files other than filename are deleted, img_url is sent with
     * TRIPID (or the trip label when TRIPID is unset), and a toast confirms; the server's message
     * follows. A body that is not JSON is ignored.
     */
    fun getImageUrlfromServer1(server_uploadphot_doc: String, imageBitmap: Bitmap, Imagetypename: String) {
        Log.e("uploadphot", "---->" + server_uploadphot_doc)
        val requestQueue = uploadQueue ?: Volley.newRequestQueue(applicationContext).also { uploadQueue = it }
        val multipartRequest = MultipartRequest(server_uploadphot_doc, Imagetypename, this@EmsTripStart, imageBitmap,
            onResponse@{ response ->
                Log.e("response:::::", "--------------->$response")
                val resultResponse = String(response!!.data)
                Log.e("resultResponse::::", "--------------->$resultResponse")
                val jsonObject = try {
                    JSONObject(resultResponse)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return@onResponse
                }
                if (jsonObject.optString("responseCode").equals("1", ignoreCase = true)) {
                    try {
                        val jsonArray = jsonObject.getJSONArray("data")
                        if (jsonArray.length() > 0) {
                            var i = 0
                            while (i <= jsonArray.length() - 1) {
                                val `object` = jsonArray.getJSONObject(i)
                                try {
                                    DeleteImagefile(filename)
                                    val gPRSService = GPRSService()
                                    gPRSService.write(helper!!.frameExtrasImgUpload(`object`.getString("img_url"), preference!!.getString("TRIPID", txttriprouteid!!.text.toString())))
                                    Toast.makeText(applicationContext, "Image Uploaded Successfully", Toast.LENGTH_LONG).show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                i++
                            }
                        }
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
            // "Unknown error" is always shown first. A timeout or a failed connection adds a
            // second, specific toast. For HTTP 404, 401, 400 and 500 the message is built from the
            // error body but only reaches the log. Every failure ends with the retry dialog.
            val networkResponse = error.networkResponse
            ShowToast(errorMessage)
            if (networkResponse == null) {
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
            buildAlertMessage(imageBitmap)
            Log.e("Error inmultipart", "------------>" + errorMessage)
            error.printStackTrace()
        }
        requestQueue.add(multipartRequest)
    }

    /**
     * Compresses to JPEG at quality 50; a null bitmap throws.
     */
    fun getBytesFromBitmap(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, stream)
        return stream.toByteArray()
    }

    /**
     * Loads the trip through a weak reference, so a finished screen is not kept alive. The
     * progress dialog shown in onPreExecute is hidden in onPostExecute.
     */
    private class LongOperation(context: EmsTripStart) :
        AsyncTask<String, Void, String>() {
        private val activityReference: WeakReference<EmsTripStart> = WeakReference<EmsTripStart>(context)
        protected override fun doInBackground(vararg params: String): String {
            val activity = activityReference.get()
            if (activity != null) {
                // A master with no trip code means the trip has ended: a toast appears, the home
                // screen opens and this screen finishes. Otherwise the trip's employees are
                // loaded, their count and the table's count are logged to the server, and the rows
                // are added to the shared list and shown.
                activity.dbhelper?.selectEmsTripMasterAsync { isTripDate, mTripDetails ->
                    activity.tripDetails = mTripDetails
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

        override fun onPostExecute(result: String) {
            activityReference.get()?.hideProgressDialog()
        }

        override fun onPreExecute() {
            activityReference.get()?.showProgressDialog()
        }
    }

    override fun onConnectionSuspended(i: Int) {}
    /**
     * Long toast on the application context, used by the upload paths; showToast is a separate
     * method.
     */
    private fun ShowToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }
}
