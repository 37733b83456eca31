/*
 * Runs the pickup screen of a trip: it shows the pickup place, time, customer, fare charges and
 * stopovers, and turns the driver's PICKUP tap into a boarded status sent to the server. Trip data
 * comes from the '|'-separated TRIPPACKET preference, parsed into tripDetails in onCreate and
 * again into tripdetails on every onResume. A PICKUP tap first checks for a recent location, then
 * may run the odometer and OTP activities through resultLauncher or a CRN dialog before
 * callUpdateJobStatusApi, whose result reaches performTripStart through the view model. Pushed
 * messages can cancel or close the trip, or start the meter, which sends a pickup command through
 * updateJobStatus and makeApiCallForPickup. Both success paths open AuditActivity or RACTripStart
 * and finish, while forced closes, not-boarded submits and Back return to HomeActivity.
 */
package com.ralvimex.drive.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.location.Location
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.tracking.RbTracker
import com.ralvimex.drive.driveraudit.AuditActivity
import com.ralvimex.drive.emailsender.EmailUtility
import com.ralvimex.drive.emailsender.Emailer
import com.ralvimex.drive.farecomponent.adapter.Ex_InclusiveChargesADapter
import com.ralvimex.drive.farecomponent.data.ChargesType
import com.ralvimex.drive.farecomponent.data.Ex_InclusiveCharges
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import com.ralvimex.drive.firebase.FirebaseUtility
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.interfaces.AppConstants
import com.ralvimex.drive.jobstatus.JobStatusApiService
import com.ralvimex.drive.jobstatus.JobStatusEvents
import com.ralvimex.drive.jobstatus.ResponseData
import com.ralvimex.drive.jobstatus.UpdateJobStatusApiService
import com.ralvimex.drive.jobstatus.UpdateJobStatusViewModel
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.model.PlaceholderContents
import com.ralvimex.drive.model.RACTripDetails
import com.ralvimex.drive.model.StopoverDataModel
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.odometer.EnterOdometerActivity
import com.ralvimex.drive.odometer.TripOtpActivity
import com.ralvimex.drive.services.ChatHeadService
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.DateTime
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.EnableGps
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself, so btn_submit, btn_call and fab_chatimage all route to
 * onClick; the support text and the not-boarded button use their own lambdas.
 */
class ReachedPickup : BaseActivity(), View.OnClickListener {
    /**
     * Activity-scoped view model; onCreate asks it for charge details and observes expenses to
     * fill the inclusive and exclusive lists.
     */
    private val addExpenseViewModel: AddExpenseViewModel by viewModels()
    private lateinit var chatWebView: WebView
    /**
     * Parsed from TRIPPACKET once, in fetchData during onCreate; it feeds the header texts, the
     * customer call, chat, the pickup time and the not-boarded job number.
     */
    internal lateinit var tripDetails: RACTripDetails
    /**
     * A second parse of the same TRIPPACKET, redone on every onResume; navigation, pushed
     * messages, location saving and processBtoCType read this one, so it reflects the packet as of
     * the last resume.
     */
    internal lateinit var tripdetails: RACTripDetails
    /**
     * Created on first access and bound to this activity's ViewModelStore; its jobStatusResponse
     * LiveData delivers BOARDED results to performTripStart.
     */
    private val updateJobStatusViewModel: UpdateJobStatusViewModel by lazy {
        ViewModelProvider(this).get(UpdateJobStatusViewModel::class.java)
    }
    /**
     * Fare charge views: the layout shows only when FARE_COMPONENT is true, and each card only
     * when its list has entries.
     */
    private lateinit var enahancementLayout: LinearLayout
    private lateinit var exclusiveList: RecyclerView
    private lateinit var inclusivelist: RecyclerView
    private lateinit var exclusiveCard: CardView
    private lateinit var inclusiveCard: CardView

    /**
     * Built in onCreate and dereferenced with !! in most places, so methods that use it must not
     * run before onCreate.
     */
    private var dbHelper: DatabaseHelper? = null
    /**
     * Holds the pickup status request from makeApiCallForPickup; onDestroy clears it so a reply
     * that arrives after the activity is gone does not reach the observer.
     */
    private val pickupDisposables = CompositeDisposable()
    /**
     * Counts finished odometer-plus-OTP rounds; once it is above zero, PICKUP skips both the
     * odometer screen and the OTP or CRN check.
     */
    private var countOdometer = 0
    /**
     * Splits TRIPPACKET on '|' (a regex, so the pipe is escaped), drops trailing empty fields and
     * fills the three header texts. An empty preference gives RACTripDetails an empty array.
     */
    private fun fetchData() {
        val tripInfo = preference.getString("TRIPPACKET", "").split("\\|".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        tripDetails = RACTripDetails(tripInfo)
        val txt_pickuploc = findViewById<TextView>(R.id.txt_pickuploc)
        txt_pickuploc.text = tripDetails.pickupLocation
        val txt_pickuptime = findViewById<TextView>(R.id.txt_pickuptime)
        txt_pickuptime.text = tripDetails.pickupTime
        val txt_customerName = findViewById<TextView>(R.id.txt_customerName)
        txt_customerName.text = tripDetails.customerName
    }


    /**
     * Re-created each time a last known location is needed, in initiateNotBoarded and
     * updateJobStatus.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Splits pickupLatlon on the comma and hands the two parts to Google Maps as a navigation
     * query, e.g. "12.9,77.6" becomes google.navigation:q=12.9, 77.6. A value without a comma
     * throws an index error that the catch swallows, so nothing opens.
     */
    private fun startNavigation() {
        try {
            val latlon = tripdetails.pickupLatlon
            if (latlon.isNotEmpty() && latlon.length > 0) {
                // Starts the chat head overlay before leaving for Maps; onResume stops it when the
                // driver comes back.
                if (!isMyServiceRunning(ChatHeadService::class.java!!)) {
                    startService(Intent(this@ReachedPickup, ChatHeadService::class.java!!))
                }
                val uri =
                    Uri.parse(String.format(Locale.US, "google.navigation:q=%s, %s", latlon.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], latlon.split("\\,".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
                val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                mapIntent.setPackage("com.google.android.apps.maps")
                // CLEAR_TASK together with NEW_TASK starts Maps in a fresh task instead of
                // stacking it on this one.
                mapIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mapIntent)
            } else {
                Toast.makeText(this@ReachedPickup, "Invalid Location", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles pushed command strings. Cancel and close act only when the text contains this trip's
     * jobNo, while the meter-start branch acts on any match. Fields are read by position after
     * splitting on '|' and '^'; a message with too few fields throws inside the try, and every
     * step after the failing index is skipped.
     */
    override fun messageReceived(message: String) {
        try {
            if (message.contains("JOBCANCEL") && message.contains(tripdetails.jobNo)) {
                // Only the cancel branch plays the alert sound, and it plays before any parsing,
                // so it sounds even if the fields later prove too short.
                startAudioPlayer()
                val msgArray = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Fields 2 and 3 of the '|' split fill the dialog; its button is the only way out
                // and sends the driver to HomeActivity, finishing this screen.
                showAlertDialog(msgArray[2], msgArray[3], false, false, DialogInterface.OnClickListener { dialog, _ ->
                    val intent = Intent(this@ReachedPickup, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    dialog.dismiss()
                }, null)
                // The local trip row and the TRIPAVAILABLE flag are cleared at once, while the
                // dialog is still on screen.
                dbHelper?.deleteRACTripDetails()
                preference.putBoolean("TRIPAVAILABLE", false)
                val service = GPRSService()
                // The acknowledgement token is the second '^'-separated field, framed by
                // helper.frameCMDAck and written through a new GPRSService.
                val ackData =
                    message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                service.write(helper.frameCMDAck(ackData[1]))
            } else if (message.contains("SUNRACCLOSETRIP") && message.contains(tripdetails.jobNo)) {
                val msgArray = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                showAlertDialog(msgArray[2], msgArray[3], false, false, DialogInterface.OnClickListener { dialog, _ ->
                    val intent = Intent(this@ReachedPickup, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    dialog.dismiss()
                }, null)
                dbHelper?.deleteRACTripDetails()
                preference.putBoolean("TRIPAVAILABLE", false)
                val service = GPRSService()
                val ackData =
                    message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                service.write(helper.frameCMDAck(ackData[1]))
            } else if (message.contains("\$SUNMETERTRIPSTART")) {
                val service = GPRSService()
                val ackData =
                    message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                service.write(helper.frameCMDAck(ackData[1]))
                val service_1 = GPRSService()
                // The reply payload is '|' fields 1, 2, 3, 4, 5 and 13 joined again with '|',
                // tagged with the ack command name.
                service_1.write(helper.DriveSendOneSignalResponse("\$SUNMETERTRIPSTARTACK", message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1] + "|" + message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2] + "|" + message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3] + "|" + message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[4] + "|" + message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[5] + "|" + message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[13]))
                val turnArray = message.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // Field 7 is read as degrees and decimal minutes: the first two digits are degrees
                // and the rest is minutes divided by 60, e.g. "1234.5600" gives 12 + 34.56/60 =
                // 12.576.
                val Latitude =
                    turnArray[7].substring(0, 2).toDouble() + turnArray[7].substring(2).toDouble() / 60
                // Field 8 loses its first character before the same two-digit degree split, e.g.
                // "07730.0000" becomes "7730.0000" and then 77 + 30/60 = 77.5.
                val Longitude =
                    turnArray[8].substring(1).substring(0, 2).toDouble() + turnArray[8].substring(1).substring(2).toDouble() / 60
                // Stores the pickup point, the meter odometer (field 13) and the converted meter
                // time (field 5) both in preferences and in the trip row for this jobNo.
                preference.putString("RACBLATLON", Latitude.toString() + "," + Longitude)
                dbHelper!!.updateRACTripData("RACBLATLON", Latitude.toString() + "," + Longitude, tripdetails.jobNo)
                preference.putString("RACPICKUPODOMETER", turnArray[13])
                preference.putString("RACKPICKUPTIME", DateTime.convertMeterDateTime(turnArray[5]))
                dbHelper!!.updateRACTripData("RACBVALUE", turnArray[13], tripdetails.jobNo)
                dbHelper!!.updateRACTripData("RACBDURATION", DateTime.convertMeterDateTime(turnArray[5]), tripdetails.jobNo)
                // isFinal false skips the meter-start check inside updateJobStatus; the meter
                // values become the readings used when GPS values are not chosen there.
                updateJobStatus(turnArray[13], DateTime.convertMeterDateTime(turnArray[5]), false, tripdetails.jobNo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs EnableGps on every return and reparses TRIPPACKET into tripdetails, so packet changes
     * written while away are picked up.
     */
    override fun onResume() {
        super.onResume()
        EnableGps(this)
        var json = preference.getString("TRIPPACKET", "")
        val tripInfo = json.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        tripdetails = RACTripDetails(tripInfo)
        // Stops the chat head that startNavigation started before opening Maps.
        if (isMyServiceRunning(ChatHeadService::class.java!!)) {
            stopService(Intent(this@ReachedPickup, ChatHeadService::class.java!!))
        }
    }

    /**
     * Clearing before super disposes the pending pickup call while the activity's views and
     * helpers still exist.
     */
    override fun onDestroy() {
        pickupDisposables.clear()
        super.onDestroy()
    }

    /**
     * Wires the screen in a set order: database, preferences and helper come first because
     * fetchData, the observers and showHideStopOver read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rac_trip)
        dbHelper = DatabaseHelper(this@ReachedPickup)
        // Every later method reads preference and helper, so both must be assigned before anything
        // else below.
        preference = SharedPreference(this@ReachedPickup)
        helper = Helper(this@ReachedPickup,)
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val txt_trip_title = findViewById<TextView>(R.id.txt_title)
        txt_trip_title.text = getString(R.string.title_reachedPickup)
        chatWebView = findViewById(R.id.chat_webview)
        enahancementLayout = findViewById(R.id.enahancementLayout)
        exclusiveList = findViewById(R.id.exclusiveList)
        inclusivelist = findViewById(R.id.inclusivelist)
        inclusiveCard = findViewById(R.id.inclusiveCard)
        exclusiveCard = findViewById(R.id.exclusiveCard)

        // Icons and fonts are set from code; a missing resource only logs, and that view keeps its
        // inflated look.
        try {
            findViewById<TextView>(R.id.tv_call_support).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_call, 0, 0, 0)
            findViewById<ImageView>(R.id.img_navigate).setImageResource(R.mipmap.ic_map_navigate)
            findViewById<ImageView>(R.id.imageView6).setImageResource(R.drawable.ic_vector_3)
            findViewById<ImageView>(R.id.imageView5).setImageResource(R.drawable.ic_vector_2)
            findViewById<ImageView>(R.id.btn_call).setImageResource(R.drawable.ic_action_call_blue)
            findViewById<FloatingActionButton>(R.id.fab_chatimage).setImageResource(R.drawable.sms_chatnew111)
            findViewById<ImageView>(R.id.btn_call).setColorFilter(ContextCompat.getColor(this@ReachedPickup, R.color.Black), PorterDuff.Mode.MULTIPLY)
            txt_trip_title.typeface = ResourcesCompat.getFont(this@ReachedPickup, R.font.montserrat_bold)
            findViewById<TextView>(R.id.tv_call_support).typeface = ResourcesCompat.getFont(this@ReachedPickup, R.font.montserrat_bold)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        // The support number is read from Remote Config at tap time, so a fetched update applies
        // without reopening the screen.
        findViewById<TextView>(R.id.tv_call_support).setOnClickListener {
            val SUPPORT_NUMBER =
                FirebaseRemoteConfig.getInstance().getString("support_number")
            helper.makeCall(this, SUPPORT_NUMBER)
        }

        // Each BOARDED result posted by callUpdateJobStatusApi lands here; the observer is tied to
        // this activity's lifecycle, so it stops with it.
        updateJobStatusViewModel.jobStatusResponse.observe(this) {
            performTripStart(it.response)
        }


        // Charges are requested first, then observed; each emission of expenses rebuilds both card
        // lists from scratch.
        addExpenseViewModel.getChargesDetails()
        addExpenseViewModel.expenses.observe(this
        ) {
            // Layout visibility follows the stored FARE_COMPONENT flag, not the expenses list; the
            // flag is written by the status responses.
            val fareComponentEnabled = preference.getBoolean("FARE_COMPONENT", false)
            if (!fareComponentEnabled) {
                enahancementLayout.visibility = View.GONE
            } else {
                enahancementLayout.visibility = View.VISIBLE
            }

            // A list with entries shows its card with a fresh layout manager and adapter; an empty
            // list hides the card.
            if (FareholderContent.mapexclusiveListofString(it).size>0) {
                exclusiveCard.visibility = View.VISIBLE
                exclusiveList.hasFixedSize()
                exclusiveList.layoutManager= LinearLayoutManager(this)
                val exclusive = Ex_InclusiveCharges(ChargesType.EXCLUSIVE, FareholderContent.mapexclusiveListofString(it))
                exclusiveList.adapter = Ex_InclusiveChargesADapter(exclusive)
            }
            else{
                exclusiveCard.visibility = View.GONE

            }
            if (FareholderContent.mapinclusiveListofString(it).size >0) {
            inclusiveCard.visibility = View.VISIBLE
                inclusivelist.hasFixedSize()
                inclusivelist.layoutManager= LinearLayoutManager(this)
                val inclusive = Ex_InclusiveCharges(ChargesType.INCLUSIVE, FareholderContent.mapinclusiveListofString(it))
                inclusivelist.adapter = Ex_InclusiveChargesADapter(inclusive)
            }
            else{
                inclusiveCard.visibility = View.GONE

            }
        }

        preference.putString("DEVICESTATUS", "3")
        // Must run before the lines below that read tripDetails.
        fetchData()
        findViewById<View>(R.id.btn_call).visibility = View.VISIBLE
        val pickupButton = findViewById<View>(R.id.btn_submit) as Button
        // The submit button is relabelled and routed to onClick, where the pickup checks run.
        pickupButton.text = "PICKUP"
        findViewById<View>(R.id.btn_submit).setOnClickListener(this)
        findViewById<View>(R.id.fab_chatimage).setOnClickListener(this)
        val time = tripDetails.pickupTime
        val len = time.length
        val startTime = time.substring(0, len - 2)
        val endTime = time.substring(len - 2, len)
        // The not-boarded button opens the reason dialog, which leads to initiateNotBoarded.
        findViewById<Button>(R.id.not_boarded).visibility = View.VISIBLE
        findViewById<Button>(R.id.not_boarded).setOnClickListener { showNotBoardedDialog() }
        Glide.with(this)
            .load(R.drawable.ic_frame_bg_ryde)
            .into(findViewById<ImageView>(R.id.staticmap))

        // Fetches stopovers asynchronously; the RecyclerView keeps its inflated state until the
        // reply arrives.
        showHideStopOver()

        findViewById<View>(R.id.btn_call).setOnClickListener(this)
        findViewById<View>(R.id.img_navigate).visibility =  View.GONE

        try {
            // ChatIconShow defaults to true, so the chat button shows until a status response
            // stores false.
            if (preference.getBoolean("ChatIconShow", true)) {
                findViewById<View>(R.id.fab_chatimage).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.fab_chatimage).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles the view model's BOARDED result. The loading dialog from callUpdateJobStatusApi is
     * hidden first, so every branch leaves it closed.
     */
    private fun performTripStart(data: ResponseData) {

        Util.hideDialog(this)
        // A forced close goes back to Home and skips the status branch.
        if (data.forceCloseStatus) {
            showToast(data.message)
            dbHelper!!.deleteRACTripDetails()
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        // On success the fare and chat flags are stored for later screens, the pickup values
        // recorded, and the screen replaced by the audit or trip-start screen.
        if (data.status) {
            GpsdataElements.showFareComponents = data.show_fare_components
            preference.putBoolean("FARE_COMPONENT", data.show_fare_components)
            preference.putBoolean("ChatIconShow", data.chatIconShow)
            if (data.chatIconShow) {
                findViewById<View>(R.id.fab_chatimage).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.fab_chatimage).visibility = View.GONE
            }
            // Without MDTIntegration the GPS odometer and current time are always saved as pickup
            // values; with it, only when TRIPPACKET contains $SUNRACTRIP. Otherwise the stored
            // values stay as they were, such as those written by a meter-start message.
            if (!preference.getBoolean("MDTIntegration", false)) {
                processBtoCType()
                preference.putString("RACPICKUPODOMETER", helper.gpsOdometer)
                preference.putString("RACKPICKUPTIME", helper.currentDateTime())
            } else if (preference.getBoolean("MDTIntegration", false)) {
                val json = preference.getString("TRIPPACKET", "")
                if (json.contains("\$SUNRACTRIP")) {
                    processBtoCType()
                    preference.putString("RACPICKUPODOMETER", helper.gpsOdometer)
                    preference.putString("RACKPICKUPTIME", helper.currentDateTime())
                }
            }
            callPickupEvents()
            // All four must hold to open AuditActivity: Remote Config audit_screen_number equal to
            // 3, a booking type of RYD in any case, driver_audit_flow on, and auditflowcomplete
            // not yet set. Any failing condition goes to RACTripStart.
            if (Integer.valueOf(FirebaseRemoteConfig.getInstance().getLong("audit_screen_number").toInt()) == 3
                    && data.bookingtype_flag.equals("RYD", true)
                    && FirebaseRemoteConfig.getInstance().getBoolean("driver_audit_flow")
                    && !preference.getBoolean("auditflowcomplete", false)) {
                val intent = Intent(this, AuditActivity::class.java)
                intent.putExtra("jobid", data.bookingId)
                intent.putExtra("bookingtype_flag", data.bookingtype_flag)
                intent.putExtra("audit_screen_number", 3)
                startActivity(intent)
            } else {
                startActivity(Intent(applicationContext, RACTripStart::class.java))
            }
            // Finishes on both routes, so Back from the next screen does not return here.
            finish()
        } else {
            // A refused status keeps the driver on this screen and logs the server text under the
            // OTP error event.
            showToast(data.message)
            callProceedAfterCustomerEntersOtpthenErrorEvents(data.response)
        }
    }

    /**
     * Sends the given trip status with the current location. The request map comes from
     * Util.createJobStatusRequest, and the result reaches performTripStart through
     * updateJobStatusViewModel.
     */
    private fun callUpdateJobStatusApi(tripStatus: String) {
        Util.showDialog(this@ReachedPickup, "Performing Pickup..!!")
        val data = Util.createJobStatusRequest(this@ReachedPickup)
        // A fix sends the event from JobStatusCallback. The block below runs when the fix is
        // mocked or the lookup failed, and then sends the cached GpsdataElements values.
        Util.getCurrentLocation(this@ReachedPickup, JobStatusCallback(data, this@ReachedPickup, tripStatus)) { isMockLocationFound ->
            Util.hideDialog(this@ReachedPickup)
            // A mock location opens a warning whose action repeats the whole call, including a new
            // location lookup, so nothing is sent while the location stays mocked.
            if (isMockLocationFound) {
                showFakeLocationDialog {
                    callUpdateJobStatusApi(tripStatus)
                }
            } else {
                // The cached coordinates can be older than this call; saveCurrentLocation
                // refreshed them only if they were 60 seconds old or more at tap time.
                data["lat"] = GpsdataElements.latitude
                data["lng"] = GpsdataElements.longitude
                val request = JobStatusApiService.updateJobStatus(this@ReachedPickup, data, tripStatus)
                updateJobStatusViewModel.getJobStatusResponse(request)
            }
        }
    }

    /**
     * Loads stopovers for the MMTREQUESTNO booking with a GET and shows rv_stopover only when the
     * list has entries; a failed request or an empty or null list hides it.
     */
    private fun showHideStopOver() {
        val url =
            AppConstants.GET_STOPOVER_DETAILS + preference.getString("MMTREQUESTNO", "")
        val response = Response.Listener<JSONObject> { response ->
            val data: StopoverDataModel =
                Gson().fromJson(response.toString(), StopoverDataModel::class.java)
            val (_, _, stopoverData) = data
            if (!stopoverData.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_stopover).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                findViewById<RecyclerView>(R.id.rv_stopover).adapter =
                    StopoverAdapter(stopoverData, this@ReachedPickup)
            } else {
                findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.GONE
            }
        }
        val error = Response.ErrorListener {
            findViewById<RecyclerView>(R.id.rv_stopover).visibility = View.GONE
        }
        val showHideRequest = object : JsonObjectRequest(Request.Method.GET, url, null, response, error) {}
        // One queue per call: the finished listener stops it after this single request, whether it
        // succeeded, failed or was cancelled, so its threads do not linger.
        val queue = Volley.newRequestQueue(this)
        queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<JSONObject> { queue.stop() })
        queue.add(showHideRequest)
    }

    /**
     * Stores this class name as LASTACTIVITY; callNotBoardedApi blanks it once the trip ends.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
        preference.putString("LASTACTIVITY", ReachedPickup::class.java.getName())
    }

    /**
     * Registered as a property so it exists before the activity starts, as the result API
     * requires. On 201 the odometer reading is saved and TripOtpActivity opened on the same
     * launcher; on 101 the OTP event is sent, countOdometer rises and BOARDED is sent. Any other
     * code, such as a cancel, leaves the screen as it was.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                101 -> {
                    val odometerReading = result.data?.getStringExtra("odometer_reading")
                    val otpReading = result.data?.getStringExtra("otp_reading")
                    callProceedAfterCustomerEntersOtpEvents()
                    // From here on PICKUP taps bypass both the odometer screen and the OTP dialog,
                    // so a retry after a refused status does not repeat them.
                    countOdometer++;
                    callUpdateJobStatusApi(JobStatusEvents.BOARDED)
                }
                201 -> {
                    val odometerReading = result.data?.getStringExtra("odometer_reading")
                    // Saved as start_odometer_reading and also passed on to TripOtpActivity.
                    preference.putString("start_odometer_reading", odometerReading)
                    val intent = Intent(this, TripOtpActivity::class.java)
                    intent.putExtra("odometer_reading", odometerReading)
                    // Uses resultLauncher again so the OTP result comes back to the 101 branch.
                    launchActivityForResult(intent)
                }
            }
        }

    private fun launchActivityForResult(intent: Intent) {
        resultLauncher.launch(intent)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_call -> helper.makeCall(this@ReachedPickup, tripDetails.customerMobile)
            // PICKUP stops here if no usable location is found. With show_odometer on and no
            // finished round, the odometer and OTP activities run first. Otherwise the pickup
            // event is sent and BOARDED goes out at once, unless OtpVerification is on and no
            // round is done, in which case the CRN dialog asks for the code first.
            R.id.btn_submit ->
                if (saveCurrentLocation()) {
                    if (preference.getBoolean("show_odometer", false) && countOdometer == 0) {
                        // This extra goes on the intent that launches EnterOdometerActivity.
                        val intent = Intent(this, EnterOdometerActivity::class.java)
                        intent.putExtra("from_trip_start", true)
                        resultLauncher.launch(intent)
                    } else {
                        callPickupEvents()
                        if (!preference.getBoolean("OtpVerification", false) || countOdometer > 0) {
                            callUpdateJobStatusApi(JobStatusEvents.BOARDED)
                        } else {
                            showCRNDialog()
                        }
                    }
                }
            R.id.fab_chatimage -> {
                // Opens chat for this job through showChatpage with the chat request address.
                val requestURL =
                    AppConstants.ChatDriverRequest
                showChatpage(requestURL)
            }
            R.id.img_navigate -> startNavigation()
        }
    }

    /**
     * Non-cancelable reason picker: btn_cancel and btn_close only dismiss it, while btn_submit
     * needs a checked reason.
     */
    private fun showNotBoardedDialog() {
        val dialog = Dialog(this@ReachedPickup)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.not_boarded_dialog, null)
        val yesButton = view.findViewById<Button>(R.id.btn_cancel)
        val noButton = view.findViewById<ImageView>(R.id.btn_close)
        val submitButton = view.findViewById<Button>(R.id.btn_submit)
        yesButton.setOnClickListener { dialog.dismiss() }
        noButton.setOnClickListener { dialog.dismiss() }
        submitButton.setOnClickListener {
            // RadioGroup returns -1 when nothing is checked, so this passes only with a selection;
            // the checked button's label becomes the reason text sent to the server.
            if (view.findViewById<RadioGroup>(R.id.rg_reasons).checkedRadioButtonId > -1) {
                val checkedStatus =
                    view.findViewById<RadioButton>(view.findViewById<RadioGroup>(R.id.rg_reasons).checkedRadioButtonId).text.toString()
                    // The event goes out before the request starts, so it is logged even if the
                    // submit later fails.
                    callForNotBoardedEvents()
                initiateNotBoarded(checkedStatus)

                dialog.dismiss()
            } else {
                Toast.makeText(
                    this@ReachedPickup,
                    "Please select a valid reason",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Sends the not-boarded analytics event. Like the other event builders here, it replaces the
     * maps of a DriverAppTagEvents value with driver, vendor and trip fields from LoginOTpData,
     * then passes it to rydeEventsSetup. requested_pickuptime is asserted non-null, so a null
     * value throws.
     */
    private fun callForNotBoardedEvents() {
        var driverAppTagEvents =DriverAppTagEvents.NOT_BOARDED_RYD_CAPTAIN
        driverAppTagEvents.maps = (hashMapOf(
             RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to  "${LoginOTpData.location?.latitude}" +" , " + "${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to  LoginOTpData.phoneNumber,
           RydeEventsSetup.vehicle_number to  LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to  LoginOTpData.otpEntered,
           RydeEventsSetup.duty_mode to  LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
           RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.trip_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus,
            RydeEventsSetup.count_of_images_uploaded to LoginOTpData.countofImagesuploaded,
        ))
          PlaceholderContents.rydeEventsSetup.passRydeEvents(driverAppTagEvents)
    }

    /**
     * Same base fields plus the pickup coordinates from GpsdataElements at send time. Called on
     * PICKUP taps that skip the odometer step and again after a successful status.
     */
    private fun callPickupEvents() {
        var driverAppTagEvents =DriverAppTagEvents.PICKUP_RYD_CAPTAIN
        driverAppTagEvents.maps = (hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to "${LoginOTpData.location?.latitude}" + " , " + "${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to LoginOTpData.otpEntered,
            RydeEventsSetup.duty_mode to LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.trip_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus,
            RydeEventsSetup.count_of_images_uploaded to LoginOTpData.countofImagesuploaded,
            RydeEventsSetup.pICKUP_LATLONG to "${GpsdataElements.latitude} , ${GpsdataElements.longitude}"
        ))
        PlaceholderContents.rydeEventsSetup.passRydeEvents(driverAppTagEvents)
    }

    /**
     * Base fields plus the customer OTP, which must be non-null; sent when the OTP activity
     * returns 101.
     */
    private fun callProceedAfterCustomerEntersOtpEvents() {
        var driverAppTagEvents =DriverAppTagEvents.CS_OTP_ENTERED_RYD_CAPTAIN
        driverAppTagEvents.maps = (hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to  "${LoginOTpData.location?.latitude}" +" , " + "${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to  LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to  LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to  LoginOTpData.otpEntered,
            RydeEventsSetup.duty_mode to  LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.trip_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus,
            RydeEventsSetup.count_of_images_uploaded to LoginOTpData.countofImagesuploaded,
            RydeEventsSetup.customer_OTP_entered to LoginOTpData.customer_OTP_entered!!
        ))
        PlaceholderContents.rydeEventsSetup.passRydeEvents(driverAppTagEvents)
    }

    /**
     * Base fields, the customer OTP and the server's error text under Error_Name; sent when a
     * status request is refused.
     */
    private fun callProceedAfterCustomerEntersOtpthenErrorEvents(responseerror : String) {
        var driverAppTagEvents =DriverAppTagEvents.CS_OTP_ENTERED_ERROR_RYD_CAPTAIN
        driverAppTagEvents.maps = (hashMapOf(
            RydeEventsSetup.operator_Name to LoginOTpData.vendorname,
            RydeEventsSetup.operator_Email_ID to LoginOTpData.vendorEmailid,
            RydeEventsSetup.operator_ID to LoginOTpData.vendorid.toString(),
            RydeEventsSetup.drivers_Location to  "${LoginOTpData.location?.latitude}"+" , " + "${LoginOTpData.location?.longitude}",
            RydeEventsSetup.driver_number to  LoginOTpData.phoneNumber,
            RydeEventsSetup.vehicle_number to  LoginOTpData.vehicleNumber,
            RydeEventsSetup.OTP_entered to  LoginOTpData.otpEntered,
            RydeEventsSetup.duty_mode to  LoginOTpData.duty_mode,
            RydeEventsSetup.upcoming_Trip_ID to LoginOTpData.request_number,
            RydeEventsSetup.pickupDate_Time to LoginOTpData.requested_pickuptime!!,
            RydeEventsSetup.booking_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.trip_Type to LoginOTpData.typeof_trip,
            RydeEventsSetup.tracking_Status to LoginOTpData.trackingStatus,
            RydeEventsSetup.count_of_images_uploaded to LoginOTpData.countofImagesuploaded,
            RydeEventsSetup.customer_OTP_entered to LoginOTpData.customer_OTP_entered!!,
            "Error_Name" to responseerror
        ))
        PlaceholderContents.rydeEventsSetup.passRydeEvents(driverAppTagEvents)
    }

    /**
     * Builds the not-boarded body and adds coordinates from the last known location. Without fine
     * or coarse location permission it returns with nothing sent and no message, and the reason
     * dialog still closes.
     */
    private fun initiateNotBoarded(reason: String) {
        val jobno = tripDetails.jobNo
        val data = JSONObject()
        try {
            // A failure to put a key is only logged, and the body goes on without that key.
            data.put("jobno", jobno)
            data.put("reason", reason)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (ContextCompat.checkSelfPermission(
                this@ReachedPickup,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this@ReachedPickup,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                // Got last known location. In some rare situations this can be null.
                data.put("lat", location?.latitude ?: "0.0")
                // A null location leaves the string "0.0" in lat and lon, and initiateFakeLocation
                // then finds no mock flag.
                data.put("lon", location?.longitude ?: "0.0")
                initiateFakeLocation(location, reason, data)
            }?.addOnFailureListener {
                // If the lookup fails, the cached coordinates are sent as strings and the mock
                // check is skipped by passing null.
                data.put("lat", GpsdataElements.latitude.toString())
                data.put("lon", GpsdataElements.longitude.toString())
                initiateFakeLocation(null, reason, data)
            }
        }
    }

    /**
     * Android 11 and below read isFromMockProvider, Android 12 and above read isMock. A mock
     * location shows the warning, whose action restarts from initiateNotBoarded with a new lookup;
     * anything else, including null, sends the request.
     */
    private fun initiateFakeLocation(location: Location?, reason: String, data: JSONObject) {
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && location?.isFromMockProvider == true)
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location?.isMock == true)) {
            showFakeLocationDialog {
                initiateNotBoarded(reason)
            }
        } else {
            callNotBoardedApi(data)
        }
    }

    /**
     * POSTs the JSON body to the not-boarded address. On a status of "true" in any case, trip
     * state in preferences is cleared, location pushing stops, the audit flag resets and the
     * driver goes Home; any other status shows the server's response text.
     */
    private fun callNotBoardedApi(data: JSONObject) {
        val url = AppConstants.GET_NOT_BOARDED_URL
        val response = Response.Listener<JSONObject> { response ->
            if (response.getString("status").equals("true", true)) {
                enahancementLayout.visibility = View.GONE
                preference.putString("firebase_trip_id","")
                preference.putString("LASTACTIVITY", "")
                preference.putBoolean("TRIPAVAILABLE", false)
                RbTracker.stopLocationPush(this)
                preference.putBoolean("auditflowcomplete", false)
                val intent = Intent(this@ReachedPickup, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val message = response.getString("response")
                Toast.makeText(this@ReachedPickup, message, Toast.LENGTH_LONG).show()
            }
        }
        val error = Response.ErrorListener { _ ->
            // Failures are reported to the driver
            Toast.makeText(this@ReachedPickup, "Unable to submit, please try again", Toast.LENGTH_LONG).show()
        }
        val request = object : JsonObjectRequest(Request.Method.POST, url, null, response, error) {
            // The request is built with a null body, so getBody supplies the JSON text as bytes.
            override fun getBody(): ByteArray = data.toString().toByteArray()
        }
        // Own queue, stopped after this one request as in showHideStopOver.
        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<JSONObject> { requestQueue.stop() })
        requestQueue.add(request)
    }

    /**
     * Posts the job number, driver mobile and IMEI to the given address through RequestManager.
     * Only a true status with a "success" response opens DriverToRiderChatPage with chatUrl; other
     * replies show responseText if that key is present, and nothing otherwise.
     */
    private fun showChatpage(tripsToNavigate: String) {
        try {
            val postData = JSONObject()
            postData.put("Jobno", tripDetails.jobNo)
            postData.put("DriverMobileNo", preference.getDriverDetails(("DRIVERMOBILE")))
            postData.put("IMEINO", helper.getIMEINO())
            val manager = RequestManager(
                this@ReachedPickup,
                true,
                "Redirecting driver to rider chat...",
                object : ApiResponseInterface {
                    override fun onResponse(result: JSONObject) {
                        try {
                            if (result.optString("status").equals("true", true)) {
                                if (result.optString("response").equals("success", true)) {
                                    val intent = Intent(
                                        this@ReachedPickup,
                                        DriverToRiderChatPage::class.java
                                    )
                                    intent.putExtra("chatUrl", result.optString("chatUrl"))
                                    startActivity(intent)
                                } else {
                                    if (result.has("responseText")) {
                                        showToast(result.optString("responseText"))
                                    }
                                }
                            } else {
                                if (result.has("responseText")) {
                                    showToast(result.optString("responseText"))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun onFailure(errorString: String) {

                        showToast(errorString)
                    }
                })
            manager.makeRequest(tripsToNavigate, postData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for the customer OTP and compares it with RACCRNVAL. The dialog closes on OK before the
     * check, so a wrong or blank entry means tapping PICKUP again.
     */
    private fun showCRNDialog() {
        try {
            val dialogView = View.inflate(this@ReachedPickup, R.layout.dialog_crnalert, null)
            val dialog = AlertDialog.Builder(this@ReachedPickup).create()
            dialog.setView(dialogView)
            dialog.setCancelable(true)
            dialog.show()
            val crnValue = dialogView.findViewById<EditText>(R.id.txt_crnvalue)
            dialogView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                dialog.dismiss()
                // Blank or whitespace-only input is rejected by the trimmed length, but the match
                // uses the untrimmed text, so surrounding spaces make a correct code fail.
                if (crnValue.text.toString().trim { it <= ' ' }.length > 0) {
                    if (preference.getString("RACCRNVAL", "") == crnValue.text.toString()) {
                        // A match records the OTP for the events, turns OtpVerification off so
                        // later taps skip this dialog, and sends BOARDED.
                        LoginOTpData.customer_OTP_entered = preference.getString("RACCRNVAL", "")
                        preference.putBoolean("OtpVerification", false)
                        callUpdateJobStatusApi(JobStatusEvents.BOARDED)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Please enter a valid OTP",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                } else {

                        Toast.makeText(
                            applicationContext,
                            "Please enter a valid OTP",
                            Toast.LENGTH_LONG
                        )
                            .show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the pickup status command from meter values and the last known location, then sends
     * it through makeApiCallForPickup. When isFinal is true, TRIPPACKET must contain $SUNRACTRIP,
     * or it stops with a toast.
     */
    private fun updateJobStatus(
        odometerBoarded: String,
        boardedtime: String,
        isFinal: Boolean,
        jobNo: String?
    ) {
        if (isFinal) {
            val tripPacket = preference.getString("TRIPPACKET", "")
            if (!tripPacket.contains("\$SUNRACTRIP")) {
                showToast("Start The Meter To Continue..")
                return
            }
        }
        // With MDTIntegration and a $SUNRACTRIP packet, or without MDTIntegration, the GPS
        // odometer and current time are used; only MDTIntegration with another packet keeps the
        // passed values. E.g. MDT on, a packet without the tag and odometer "1523" give
        // finalOdometer "1523".
        val finalOdometer =
            if (preference.getBoolean("MDTIntegration", false)) {
                val packet = preference.getString("TRIPPACKET", "")
                if (packet.contains("\$SUNRACTRIP")) {
                    helper.gpsOdometer
                } else {
                    odometerBoarded
                }
            } else {
                helper.gpsOdometer
            }
        val finalBoardedTime =
            if (preference.getBoolean("MDTIntegration", false)) {
                val packet = preference.getString("TRIPPACKET", "")
                if (packet.contains("\$SUNRACTRIP")) {
                    helper.currentDateTime()
                } else {
                    boardedtime
                }
            } else {
                helper.currentDateTime()
            }

        val params = HashMap<String, Any>()

        // Without location permission it returns silently and no command is sent.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (ContextCompat.checkSelfPermission(
                this@ReachedPickup,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this@ReachedPickup,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            // With a location, frameTripStartForPickup adds coordinates, using 0.0 for each when
            // the location is null; a failed lookup uses frameTripStartCommand, which takes no
            // coordinates.
            fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                val cmd = helper.frameTripStartForPickup(
                    odometerBoarded,
                    boardedtime,
                    finalOdometer,
                    finalBoardedTime,
                    location?.latitude ?: 0.0, location?.longitude ?: 0.0
                )

                params["JobStatusCMD"] = cmd
                makeApiCallForPickup(params)
            }?.addOnFailureListener {
                val cmd = helper.frameTripStartCommand(
                    odometerBoarded,
                    boardedtime,
                    finalOdometer,
                    finalBoardedTime
                )
                params["JobStatusCMD"] = cmd
                makeApiCallForPickup(params)
            }
        }
    }

    /**
     * Sends the JobStatusCMD params as an Rx Single on the io scheduler and handles the reply on
     * the main thread. The subscription sits in pickupDisposables, so onDestroy drops it, and the
     * uuid header is reused in the error log to tie a failure to its request.
     */
    private fun makeApiCallForPickup(params: HashMap<String, Any>) {
        Util.showDialog(this, "Loading.. Please wait")
        val request = UpdateJobStatusApiService.updateJobStatus(this, params)
        val uuid = FirebaseUtility.getUUID()
        request.headers["uuid"] = uuid
        // request_timestamp keeps the send time in epoch milliseconds.
        preference.putString("request_timestamp", Date().time.toString())
        val disposable = pickupDisposables
            .add(RbNetworkRxAdapter.getResponseAsSingle(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                    override fun onCallSuccess(response: JSONObject) {
                        // As in performTripStart, a forced close skips the Status branch.
                        if (response.getBoolean("ForceCloseStatus")) {
                            this@ReachedPickup.showToast(response.getString("Response"))
                            dbHelper!!.deleteRACTripDetails()
                            val intent = Intent(applicationContext, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                            return
                        }
                        // On Status true the reply is handled like performTripStart's success
                        // branch, but read from raw JSON keys.
                        if (response.getBoolean("Status")) {
                            // Fare and chat flags are optional keys; a missing key leaves the
                            // stored value as it was.
                            if (response.has("show_fare_components")) {
                                GpsdataElements.showFareComponents =
                                    response.getBoolean("show_fare_components")
                                preference.putBoolean(
                                    "FARE_COMPONENT",
                                    response.getBoolean("show_fare_components")
                                )
                            }
                            if (response.has("ChatIconShow")) {
                                // ChatIconShow is applied only when its text is not "NA", empty or
                                // "null"; optBoolean then gives true for true or "true" in any
                                // case, and false for any other text.
                                if (response.getString("ChatIconShow")
                                        .toString() != "NA" && response.getString("ChatIconShow")
                                        .toString() != ""
                                    && response.getString("ChatIconShow").toString() != "null"
                                ) {
                                    preference.putBoolean(
                                        "ChatIconShow",
                                        response.optBoolean("ChatIconShow")
                                    )
                                    try {
                                        if (preference.getBoolean(
                                                "ChatIconShow",
                                                true
                                            )
                                        ) {
                                            findViewById<View>(R.id.fab_chatimage).visibility =
                                                View.VISIBLE
                                        } else {
                                            findViewById<View>(R.id.fab_chatimage).visibility =
                                                View.GONE
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                            // Same pickup-value rule as in performTripStart.
                            if (!preference.getBoolean(
                                    "MDTIntegration",
                                    false
                                )
                            ) {
                                processBtoCType()
                                preference.putString("RACPICKUPODOMETER", helper.gpsOdometer)
                                preference.putString("RACKPICKUPTIME", helper.currentDateTime())
                            } else if (preference.getBoolean(
                                    "MDTIntegration",
                                    false
                                )
                            ) {
                                val json = preference.getString("TRIPPACKET", "")
                                if (json.contains("\$SUNRACTRIP")) {
                                    processBtoCType()
                                    preference.putString("RACPICKUPODOMETER", helper.gpsOdometer)
                                    preference.putString("RACKPICKUPTIME", helper.currentDateTime())
                                }
                            }
                            callPickupEvents()
                            // Hides the loading dialog before the audit or trip-start screen
                            // opens.
                            Util.hideDialog(this@ReachedPickup)
                            // Same four audit conditions as in performTripStart, with RequestNo as
                            // the job id.
                            if (Integer.valueOf(
                                    FirebaseRemoteConfig.getInstance().getLong("audit_screen_number")
                                        .toInt()
                                ) == 3
                                && response.getString("bookingtype_flag")
                                    .equals("RYD", true)
                                && FirebaseRemoteConfig.getInstance()
                                    .getBoolean("driver_audit_flow")
                                && !preference.getBoolean("auditflowcomplete", false)
                            ) {
                                val intent = Intent(this@ReachedPickup, AuditActivity::class.java)
                                intent.putExtra("jobid", response.getString("RequestNo"))
                                intent.putExtra(
                                    "bookingtype_flag",
                                    response.getString("bookingtype_flag")
                                )
                                intent.putExtra("audit_screen_number", 3)
                                startActivity(intent)
                            } else {
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        RACTripStart::class.java
                                    )
                                )
                            }
                            finish()
                        } else {
                            Util.hideDialog(this@ReachedPickup)
                            this@ReachedPickup.showToast(response.getString("Response"))
                            this@ReachedPickup.callProceedAfterCustomerEntersOtpthenErrorEvents(
                                response.getString("Response")
                            )
                        }
                    }

                    // On a network failure it logs the call, params and message under
                    // UpdateJobStatusV2 with this request's uuid, shows the message, emails the
                    // request details and hides the dialog.
                    override fun onNetworkError(networkErrorType: NetworkErrorType) {
                        val toastMsg = networkErrorType.getErrorMessageOrDeafult(this@ReachedPickup)
                        FirebaseUtility.logErrorData(
                            this@ReachedPickup,
                            "UpdateJobStatusV2",
                            params,
                            toastMsg,
                            uuid
                        )
                        this@ReachedPickup.showToast(toastMsg)
                        val body = EmailUtility.constructMailBody(
                            request,
                            networkErrorType,
                            this@ReachedPickup,
                            Date().time
                        )
                        Emailer.sendEmailFromGmail("Pickup failure", body)
                        Util.hideDialog(this@ReachedPickup)
                    }

                    // No connection only shows a toast; the driver has to tap PICKUP again.
                    override fun onNoInternet() {
                        this@ReachedPickup.showToast("Please check the internet connection")
                        Util.hideDialog(this@ReachedPickup)
                    }
                }))

    }

    /**
     * Makes sure a recent location exists before PICKUP goes on, and saves it as RACBLATLON in
     * preferences and the trip row. The cache is refreshed when its latitude is 0.0 or it is
     * 60,000 ms old or more: at now = 1,000,000, a reading from 940,000 is refreshed and one from
     * 950,000 is kept.
     */
    private fun saveCurrentLocation(): Boolean {
        val latitude: Double
        val longitude: Double
        val currentTime = Calendar.getInstance().timeInMillis
        if ((GpsdataElements.latitude == 0.0) || (GpsdataElements.time <= currentTime - 60000)) {
            val gpsLocation =
                Locations.getCurrentLocation(this@ReachedPickup)
            // A null lookup fails the tap with a toast and leaves the cache unchanged.
            if (gpsLocation != null) {
                GpsdataElements.latitude = gpsLocation.latitude
                GpsdataElements.longitude = gpsLocation.longitude
                GpsdataElements.time = gpsLocation.time
            } else {
                showToast(resources.getString(R.string.error_location))
                return false
            }
        }
        latitude = GpsdataElements.latitude
        longitude = GpsdataElements.longitude

        // A fresh reading at latitude 0.0 still fails, so that value is treated as no location.
        if (latitude == 0.0) {
            showToast("Unable to fetch current Location")
            return false
        } else {
            // Saved as "lat,lon", e.g. "12.9,77.6", the same format messageReceived writes.
            preference.putString("RACBLATLON", "$latitude,$longitude")
            dbHelper!!.updateRACTripData("RACBLATLON", "$latitude,$longitude", tripdetails.jobNo)
            return true
        }
    }

    /**
     * Records pickup values by tripdetails.btocType: Fixed and Google store only the current time
     * as RACBDURATION, Auto also stores the GPS odometer as RACBVALUE, and any other value writes
     * nothing.
     */
    private fun processBtoCType() {
        when (tripdetails.btocType) {
            "Fixed" -> dbHelper!!.updateRACTripData("RACBDURATION", helper.currentDateTime(), tripdetails.jobNo)
            "Google" -> dbHelper!!.updateRACTripData("RACBDURATION", helper.currentDateTime(), tripdetails.jobNo)
            "Auto" -> {
                dbHelper!!.updateRACTripData("RACBVALUE", helper.gpsOdometer, tripdetails.jobNo)
                dbHelper!!.updateRACTripData("RACBDURATION", helper.currentDateTime(), tripdetails.jobNo)
            }
        }
    }

    /**
     * Plays the notification sound on the music stream after raising that stream to its maximum,
     * and leaves it at that level. The cast guard turns a missing audio service into an exception
     * caught below, and a failed MediaPlayer.create ends there too.
     */
    fun startAudioPlayer() {
        try {
            val command = getSystemService(AUDIO_SERVICE) as AudioManager?
                ?: throw NullPointerException("null cannot be cast to non-null type android.media.AudioManager")
            val player = MediaPlayer.create(this@ReachedPickup, R.raw.notification)
            val maxVolume = command.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            command.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            player.start()
            // With count at 0 on entry the sound plays twice: the first finish raises count to 1
            // and restarts, the second releases the player. With count already at 1 it plays once.
            player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                private var maxCount = 1
                override fun onCompletion(mp: MediaPlayer) {
                    // Replays until the activity's play count reaches maxCount
                    if (count < maxCount) {
                        count++
                        mp.seekTo(0)
                        mp.start()
                    } else {
                        mp.release()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Back never returns to a previous screen: it closes the chat view if it is open, then always
     * opens HomeActivity and finishes.
     */
    override fun onBackPressed() {
        if (chatWebView.visibility == View.VISIBLE) {
            chatWebView.visibility = View.GONE
        }
        val intent = Intent(applicationContext, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
