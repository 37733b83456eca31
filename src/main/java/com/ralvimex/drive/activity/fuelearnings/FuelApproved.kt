/*
 * Runs the driver's approved-fuel screen: it lists the approved trip requests held in
 * DriveFuelRequest.approvedList, keeps a running total of the amounts the driver ticks, gets an
 * OTP for the chosen trips, checks that OTP with the server, and then records the fuel actually
 * filled along with a bill photo. The steps run in a fixed order. A fill-fuel tap calls
 * OTPRequestForFuel and stores the returned otp. A submit tap compares the typed code with it and
 * calls ValidateFuelRequestOTP, whose success saves requestids and requestedamount and opens the
 * amount dialog. The dialog's OK posts UpdateFuelAmount, and its image button captures a photo
 * that is uploaded as multipart and then reported through GPRSService. The selected ids live in
 * the shared FuelListAdapter.arrlist, and the running total exists only as the text of
 * Txt_EligibleAmt.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.Volley
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.adapter.FuelListAdapter
import com.ralvimex.drive.helper.Helper
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.network.VolleyMultipartRequest
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import java.io.ByteArrayOutputStream
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the click listener for both action views and as the adapter's checkbox callback, so
 * every selection and button event changes the fields of this one instance.
 */
class FuelApproved : Fragment(), View.OnClickListener, FuelListAdapter.CheckBoxClickListener {

    private var Txt_FillFuel: TextView? = null
    private var Txt_Submit: TextView? = null
    private var Txt_TransSuccess: TextView? = null
    private var Txt_EligibleAmt: TextView? = null
    private var Txt_NoRequest: TextView? = null
    private var spinner_petrolpump: Spinner? = null
    private var LL_ValidateOtp: LinearLayout? = null
    private var LL_FuelBottom: LinearLayout? = null
    /**
     * Stays empty until OTPRequestForFuel reports success. After that, onClick compares the typed
     * OTP with it as a plain string before calling the server.
     */
    private var otp: String = ""
    private var Edt_Otp: EditText? = null
    private var listView: RecyclerView? = null
    private var helper: Helper? = null
    private var adapter: FuelListAdapter? = null
    /**
     * Holds the selected ids joined with "~ ". It is set only after validation succeeds, cleared
     * at the start of every sendOtpDetails call, and read by both the amount update and the
     * bill-image packet.
     */
    private var requestids: String = ""
    /**
     * Holds the total shown when validation succeeded. The amount dialog accepts an entered fuel
     * amount only if it is no greater than this value, and only if this value is non-empty.
     */
    private var requestedamount: String = ""
    /**
     * Created on the first image upload and reused for retries. onDestroy stops it and drops the
     * reference.
     */
    private var requestQueue: RequestQueue? = null
    companion object {
        /**
         * Kept in the companion object, so it is shared by every instance of this fragment and
         * reassigned on each onCreateView.
         */
        private var preference: SharedPreference? = null
    }
    /**
     * initialize must run before setOnClickListener and setListData, because both dereference the
     * view fields with !! and would throw while those fields are still null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.activity_infuelapproved, container, false)
        helper = Helper(activity)
        preference = SharedPreference(activity)
        initialize(view)
        setOnClickListener()
        setListData()
        return view
    }

    /**
     * Updates the running total each time a trip checkbox changes. A mode containing "Add" adds
     * the amount and any other mode subtracts it. For example, a total of 300 plus a ticked trip
     * of 150 gives 450, and unticking it returns 300.
     */
    override  fun onCheckBoxClickListener(mode:String, amount: Int) {
        // If the selection changes while the OTP row is showing, the screen goes back to the
        // fill-fuel state, so a fresh OTP must be requested for the new set of trips.
        if(Txt_FillFuel!!.visibility!=View.VISIBLE){
            Txt_FillFuel!!.visibility = View.VISIBLE
            LL_ValidateOtp!!.visibility = View.GONE
            Txt_TransSuccess!!.visibility = View.GONE
        }
        var  amountgot = Txt_EligibleAmt!!.text.toString()
        // An empty total counts as 0. toInt expects the text to be an integer, and this method
        // only ever writes integers.
        if(amountgot.isEmpty()) amountgot = "0"
        var amt:Int
        if(mode.contains("Add")) amt = amountgot.toInt() + amount else amt = amountgot.toInt() - amount
        Txt_EligibleAmt!!.text = ""+ amt

    }

    private fun initialize(view: View) {

        Txt_FillFuel = view.findViewById(R.id.txt_fillfuel)
        Txt_Submit = view.findViewById(R.id.txt_submit)
        Txt_TransSuccess = view.findViewById(R.id.txt_transactionsuccess)
        Txt_EligibleAmt = view.findViewById(R.id.txt_eligibleamt)
        Txt_NoRequest = view.findViewById(R.id.txt_norequest)
        spinner_petrolpump = view.findViewById(R.id.spinner_petrolpump)
        LL_ValidateOtp = view.findViewById(R.id.LL_validateotp)
        listView = view.findViewById(R.id.list_fuelrequest)
        Edt_Otp = view.findViewById(R.id.edt_otp)
        LL_FuelBottom = view.findViewById(R.id.LL_fuelbottom)

        // The station names come from DriveFuelRequest.arrayList_petrol, and the selected one is
        // sent as FuelStationName.
        val aa = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, DriveFuelRequest.arrayList_petrol)
        spinner_petrolpump!!.adapter = aa
    }

    /**
     * Wires both buttons and sets the starting state: only the fill-fuel button is visible, with
     * the OTP row and success text hidden.
     */
    private fun setOnClickListener() {
        Txt_Submit!!.setOnClickListener(this)
        Txt_FillFuel!!.setOnClickListener(this)
        Txt_FillFuel!!.visibility = View.VISIBLE
        LL_ValidateOtp!!.visibility = View.GONE
        Txt_TransSuccess!!.visibility = View.GONE
    }

     /**
      * Also runs again after a successful validation to rebuild the list from the refreshed
      * approvedList, creating a new adapter each time. An empty list hides the list and the bottom
      * bar and shows the no-request text instead.
      */
     fun setListData() {
        try {
            if (DriveFuelRequest.approvedList.size > 0) {
                val layoutManager = LinearLayoutManager(activity)
                listView!!.layoutManager = layoutManager
                // The count check adds the divider only once, so repeated calls do not stack
                // dividers.
                if (listView!!.itemDecorationCount == 0) listView!!.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
                listView!!.itemAnimator = DefaultItemAnimator()
                adapter = FuelListAdapter(activity, DriveFuelRequest.approvedList, this@FuelApproved)
                listView!!.adapter = adapter
            }
            else{
                listView!!.visibility = View.GONE
                Txt_NoRequest!!.visibility = View.VISIBLE
                LL_FuelBottom!!.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txt_fillfuel -> {
                // The comparison is on the text itself, so the "Select the trip" toast appears
                // only when the total reads exactly "0". Ticking a trip and then unticking it
                // brings the total back to that state.
                if(Txt_EligibleAmt!!.text.toString()!="0") {
                    // The selected ids are sent to the server joined with ", ".
                    val idArr: String = TextUtils.join(", ", FuelListAdapter.arrlist)
                    sendFuelDetails(idArr)
                }
                else Toast.makeText(activity, "Select the trip", Toast.LENGTH_LONG).show()
            }
            R.id.txt_submit->{
                // The typed OTP is checked locally against the stored one, and the server
                // validation runs only on a match.
                if(Edt_Otp!!.text.toString()==otp) {
                    val idArr: String = TextUtils.join(", ", FuelListAdapter.arrlist)
                    sendOtpDetails(idArr)
                }
                else Toast.makeText(activity, "Invalid Otp", Toast.LENGTH_LONG).show()

            }
        }
    }

    /**
     * Asks the server for an OTP covering the selected trips. Unitno falls back to the Helper IMEI
     * when no DEVICEIMEI is stored, and ShiftID falls back to "N/A". When Status is true, the
     * returned OTP is stored and the screen switches to the OTP entry row.
     */
    private fun sendFuelDetails(reqIds: String) {
        try {

            val requestBody = JSONObject()
            requestBody.put( "Unitno",preference!!.getDeviceDetails("DEVICEIMEI", helper!!.getIMEINO()))
            requestBody.put("DriverId",preference!!.getDriverDetails("DRIVERMOBILE"))
            // The trim removes leading and trailing characters at or below a space, which covers
            // control characters as well as spaces.
            requestBody.put("FuelStationName",spinner_petrolpump!!.selectedItem.toString().trim { it <= ' ' })
            requestBody.put("TripIds",reqIds)
            requestBody.put( "ShiftID",preference!!.getDeviceDetails("ShiftId", "N/A"))

            val requestManager = RequestManager(activity, true, "Please Wait", object : ApiResponseInterface {
                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        try {
                            // If Status or Response is missing, getBoolean or getString throws,
                            // and the catch shows the generic retry toast.
                            if (response.getBoolean("Status")) {
                                otp = response.getString("OTP")
                                Txt_FillFuel!!.visibility = View.GONE
                                LL_ValidateOtp!!.visibility = View.VISIBLE
                                Txt_TransSuccess!!.visibility = View.GONE
                                Toast.makeText(activity, response.getString("Response"), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(activity, response.getString("Response"), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(activity, "Try Again Later", Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(errorString: String) {
                    Toast.makeText( activity, "Try Again Later", Toast.LENGTH_LONG).show()
                }
            })
            requestManager.makeRequest("OTPRequestForFuel", requestBody)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the keyboard, then asks the server to confirm the OTP-verified request. requestids and
     * requestedamount are cleared before the call, so after a failed validation the amount
     * dialog's check on requestedamount rejects any entry.
     */
    private fun sendOtpDetails(reqIds: String) {
        try {
            hideKeyPad()
            val requestBody = JSONObject()
            requestBody.put( "Unitno",preference!!.getDeviceDetails("DEVICEIMEI", helper!!.getIMEINO()))
            requestBody.put("DriverId",preference!!.getDriverDetails("DRIVERMOBILE"))
            requestBody.put("RequestIds",reqIds)
            requestBody.put( "ShiftID",preference!!.getDeviceDetails("ShiftId", "N/A"))
            requestids = ""
            requestedamount =""
            val requestManager = RequestManager(activity, true, "Please Wait", object : ApiResponseInterface {
                 override fun onResponse(response: JSONObject?) {
                     if (response != null) {
                         try {
                             // Only the first element of LstGetFuelResponse is read. An empty
                             // array throws, and the catch below shows the retry toast.
                             val responsedata = response.getJSONArray("LstGetFuelResponse")
                             if (responsedata.getJSONObject(0).getBoolean("Status")) {
                                 // The ids and the total are captured here, before arrlist is
                                 // cleared and the total is reset to "0" a few lines further down.
                                 // Running those steps in the other order would lose both values.
                                 requestids = TextUtils.join("~ ", FuelListAdapter.arrlist)
                                 requestedamount = Txt_EligibleAmt!!.text.toString()
                                 // The whole response is handed to the dialog, which also feeds it
                                 // into DriveFuelRequest.addToAdapter to refresh the list.
                                 showAlertDialogNew(response, responsedata.getJSONObject(0).getString("OTPHEADER"), responsedata.getJSONObject(0).getString("OTPMESSAGE"))
                                 Txt_FillFuel!!.visibility = View.GONE
                                 LL_ValidateOtp!!.visibility = View.GONE
                                 Txt_TransSuccess!!.visibility = View.VISIBLE
                                 FuelListAdapter.arrlist.clear()
                                 Txt_EligibleAmt!!.text = "0"
                             } else {
                                 Toast.makeText(activity, "Try Again Later", Toast.LENGTH_LONG).show()
                             }
                         }
                         catch (e: Exception) {
                             try{
                                 Toast.makeText(activity, "Try Again Later", Toast.LENGTH_LONG).show()
                                 e.printStackTrace()
                            } catch (e: Exception) {
                                 Toast.makeText(activity, "Try Again Later", Toast.LENGTH_LONG).show()
                                 e.printStackTrace()
                             }
                         }
                     }
                 }

                 override fun onFailure(errorString: String) {
                     Toast.makeText( activity, "Try Again Later", Toast.LENGTH_LONG).show()
                 }
            })
            requestManager.makeRequest("ValidateFuelRequestOTP", requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, where the driver enters the filled amount and
     * litres. OK requires both fields and compares them as floats. For example, with 500
     * requested, 480.5 is accepted and 520 gets the "greater than requested amount" toast.
     */
    private fun showAlertDialogNew(response: JSONObject?, label: String, msg: String) {
        try {
            val customView: View = View.inflate(activity, R.layout.dialog_fuel_pending_lay, null)
            // The dialog is built on a light device-default dialog theme instead of the activity's
            // own theme.
            val builder_changes = AlertDialog.Builder(ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog)).create()
            builder_changes.setView(customView)
            builder_changes.setCancelable(false)
            builder_changes.show()
            val ed_fuelamount = customView.findViewById<EditText>(R.id.txt_fuelamount)
            val ed_nooflitres = customView.findViewById<EditText>(R.id.txt_nooflitres)
            val ok_btn = customView.findViewById<Button>(R.id.btn_ok)
            val img_btn = customView.findViewById<Button>(R.id.btn_image)
            ok_btn.setOnClickListener {
                if (ed_fuelamount.getText().toString().isNotEmpty() && ed_nooflitres.getText().toString().isNotEmpty()) {
                    if (requestedamount.isNotEmpty() && ed_fuelamount.getText().toString().toFloat() <= requestedamount.toFloat()) {
                        builder_changes.dismiss()
                        updateFuelAmount(
                            ed_fuelamount.getText().toString(),
                            ed_nooflitres.getText().toString(),
                            requestids
                        )
                    } else {
                        Toast.makeText(activity, "Fuel amount should not be greater than requested amount", Toast.LENGTH_SHORT).show()
                    }
                } else Toast.makeText(activity, "Invalid amount/litre", Toast.LENGTH_SHORT).show()
            }
            img_btn.setOnClickListener {
                captureImage()
            }

            // The work is posted straight back to the UI thread, so the adapter update and list
            // rebuild run on the main thread. setListData must run after addToAdapter so it sees
            // the refreshed approvedList.
            Thread(Runnable {
                requireActivity().runOnUiThread{
                var obj = DriveFuelRequest()
                obj.addToAdapter(response!!.toString())
                setListData()
                listView!!.invalidate()
                // Relies on setListData having created the adapter, which happens only when
                // approvedList is non-empty.
                adapter!!.notifyDataSetChanged()
                }
            }).start()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends the entered amount, litres and validated ids in a single packet built by
     * Helper.frameFuelAmount. Both outcomes show the server's Response text, so the driver sees
     * the server's wording either way.
     */
    private fun updateFuelAmount(amount: String, litres: String, requestids: String) {
        try {

            val requestBody = JSONObject()

            requestBody.put("Packet",helper!!.frameFuelAmount(amount, litres, requestids))
            val requestManager = RequestManager(activity, true, "Please Wait", object : ApiResponseInterface {
                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        try {
                            if (response.getBoolean("Status")) {
                                Toast.makeText(activity, response.getString("Response"), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(activity, response.getString("Response"), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            Toast.makeText(activity, "Try Again Later", Toast.LENGTH_LONG).show()
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(errorString: String) {
                    Toast.makeText( activity, "Try Again Later", Toast.LENGTH_LONG).show()
                }
            })
            requestManager.makeRequest("UpdateFuelAmount", requestBody)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Stops the upload queue's dispatchers and clears the field, so any later upload would
        // have to create a new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Closes the soft keyboard only when some view in the activity holds focus, and does nothing
     * otherwise.
     */
    fun hideKeyPad() {
        val view: View? = requireActivity().getCurrentFocus()
        if (view != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun captureImage() {
        try {
            //use standard intent to capture an image
            val captureIntent = Intent("android.media.action.IMAGE_CAPTURE")
            //the returned data is handled by resultLauncherImage; with no camera app the !! throws to the toast below
            captureIntent.resolveActivity(requireActivity().packageManager)!!
            // The launcher is registered as a property initializer because
            // registerForActivityResult must be called before the fragment reaches the created
            // state.
            resultLauncherImage.launch(captureIntent)
        } catch (exception: Exception) {
            try {
                Toast.makeText(activity, "Unable to Open Camera", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles the camera result. On success the thumbnail bitmap is uploaded as a fuel bill, and a
     * cancel or any other result code shows a toast instead.
     */
    private val resultLauncherImage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {

                RESULT_OK -> {
                    Log.e("resultCode__" + result.resultCode, "RESULT_OK___-1")
                    val intent = result.data
                    // When no output URI is supplied, the capture intent returns a small thumbnail
                    // bitmap under the "data" extra.
                    val imageBitmap = intent?.extras?.get("data") as Bitmap
                    Log.e("imagecaptured-->" + imageBitmap,"captured")
                    getImageUrlfromServer1("https://uploads.example/documentupload/v1/upload/s3", imageBitmap, "FuelBills_Approved")

                }
                RESULT_CANCELED -> Toast.makeText(
                    requireContext(),
                    "User cancelled image capture!!!",
                    Toast.LENGTH_SHORT
                ).show()
                else -> Toast.makeText(
                    requireContext(),
                    "Sorry! Failed to capture image!!!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    /**
     * Uploads the bill image as a multipart POST. On responseCode "1", each returned img_url is
     * sent through GPRSService together with requestids, and a success toast is shown for each
     * one. Any error response shows a message and then offers a retry with the same bitmap.
     */
    fun getImageUrlfromServer1(server_uploadphot_doc: String, imageBitmap: Bitmap, Imagetypename: String) {
        Log.e("uploadphot", "---->$server_uploadphot_doc")
        // Reuses the existing queue, or creates one and stores it so that onDestroy can stop it.
        val queue = requestQueue ?: Volley.newRequestQueue(activity).also { requestQueue = it }
        val volleyRequest: VolleyMultipartRequest = object : VolleyMultipartRequest(Request.Method.POST, server_uploadphot_doc,
            Response.Listener { response ->
                Log.e("response:::::", "---------------> $response")
                val jsonObject: JSONObject
                try {
                    val res = String(response.data)
                    Log.e("resultResponse::::", "---------------> $res")
                    try {
                        // A body that is not JSON is only logged, and the listener returns without
                        // showing the user anything.
                        jsonObject = JSONObject(res)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        return@Listener
                    }
                    // optString returns an empty string when responseCode is missing, so such a
                    // response takes the else branch and shows the server message.
                    if (jsonObject.optString("responseCode").equals("1", ignoreCase = true)) {
                        try {
                            // each entry of "data" carries the uploaded "img_url"
                            val data = jsonObject.getJSONArray("data")
                            // Each entry produces its own GPRS packet and toast, so two returned
                            // URLs produce two packets and two toasts.
                            if(data.length()>0){
                                for (i in 0 until data.length()) {
                                    val obj = data.getJSONObject(i)
                                    try {
                                        var gprsService = GPRSService()
                                        gprsService.write(helper!!.frameFuelBillImgUpload(obj.getString("img_url"),requestids))
                                        Toast.makeText(activity, "Image Uploaded Successfully", Toast.LENGTH_LONG).show()
                                    }
                                    catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            ShowToast(jsonObject.optString("message"))
                            return@Listener
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        } else
                        {
                            ShowToast(jsonObject.optString("message"))
                            return@Listener
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
            Response.ErrorListener { error ->
                var errorr = "Unknown error"
                val response: NetworkResponse? = error.networkResponse
                // A null networkResponse means no HTTP reply arrived at all. The exact class
                // comparison sorts out timeouts from lost connections, and any subclass of either
                // falls through to "Unknown error".
                if (response == null) {
                    if (error.javaClass == TimeoutError::class.java) {
                        errorr = "Request timeout"
                    } else if (error.javaClass == NoConnectionError::class.java) {
                        errorr = "Failed to connect server"
                    }
                } else {
                    val result = String(response.data)
                    try {
                        // If the error body lacks status or message, the JSONException leaves
                        // "Unknown error" in place. For example, a 401 with message "Token
                        // expired" becomes "Token expired Please login again".
                        val jsonError = JSONObject(result)
                        val status = jsonError.getString("status")
                        val message = jsonError.getString("message")
                        Log.e("Error Status--", "------>$status")
                        Log.e("Error Message", "-------->$message")
                        errorr = when (response.statusCode) {
                            404 -> "Resource not found"
                            401 -> "$message Please login again"
                            400 -> "$message Check your inputs"
                            500 -> "$message Something is getting wrong"
                            else -> "Unknown error"
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                ShowToast(errorr)
                // The retry dialog is offered after every error, whatever its kind.
                buildAlertMessage(imageBitmap)
                Log.e("Error inmultipart", "------------>$errorr")
                error.printStackTrace()
            }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val json = HashMap<String, String>()
                val requestObject = JSONObject()
                try {
                    requestObject.put("document_type", "FuelBills_Approved")
                    requestObject.put("soruce", "DriverApp")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                json["items"] = requestObject.toString()
                Log.e("Error inmultipart", "------------>$json")
                return json
            }

            @Throws(AuthFailureError::class)
            override fun getByteData(): Map<String, DataPart> {
                val params: MutableMap<String, DataPart> = HashMap()
                try {
                    params["file"] = DataPart(Imagetypename + ".jpg", getBytesFromBitmap(imageBitmap), "image/jpeg")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.e("Error inmultipart", "------------>$params")
                return params
            }
        }
        queue.add(volleyRequest)
    }

    internal fun getBytesFromBitmap(bitmap: Bitmap): ByteArray {

        val stream = ByteArrayOutputStream()
        // The bitmap is compressed into memory as JPEG at quality 50 to shrink the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)

        return stream.toByteArray()

    }

    private fun ShowToast(errorMessage:String?) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
    }


    /**
     * Asks whether to retry a failed upload. Retry calls getImageUrlfromServer1 again with the
     * same bitmap and document type, and Cancel only closes the dialog.
     */
    private fun buildAlertMessage(bitmap: Bitmap) {

        try {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Upload Failed")
            builder.setMessage("Do you want retry?")
                .setCancelable(false)
                .setPositiveButton("Retry") { dialog, id ->
                    dialog.cancel()
                    getImageUrlfromServer1("https://uploads.example/documentupload/v1/upload/s3", bitmap,"FuelBills_Approved")
                }.setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }

            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            // A new Exception's first stack frame is this method itself, so the printed name is
            // buildAlertMessage.
            val currentMethodName = Exception().stackTrace[0].methodName
            println("Exception in $currentMethodName --> $e")
        }

    }

}
