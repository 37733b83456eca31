/*
 * Runs the driver's home screen. Bottom menu taps go through setCurrentFragment, which either
 * swaps a fragment into the frame or opens another screen. Server packets arrive in
 * messageReceived, which drops them unless the driver is on duty and no training is pending.
 * showJob then picks a handler by packet prefix; each opens a dialog, plays a looping alert,
 * acknowledges over GPRSService and, on accept or reject, calls the server through RequestManager
 * and routes to the next trip screen. The shared showjob flag blocks new job dialogs while one is
 * open, and isVideoCompleted blocks every packet while a training bottom sheet waits for
 * acknowledgement.
 */
package com.ralvimex.drive.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ralvimex.drive.R
import com.ralvimex.drive.common.ForceUpdateChecker
import com.ralvimex.drive.databinding.ActivityHomePageBinding
import com.ralvimex.drive.discounting.DiscountMenuActivity
import com.ralvimex.drive.driveraudit.AuditActivity
import com.ralvimex.drive.farecomponent.ui.observeOnce
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.fragment.FuelDashboardFragment
import com.ralvimex.drive.fragment.MapFragment
import com.ralvimex.drive.fragment.MyEarningsFragment
import com.ralvimex.drive.fragment.MyJobFragment
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.second
import com.ralvimex.drive.kotlinextensions.setConstraintTopToBottomOf
import com.ralvimex.drive.kotlinextensions.setConstraintWidthPercent
import com.ralvimex.drive.kotlinextensions.singleItem
import com.ralvimex.drive.kotlinextensions.visible
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.model.RACTripDetails
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.performance.repository.PerformLogoutService
import com.ralvimex.drive.performance.ui.PerformanceDashboardActivity
import com.ralvimex.drive.performance.ui.PerformanceViewModel
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.services.TrackingService
import com.ralvimex.drive.trainingmodule.repository.TrainingApiService
import com.ralvimex.drive.trainingmodule.repository.TrainingNotifcationData
import com.ralvimex.drive.trainingmodule.repository.TrainingRepositoryImpl
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel
import com.ralvimex.drive.trainingmodule.repository.model.AllTrainingListModel.TrainingModuleResponse
import com.ralvimex.drive.trainingmodule.repository.viewmodel.AllTrainingViewModel
import com.ralvimex.drive.trainingmodule.ui.AllTrainingFragment
import com.ralvimex.drive.trainingmodule.ui.YouTubePlayerActivity
import com.ralvimex.drive.utilities.InAppUpdateManager
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util
import com.ralvimex.drive.utilities.Utility
import com.ralvimex.drive.views.SwitchButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the click listener for the profile text, the support icon and every bottom menu entry,
 * and as the ForceUpdateChecker callback. messageReceived and saveScreenPosition override
 * BaseActivity hooks, and helper and preference come from that base class.
 */
open class HomeActivity : BaseActivity(), View.OnClickListener, ForceUpdateChecker.OnUpdateNeededListener {
    private lateinit var binding: ActivityHomePageBinding
    /**
     * Assigned in initializeViews and used with !! when RAC trips are stored, shift data is
     * updated and the shift is read for logout. initializeViews must therefore run before any
     * packet or dialog button reaches this code.
     */
    private var dbhelper: DatabaseHelper? = null
    /**
     * Created in onCreate and used only by the duty switch listener. Every other packet write in
     * this class builds a fresh GPRSService instead.
     */
    private var gprsService: GPRSService? = null
    /**
     * Holds the dialog most recently opened for a job or a server message. Each new dialog
     * overwrites it, and it is not cleared after dismissal, so a JOBCANCEL packet can still find
     * the last closed dialog here.
     */
    var jobDialog: Dialog? = null
        private set
    /**
     * Created in initializeViews; replaceFragment posts its fragment transaction on it after a 100
     * ms delay.
     */
    private var mHandler: Handler? = null
    /**
     * Holds the fragment last built by setCurrentFragment. Positions that open another screen do
     * not touch it, so it keeps the previous instance (null before the first fragment).
     */
    private var curr_fragment: Fragment? = null
    /**
     * Fetched in StartMediaPlayer; playSiren uses it with !! to reset the music stream volume
     * before each alert.
     */
    private var am: AudioManager? = null
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Holds the ids of the menu entries whose icons changeMenuTextColor tints.
     * initializeBottomViews fills it once, with three entries.
     */
    private val textViewInt: MutableList<Int> = mutableListOf()
    /**
     * Is -1 until a fragment position is chosen, and is set only for positions 0, 1, 2, 5 and 7,
     * the ones that build a fragment. onResume passes it back to setCurrentFragment, and
     * onBackPressed treats any value above 0 as "not on home".
     */
    private var CURRENT_POS = -1

    /**
     * Builds the non-cancelable EMS job dialog from the packet fields split on "|": [2] trip id,
     * [3] trip type, [4] "shift/start" times, [5] split on ";", [6] reject-button flag and [7]
     * security option flag. message is the packet part before "^" and uid is the part after it,
     * used for the ack. Accept opens DriveTripStart with Status=true and finishes this screen.
     * Reject releases showjob and posts EMSJobReject. With fewer than eight fields, or a time
     * field without "/", the exception is caught, showjob is released and a toast is shown.
     */
    private fun CreateAndInitialise(
        message: String,
        fields: Array<String>,
        uid: String
    ) {
        try {
            // Cleared before the dialog is built, so a job packet that arrives meanwhile falls
            // through showJob's job branches instead of opening a second dialog.
            showjob = false
            jobDialog = Dialog(this@HomeActivity)
            jobDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            jobDialog!!.setContentView(R.layout.dialog_emstrip)
            // Back press cannot close the dialog; the driver must press accept or reject, or a
            // JOBCANCEL packet must dismiss it.
            jobDialog!!.setCancelable(false)
            val txttitle = jobDialog!!.findViewById<View>(R.id.txt_titletxt) as TextView
            val txttripid = jobDialog!!.findViewById<View>(R.id.txt_tripid) as TextView
            val txttrip_type = jobDialog!!.findViewById<View>(R.id.txt_triptype) as TextView
            val txt_jobstarttime = jobDialog!!.findViewById<View>(R.id.txt_jobstarttime) as TextView
            val txt_jobshifttime = jobDialog!!.findViewById<View>(R.id.txt_jobshifttime) as TextView
            val txtproductOption = jobDialog!!.findViewById<View>(R.id.txt_securityoption) as TextView
            val txtvendorname = jobDialog!!.findViewById<View>(R.id.txt_vendorname) as TextView
            val btnsubmit = jobDialog!!.findViewById<View>(R.id.btn_emsAccept) as Button
            val btncancel = jobDialog!!.findViewById<View>(R.id.btn_emsReject) as Button
            // The title and accept button backgrounds are built from a color resource loaded as a
            // drawable. The planned EMS dialog below leaves them at the layout defaults.
            txttitle.background = ContextCompat.getDrawable(this, com.ralvimex.drive.R.color.colorEms)
            btnsubmit.background = ContextCompat.getDrawable(this, com.ralvimex.drive.R.color.colorEms)
            // Accept keeps showjob false and finishes this activity, so no further job dialog
            // opens here.
            btnsubmit.setOnClickListener {
                showjob = false
                stopAudioFile()
                jobDialog!!.dismiss()
                startActivity(
                    Intent(
                        this,
                        DriveTripStart::class.java
                    ).putExtra("Status", true)
                )
                finish()
            }
            // Reject sets showjob back to true before the request is sent, so the next job packet
            // is accepted while the reject request is still in flight.
            btncancel.setOnClickListener {
                stopAudioFile()
                showjob = true
                jobDialog!!.dismiss()
                val jobj = JSONObject()
                // If building the reject command throws, the exception is only printed and
                // EMSJobReject is still sent, with an empty object.
                try {
                    jobj.put(
                        "DriverJobRejectCMD",
                        helper.frameTripRejectCmd(
                            fields[2],
                            GpsdataElements.latitude,
                            GpsdataElements.longitude
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // On success the server's "Response" text is shown as a toast. A response without
                // that key goes to showErrorMsgWithDump instead.
                RequestManager(
                    this,
                    true,
                    "Please Wait",
                    object : ApiResponseInterface {
                        override fun onFailure(errorString: String) {
                            // Duration 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(this@HomeActivity, errorString, 0).show()
                        }

                        override fun onResponse(response: JSONObject) {
                            try {
                                helper.showToastMsg(response.getString("Response"))
                            } catch (e: Exception) {
                                helper.showErrorMsgWithDump("HomeActivity", null, e)
                            }
                        }
                    }
                ).makeRequest("EMSJobReject", jobj)
            }
            // Kotlin toBoolean is true only for "true", ignoring case, so "TRUE" shows the reject
            // button while "1" or "yes" hide it.
            if (fields[6].toBoolean()) {
                btncancel.visibility = View.VISIBLE
            } else {
                btncancel.visibility = View.GONE
            }
            // The raw field part of the packet is stored under TRIPPACKET before anything is
            // shown.
            preference.putString("TRIPPACKET", message)
            txttripid.text = fields[2]
            txttrip_type.text = fields[3]
            // Field [4] holds two times joined by "/". For "08:00/07:30" the shift time is "08:00"
            // and the start time is "07:30". Without a "/", index 1 throws and the outer catch
            // runs.
            val st_time = fields[4].split("/").toTypedArray()
            txt_jobshifttime.text = st_time[0]
            val jobstarttimetemp = fields[4].split("/").toTypedArray()
            txt_jobstarttime.text = jobstarttimetemp[1]
            // When the flag is not true the text keeps whatever the layout set.
            if (fields[7].toBoolean()) {
                txtproductOption.text = Html.fromHtml(
                    "<u>" + "Yes" + "</u>"
                )
            }
            txtvendorname.text = preference.getDriverDetails("VENDORNAME")
            jobDialog!!.show()
            // The ack and the siren follow only once the dialog is actually showing. split always
            // returns at least one element, so the emptiness test passes whenever field [5]
            // exists.
            if (jobDialog!!.isShowing) {
                val dutyslipData = fields[5].split(";").toTypedArray()
                if (dutyslipData.isNotEmpty()) {
                    // Acknowledges the command id that followed "^" in the packet.
                    GPRSService().write(helper.frameCMDAck(uid))
                    // playSiren also sets DEVICESTATUS to "2".
                    playSiren()
                }
            }
        } catch (e: Exception) {
            // Exception().stackTrace[0].methodName names the method that creates the exception,
            // which here is this one.
            val errorMsg = "Exception in show job " + Exception().stackTrace[0].methodName + " --> " + e
            println(errorMsg)
            showjob = true
            helper.showToastMsg("Error in Processing Packets$e")
        }
    }

    /**
     * Builds the planned EMS dialog on the same layout, with the same field positions and the same
     * reject request as CreateAndInitialise. Accept here opens PlannedEmsDriveTripStart with no
     * extra, and the title and button keep the layout colors. A parse error again releases
     * showjob, and its toast shows only the exception message.
     */
    private fun CreateAndInitialisePlannedEms(
        message: String,
        fields: Array<String>,
        uid: String
    ) {
        try {
            // Blocks further job dialogs while this one is built and shown.
            showjob = false
            jobDialog = Dialog(this@HomeActivity)
            jobDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            jobDialog!!.setContentView(R.layout.dialog_emstrip)
            jobDialog!!.setCancelable(false)
            val txtemsstriptitle = jobDialog!!.findViewById<View>(R.id.txt_tripid) as TextView
            val txttrip_type = jobDialog!!.findViewById<View>(R.id.txt_triptype) as TextView
            val txt_jobstarttime = jobDialog!!.findViewById<View>(R.id.txt_jobstarttime) as TextView
            val txt_jobshifttime = jobDialog!!.findViewById<View>(R.id.txt_jobshifttime) as TextView
            val txtproductOption = jobDialog!!.findViewById<View>(R.id.txt_securityoption) as TextView
            val txtvendorname = jobDialog!!.findViewById<View>(R.id.txt_vendorname) as TextView
            val btnsubmit = jobDialog!!.findViewById<View>(R.id.btn_emsAccept) as Button
            val btncancel = jobDialog!!.findViewById<View>(R.id.btn_emsReject) as Button
            // Accept keeps showjob false and finishes this screen after stopping the alert.
            btnsubmit.setOnClickListener {
                showjob = false
                stopAudioFile()
                jobDialog!!.dismiss()
                startActivity(
                    Intent(
                        this,
                        PlannedEmsDriveTripStart::class.java
                    )
                )
                finish()
            }
            // Reject releases showjob at once and then posts EMSJobReject with the trip id from
            // field [2].
            btncancel.setOnClickListener {
                stopAudioFile()
                showjob = true
                jobDialog!!.dismiss()
                val jobj = JSONObject()
                try {
                    jobj.put(
                        "DriverJobRejectCMD",
                        helper.frameTripRejectCmd(
                            fields[2],
                            GpsdataElements.latitude,
                            GpsdataElements.longitude
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                RequestManager(
                    this,
                    true,
                    "Please Wait",
                    object : ApiResponseInterface {
                        override fun onFailure(errorString: String) {
                            Toast.makeText(this@HomeActivity, errorString, 0).show()
                        }

                        override fun onResponse(response: JSONObject) {
                            try {
                                helper.showToastMsg(response.getString("Response"))
                            } catch (e: Exception) {
                                helper.showErrorMsgWithDump("HomeActivity", null, e)
                            }
                        }
                    }
                ).makeRequest("EMSJobReject", jobj)
            }
            // Only a field [6] of "true" (any case) shows the reject button.
            if (fields[6].toBoolean()) {
                btncancel.visibility = View.VISIBLE
            } else {
                btncancel.visibility = View.GONE
            }
            // The field part of the packet is stored under TRIPPACKET before display.
            preference.putString("TRIPPACKET", message)
            txtemsstriptitle.text = fields[2]
            txttrip_type.text = fields[3]
            // Same "shift/start" split as the EMS dialog: index 0 goes to the shift time and index
            // 1 to the start time.
            val st_time = fields[4].split("/").toTypedArray()
            txt_jobshifttime.text = st_time[0]
            val jobstarttimetemp = fields[4].split("/").toTypedArray()
            txt_jobstarttime.text = jobstarttimetemp[1]
            if (fields[7].toBoolean()) {
                txtproductOption.text = Html.fromHtml(
                    "<u>" + "Yes" + "</u>"
                )
            }
            txtvendorname.text = preference.getDriverDetails("VENDORNAME")
            jobDialog!!.show()
            // The command ack and the looping alert are sent only after the dialog is showing.
            if (jobDialog!!.isShowing) {
                val dutyslipData = fields[5].split(";").toTypedArray()
                if (dutyslipData.isNotEmpty()) {
                    GPRSService().write(helper.frameCMDAck(uid))
                    playSiren()
                }
            }
        } catch (e: Exception) {
            val errorMsg = "Exception in show job " + Exception().stackTrace[0].methodName + " --> " + e
            println(errorMsg)
            showjob = true
            helper.showToastMsg("Error in Processing Packets" + e.message)
        }
    }

    /**
     * When true, showJob may open a new job or server-message dialog. Each dialog sets it false;
     * reject, JOBCANCEL, server failures, negative responses and parse errors set it back to true.
     * The firmware, bid-close, logout and job-cancel branches of showJob run whatever its value.
     */
    private var showjob = true

    private val performanceViewModel: PerformanceViewModel by lazy {
        ViewModelProvider(this)[PerformanceViewModel::class.java]
    }

    /**
     * Created on first access and scoped to this activity. It supplies the training list, the
     * trainingUpdate events and the documentType that callStatusUpdateApi sends.
     */
    val trainingViewModel: AllTrainingViewModel by lazy {
        ViewModelProvider(this)[AllTrainingViewModel::class.java]
    }

    /**
     * Takes the tag of a bottom menu entry as its position. Positions 0, 1, 2, 5 and 7 build a new
     * fragment and record CURRENT_POS. Positions 3, 4, 6 and 8 open another screen or a message
     * and leave CURRENT_POS alone. The menu tint is then applied, and the frame is replaced with
     * curr_fragment when it is set. Any exception, such as a malformed GOSAFEDATA string, is only
     * printed.
     */
    private fun setCurrentFragment(position: Int) {
        try {
            // Repeating the current position only repaints the menu. After a configuration restore
            // CURRENT_POS is still -1, so onResume's call with -1 returns here and the fragment
            // the manager restored stays in place.
            if (CURRENT_POS == position) {
                changeMenuTextColor(position)
                return
            }
            when (position) {
                0 -> {
                    CURRENT_POS = 0
                    curr_fragment = MapFragment()
                }
                1 -> {
                    CURRENT_POS = 1
                    curr_fragment = MyEarningsFragment()
                }
                2 -> {
                    CURRENT_POS = 2
                    curr_fragment = MyJobFragment()
                }
                3 -> {
                    // The check-up entry needs SafeLogin (true when unset) and a GOSAFEDATA string
                    // that is neither empty nor "null", ignoring case. Any other case shows the
                    // "not having go safe activities" toast.
                    if (preference.getBoolean(
                            "SafeLogin",
                            true
                        ) && !preference.getString("GOSAFEDATA", "").equals(
                            "",
                            ignoreCase = true
                        ) &&
                        !preference.getString("GOSAFEDATA", "").equals(
                            "null",
                            ignoreCase = true
                        )
                    ) {
                        val stGoSafeData = preference.getString("GOSAFEDATA", "")
                        // The stored string must contain the literal text GOSAFEDATA. It is then
                        // split on "|", and parts [1], [2] and [4] each hold a "name~flag" pair.
                        if (stGoSafeData.contains("GOSAFEDATA")) {
                            val temp = preference.getString(
                                "GOSAFEDATA",
                                ""
                            ).split("|").toTypedArray()
                            // Index [1] after splitting on "~" is the flag. A part with no "~"
                            // throws, and only the method's outer catch sees it.
                            val gosafecovid = temp[1].split("~").toTypedArray()
                            val gosafeinfluenza = temp[2].split("~").toTypedArray()
                            val gosafetemperature = temp[4].split("~").toTypedArray()
                            // The remote-config value is a number of hours, compared below with
                            // the hours since the stored gosafe_time.
                            val goSafeDisplayDuration =
                                FirebaseRemoteConfig.getInstance()
                                    .getLong("go_safe_display_duration")
                                    .toInt()
                            // If any of the three flags contains "1", the check-up may be due. A
                            // flag of "0" in all three shows the "completed" toast.
                            if (gosafeinfluenza[1].contains("1") || gosafetemperature[1].contains("1") || gosafecovid[1].contains(
                                    "1"
                                )
                            ) {
                                // gosafe_time is read as a float (0 when unset) and converted to a
                                // Long. The check-up screen opens only when at least the
                                // configured number of hours has passed since then.
                                if (Utility.diffInHoursFromCurrentDate(
                                        preference.getFloat(
                                            "gosafe_time",
                                            0f
                                        ).toLong()
                                    ) >= goSafeDisplayDuration
                                ) {
                                    // Passes the stored data string, driver id and vehicle id, and
                                    // marks that the screen was opened from home.
                                    val intent = Intent(
                                        this,
                                        GoSafeActivity::class.java
                                    )
                                    intent.putExtra(
                                        "Gosafedata_login",
                                        preference.getString(
                                            "GOSAFEDATA",
                                            ""
                                        )
                                    )
                                    intent.putExtra(
                                        "DriverId_login",
                                        preference.getString(
                                            "DRIVERID",
                                            ""
                                        )
                                    )
                                    intent.putExtra(
                                        "VehicleId_login",
                                        preference.getString(
                                            "VEHICLEID",
                                            ""
                                        )
                                    )
                                    intent.putExtra("from_home_gosafe", true)
                                    startActivity(intent)
                                } else {
                                    showToast("Covid safe activity is completed")

                                }
                            } else {
                                showToast("Covid safe activity is completed")
                            }
                        } else {
                            showToast("This driver is not having go safe activities")
                        }
                    } else {
                        showToast("This driver is not having go safe activities")
                    }
                }
                4 -> {
                    val sessionId = preference.getString(getString(R.string.session_id), "")
                    // A blank session id is accepted only for belnonor logins. Other drivers must
                    // log out first, and the positive button sends the logout packet.
                    if (sessionId.isNullOrBlank() && !preference.getBoolean("login_via_belnonor", false)) {
                        showAlertDialog(
                            "Alert",
                            "Please logout and login again to see performance dashboard",
                            true,
                            false,
                            { dialog, i ->
                                PerformLogoutService.getLogoutPacket(this)
                            },
                            { dialog, which ->
                                dialog?.dismiss()
                            }
                        )
                    } else {
                        startActivity(Intent(this, PerformanceDashboardActivity::class.java))
                    }
                }
                // Training builds a new AllTrainingFragment each time it is chosen from another
                // position.
                5 -> {
                    CURRENT_POS = 5
                    curr_fragment = AllTrainingFragment()
                }
                // The profile opens as its own screen, and the current tab stays as it was.
                6 -> {
                    openDriverProfile()
                }
                7 -> {
                    CURRENT_POS = 7
                    curr_fragment = FuelDashboardFragment()
                }
                // The discount menu opens without changing CURRENT_POS or curr_fragment.
                8 -> startActivity(Intent(this, DiscountMenuActivity::class.java))
            }

            // Runs for every position, including those that open another screen. Only the home, my
            // jobs and check-up entries ever change color.
            changeMenuTextColor(position)

            // For positions that open another screen, curr_fragment still holds the previous
            // fragment (null before the first one), and that same instance is passed to
            // replaceFragment.
            if (curr_fragment != null) {
                replaceFragment(curr_fragment!!)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes one server packet by its text. Job packets are matched with startsWith and handled
     * only while showjob is true. Firmware, server message, bid-close, logout and cancel packets
     * are matched with contains, in that order, and the first match wins. Job packets carry fields
     * joined by "|", then "^" and a command id; the part before "^" feeds the dialog and the part
     * after it is acknowledged. A packet that matches no branch is ignored. Any exception releases
     * showjob, is logged through frameErrorLogs and is shown as an "Invalid packet" toast.
     */
    @SuppressLint("SetTextI18n")
    private fun showJob(recever: String) {
        try {
            // The \$ escapes Kotlin's template sign, so the test is against the literal
            // "$SUNEMSTRIPDETAILS".
            if (showjob && recever.startsWith("\$SUNEMSTRIPDETAILS")) {
                // The raw packet is logged to the server before it is parsed.
                GPRSService().write(
                    helper.frameErrorLogs(
                        "Ems_I_P_Rec_$recever"
                    )
                )
                // JOBTYPEVAL records which packet opened the current job: 1 for SUNEMSTRIPDETAILS,
                // 7 for SUNEMSPLANNEDTRIPDETAILS, 2 for SUNINDIVTRIP, 3 for SUNRACTRIP, 6 for
                // SUNLTHTRIP and 4 for SUNMETERTRIPSTART (a street job). ProcessRacJob reads it back
                // to choose the next screen.
                preference.putInt("JOBTYPEVAL", 1)
                // For a packet "$SUNEMSTRIPDETAILS|x|T1|...^C9", multiCall[0] is everything before
                // "^" and multiCall[1] is "C9". Fields then count from the prefix at index 0, so
                // the trip id "T1" is at [2].
                val multiCall = recever.split("^").toTypedArray()
                CreateAndInitialise(multiCall[0], multiCall[0].split("|").toTypedArray(), multiCall[1])
                // The receipt ack with the trip id is sent after the dialog call returns, even
                // when that call caught a parse error.
                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNEMSTRIPACK",
                        multiCall[0].split("|").toTypedArray()[2]
                    )
                )
                return
            } else if (showjob && recever.startsWith("\$SUNEMSPLANNEDTRIPDETAILS")) {
                // Planned EMS packets are acknowledged under the same SUNEMSTRIPACK name as
                // ordinary EMS packets.
                preference.putInt("JOBTYPEVAL", 7)
                val multiCall = recever.split("^").toTypedArray()
                CreateAndInitialisePlannedEms(multiCall[0], multiCall[0].split("|").toTypedArray(), multiCall[1])
                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNEMSTRIPACK",
                        multiCall[0].split("|").toTypedArray()[2]
                    )
                )
                return
            }
            else if (showjob && recever.startsWith("\$SUNINDIVTRIP")) {
                // An individual trip is acknowledged under its own packet name, with the command
                // id from after "^".
                val multiCall = recever.split("^").toTypedArray()
                preference.putInt("JOBTYPEVAL", 2)
                showIndividualJobDialog(multiCall[0], multiCall[1], 2)

                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNINDIVTRIP",
                        multiCall[1]
                    )
                )
                return
            }
            else if (showjob && recever.startsWith("\$SUNRACTRIP")) {
                // RAC details are parsed from the whole packet, stored in the database without
                // waiting for the callback, and their pickup time is copied into LoginOTpData
                // before the dialog opens.
                val multiCall = recever.split("^").toTypedArray()
                preference.putInt("JOBTYPEVAL", 3)
                val trip_details = recever.split("|").toTypedArray()
                val racTripDetails = RACTripDetails(trip_details)
                LoginOTpData.requested_pickuptime = racTripDetails.pickupTime
                dbhelper!!.insertRACTripDetailsAsync(racTripDetails) { _, _ -> }

                // The whole packet is stored here, but showIndividualJobDialog then overwrites
                // TRIPPACKET with the part before "^".
                preference.putString("TRIPPACKET", recever)
                showIndividualJobDialog(multiCall[0], multiCall[1], 3)

                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNRACTRIPACK",
                        multiCall[1]
                    )
                )
                return
            }
            else if (showjob && recever.startsWith("\$SUNLTHTRIP")) {
                // LTH trips use the same dialog as individual and RAC trips, with job type 6.
                val multiCall = recever.split("^").toTypedArray()
                preference.putInt("JOBTYPEVAL", 6)
                showIndividualJobDialog(multiCall[0], multiCall[1], 6)
                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNLTHTRIP",
                        multiCall[1]
                    )
                )
                return
            }
            else if (showjob && recever.startsWith("\$SUNMETERTRIPSTART") && !preference.getBoolean("TRIPAVAILABLE", false)) {
                // A street job started on the meter: acked as the RAC screens ack it, its start
                // kept in the TAXI trip details and its number as TRIPID, then the job's screen.
                val meterFields = recever.split("|").toTypedArray()
                // meterFields comes from the whole packet, so index 0 is the prefix. The command
                // id after "^" is acknowledged first.
                GPRSService().write(helper.frameCMDAck(recever.split("^").toTypedArray()[1]))
                // The start ack repeats fields [1] to [5] and [13]. With those fields set to a, b,
                // c, d, e and x, the payload is "a|b|c|d|e|x". A packet with fewer than 14 fields
                // throws, and the outer catch handles it.
                GPRSService().write(helper.DriveSendOneSignalResponse("\$SUNMETERTRIPSTARTACK", meterFields.slice(1..5).joinToString("|") + "|" + meterFields[13]))
                preference.startMeterTaxiTrip(meterFields)
                preference.putString("TRIPID", meterFields[4])
                preference.putInt("JOBTYPEVAL", 4)
                preference.putBoolean("TRIPAVAILABLE", true)
                // TRIPAVAILABLE is now true, so a second meter start packet is ignored until that
                // flag is cleared.
                startActivity(Intent(this, StreetJob::class.java))
                finish()
                return
            }
            else if (recever.contains("\$DRIVEFIRMWARERES")) {
                try {
                    val check = recever.split("|").toTypedArray()
                    val code = check[1].toInt()
                    if (code > 83) {
                        GPRSService().write(
                            helper.DriveSendOneSignalResponse(
                                "DRIVEFIRMWARERESACK|1",
                                "Message Received"
                            )
                        )
                    }
                } catch (e: Exception) {
                    println("Exception in " + Exception().stackTrace[0].methodName + " --> " + e)
                }
                return
            } else if (showjob && recever.contains("SUNSERVERMSG")) {
                val ServerArray = recever.split("^").toTypedArray()
                val servermsg = ServerArray[0].split("|").toTypedArray()
                showServerMsgDialog(servermsg)
                GPRSService().write(
                    helper.frameCMDAck(
                        ServerArray[1]
                    )
                )
                return
            } else if (recever.contains("SUNBIDCLOSE")) {
                try {
                    val multiCall = recever.split("|").toTypedArray()
                    preference.putString("DEVICESTATUS", "1")
                    GPRSService().write(
                        helper.DriveSendOneSignalResponse(
                            "SUNBIDCLOSEACK",
                            multiCall[1] + "|" + multiCall[2]
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            } else if (recever.contains("SUNLOGOUT")) {
                try {
                    val multiCall = recever.split("|").toTypedArray()
                    val id = preference.getString("SHIFTID", "")
                    if (id.contains(multiCall[1])) {
                        GPRSService().write(
                            helper.DriveSendOneSignalResponse(
                                "",
                                "SUNLOGOUTACK|1|" + helper.currentDateTime()
                            )
                        )
                        // The toast shows fields [2] and [4] of the packet.
                        Toast.makeText(
                            this,
                            "VehicleNo :" + multiCall[2] + " " + multiCall[4],
                            Toast.LENGTH_LONG
                        ).show()
                        // getLogoutPacket builds the logout command in a database callback. The
                        // driver details are cleared once the server confirms the logout.
                        getLogoutPacket()
                    } else {
                        GPRSService().write(
                            helper.DriveSendOneSignalResponse(
                                "",
                                "SUNLOGOUTACK|0|" + helper.currentDateTime()
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            } else if (recever.contains("JOBCANCEL")) {
                val TID = preference.getString("TRIPID", "N/A")
                if (recever.contains(TID)) {
                    try {
                        if (jobDialog != null) {
                            showjob = true
                            jobDialog!!.dismiss()
                            stopAudioFile()
                        }
                        preference.putString("DEVICESTATUS", "1")
                        val multicall = recever.split("^").toTypedArray()
                        GPRSService().write(helper.frameCMDAck(multicall[1]))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }
                // A cancel for another trip is ignored without an ack.
                return
            }
        } catch (e: Exception) {
            // Index errors from short packets land here, so a malformed packet does not leave job
            // dialogs blocked.
            showjob = true
            GPRSService().write(helper.frameErrorLogs("showjob_error_" + e.message))
            helper.showToastMsg("Invalid packet:" + e.message)
        }
    }

    /**
     * Shows the trip dialog used for individual, RAC and LTH jobs (jobType 2, 3 and 6). message is
     * the packet part before "^", and uid is the command id acknowledged once ProcessRacJob gets a
     * response. Fields [20] and [21] carry the reject and popup flags and [22] the screen status.
     * After the dialog shows, the alert plays, and unless RACSHOWPOPUP is true the accept button
     * is pressed by code. A packet with fewer than 23 fields throws before the dialog shows;
     * showjob is released and nothing is acknowledged.
     */
    protected fun showIndividualJobDialog(message: String, uid: String, jobType: Int) {
        try {
            showjob = false
            val tripFields = message.split("|").toTypedArray()
            jobDialog = Dialog(this@HomeActivity)
            jobDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            jobDialog!!.setContentView(R.layout.dialog_ractrip)
            jobDialog!!.setCancelable(false)
            val btnAccept = jobDialog!!.findViewById<View>(R.id.btn_racAccept) as Button
            val btnReject = jobDialog!!.findViewById<View>(R.id.btn_racReject) as Button
            val txtCustomerName: TextView = jobDialog!!.findViewById(R.id.rac_custname)
            val txtTripType: TextView = jobDialog!!.findViewById(R.id.rac_tripType)
            val txtTripStartTime: TextView = jobDialog!!.findViewById(R.id.rac_tripStartTime)
            val txtCustomerMobile: TextView = jobDialog!!.findViewById(R.id.rac_customerMobile)
            val racTripDetails = RACTripDetails(message.split("|").toTypedArray())
            preference.putString("TRIPPACKET", message)
            // The flags are stored only when trimmed field [21] is longer than 2 characters, as
            // "true" or "false" are. A value such as "" or "NA" leaves RACSHOWREJECT and
            // RACSHOWPOPUP as the previous job left them.
            if (tripFields[21].trim { it <= ' ' }.length > 2) {
                preference.putBoolean("RACSHOWREJECT", tripFields[20].toBoolean())
                preference.putBoolean("RACSHOWPOPUP", tripFields[21].toBoolean())
                // A false field 20 hides the reject button. The stored RACSHOWREJECT value is the
                // same flag.
                if (!tripFields[20].toBoolean()) {
                    btnReject.visibility = View.GONE
                }
            }
            // Screen status decides which trip screen accept opens when MDTIntegration is off.
            val screenStatus = tripFields[22]
            txtCustomerName.text = racTripDetails.customerName
            txtTripType.text = racTripDetails.tripType
            txtTripStartTime.text = racTripDetails.pickupTime
            txtCustomerMobile.text = racTripDetails.customerMobile
            // One JSON object is shared by both buttons, and each puts its own JobStatusCMD before
            // calling ProcessRacJob.
            val jsonParams = JSONObject()
            // Accept marks a trip as available under this job number before branching. With
            // MDTIntegration on, the server must confirm status "1" before any screen opens.
            btnAccept.setOnClickListener {
                showjob = false
                jobDialog!!.dismiss()
                stopAudioFile()
                preference.putBoolean("TRIPAVAILABLE", true)
                preference.putString("TRIPID", racTripDetails.jobNo)
                if (preference.getBoolean("MDTIntegration", false)) {
                    try {
                        jsonParams.put(
                            "JobStatusCMD",
                            helper.frameJobStatusCommand("1", "0", helper.currentDateTime())
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    ProcessRacJob(jsonParams, true, uid, racTripDetails)
                } else if (preference.getBoolean("TRIPAVAILABLE", false)) {
                    preference.putInt("JOBTYPEVAL", jobType)
                    preference.putBoolean("TRIPAVAILABLE", true)
                    // Screen status values route as follows. "1" goes to DriveTripStart (out of the garage). "6" goes to
                    // ProceedingPickup. "3" goes to ReachedPickup. "5" and "4" go to RACTripStart.
                    // Anything else goes to DriveTripStart with Status=true. The audit checks in
                    // "6", "3" and "5" can send the driver to AuditActivity instead.
                    when (screenStatus) {
                        "1" -> {
                            startActivity(Intent(this, DriveTripStart::class.java).putExtra("Status", true))
                            finish()
                        }
                        "6" -> {
                            // Each audit branch needs the audit remote flag, an
                            // audit_screen_number matching that step (1 here, 2 for "3", 3 for
                            // "5"), an incomplete audit and a bookingtype_flag of "RYD". This
                            // branch reads audit_status, while the other two read
                            // auditflowcomplete.
                            if (FirebaseUtility.getBoolean("driver_audit_flow")
                                && FirebaseRemoteConfig.getInstance().getLong("audit_screen_number") == 1L
                                && !preference.getBoolean("audit_status", false)
                                && preference.getString("bookingtype_flag", "NRYD").equals("RYD", ignoreCase = true)
                            ) {
                                val intent = Intent(this, AuditActivity::class.java)
                                intent.putExtra("jobid", preference.getString("MMTREQUESTNO", ""))
                                startActivity(intent)
                            } else {
                                startActivity(Intent(this, ProceedingPickup::class.java))
                            }
                            finish()
                        }
                        "3" -> {
                            if (FirebaseRemoteConfig.getInstance().getBoolean("driver_audit_flow")
                                && FirebaseRemoteConfig.getInstance().getLong("audit_screen_number") == 2L
                                && !preference.getBoolean("auditflowcomplete", false)
                                && preference.getString("bookingtype_flag", "NRYD").equals("RYD", ignoreCase = true)
                            ) {
                                val intent = Intent(this, AuditActivity::class.java)
                                intent.putExtra("jobid", preference.getString("MMTREQUESTNO", ""))
                                startActivity(intent)
                            } else {
                                startActivity(Intent(this, ReachedPickup::class.java))
                            }
                            finish()
                        }
                        "5" -> {
                            if (FirebaseRemoteConfig.getInstance().getBoolean("driver_audit_flow")
                                && FirebaseRemoteConfig.getInstance().getLong("audit_screen_number") == 3L
                                && !preference.getBoolean("auditflowcomplete", false)
                                && preference.getString("bookingtype_flag", "NRYD").equals("RYD", ignoreCase = true)
                            ) {
                                val intent = Intent(this, AuditActivity::class.java)
                                intent.putExtra("jobid", preference.getString("MMTREQUESTNO", ""))
                                startActivity(intent)
                            } else {
                                startActivity(Intent(this, RACTripStart::class.java))
                            }
                            finish()
                        }
                        "4" -> {
                            startActivity(Intent(this, RACTripStart::class.java))
                            finish()
                        }
                        else -> {
                            startActivity(Intent(this, DriveTripStart::class.java).putExtra("Status", true))
                            finish()
                        }
                    }
                }
            }
            // Reject sets DEVICESTATUS to "1", releases showjob, records this job under TRIPID and
            // reports status "2" through ProcessRacJob, which records the rejection in the shift
            // data on success.
            btnReject.setOnClickListener {
                preference.putString("DEVICESTATUS", "1")
                showjob = true
                jobDialog!!.dismiss()
                preference.putString("TRIPID", racTripDetails.jobNo)
                try {
                    jsonParams.put(
                        "JobStatusCMD",
                        helper.frameJobStatusCommand("2", "0", helper.currentDateTime())
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                ProcessRacJob(jsonParams, false, uid, racTripDetails)
                stopAudioFile()
            }
            // The alert starts only if the dialog really showed.
            jobDialog!!.show()
            if (jobDialog!!.isShowing) {
                playSiren()
                // Without the popup flag the job is accepted automatically
                if (!preference.getBoolean("RACSHOWPOPUP", false)) {
                    btnAccept.performClick()
                }
            }
        } catch (e: Exception) {
            showjob = true
            println("Exception in main try block >>> " + Exception().stackTrace[0].methodName + " --> " + e)
        }
    }

    /**
     * Shows a bid offer built from server message fields: [1] and [4] are echoed in the ack, [2]
     * equal to "1" means a reply is expected, [3] is the title, [4] is the bid id, [5] holds the
     * pickup and drop text, [6] lists button labels and [7] is the timeout in seconds. If the
     * dialog is still open when the timeout ends, the reply "T" is sent. A parse error releases
     * showjob, and no dialog is shown.
     */
    fun showServerMsgDialog(servermsg: Array<String>) {
        try {
            showjob = false
            jobDialog = null
            jobDialog = Dialog(this@HomeActivity)
            jobDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            jobDialog!!.setContentView(R.layout.dialog_bidding)
            jobDialog!!.setCancelable(false)
            // Button labels are comma separated; index 0 labels accept and index 3 labels reject.
            // For "Accept,NA,NA,Reject" both buttons show, and "NA" leaves a button as the layout
            // has it.
            val button_actions = servermsg[6].split(",").toTypedArray()
            val title = jobDialog!!.findViewById<View>(R.id.title) as TextView
            title.text = servermsg[3]
            val txt_pickup: TextView = jobDialog!!.findViewById<View>(R.id.bid_pickup) as TextView
            val txt_drop: TextView = jobDialog!!.findViewById<View>(R.id.bid_drop) as TextView
            val txt_est_dis: TextView = jobDialog!!.findViewById<View>(R.id.bid_est_distance) as TextView
            val txt_est_fare: TextView = jobDialog!!.findViewById<View>(R.id.bid_est_fare) as TextView
            val progressbar: ProgressBar = jobDialog!!.findViewById<View>(R.id.progressbar) as ProgressBar
            // For "Stop A/Drop :Stop B/4 km" the replace gives "Stop A|Stop B/4 km", so the pickup
            // is "Stop A" and the drop is "Stop B".
            val temp = servermsg[5].replace("/Drop :", "|")
            val pick_details = temp.split("|").toTypedArray()
            txt_pickup.text = pick_details[0]
            val drop_details = temp.split("|").toTypedArray()
            val droploc_details = drop_details[1].split("/").toTypedArray()
            txt_drop.text = droploc_details[0]
            // The distance and fare fields [8] and [9] are shown only when the message has more
            // than 10 fields; otherwise both views are hidden.
            if (servermsg.size > 10) {
                txt_est_dis.text = servermsg[8]
                txt_est_fare.text = servermsg[9]
            } else {
                txt_est_dis.visibility = View.GONE
                txt_est_fare.visibility = View.GONE
            }
            val btn_accept = jobDialog!!.findViewById<View>(R.id.btn_accept) as Button
            val btn_reject = jobDialog!!.findViewById<View>(R.id.btn_reject) as Button
            if (button_actions.isNotEmpty() && button_actions[0] != "NA") {
                btn_accept.text = button_actions[0]
                btn_accept.visibility = View.VISIBLE
            }
            if (button_actions.size > 3 && button_actions[3] != "NA") {
                btn_reject.text = button_actions[3]
                btn_reject.visibility = View.VISIBLE
            }
            btn_accept.setOnClickListener {
                // When field [2] is "1", accept replies with "1" and reject with "4" through
                // sendResponse. Any other value only closes the dialog.
                if (servermsg[2] == "1") {
                    sendResponse(jobDialog!!, servermsg[4], "1")
                } else {
                    jobDialog!!.dismiss()
                }
            }
            btn_reject.setOnClickListener {
                if (servermsg[2] == "1") {
                    sendResponse(jobDialog!!, servermsg[4], "4")
                } else {
                    jobDialog!!.dismiss()
                }
            }
            // The bar gains one step per second up to the timeout in field [7], and stops stepping
            // once the dialog is no longer showing.
            progressbar.scaleY = 4f
            progressbar.progressDrawable.setColorFilter(
                resources.getColor(com.ralvimex.drive.R.color.Orange),
                PorterDuff.Mode.SRC_IN
            )
            progressbar.max = servermsg[7].toInt()
            val handlerProgressbar = Handler()
            val runnable: Runnable
            // A one-element array lets the anonymous Runnable change the counter.
            val pStatus = intArrayOf(0)
            runnable = object : Runnable {
                override fun run() {
                    if (jobDialog!!.isShowing) {
                        pStatus[0]++
                        progressbar.progress = pStatus[0]
                        handlerProgressbar.postDelayed(this, 1000)
                    }
                }
            }
            handlerProgressbar.post(runnable)
            val handler = Handler()
            // The timeout reply goes out only if neither button has closed the dialog by then.
            val runnable1 = Runnable {
                if (jobDialog!!.isShowing) {
                    sendResponse(jobDialog!!, servermsg[4], "T")
                }
            }
            // Every close path (buttons, timeout, JOBCANCEL) stops both timers and the alert here.
            jobDialog!!.setOnDismissListener {
                handler.removeCallbacks(runnable1)
                handlerProgressbar.removeCallbacks(runnable)
                stopAudioFile()
            }
            // Field [7] of "30" gives a bar maximum of 30 and a timeout of 30000 ms.
            handler.postDelayed(runnable1, servermsg[7].toInt() * 1000.toLong())
            jobDialog!!.show()
            if (jobDialog!!.isShowing) {
                playSiren()
                // The receipt ack carries fields [1] and [4] and is sent only once the dialog is
                // showing.
                GPRSService().write(
                    helper.DriveSendOneSignalResponse(
                        "SUNBIDACK|1",
                        servermsg[1] + "|" + servermsg[4]
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            println("Exception in showServerMsgDialog --> $e")
            showjob = true
        }
    }

    /**
     * Releases showjob, closes the dialog (which fires its dismiss listener) and posts the bid
     * reply. Both callbacks are empty, so the driver sees nothing of the outcome. A failure to
     * build the command is only printed, and no request is sent.
     */
    private fun sendResponse(dialog: Dialog, bidId: String, responseType: String) {
        try {
            showjob = true
            dialog.dismiss()
            val jobj = JSONObject()
            jobj.put("BiddingCMD", helper.frameBidResponse(this, bidId, responseType))
            RequestManager(this, true, "Please wait..",
                object : ApiResponseInterface {
                    override fun onResponse(response: JSONObject) {
                    }

                    override fun onFailure(errorString: String) {
                    }
                }).makeRequest("UpdateBidResponse", jobj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the job status in jsonParams to UpdateJobStatusV2 and acknowledges uid on any
     * response. ForceCloseStatus true or Status false shows the server text and releases showjob.
     * For an accept, the flags from the response are stored, the trip row is inserted, and the
     * next screen opens from the insert callback. For a reject, the shift data is updated and a
     * toast is shown. A response missing one of the required keys throws, is printed, and leaves
     * showjob as it was.
     */
    private fun ProcessRacJob(
        jsonParams: JSONObject,
        status: Boolean,
        uid: String,
        tripDetails: RACTripDetails
    ) {
        try {
            RequestManager(this, true, "Please Wait",
                object : ApiResponseInterface {
                    override fun onResponse(response: JSONObject) {
                        Log.e("ProcessRacJob---->", "response--->$response")
                        // The ack goes out before the response is checked, so a refused job is
                        // still acknowledged.
                        GPRSService().write(helper.frameCMDAck(uid))
                        try {
                            if (response.getBoolean("ForceCloseStatus")) {
                                showjob = true
                                Toast.makeText(this@HomeActivity, response.getString("Response"), Toast.LENGTH_LONG).show()
                                return
                            }
                            if (!response.getBoolean("Status")) {
                                showjob = true
                                Toast.makeText(this@HomeActivity, response.getString("Response"), Toast.LENGTH_LONG).show()
                                return
                            }
                            if (status) {
                                preference.putBoolean("TRIPAVAILABLE", true)
                                preference.putString("TRIPID", tripDetails.jobNo)
                                // The start time and GPS odometer are written into the details
                                // before the row is inserted.
                                tripDetails.tripStartTime = helper.currentDateTime()
                                tripDetails.tripStartOdometer = helper.gpsOdometer
                                preference.putBoolean(
                                    "RACSIGNATURESTATUS",
                                    response.getBoolean("ReachedPickUpScreenStatus")
                                )
                                // The cancel, rating, OTP and signature flags for the trip screens
                                // come straight from the response booleans, and CRN is stored as
                                // text.
                                preference.putBoolean("RACJOBCANCELSTATUS", response.getBoolean("CancelStatus"))
                                preference.putString("RACCRNVAL", response.getString("CRN"))
                                preference.putBoolean("RACRATINGSTATUS", response.getBoolean("RatingStatus"))
                                preference.putBoolean("OtpVerification", response.getBoolean("OtpVerification"))
                                // ChatIconShow is stored only when present and not "NA", empty or
                                // "null"; otherwise the earlier stored value stays.
                                if (response.has("ChatIconShow")
                                    && response.getString("ChatIconShow") != "NA"
                                    && response.getString("ChatIconShow") != ""
                                    && response.getString("ChatIconShow") != "null"
                                ) {
                                    preference.putBoolean("ChatIconShow", response.getString("ChatIconShow").toBoolean())
                                }
                                // The next screen opens only after the trip row is inserted.
                                // JOBTYPEVAL 2 goes straight to ProceedingPickup, and every other
                                // job type starts at DriveTripStart (out of the garage).
                                dbhelper!!.insertRACTripDetailsAsync(tripDetails) { _, _ ->
                                    if (preference.getInt("JOBTYPEVAL", 0) == 2) {
                                        startActivity(Intent(this@HomeActivity, ProceedingPickup::class.java))
                                        finish()
                                    } else {
                                        startActivity(Intent(this@HomeActivity, DriveTripStart::class.java))
                                        finish()
                                    }
                                }
                            } else {
                                // A confirmed reject releases showjob and updates RACREJECTCOUNT
                                // for the current SHIFTID ("0" when unset).
                                showjob = true
                                dbhelper!!.updateShiftData(
                                    "RACREJECTCOUNT",
                                    "1",
                                    preference.getString("SHIFTID", "0")
                                )
                                showToast("Job Rejected")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A network failure shows a toast and releases showjob. The uid is not
                    // acknowledged.
                    override fun onFailure(errorString: String) {
                        showjob = true
                        showToast(errorString)
                    }
                }).makeRequest("UpdateJobStatusV2", jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters here. Update checks and training observers are registered first.
     * initializeViews must then create helper, dbhelper, the handler and the media player before
     * the first fragment, the duty switch or any packet uses them. The switch listener is added
     * after initializeViews has set the switch off, so that programmatic change sends no driver
     * status packet.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomePageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ForceUpdateChecker calls onUpdateNeeded when it finds an update is required.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
        // The remote-config value app_update_type is passed to InAppUpdateManager as the staleness
        // in days, and listener receives its install states.
        val stalenessDays = FirebaseUtility.getLong("app_update_type").toInt()
        InAppUpdateManager.startUpdateIfAvailable(
            this,
            stalenessDays,
            listener
        )

        // && binds tighter than ||, so the sheet opens either when the intent carries non-null
        // notification_data or when a module is already held in TrainingNotifcationData. The
        // intent's copy, when present, replaces the held one.
        if (intent.hasExtra("notification_data") && intent.getParcelableExtra<TrainingModuleResponse>(
                "notification_data"
            ) != null || TrainingNotifcationData.trainingModuleResponse != null
        ) {
            val modelNotification =
                if (intent.hasExtra("notification_data")) {
                    val temp =
                        intent.getParcelableExtra<TrainingModuleResponse>("notification_data")
                    TrainingNotifcationData.trainingModuleResponse = temp
                    temp
                } else TrainingNotifcationData.trainingModuleResponse
            showTrainingBottomSheet(binding, modelNotification!!)
        }

        // Each update event shows the module at trainingSequence if it is still unviewed.
        // acknowledgeTraining advances trainingSequence.
        trainingViewModel.trainingUpdate.observe(this) {
            if (trainingSequence < trainingModuleList.size) {
                Log.d("TAGtrainingSequence", "onCreate: $trainingSequence $trainingModuleList")
                if (filterViewedDoc(trainingModuleList[trainingSequence])) {
                    showTrainingBottomSheet(binding, trainingModuleList[trainingSequence])
                }
            }
        }

        // Only the first list result is handled. An empty or missing list unblocks packets by
        // setting isVideoCompleted. Otherwise only unviewed modules are kept, packets stay
        // blocked, and the first of them is shown.
        trainingViewModel.allTrainingListModel.observeOnce(this) {
            val trainingList = (it?.data as AllTrainingListModel?)?.response?.data?.trainingModule
            if (trainingList.isNullOrEmpty()) {
                trainingModuleList = ArrayList()
                isVideoCompleted = true
            } else {
                val trainingModuleList: List<TrainingModuleResponse>? =
                    (it?.data as AllTrainingListModel?)?.response?.data?.trainingModule?.filter { filterViewedDoc(it) }
                this.trainingModuleList = trainingModuleList as ArrayList<TrainingModuleResponse>
                val trainingModuleViewCheck: List<TrainingModuleResponse>? =
                    (it?.data as AllTrainingListModel?)?.response?.data?.trainingModule?.filter { filterViewedDoc(it) }
                isVideoCompleted =
                    trainingModuleViewCheck?.isEmpty() == true
                if (trainingModuleViewCheck?.isNotEmpty() == true) {
                    showTrainingBottomSheet(binding, trainingModuleViewCheck.first())
                }
            }

        }

        // An immediate Play update starts only when the force_update_required remote flag is set
        // and the store reports an update. Request code 101 comes back in onActivityResult.
        appUpdateManager = AppUpdateManagerFactory.create(this)

        appUpdateManager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->

            //FOR IMMEDIATE UPDATE
            if (FirebaseRemoteConfig.getInstance()
                    .getBoolean("force_update_required") && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            ) {
                try {
                    appUpdateManager!!.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        101
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }

        gprsService = GPRSService()
        initializeViews()
        initializeBottomViews()
        populateloginData()
        // When the location callback reports true, the fake-location dialog is shown.
        Util.getCurrentLocation(
            this,
            {}
        ) {
            if (it) {
                showFakeLocationDialog {}
            }
        }
        // A fresh start shows home. A restored activity keeps the fragment the manager restored
        // and shows the top layout only over the map.
        if (savedInstanceState == null) setCurrentFragment(0) else {
            when (supportFragmentManager.findFragmentById(R.id.frame)) {
                is MapFragment -> {
                    findViewById<View>(R.id.rl_topLayout).visibility = View.VISIBLE
                }
                else -> {
                    findViewById<View>(R.id.rl_topLayout).visibility = View.GONE
                }
            }

        }
        setOnclicklistener()
        // An off-duty driver keeps the "11" that initializeViews writes. Otherwise
        // DEVICESTATUS is "1" after every start until the switch changes it.
        if (preference.getBoolean("MDTIntegration", false) || preference.getBoolean("PREF_DRIVERSTATUS", false)) {
            preference.putString("DEVICESTATUS", "1")
        }
        // A non-null token is marked registered, stored and sent as a token packet read back from
        // preferences ("NA" if the write was lost).
        val token = Utility.getFirebaseToken(
            this
        )
        if (token != null) {
            preference.putBoolean("ISFCMREGISTERED", true)
            preference.putString("FCMTOKENID", token)
            GPRSService().write(
                helper.frameFCMTokenPacket(preference.getString("FCMTOKENID", "NA"))
            )
        }
        if (intent.extras != null) {
            val serverMsg = intent.getStringExtra("ServerMsg")
            // The extra is read twice; both reads return the same ServerMsg string.
            if (intent.getStringExtra("ServerMsg") != null) {
                // A server message passed in the intent goes through messageReceived once the
                // training list is in. The duty and training gates therefore apply, and only
                // trimmed text starting with "$" and longer than 5 characters is handled.
                if (serverMsg!!.length > 5 && serverMsg.trim { it <= ' ' }
                        .startsWith("$")
                ) {
                    trainingViewModel.allTrainingListModel.observeOnce(this) { messageReceived(serverMsg) }
                }
            }
        }
        // The scoreboard entry shows only when the show_performance remote flag and the
        // is_ryde_driver preference are both true.
        if (FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.show_performance))
            && preference.getBoolean(
                "is_ryde_driver",
                false
            )
        ) findViewById<TextView>(R.id.action_scoreboard).visible() else findViewById<TextView>(R.id.action_scoreboard).gone()

        // When the branding flag is set, the audit screen opens in branding mode on top of home.
        if (preference.getBoolean("branding_check_required", false)) {
            val intent = Intent(this, AuditActivity::class.java)
            intent.putExtra("branding", true)
            startActivity(intent)
        }

    }

    val trainingRepository = TrainingRepositoryImpl()

    /**
     * The module list is emptied and the alert player released, so no player outlives the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        trainingModuleList = ArrayList()
        mPlayer?.release()
        mPlayer = null
    }

    /**
     * Receives install state updates from InAppUpdateManager and completes the install once the
     * download finishes. The training check below runs on every state update, not only after the
     * download, and reopens the sheet when notification data is held.
     */
    private val listener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(
                "InAppUpdate",
                "An update has been downloaded"
            )
            InAppUpdateManager.completeUpdate()
        }
        if (intent.hasExtra("notification_data") && intent.getParcelableExtra<TrainingModuleResponse>(
                "notification_data"
            ) != null || TrainingNotifcationData.trainingModuleResponse != null
        ) {
            val modelNotification =
                if (intent.hasExtra("notification_data")) {
                    val temp =
                        intent.getParcelableExtra<TrainingModuleResponse>("notification_data")
                    TrainingNotifcationData.trainingModuleResponse = temp
                    temp
                } else TrainingNotifcationData.trainingModuleResponse
            showTrainingBottomSheet(binding, modelNotification!!)
        }
    }

    /**
     * Tells whether a module still needs viewing, reading doc as a first and second slot. With
     * both URLs set, it is true only if neither slot is viewed. With an empty second URL, the
     * first slot decides. Otherwise an unviewed second slot decides. A null response gives false.
     * For example, both URLs set with the first viewed gives false.
     */
    private fun filterViewedDoc(response: TrainingModuleResponse?): Boolean {
        if (response?.doc?.first()?.url?.isNotEmpty() == true && response.doc.second().url.isNotEmpty()) {
            if (!response.doc.first().isViewed && !response.doc.second().isViewed) {
                return true
            }
        } else if (response?.doc?.second()?.url?.isEmpty() == true) {
            if (!response.doc.first().isViewed) {
                return true
            }
        } else if (response?.doc?.second()?.isViewed == false) {
            return true
        }
        return false
    }

    /**
     * Applies the regular and bold fonts to the texts of the training sheet and its acknowledge
     * area.
     */
    private fun setViewFontStyles(binding: ActivityHomePageBinding) {
        findViewById<TextView>(R.id.tv_mandatory_training).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.tv_training_initiated).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.tv_driver_assignment).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat_bold
            )
        findViewById<TextView>(R.id.tv_assigmnment_details).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.tv_watch_video_pdf).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.btn_view_pdf).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat_bold
            )
        findViewById<TextView>(R.id.tv_video_progress).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.tv_text_acknowledge).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
        findViewById<TextView>(R.id.tv_submit_acknowledge).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat_bold
            )
        findViewById<TextView>(R.id.tv_i_acknowledge).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat
            )
    }

    /**
     * Runs after a document was opened in an external viewer (result 102). It shows the
     * acknowledge row, drops the bottom padding, hides the video progress and reports the module
     * viewed but not accepted, with zero time and percent. The submit button is rebound to
     * acknowledge with zeros.
     */
    fun pdfLauncher() {
        findViewById<RelativeLayout>(R.id.acknowledge_layout).visible()
        findViewById<ConstraintLayout>(R.id.parent_view).apply {
            setPadding(
                paddingLeft,
                paddingTop, paddingRight, 0
            )
        }

        findViewById<ProgressBar>(R.id.progress_video).gone()
        findViewById<TextView>(R.id.tv_video_progress).gone()

        callStatusUpdateApi(false, true, 0, 0)

        findViewById<TextView>(R.id.tv_submit_acknowledge).setOnClickListener {
            acknowledgeTraining(true, 0, 0)
        }
    }


    /**
     * Opens the training sheet for one module and blocks packets until the driver acknowledges it
     * or closes a non-mandatory sheet. The module is stored in TrainingNotifcationData, which
     * callStatusUpdateApi and the result launcher later read. The button layout depends on which
     * slots have URLs, and the video progress text depends on the second slot's watch percent,
     * with 0 and 90 as the limits.
     */
    private fun showTrainingBottomSheet(
        binding: ActivityHomePageBinding,
        response: TrainingModuleResponse
    ) {
        isVideoCompleted = false
        val trainingBottomSheet = binding.trainingBottomsheet
        TrainingNotifcationData.trainingModuleResponse = response
        // Setting a null listener still makes the sheet clickable, so taps on it do not reach the
        // views behind.
        trainingBottomSheet.setOnClickListener(null)
        trainingBottomSheet.visible()
        setViewFontStyles(binding)
        trainingTitle = response.title
        trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).setOnClickListener {
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progressBar3).visible()
            // Runs on the main thread and only builds and launches the intent; the spinner is
            // hidden right after launch.
            CoroutineScope(Dispatchers.Main).launch {
                val assesmentIntent = Intent(
                    this@HomeActivity,
                    RydeAssesmentActivity::class.java
                )
                // The pdf doc is opened from the first slot, otherwise the second slot is used.
                if (response.doc.first().doctype == "pdf") {

                    assesmentIntent.putExtra(
                        "activity_document_title",
                        response.doc.first().title
                    )
                    assesmentIntent.putExtra(
                        "activity_document_link",
                        response.doc.first().url
                    )
                    assesmentIntent.putExtra(
                        "activity_document_pagecount",
                        response.doc.first().watchtime
                    )
                    assesmentIntent.putExtra(
                        "activity_document_type",
                        response.doc.first().doctype
                    )
                } else {
                    assesmentIntent.putExtra(
                        "activity_document_title",
                        response.doc.second().title
                    )
                    assesmentIntent.putExtra(
                        "activity_document_link",
                        response.doc.second().url
                    )
                    assesmentIntent.putExtra(
                        "activity_document_pagecount",
                        response.doc.second().watchtime
                    )
                    assesmentIntent.putExtra(
                        "activity_document_type",
                        response.doc.second().doctype
                    )
                }
                // equals(1) is true only when isMandatory is the Int 1.
                assesmentIntent.putExtra(
                    "is_mandatory_training",
                    response.isMandatory.equals(1)
                )
                // The assessment screen's result comes back through assesmentResultLauncher.
                assesmentResultLauncher.launch(assesmentIntent)
                trainingBottomSheet.findViewById<ProgressBar>(R.id.progressBar3).gone()
            }
        }
        trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).typeface =
            ResourcesCompat.getFont(
                this,
                R.font.montserrat_bold
            )
        trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).setOnClickListener {
            // The video button uses the first slot only for a single-entry list whose first doc is
            // a video; every other case uses the second slot.
            if (response.doc.singleItem() && response.doc.first().doctype == "video") {
                openRydeAssesmentActivity(
                    response.doc.first().url,
                    "video",
                    response.doc.first().watchtime,
                    response.isMandatory.equals(1)
                )
            } else {
                openRydeAssesmentActivity(
                    response.doc.second().url,
                    "video",
                    response.doc.second().watchtime,
                    response.isMandatory.equals(1)
                )
            }
        }
        // With both URLs set, both buttons show. With only the second URL, just the video button
        // shows, at 90% width. Otherwise just the PDF button shows, at 90% width.
        if (response.doc.first().url.isNotEmpty() && response.doc.second().url.isNotEmpty()) {
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).text =
                trainingBottomSheet.context.getString(R.string.complete_video_or_pdf)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).apply {
                setConstraintTopToBottomOf(R.id.tv_video_progress)
            }

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintTopToBottomOf(R.id.tv_watch_video_pdf)

        } else if (response.doc.second().url.isNotEmpty()) {
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintWidthPercent(0.9f)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).gone()

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).text =
                trainingBottomSheet.context.getString(R.string.complete_video_text)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).apply {
                if (trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf)?.visibility == View.VISIBLE)
                    setConstraintTopToBottomOf(R.id.btn_view_pdf)
                else setConstraintTopToBottomOf(R.id.tv_video_progress)
            }
        } else {
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf)
                .setConstraintWidthPercent(0.9f)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).gone()

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).apply {

                setConstraintTopToBottomOf(R.id.tv_video_progress)
            }
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).text =
                trainingBottomSheet.context.getString(R.string.pdf_success_text)

        }
        // A mandatory module hides the close button, so only acknowledgement can clear the sheet.
        if (response.isMandatory == 1) {
            trainingBottomSheet.findViewById<TextView>(R.id.tv_mandatory_training).visible()
            trainingBottomSheet.findViewById<ImageView>(R.id.close_btn).gone()
        } else {
            trainingBottomSheet.findViewById<TextView>(R.id.tv_mandatory_training).gone()
            trainingBottomSheet.findViewById<ImageView>(R.id.close_btn).visible()
        }
        trainingBottomSheet.findViewById<TextView>(R.id.tv_driver_assignment).text =
            response.title
        trainingBottomSheet.findViewById<TextView>(R.id.tv_assigmnment_details).text =
            response.description

        // The progress display follows the second slot's watch percent. With both URLs and 95%, it
        // shows "CONTINUE VIEW VIDEO" and a bar at 95. With only the video and 40%, it shows
        // "Continue video and complete the training". With 0%, it shows plain "VIEW VIDEO".
        if (response.doc.first().url.isNotEmpty() && response.doc.second().url.isNotEmpty() && response.doc.second().videoWatchPercent > 90) {
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintWidthPercent(0.7f)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf)
                .setConstraintWidthPercent(0.2f)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf).text = "PDF"
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).text =
                "CONTINUE VIEW VIDEO"
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).gone()

            trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).text =
                "video has been successfully completed"
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).visible()
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).progress =
                response.doc.second().videoWatchPercent
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintTopToBottomOf(R.id.tv_video_progress)

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf)
                .setConstraintTopToBottomOf(R.id.tv_video_progress)
            // A second slot already marked viewed shows the acknowledge row and "VIEW VIDEO AGAIN"
            // in place of the progress bar.
            if (response.doc.second().isViewed) {
                findViewById<RelativeLayout>(R.id.acknowledge_layout).visible()
                trainingBottomSheet.findViewById<ConstraintLayout>(R.id.parent_view).apply {
                    setPadding(
                        paddingLeft,
                        paddingTop, paddingRight, 0
                    )
                }

                trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).text =
                    "VIEW VIDEO AGAIN"
                trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).gone()
                trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).gone()
            }
        } else if (response.doc.second().url.isNotEmpty() && response.doc.second().videoWatchPercent > 0) {

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).text =
                "CONTINUE VIEW VIDEO"
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).gone()

            trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).text =
                if (response.doc.second().videoWatchPercent < 90) "Continue video and complete the training" else "video has been successfully completed"
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).visible()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).visible()
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).progress =
                response.doc.second().videoWatchPercent

            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintTopToBottomOf(R.id.tv_video_progress)
            findViewById<RelativeLayout>(R.id.acknowledge_layout).setConstraintTopToBottomOf(R.id.btn_view_video)
            if (response.doc.second().isViewed) {

                findViewById<RelativeLayout>(R.id.acknowledge_layout).visible()
                trainingBottomSheet.findViewById<ConstraintLayout>(R.id.parent_view).apply {
                    setPadding(
                        paddingLeft,
                        paddingTop, paddingRight, 0
                    )
                }

                trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).text =
                    "VIEW VIDEO AGAIN"
                trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).gone()
                trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).gone()

            }
        } else {
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video).text =
                "VIEW VIDEO"
            trainingBottomSheet.findViewById<ProgressBar>(R.id.progress_video).gone()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_video_progress).gone()
            trainingBottomSheet.findViewById<TextView>(R.id.tv_watch_video_pdf).visible()
            findViewById<RelativeLayout>(R.id.acknowledge_layout).setConstraintTopToBottomOf(R.id.btn_view_pdf)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_video)
                .setConstraintTopToBottomOf(R.id.tv_watch_video_pdf)
            trainingBottomSheet.findViewById<TextView>(R.id.btn_view_pdf)
                .setConstraintTopToBottomOf(R.id.tv_watch_video_pdf)

        }
        // The acknowledgement reports the second slot's watch time and percent when it has a URL,
        // and the first slot's otherwise.
        findViewById<TextView>(R.id.tv_submit_acknowledge).setOnClickListener {
            val data =
                if (response.doc.second().url.isEmpty()) response.doc.first() else response.doc.second()
            acknowledgeTraining(true, data.watchtime, data.videoWatchPercent)
        }

        // Closing unblocks packets without reporting anything, and is only possible for
        // non-mandatory modules.
        trainingBottomSheet.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            isVideoCompleted = true
            trainingBottomSheet.gone()

        }

    }

    /**
     * Does nothing but show a toast until the checkbox is ticked. Otherwise it hides the sheet,
     * unblocks packets and reports the module accepted, moves trainingSequence to the next module
     * and resets the checkbox. The report is built before TrainingNotifcationData is cleared,
     * because callStatusUpdateApi reads the trainingId from it; clearing first would send "0".
     */
    private fun acknowledgeTraining(openPdf: Boolean, duration: Int?, percentage: Int?) {
        if (findViewById<CheckBox>(R.id.checkbox_acknowledge).isChecked) {
            binding.trainingBottomsheet.gone()
            isVideoCompleted = true
            findViewById<ConstraintLayout>(R.id.parent_view).apply {
                setPadding(paddingLeft, paddingTop, paddingRight, 10)
            }
            callStatusUpdateApi(
                true,
                openPdf,
                duration ?: 0,
                percentage ?: 0
            )
            trainingSequence += 1
            findViewById<RelativeLayout>(R.id.acknowledge_layout).gone()
            findViewById<CheckBox>(R.id.checkbox_acknowledge).isChecked = false
            TrainingNotifcationData.trainingModuleResponse = null
        } else {
            showToast("Please select the checkbox to submit")
        }
    }

    /**
     * Handles the result of the video and document screens. Code 101 carries the play time,
     * percent and completed flag; these redraw the buttons and progress, are reported as viewed or
     * not viewed, and are written back into the held module's slot. Code 102 means a document was
     * opened and goes to pdfLauncher. Any other code changes nothing.
     */
    private val assesmentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result?.resultCode) {
                // video was opened
                101 -> {
                    findViewById<TextView>(R.id.btn_view_video)
                        .setConstraintWidthPercent(0.7f)
                    findViewById<TextView>(R.id.btn_view_pdf)
                        .setConstraintWidthPercent(0.2f)
                    findViewById<TextView>(R.id.btn_view_pdf).text = "PDF"
                    findViewById<TextView>(R.id.btn_view_video).text = "VIEW VIDEO AGAIN"
                    findViewById<TextView>(R.id.tv_watch_video_pdf).gone()

                    val videoDuration =
                        result.data?.getIntExtra("video_current_playtime", 0)
                    val videoCurrentTimeInPercentage =
                        result.data?.getIntExtra("video_current_playtime_percent", 0)
                    // This local value shadows the field; the field is set through
                    // this.isVideoCompleted below.
                    val isVideoCompleted =
                        result.data?.getBooleanExtra("is_video_completed", false) ?: false

                    findViewById<ProgressBar>(R.id.progress_video).visible()
                    findViewById<TextView>(R.id.tv_video_progress).visible()

                    findViewById<ProgressBar>(R.id.progress_video).progress =
                        videoCurrentTimeInPercentage ?: 0
                    findViewById<TextView>(R.id.btn_view_video)
                        .setConstraintTopToBottomOf(R.id.tv_video_progress)

                    findViewById<TextView>(R.id.btn_view_pdf)
                        .setConstraintTopToBottomOf(R.id.tv_video_progress)

                    if (isVideoCompleted) {
                        this.isVideoCompleted = true
                        findViewById<RelativeLayout>(R.id.acknowledge_layout).visible()
                        findViewById<ConstraintLayout>(R.id.parent_view).apply {
                            setPadding(
                                paddingLeft,
                                paddingTop, paddingRight, 0
                            )
                        }

                        findViewById<ProgressBar>(R.id.progress_video).gone()
                        findViewById<TextView>(R.id.tv_video_progress).gone()

                        findViewById<TextView>(R.id.btn_view_video)
                            .setConstraintTopToBottomOf(R.id.tv_assigmnment_details)

                        findViewById<RelativeLayout>(R.id.acknowledge_layout).setConstraintTopToBottomOf(
                            R.id.btn_view_video
                        )

                    }
                    // The report sends viewed equal to the completed flag, with isaccepted 0.
                    callStatusUpdateApi(
                        false, isVideoCompleted,
                        videoDuration ?: 0, videoCurrentTimeInPercentage ?: 0
                    )
                    // The first slot is updated when singleItem() returns true, and the second
                    // slot otherwise, so the sheet shows the new progress if it is redrawn.
                    val isActivityPdf =
                        TrainingNotifcationData.trainingModuleResponse?.doc?.singleItem() != null && TrainingNotifcationData.trainingModuleResponse?.doc?.singleItem()!!

                    if (isActivityPdf) {
                        TrainingNotifcationData.trainingModuleResponse?.doc?.first()?.watchtime =
                            videoDuration ?: 0
                        TrainingNotifcationData.trainingModuleResponse?.doc?.first()?.videoWatchPercent =
                            videoCurrentTimeInPercentage ?: 0

                    } else {
                        TrainingNotifcationData.trainingModuleResponse?.doc?.second()?.watchtime =
                            videoDuration ?: 0
                        TrainingNotifcationData.trainingModuleResponse?.doc?.second()?.videoWatchPercent =
                            videoCurrentTimeInPercentage ?: 0

                    }
                    // The submit button now acknowledges with this result's duration and percent.
                    // acknowledgeTraining still needs the checkbox.
                    findViewById<TextView>(R.id.tv_submit_acknowledge).setOnClickListener {
                        acknowledgeTraining(
                            isVideoCompleted,
                            videoDuration,
                            videoCurrentTimeInPercentage
                        )
                    }
                }
                // document was opened in an external viewer
                102 -> {
                    // A document counts as done once opened, so packets are unblocked at once.
                    isVideoCompleted = true
                    pdfLauncher()
                }
            }
        }

    /**
     * Each StartMediaPlayer call releases the previous player before replacing it, and onDestroy
     * releases the last one.
     */
    private var mPlayer: MediaPlayer? = null

    /**
     * Sets the music stream to volume index 8 and builds the alert player from the bidreceived raw
     * sound. It is called once from initializeViews, and stopAudioFile builds the later players.
     */
    private fun StartMediaPlayer() {
        try {
            am = getSystemService(AUDIO_SERVICE) as AudioManager
            am!!.setStreamVolume(
                AudioManager.STREAM_MUSIC, 8,
                0
            )
            mPlayer?.release()
            mPlayer = MediaPlayer.create(
                this,
                R.raw.bidreceived
            )

            mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* PlaySiren*/
    private fun playSiren() {
        // Starts a looping alert only when it is not already playing, so a second dialog does not
        // restart it. DEVICESTATUS becomes "2" either way. If the player could not be created, !!
        // throws, the error is printed and the status is not set.
        try {
            if (!mPlayer!!.isPlaying) {
                am!!.setStreamVolume(
                    AudioManager.STREAM_MUSIC, 8,
                    0
                )
                mPlayer!!.isLooping = true
                mPlayer!!.start()
            }
            preference.putString("DEVICESTATUS", "2")
        } catch (e: Exception) {
            val errorMsg = "Exception in playSiren" + Exception().stackTrace[0].methodName + " --> " + e
            println(errorMsg)
        }
    }

    /* StopAudioFile*/
    private fun stopAudioFile() {
        // A stopped MediaPlayer cannot simply be started again, so it is reset, released and
        // replaced with a fresh one ready for the next playSiren. Without a player this does
        // nothing.
        try {
            if (mPlayer != null) {
                mPlayer!!.stop()
                mPlayer!!.reset()
                mPlayer!!.release()
                mPlayer = null
                mPlayer = MediaPlayer.create(
                    this,
                    R.raw.bidreceived
                )
            }
        } catch (e: Exception) {
            val errorMsg = "Exception in stopAudioFile" + Exception().stackTrace[0].methodName + " --> " + e
            println(errorMsg)
        }
    }

    /**
     * Reads the shift details through the database callback and builds the logout command from
     * them. A failed read or a failure to build the command shows the retry toast, and no request
     * is sent.
     */
    private fun getLogoutPacket() {
        try {
            dbhelper!!.selectShiftDetailsAsync { b, shiftDetails ->
                if (b) {
                    try {
                        val logoutDetails = helper.frameLogoutCmd(shiftDetails)
                        doLogout(logoutDetails)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast("Unable to logout. Please try again.")
                    }
                } else {
                    showToast("Unable to logout. Please try again.")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the logout command as AppLogoutCMD. A failure only shows the error toast and keeps the
     * driver logged in.
     */
    private fun doLogout(data: String) {
        val jobj = JSONObject()
        try {
            jobj.put("AppLogoutCMD", data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        RequestManager(this, true, "Please Wait",
            object : ApiResponseInterface {
                override fun onResponse(response: JSONObject) {
                    processLogoutResponse(response)
                }

                override fun onFailure(errorString: String) {
                    Toast.makeText(this@HomeActivity, errorString, 0).show()
                }
            }).makeRequest("AppLogout", jobj)
    }

    /**
     * Acts only on Status true. If the PollingStatus string in the DEVICEDSTARTUPETAILS
     * preferences parses as true, the tracking service is stopped and the shift row deleted. The
     * driver is then marked logged out, their details cleared, and the login screen started on a
     * new, cleared task.
     */
    private fun processLogoutResponse(response: JSONObject) {
        try {

            if (response.getBoolean("Status")) {
                val sp = getSharedPreferences(
                    "DEVICEDSTARTUPETAILS",
                    0
                )
                val stPollingStatus =
                    sp.getString("PollingStatus", "0")!!
                        .toBoolean()
                if (stPollingStatus) {
                    val intent = Intent(
                        this,
                        TrackingService::class.java
                    )
                    stopService(intent)
                    if (dbhelper != null) {
                        dbhelper!!.deleteShiftDetails()
                    }
                }
                preference.putBoolean("LOGINSTATUS", false)
                preference.clearDriverDetails()
                val intent = Intent(this, RydeLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Off-duty drivers without MDTIntegration drop every packet silently. On duty, packets go to
     * showJob only while no training sheet is pending; otherwise a toast asks for the training.
     */
    override fun messageReceived(message: String) {
        try {

            if (preference.getBoolean("MDTIntegration", false) || preference.getBoolean(
                    "PREF_DRIVERSTATUS",
                    false
                )
            ) {
                if (isVideoCompleted)
                    showJob(message)
                else showToast("Please Complete The Training")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both buttons close this screen, and "Update" first opens the store link, so the app cannot
     * be used without updating.
     */
    override fun onUpdateNeeded(updateUrl: String) {
        val alertDialog = AlertDialog.Builder(this@HomeActivity)
            .setTitle("New version available")
            .setMessage("Please, update app to new version to continue.")
            .setPositiveButton(
                "Update"
            ) { dialog, which ->
                redirectStore(updateUrl)
                finish()
            }.setNegativeButton(
                "No, thanks"
            ) { dialog, which -> finish() }.create()
        alertDialog.show()
        alertDialog.setCancelable(false)
    }

    /**
     * Opens updateUrl in whatever app handles the view intent, in a new task.
     */
    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    /**
     * Sends the training status for the module held in TrainingNotifcationData, with trainingId
     * "0" when none is held. openAudit becomes isaccepted (1 or 0), and isVideoCompleted becomes
     * isViewed. The document type comes from the view model's current value.
     */
    private fun callStatusUpdateApi(openAudit: Boolean, isVideoCompleted: Boolean, videoDuration: Int, videoPercentage: Int) {
        val updateTrainingApiRequest =
            TrainingApiService.getUpdateTrainingApiRequest(
                this, hashMapOf(
                    "userId" to preference.getString("DRIVERID", "0"),
                    "userType" to "Driver",
                    "trainingId" to if (TrainingNotifcationData.trainingModuleResponse?.trainingId == null) "0" else TrainingNotifcationData.trainingModuleResponse?.trainingId.toString(),
                    "isViewed" to isVideoCompleted,
                    "isaccepted" to if (openAudit) 1 else 0,
                    "watchTime" to videoDuration,
                    "docType" to trainingViewModel.documentType.value!!,
                    "videoWatchPercent" to videoPercentage,
                )
            )

        trainingViewModel.updateTrainingData(updateTrainingApiRequest)
    }

    /**
     * Opens the video player with the slot's URL and type. Callers pass the slot's watch time,
     * which goes out as video_current_playtime, along with the title saved by
     * showTrainingBottomSheet. Its result comes back through assesmentResultLauncher.
     */
    private fun openRydeAssesmentActivity(
        url: String,
        documentType: String,
        watchDurationInPercent: Int,
        isMandatoryTraining: Boolean
    ) {
        val intent = Intent(this, YouTubePlayerActivity::class.java)
        intent.putExtra("training_document_link", url)
        intent.putExtra("document_type", documentType)
        intent.putExtra("video_current_playtime", watchDurationInPercent)
        intent.putExtra("is_mandatory_training", isMandatoryTraining)
        intent.putExtra("document_title", trainingTitle)
        assesmentResultLauncher.launch(intent)
    }

    /**
     * Gates every packet in messageReceived. It starts false, so packets are dropped until the
     * training list arrives empty, a sheet is acknowledged or closed, or a video or document
     * finishes.
     */
    var isVideoCompleted: Boolean = false

    /**
     * Holds the unviewed modules from the first list result, and is emptied in onDestroy.
     */
    private var trainingModuleList: ArrayList<TrainingModuleResponse> = ArrayList()
    /**
     * Is the index into trainingModuleList of the module to offer next; each acknowledgement adds
     * 1.
     */
    private var trainingSequence: Int = 0
    /**
     * Is the title of the module on screen, passed to the video player.
     */
    private var trainingTitle: String = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Exceptions from the base class's setConfiguration are only printed, so a
            // configuration change cannot crash the screen here.
            setConfiguration()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies the vendor, phone and vehicle details from the stored driver details into
     * LoginOTpData.
     */
    private fun populateloginData() {
        //Setting Loging Data
        LoginOTpData.vendorid = preference.getDriverDetails("VendorId")
        LoginOTpData.vendorname = preference.getDriverDetails("VENDORNAME")
        LoginOTpData.phoneNumber = preference.getDriverDetails("DRIVERMOBILE")
        LoginOTpData.vendorEmailid = preference.getDriverDetails("VENDOR_EMAIL_ID")
        LoginOTpData.vehicleNumber = preference.getDriverDetails("VEHICLENO")
    }

    /**
     * Toggling the switch shows or hides the bottom menu and stores the duty state in three
     * places. It sets DEVICESTATUS to "1" when on and "11" when off, then sends the driver status
     * packet followed by a polling packet through the shared gprsService.
     */
    private fun setOnclicklistener() {
        (findViewById<View>(R.id.txt_driverprofile) as TextView).setOnClickListener(this)
        (findViewById<View>(R.id.img_callcustomercare) as ImageView).setOnClickListener(this)

        //Code for Duty Switch
        (findViewById<View>(R.id.switch_button) as SwitchButton).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                (findViewById<View>(R.id.text_dutytype) as TextView).text = "ON DUTY"
            } else {
                (findViewById<View>(R.id.text_dutytype) as TextView).text = "OFF DUTY"
            }
            findViewById<LinearLayout>(R.id.ll_bottomnavigation).visibility = if (isChecked) View.VISIBLE else View.GONE
            preference.putBoolean("onduty", isChecked)


            LoginOTpData.duty_mode = if (isChecked) "ON" else "OFF"
            preference.putBoolean("PREF_DRIVERSTATUS", isChecked)
            preference.putString("DEVICESTATUS", if (isChecked) "1" else "11")
            val data = helper.frameDriverStatus(if (isChecked) 1 else 0)
            gprsService!!.write(data)
            //Polling
            val log = helper.framePollingCmd()
            gprsService!!.write(log)
        }
    }

    /**
     * Creates the helpers, the handler and the alert player that the rest of the class uses with
     * !!. It records whether the tracking service is running, styles the header and menu icons,
     * and sets the duty switch. With MDTIntegration on, the switch is hidden. An off-duty driver
     * without it gets the switch off, the menu hidden and DEVICESTATUS "11".
     */
    private fun initializeViews() {
        helper = Helper(this)
        dbhelper = DatabaseHelper(this)
        mHandler = Handler()
        StartMediaPlayer()
        // LoginOTpData.trackingStatus is "ON" only while TrackingService is running.
        val trackingServiceRunningStatus = if (helper.isMyServiceRunning(TrackingService::class.java)) {
            "ON"
        } else {
            "OFF"
        }
        LoginOTpData.trackingStatus = trackingServiceRunningStatus
        findViewById<TextView>(R.id.txt_driverprofile)?.setText(preference.getDriverDetails("DriverName"))
        (findViewById<View>(R.id.img_callcustomercare) as ImageView).setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.Black
            ), PorterDuff.Mode.MULTIPLY
        )
        (findViewById<View>(R.id.img_callcustomercare) as ImageView).setOnClickListener {
            // Calls the support number read from remote config. setOnclicklistener later replaces
            // this listener with the activity's onClick, which calls the same number.
            helper.makeCall(
                this,
                FirebaseRemoteConfig.getInstance()
                    .getString("support_number")
            )
        }
        try {
            (findViewById<View>(R.id.txt_driverprofile) as TextView).typeface =
                ResourcesCompat.getFont(this, R.font.montserrat)
            (findViewById<View>(R.id.img_callcustomercare) as ImageView).setImageResource(R.drawable.ic_action_call_blue)
            (findViewById<View>(R.id.text_dutytype) as TextView).typeface =
                ResourcesCompat.getFont(this, R.font.montserrat)
            (findViewById<View>(R.id.txt_driverprofile) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_user_blue, 0, 0
            )
            val homeMenuDrawable = R.drawable.ic_action_home
            (findViewById<View>(R.id.action_home) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, homeMenuDrawable, 0, 0
            )
            val myJobMenuDrawable = R.drawable.ic_action_myjobs
            (findViewById<View>(R.id.action_myjobs) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, myJobMenuDrawable, 0, 0
            )

            (findViewById<View>(R.id.action_mygosafe) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_action_gosafe, 0, 0
            )

            (findViewById<View>(R.id.action_training) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_action_gosafe, 0, 0
            )
            findViewById<TextView>(R.id.action_scoreboard).setCompoundDrawablesWithIntrinsicBounds(
                0,
                com.ralvimex.drive.R.drawable.ic_scoreboard_checked,
                0,
                0
            )
            findViewById<TextView>(R.id.action_training).setCompoundDrawablesWithIntrinsicBounds(
                0,
                com.ralvimex.drive.R.drawable.ic_training_module,
                0,
                0
            )
            findViewById<TextView>(R.id.action_profile).setCompoundDrawablesWithIntrinsicBounds(
                0,
                com.ralvimex.drive.R.drawable.ic_profile_icon_home,
                0,
                0
            )
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        //Checking MDT Integration
        if (preference.getBoolean("MDTIntegration", false)) {
            findViewById<View>(R.id.dutySwitch).visibility = View.GONE
        } else if (!preference.getBoolean("PREF_DRIVERSTATUS", false)) {
            val swBtn = findViewById<View>(R.id.switch_button) as SwitchButton
            swBtn.isChecked = false
            findViewById<LinearLayout>(R.id.ll_bottomnavigation).visibility = View.GONE
            preference.putString("DEVICESTATUS", "11")
            (findViewById<View>(R.id.text_dutytype) as TextView).text = "OFF DUTY"
        }

    }

    /**
     * Every menu entry routes to onClick, which parses the view's tag as its position, so each tag
     * must be an integer string.
     */
    private fun initializeBottomViews() {
        findViewById<View>(R.id.action_home).setOnClickListener(this)
        findViewById<View>(R.id.action_myjobs).setOnClickListener(this)
        findViewById<View>(R.id.action_mygosafe).setOnClickListener(this)
        findViewById<View>(R.id.action_scoreboard).setOnClickListener(this)
        findViewById<View>(R.id.action_training).setOnClickListener(this)
        findViewById<View>(R.id.action_profile).setOnClickListener(this)
        findViewById<View>(R.id.action_myearnings).setOnClickListener(this)
        findViewById<View>(R.id.action_fuel).setOnClickListener(this)
        findViewById<View>(R.id.action_discounting).setOnClickListener(this)
        // discounting is offered only to drivers the login marks for it
        findViewById<View>(R.id.action_discounting).visibility = if (preference.getDeviceDetails("DiscVisibleStatus", "false").toBoolean()) View.VISIBLE else View.GONE


        // Only these three entries take the position tint.
        textViewInt.addAll(
            listOf(
                R.id.action_home,
                R.id.action_myjobs,
                R.id.action_mygosafe,
            )
        )
    }

    /**
     * Without a connection, every tap except the support icon shows the internet error. A menu
     * view without a numeric tag throws in the parse, and the exception is only printed.
     */
    override fun onClick(v: View) {
        try {
            if (!isConnected(this) && v.id != R.id.img_callcustomercare) {
                showToast(resources.getString(R.string.error_internet))
            } else {
                when (v.id) {
                    R.id.txt_driverprofile -> {
                        openDriverProfile()
                    }
                    R.id.img_callcustomercare -> {
                        callCustomerCare()
                    }
                    else -> setCurrentFragment(v.tag.toString().toInt())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The profile opens in a new task.
     */
    private fun openDriverProfile() {
        val intent = Intent(this, DriverProfile::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Re-applies the current position, which normally only repaints the menu. The training list is
     * requested again unless the screen was opened from a training notification, but the onCreate
     * observer handles only the first result.
     */
    override fun onResume() {
        super.onResume()
        setCurrentFragment(CURRENT_POS)

        if (!intent.hasExtra("notification_data")) {
            trainingViewModel.getAllTrainingListModel(
                TrainingApiService.getAllTrainingApiRequest(
                    this,
                    preference.getString("DRIVERID", "0")
                )
            )
        }

    }

    /**
     * Only home, my jobs and gosafe are in the list. The entry whose tag (its tab position) equals
     * the position is highlighted and the rest are drawn black. Other positions leave all three
     * black.
     */
    private fun changeMenuTextColor(position: Int) {
        textViewInt.forEach { `is` ->
            findViewById<TextView>(`is`).compoundDrawables.forEach {
                it?.colorFilter = PorterDuffColorFilter(
                    resources.getColor(
                        if (findViewById<View>(`is`).tag == position.toString()) R.color.colorPrimary else R.color.Black
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * Hides the top layout for the jobs, earnings, training and fuel fragments and shows it for
     * the rest. The transaction is posted 100 ms later and committed allowing state loss, so a
     * commit after the state is saved does not throw.
     */
    private fun replaceFragment(fragment: Fragment) {
        try {
            val pendingRunnable = Runnable {
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                ft.setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                ft.replace(R.id.frame, fragment, null)
                ft.commitAllowingStateLoss()
            }
            if (fragment is MyJobFragment || fragment is MyEarningsFragment || fragment is AllTrainingFragment || fragment is FuelDashboardFragment) {
                findViewById<View>(R.id.rl_topLayout).visibility = View.GONE
            } else {
                if (findViewById<View>(R.id.rl_topLayout).visibility == View.GONE) {
                    findViewById<View>(R.id.rl_topLayout).visibility = View.VISIBLE
                }
            }
            mHandler!!.postDelayed(pendingRunnable, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The number comes from the support_number remote-config value.
     */
    private fun callCustomerCare() {
        try {
            helper.makeCall(
                this,
                FirebaseRemoteConfig.getInstance()
                    .getString("support_number")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Away from home, back returns to position 0. On home, or before any position is set, it
     * closes every activity in the task.
     */
    override fun onBackPressed() {
        try {
            if (CURRENT_POS > 0) {
                setCurrentFragment(0)
            } else {
                finishAffinity()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code 101 is the immediate Play update started in onCreate. When app_update_type is
     * 1, a cancelled or failed update also closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            when (resultCode) {
                RESULT_OK -> {
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show()
                }
                RESULT_CANCELED -> {
                    if (FirebaseUtility.getLong("app_update_type").toInt() == 1) {
                        finish()
                    }
                    Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show()
                }
                // in-app update failed
                1 -> {
                    if (FirebaseUtility.getLong("app_update_type").toInt() == 1) {
                        finish()
                    }
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Left empty, so this screen stores no position through the base class.
     */
    override fun saveScreenPosition(preference: SharedPreference) {

    }
}
