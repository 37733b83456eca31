package com.ralvimex.drive.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.common.api.GoogleApiClient
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.EmsTripListAdapter
import com.ralvimex.drive.geofence.GeolocationService
import com.ralvimex.drive.helper.DatabaseHelper
import com.ralvimex.drive.model.EmsEmployeeDetails
import com.ralvimex.drive.model.EmsTripDetails
import com.ralvimex.drive.model.GpsdataElements
import com.ralvimex.drive.network.Locations
import com.ralvimex.drive.services.GPRSService
import java.util.Calendar
import org.json.JSONObject

class EmsTripStart : BaseActivity(), View.OnClickListener, EmsTripListAdapter.ItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private var dbhelper: DatabaseHelper? = null
    private var tripDetails: EmsTripDetails? = null

    private var reason_list: ListView? = null
    private lateinit var selectedreason:String
    private var ratingst:String = "0"
  private val reasonarraylist = ArrayList<String>()

    // Acknowledges the trip close command, stops geofencing, clears the trip state and returns home
    private fun closeTripAndGoHome(message: String) {
        val service = GPRSService()
        // The ack carries the second caret-separated field, so the message needs at least two
        // fields or indexing throws. For "A^B^" the split gives [A, B] and "B" is sent.
        service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
        if (isMyServiceRunning(GeolocationService::class.java)) {
            stopService(Intent(this, GeolocationService::class.java))
        }
        // These flags are cleared so the home screen does not reopen this trip's pickup, feedback,
        // verify or OTP popups.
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
        // This is a substring check on the trip code, with split[1] as the trip and split[3] as
        // the employee; an empty split[1] matches every trip.
        if (tripDetails!!.tripcode.contains(split[1])) {
            emsEmployeeDetails.status = "-1"
            // The stored count is a string, so a non-numeric value throws NumberFormatException
            // here before anything is written.
            val noshowcount = tripDetails!!.noshowcount.toInt() + 1
            dbhelper!!.updateTripMasterData("NOSHOW", noshowcount.toString(), split[1])
            dbhelper!!.updateEmpData("STATUS", "-1", split[3])
            showAlertDialog("Alert", "Employee Status Updated To NoShow ..", true, true,
                DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }, null)
            refreshRecyclerView(true)
            val service = GPRSService()
            // The ack is sent only for the current trip, after the database is updated; messages
            // for other trips stay unacknowledged.
            service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
        }
    }

    /**
     * Updates the employee's device token, with data[1] as the employee and data[2] as the token,
     * then acknowledges the message without checking the trip.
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
        // Unlike no-show, the trip code here is split[2]; the employee is still split[3].
        if (tripDetails!!.tripcode.contains(split[2])) {
            emsEmployeeDetails.status = "-2"
            dbhelper!!.updateEmpData("STATUS", "-2", split[3])
            val cancelcount = tripDetails!!.cancelcount.toInt() + 1
            dbhelper!!.updateTripMasterData("CANCEL", cancelcount.toString(), split[2])
            val service = GPRSService()
            service.write(helper!!.frameCMDAck(message.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]))
            // The in-memory count is kept equal to the stored one, so the next cancel counts up
            // from the new value.
            tripDetails!!.cancelcount = cancelcount.toString()
            refreshRecyclerView(false)
        }
    }

    /**
     * Response is pipe-separated and its fourth field holds the employee's fields joined by "~". A
     * missing field throws, is printed, and no dialog appears.
     */
    private fun processNewEmployeeRes(response: JSONObject) {
        try {
            val status = response.getBoolean("Status")
            if (status) {
                val responsevalue = response.getString("Response")
                val split_array = responsevalue.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val emplist_arr = split_array[3].split("~".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
               val emsEmployeeDetails = EmsEmployeeDetails(emplist_arr,tripDetails!!.tripcode)
                // The verify dialog is posted to the UI thread because views may only be touched
                // there.
                runOnUiThread {
                    showVerifyaDialog(emsEmployeeDetails)
                }

            } else {
                helper!!.showToastMsg(response.getString("Response"))
                val responsemsg = response.getString("Response")
                // Unlike closeTripAndGoHome, this path deletes the trip master row, sends no ack
                // and leaves the geofence service running.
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
            // Reset on each open so an earlier dialog's choice does not carry over.
            selectedreason = "NA"
            ratingst = "0"
            reason_list = dialog.findViewById<ListView>(com.lorralin.rydecaptain.R.id.reason_list)
            val txt_ratingcomments = dialog.findViewById<TextView>(com.lorralin.rydecaptain.R.id.txt_ratingcomments)
          // This default list applies only when no feedback list is stored in preferences.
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
                // The cast fails when the progress drawable is not a LayerDrawable; the catch
                // keeps the dialog working with default colours.
                val stars = rating.progressDrawable as LayerDrawable
                stars.getDrawable(2).setColorFilter(Color.parseColor("#FBAA01"), PorterDuff.Mode.SRC_ATOP)
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            txt_ratingcomments.setText("Select Rating")
            rating.rating = 0f
            rating.setOnRatingBarChangeListener{ ratingBar, rating, b ->
              ratingst = rating.toInt().toString()
              if(ratingst!!.contentEquals("0")){
                txt_ratingcomments.setText("Select Rating")
                reason_list!!.setVisibility(View.GONE)
              } else if(ratingst!!.contentEquals("1")){
                txt_ratingcomments.setText("Poor")
                reason_list!!.setVisibility(View.GONE)
              } else if(ratingst!!.contentEquals("2")){
                txt_ratingcomments.setText("Poor")
                reason_list!!.setVisibility(View.GONE)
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
                        // Ratings 0 to 2 gather the checked reasons; 3 to 5 send an empty reason.
                        if(ratingst.contentEquals("0") || ratingst.contentEquals("1") || ratingst.contentEquals("2")){
                            var lengthSiz = reason_list!!.getCount()
                            var lengthSizval = lengthSiz-1
                            // The message is ";reason;rating;comment" followed by each checked
                            // item and a comma. With rating 2, no comment and "Driver Behaviour"
                            // checked, it reads ";NA;2;Driver Behaviour," before the last
                            // character is cut.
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
                            if(TextUtils.equals("NA",selectedreason))
                            {
                                Toast.makeText(this, "Please select feedback/comments for low rating", Toast.LENGTH_SHORT).show()
                            }else{
                                sendEmpFeedbackRequest(selectedreason)
                                dialog.dismiss();
                            }
                        }else{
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
     * Returns true without saving for a login on a drop shift or a logout on a pick shift.
     * Otherwise it appends "lat,lon|" to TRIPLATLON and returns false if no position is found.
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
                    // With no current location the caller gets false, and nothing is added to
                    // TRIPLATLON.
                    return false
                } else {
                    latitude = location.latitude
                    longitude = location.longitude
                }
            }
            // A zero latitude counts as no fix, so nothing is appended and false is returned.
            if (latitude != 0.0) {
                // Points build up in order, for example "12.9,77.6|13.0,77.5|".
                val tripLatlon = preference!!.getString("TRIPLATLON", "") + latitude + "," + longitude + "|"
                preference!!.putString("TRIPLATLON", tripLatlon)

            } else
                result = false
            return result
        }
    }
}
