/*
 * Shows the driver's current trip card and score labels, and starts a trip when the card is
 * tapped. On attach it keeps the host activity as context, a SharedPreference wrapper and the
 * MessageReceived callback. onCreateView inflates the layout, sets fonts and seeds
 * AddExpenseViewModel with fare components whenever its expenses list is empty. Each onResume
 * posts the vehicle and driver numbers through a shared Volley queue and fills or hides card_view
 * from the reply. A tap sends GetTripDetails through RequestManager, stores the reply's flags,
 * fills the view model's fare components and hands the reply's Response text to the host.
 */
package com.ralvimex.drive.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.R as DriveR
import com.ralvimex.drive.farecomponent.data.GetFareComponent
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import com.ralvimex.drive.fragment.placeholder.PlaceholderContent
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.interfaces.AppConstants
import com.ralvimex.drive.interfaces.MessageReceived
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.performance.ui.PerformanceDashboardActivity
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.DriverAppTagEvents
import com.ralvimex.drive.utilities.LoginOTpData
import com.ralvimex.drive.utilities.RydeEventsSetup
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Utility
import com.ralvimex.drive.utilities.nonNullLatitude
import com.ralvimex.drive.utilities.nonNullLongiitude

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment reads and writes process-wide state in LoginOTpData and GpsdataElements, so values
 * it sets there stay visible to other screens.
 */
class MapFragment
 : Fragment(){
  // Created in onCreateView; until then every call made through it with ?. does nothing.
  private var addExpenseViewModel: AddExpenseViewModel? = null


  private var newhelper: Helper? = null
  // The host activity must implement MessageReceived, or the cast in onAttach throws
  // ClassCastException.
  private var msgreceived: MessageReceived? = null
  private var mContext: Context? = null
  private var preference: SharedPreference? = null
  // Assigned in onCreateView, before any trip reply can arrive, since the request is first sent
  // from onResume.
  private lateinit var card_view: CardView
  // Built on the first ongoing-trip request, reused by later ones, and stopped and cleared in
  // onDestroy.
  private var requestQueue: RequestQueue? = null
  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    mContext = activity
    // The !! cannot fail here because mContext was assigned on the line above.
    preference = SharedPreference(mContext!!)

    msgreceived = mContext as MessageReceived
    newhelper = Helper(activity)
    Log.d("Map Fragment:", "Fragment attached")
  }


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    Log.d("Map Fragment:", "Fragment view ready to be drawn")



    // Inflate the layout for this fragment
    val view: View = inflater.inflate(R.layout.activity_maps, container, false)
    val staticMap:ImageView=view.findViewById(R.id.staticmap)
    card_view= view.findViewById(R.id.card_view)
    Glide.with(this).load(R.drawable.ic_frame_bg_ryde).into(staticMap)
    view.findViewById<ImageView>(DriveR.id.btn_next).setImageDrawable(AppCompatResources.getDrawable(this.mContext!!, R.drawable.ic_icon_arrow_right_thin))
    view.findViewById<ImageView>(DriveR.id.btn_next).setOnClickListener {
    }
    initialiseViews(view)

    // Scoped to the fragment, so the same view model, and its fare component list, outlives a
    // recreated view.
    addExpenseViewModel = ViewModelProvider(this).get(AddExpenseViewModel::class.java)
    // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
    addExpenseViewModel?.expenses?.observe(viewLifecycleOwner) { expenses ->
      if (expenses.isEmpty()) {
        // Only an empty expenses list triggers seeding; each fare component becomes an item whose
        // first argument is its index, so two components give items 0 and 1.
        val getFareComponents = addExpenseViewModel?.getFareComponents
        if (getFareComponents != null) {
          for (i in getFareComponents.indices) {
            val it = getFareComponents[i]
            val expense = FareholderContent.PlaceholderItem(
              i,
              it.key,
              it.amount.toString(),
              it.isApplicable,
              it.isInclusive
            )
            addExpenseViewModel?.insertChargesDetails(expense)
          }
        }
      }
    }
    return view
  }

  // Wires the dashboard link and sets the fonts of the trip card and score labels.
  private fun initialiseViews(view: View) {
    view.findViewById<TextView>(DriveR.id.tv_view_details)
      .setOnClickListener {
        val intent = Intent(requireContext(), PerformanceDashboardActivity::class.java)
        requireContext().startActivity(intent)
      }
    // One try covers every label, so if a font lookup throws Resources.NotFoundException, that
    // label and all later ones keep their default typeface.
    try{
      view.findViewById<TextView>(DriveR.id.tv_drop_add_text).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_pickup_add_text).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_pickup_time_text).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_TypeOfTrip).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_ongoing).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_pickup_time).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_pickup_add).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_drop_add).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_scoreboard).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_overall_score).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_view_details).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.rating_percent).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat_bold)
      view.findViewById<TextView>(DriveR.id.tv_overall_growth).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_my_rating).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_rating_percent).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_my_rank).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)
      view.findViewById<TextView>(DriveR.id.tv_rank_percent).typeface =
        ResourcesCompat.getFont(requireContext(), R.font.montserrat)

    }
    catch (e:Resources.NotFoundException){
      e.printStackTrace()
    }
  }

  // Asks the server for the driver's ongoing trip, keyed by the stored vehicle number and driver
  // mobile.
  private fun getOngoingTripDetails() {
    val vehicleno = preference?.getDriverDetails("VEHICLENO")
    val drivermobile = preference?.getDriverDetails("DRIVERMOBILE")
    val obj = JSONObject()
    try {
      obj.put("vehicleno", vehicleno)
      obj.put("drivermobileno", drivermobile)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    val url: String = AppConstants.GET_ONGOING_TRIP_URL
    // The listener returns at once when the fragment has no view, because the code below calls
    // requireView, which throws when there is none.
    val request: JsonObjectRequest = object : JsonObjectRequest(
      Method.POST, url, obj,
      Response.Listener { response ->
        if (view == null) return@Listener
        try {
          // A reply without "Success" or "data" throws JSONException, which the catch below only
          // prints; the card then keeps its previous state.
          if (response.getBoolean("Success")) {
            val bData = response.getJSONArray("data")

            // An empty "data" array hides the card; otherwise only its first element is shown.
            if (bData == null || response.getJSONArray("data").length()<=0) {
              card_view.visibility = View.GONE
            }
            else {
                card_view.visibility = View.VISIBLE
                val pickupObject: JSONObject =
                  response.getJSONArray("data").getJSONObject(0)
                // Turns the server's "yyyy-MM-dd HH:mm:ss" time into weekday name, day number,
                // short month and hour:minute.
                val pickupTime :String?=  Utility.changeDateFormat(
                  pickupObject.getString("PickupTime"),
                  "yyyy-MM-dd HH:mm:ss",
                  "EEEE d, MMM HH:mm"
                )
                requireView().findViewById<TextView>(DriveR.id.tv_pickup_time)?.text = pickupTime
                // Whatever Utility.toCamelCase returns for "trips" is shown with " Trip" appended.
                requireView().findViewById<TextView>(DriveR.id.tv_ongoing)?.text =
                  Utility.toCamelCase(pickupObject.getString("trips")) + " Trip"
                requireView().findViewById<TextView>(DriveR.id.tv_pickup_add)?.text =
                  pickupObject.getString("PickupAddress")
                requireView().findViewById<TextView>(DriveR.id.tv_drop_add)?.text =
                  pickupObject.getString("DropOffAddress")
                val pickUpJobNo = pickupObject.getString("jobno")
                val pickUpJobType = pickupObject.getString("jobtype")
                val pickupTripType = pickupObject.getString("TypeOfTrip")
                card_view.findViewById<TextView>(DriveR.id.tv_TypeOfTriptext)?.text = pickupTripType

                // For hourly rentals the drop address row is reused for packageDetails under a
                // "Package Details" label; otherwise only the label changes and the address set
                // above stays.
                if (pickupObject.getBoolean("isHourlyRental")) {
                  val packageDetails = pickupObject.getString("packageDetails")
                  card_view.findViewById<TextView>(DriveR.id.tv_drop_add_text)?.text =
                    "Package Details"
                  card_view.findViewById<TextView>(DriveR.id.tv_drop_add)?.text =
                    packageDetails
                } else {
                  card_view.findViewById<TextView>(DriveR.id.tv_drop_add_text)?.text =
                    "Drop Address"
                }
                // Keeps only the hour and minute; a PickupTime ending in 09:05:00 gives 09:05.
                val pickupUpBookingDate = Utility.changeDateFormat(
                  pickupObject.getString("PickupTime"), "yyyy-MM-dd HH:mm:ss", "HH:mm"
                )
                // The listener captures this reply's job values, and each later reply sets a new
                // listener in its place.
                card_view.setOnClickListener {
                  // Trips can start only while the "onduty" preference is true; a missing value
                  // counts as off duty.
                  if (preference?.getBoolean("onduty", false) == true) {
                    showTripStartPage(
                      pickUpJobType!!,
                      pickupUpBookingDate!!,
                      pickUpJobNo!!,
                      pickupTripType!!
                    )
                  } else {
                    Toast.makeText(
                      mContext,
                      "Please mark as ON duty to start this trip",
                      Toast.LENGTH_SHORT
                    ).show()
                  }
                }
              }
        }
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      },
      Response.ErrorListener { }) {
      override fun getHeaders(): Map<String, String> {
        return super.getHeaders()
      }
    }
    // One Volley request queue is shared by every call.
    val queue = requestQueue ?: Volley.newRequestQueue(mContext).also { requestQueue = it }
    queue.add(request)
  }
  private fun showTripStartPage(jobType: String,startTime:String,jobNo:String,tripType:String) {
    // A non-zero latitude is taken to mean the phone has a GPS fix. Zero only shows a toast and
    // sends no trip request.
    if (GpsdataElements.latitude != 0.0) {
      getJobPacket(jobType, startTime, jobNo, tripType)
    } else {
      showToast("Mobile app gps has not been fixed..")
    }
  }
  // Callbacks may arrive after the fragment is detached, when activity is null, so the toast is
  // skipped then.
  protected fun showToast(message: String?) {
    if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
  }

  // Fills the new-trip event with operator, vehicle, driver, location and trip data from
  // LoginOTpData and passes it on through PlaceholderContent.
  private fun callUpcomingTripClickedEvents(){
    val rydeEvents = DriverAppTagEvents.NEWTRIP_RYD_CAPTAIN
    val eventInfoMap = HashMap<String, String>()
    eventInfoMap[RydeEventsSetup.operator_Name] = LoginOTpData.vendorname
    eventInfoMap[RydeEventsSetup.operator_ID] = LoginOTpData.vendorid
    eventInfoMap[RydeEventsSetup.drivers_Location] =
      "$nonNullLatitude $nonNullLongiitude"
    eventInfoMap[RydeEventsSetup.operator_Email_ID] = LoginOTpData.vendorEmailid
    eventInfoMap[RydeEventsSetup.vehicle_number] = LoginOTpData.vehicleNumber
    eventInfoMap[RydeEventsSetup.driver_number] = LoginOTpData.phoneNumber
    eventInfoMap[RydeEventsSetup.OTP_entered] = LoginOTpData.otpEntered
    eventInfoMap[RydeEventsSetup.duty_mode] = LoginOTpData.duty_mode
    // request_number, requested_pickuptime and typeof_trip hold the values getJobPacket stored
    // just before its request, because this runs only from that request's success path.
    eventInfoMap[RydeEventsSetup.upcoming_Trip_ID] = LoginOTpData.request_number
    // requested_pickuptime may be null, so an empty string is sent in its place.
    eventInfoMap[RydeEventsSetup.pickupDate_Time] = LoginOTpData.requested_pickuptime ?: ""
    // Both booking_Type and trip_Type take the value of typeof_trip.
    eventInfoMap[RydeEventsSetup.booking_Type] = LoginOTpData.typeof_trip
    eventInfoMap[RydeEventsSetup.trip_Type] = LoginOTpData.typeof_trip
    eventInfoMap[RydeEventsSetup.tracking_Status] = LoginOTpData.trackingStatus

    rydeEvents.maps = eventInfoMap

    PlaceholderContent.rydeEventsSetup.passRydeEvents(rydeEvents)
  }

  // Requests the trip's details from the server, then saves the reply's flags and fare components
  // and notifies the host.
  private fun getJobPacket(jobType:String,startTime:String,jobNo:String,tripType:String) {
    try {
      val message = JSONObject()
      // These job values are stored before the request so the event built after a successful reply
      // can read them.
      LoginOTpData.request_number = jobNo
      LoginOTpData.requested_pickuptime = startTime
      LoginOTpData.typeof_trip = tripType
      // tripRequestCmd takes its arguments in the order trip type, start time, job number, job
      // type, which differs from this method's parameter order.
      message.put(
        "TripDetailsCMD",
        Helper(activity).tripRequestCmd(tripType, startTime, jobNo, jobType)
      )
      Log.e("GetTripDetailsParam", "myjobfragment--->$message")

      RequestManager(activity, true, "Please Wait..",
        object : ApiResponseInterface {
          override fun onResponse(object1: JSONObject) {
            try {
              // A false "Status" shows the server's "Response" text and changes nothing else.
              if (object1.getBoolean("Status")) {
                // optString gives an empty string when "bookingtype_flag" is absent.
                LoginOTpData.bookingType = object1.optString("bookingtype_flag")
                callUpcomingTripClickedEvents()
                if (object1.has("RequestNo")) {
                  preference?.putString("MMTREQUESTNO", object1.getString("RequestNo"))
                }
                if (object1.has("CRN")) {
                  preference?.putString("RACCRNVAL", object1.getString("CRN"))
                }
                if (object1.has("show_odometer")) {
                  preference?.putBoolean(
                      "show_odometer",
                      object1.getBoolean("show_odometer")
                  )
                }
                if (object1.has("auditStatus")) {
                  preference?.putBoolean(
                      "audit_status",
                      object1.getBoolean("auditStatus")
                  )
                }
                preference?.putBoolean("OtpVerification", true)
                if (object1.has("show_fare_components")) {
                  GpsdataElements.showFareComponents =
                    object1.getBoolean("show_fare_components")
                }
                if (object1.has("bookingtype_flag")) {
                  preference?.putString(
                      "bookingtype_flag",
                      object1.getString("bookingtype_flag")
                  )
                }
                // This second check sets the same GpsdataElements flag again and also saves it
                // under "FARE_COMPONENT".
                if(object1.has("show_fare_components")){
                  GpsdataElements.showFareComponents =
                      object1.getBoolean("show_fare_components")
                  preference?.putBoolean(
                      "FARE_COMPONENT",
                      object1.getBoolean("show_fare_components")
                  )
                }
                // A reply without "get_fare_components" throws here and goes to the catch below;
                // the preferences saved above stay, but the view model and host are not updated.
                val getFareComponents = object1.getJSONArray("get_fare_components")
                val gson = Gson()
                // Each element is read as a JSON string, parsed by Gson into GetFareComponent and
                // appended, so components from earlier replies remain in the list.
                for(i in 0 until getFareComponents.length()){
                  addExpenseViewModel?.getFareComponents?.add(
                      gson.fromJson(getFareComponents.getString(i), GetFareComponent::class.java)
                  )
                }
                // Called only after the list is filled, so it sees every component from this
                // reply.
                addExpenseViewModel?.getChargesDetails()
                // Handing "Response" to the host is the last step of a successful reply.
                msgreceived?.OnMessageReceived(object1.getString("Response"))
              } else {
                showToast(object1.getString("Response"))
              }
            } catch (ex: Exception) {
              // An exception with a null message is only printed, with no toast and no log entry.
              if (ex.message != null) {
                showToast(ex.message)
                // The prefixes tell the logged failures apart: myjobs0_ for reply handling,
                // myjobs1_ for a failed request, myjobs2_ for building the request.
                GPRSService().write(
                  newhelper?.frameErrorLogs("myjobs0_" + ex.message)
                )
              }
              ex.printStackTrace()
            }
          }

          override fun onFailure(errorString: String?) {
            showToast(errorString)
            GPRSService().write(
              newhelper?.frameErrorLogs("myjobs1_$errorString")
            )
          }
        }).makeRequest(
          "GetTripDetails",
          message
        )
    } catch (ex: Exception) {
      if (ex.message != null) {
        showToast(ex.message)
        GPRSService().write(
          newhelper?.frameErrorLogs("myjobs2_" + ex.message)
        )
      }
      ex.printStackTrace()
    }
  }

  // Runs on every resume, so the card shows the latest ongoing trip after returning to this
  // screen.
  override fun onResume() {
    super.onResume()
    getOngoingTripDetails()

  }

  override fun onDestroy() {
    // Stopping the queue halts its dispatchers; clearing the field makes a later request build a
    // new queue.
    requestQueue?.stop()
    requestQueue = null
    super.onDestroy()
  }
}
