/*
 * Shows a star rating for the booking whose id is stored under TRIPID and, when the rating is 3 or
 * below, asks for one reason from the LowRatingReasons list in the stored RACTRIPRESPONSE JSON.
 * onCreate must bind the views before setListeners and fill Reason before initializeRadioGroup,
 * since all of them are lateinit. The rating listener switches between the reason panel and a
 * praise message, and that panel's visibility later decides whether a reason is required and sent.
 * Submitting posts to CustomerRating and, on success or failure, clears TRIPAVAILABLE and returns
 * to HomeActivity.
 */
package com.ralvimex.drive.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lorralin.rydecaptain.R
import com.ralvimex.drive.interfaces.ApiResponseInterface
import com.ralvimex.drive.network.RequestManager
import com.ralvimex.drive.utilities.SharedPreference

import org.json.JSONException
import org.json.JSONObject

class CustomerRating :BaseActivity()  {
    internal lateinit var btnSubmitRating: Button
    internal lateinit var rg_Reason: RadioGroup
    internal lateinit var mRL_ratingComments: LinearLayout
    internal lateinit var mratingBar: RatingBar
    internal lateinit var mtxt_Message: TextView
    internal lateinit var Reason: String
    /**
     * Holds the chosen radio label, or "N/A" while none is picked; submitRating treats "N/A" as no
     * choice.
     */
    internal lateinit var selectedReason: String
    internal lateinit var BookingId: String


    private fun initializeRadioGroup() {
        try{
            selectedReason = "N/A"
            // Reasons arrive as a single pipe-separated string
            val regionListArray = Reason.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Each piece gets its own button; for example "Late|Rude|" gives two buttons with ids
            // 1 and 2, because trailing empty pieces are dropped.
            for (i in regionListArray.indices) {
                rg_Reason.addView(addRadioButtons(Reason,i))
            }
            // Finds the child whose id matches checkedId and copies its label, so selectedReason
            // holds the reason text, not the id.
            rg_Reason.setOnCheckedChangeListener { group, checkedId ->
                for (i in 0 until group.childCount) {
                    val rb = group.getChildAt(i) as RadioButton
                    if (rb.id == checkedId) {
                        selectedReason = rb.text.toString()
                        break
                    }
                }

            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Splits the whole reason string again on each call and labels the button with the piece at
     * index; ids start at 1, and these are the ids the group listener receives as checkedId.
     */
    fun addRadioButtons( reason :String, index:Int):View{
        val radioButton1 = RadioButton(this)
        radioButton1.id = (index + 1);
        val strings= reason.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        radioButton1.text = strings[index];
        radioButton1.setPadding(16, 16, 16, 16);
        return  radioButton1
    }

    override fun messageReceived(message: String) {

    }

    override fun saveScreenPosition(preference: SharedPreference) {
        try {
            CustomerRating::class.toString()
            // The class name is stored, so SplashScreen can reopen this screen.
            preference.putString("LASTACTIVITY",CustomerRating::class.java.name)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_rating)
        try{
            initializeViews()
            setListeners()
            try {
                // If the stored response has no LowRatingReasons, the JSONException is caught here
                // and Reason stays unset.
                BookingId = preference.getString("TRIPID","")
                val jsonObject = JSONObject(preference.getString("RACTRIPRESPONSE",""))
                Reason = (jsonObject.getString("LowRatingReasons"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Runs even when parsing failed; then reading Reason throws inside
            // initializeRadioGroup, which catches it, so the group stays empty and selectedReason
            // is "N/A".
            initializeRadioGroup()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun setListeners(){
        try {
            mratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                    // A zero rating is pushed back to 5, which fires this listener again with 5,
                    // so the bar never rests at zero stars.
                    if (rating == 0f) {
                        mratingBar.rating = 5f
                        return
                    }
                    // A rating of 4 shows the good text and any other value above 3, such as 3.5
                    // or 5, shows great; 3 and below open the reason panel instead.
                    if (rating > 3) {
                        mRL_ratingComments.visibility = View.GONE
                        mtxt_Message.visibility = View.VISIBLE
                        mtxt_Message.text = if (rating == 4f) getString(R.string.txt_good) else getString(R.string.txt_great)
                    } else {
                        mRL_ratingComments.visibility = View.VISIBLE
                        mtxt_Message.visibility = View.GONE
                    }
                }
            }
            // Below Lollipop the star drawable is tinted gray through DrawableCompat.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    val stars = mratingBar.getProgressDrawable()
                    if (stars != null) DrawableCompat.setTint(stars, ContextCompat.getColor(applicationContext, R.color.Gray))
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            btnSubmitRating.setOnClickListener{submitRating()

            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * With an empty body and no super call, the back key does not close this screen.
     */
    override fun onBackPressed() {

    }

    private fun initializeViews(){
        try {
            btnSubmitRating = findViewById(R.id.btn_submitRating)
            rg_Reason = findViewById(R.id.rg_reason)
            mRL_ratingComments = findViewById(R.id.RL_ratingComments)
            mratingBar = findViewById(R.id.ratingBar)
            mtxt_Message = findViewById(R.id.txt_Message)
            // Starts at 5 stars with the panel hidden and the great text, which is the same state
            // the listener shows for 5.
            mratingBar.rating = 5f
            mRL_ratingComments.visibility = View.GONE
            mtxt_Message.visibility = View.VISIBLE
            mtxt_Message.text = getString(R.string.txt_great)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun submitRating(){
        try {
            // A visible panel means the rating is 3 or below, so a reason is required; the toast
            // stops submission until one is picked.
            if (mRL_ratingComments.visibility == View.VISIBLE && selectedReason == "N/A") {
                Toast.makeText(applicationContext,"Select Reason",Toast.LENGTH_LONG).show()

            }else {
                val rating = mratingBar.rating.toString()
                // Turns "4.0" into "4"; a half rating such as "3.5" stays as it is.
                val rating1 = rating.replace(".0","")
                val submitJsonObject = JSONObject()
                submitJsonObject.put("BookingId", BookingId)
                submitJsonObject.put("Rating", rating1)
                // For ratings above 3, "N/A" is sent even if a reason was ticked earlier while the
                // panel was shown.
                submitJsonObject.put("ReasonForLowRating", if (mRL_ratingComments.visibility == View.VISIBLE) selectedReason else "N/A")
                submitJsonObject.put("unitno", helper.getIMEINO())
                submitJsonObject.put("ShiftID", helper.getShiftId())

                RequestManager(this, true, "Please Wait..", object : ApiResponseInterface {
                    override fun onResponse(json: JSONObject) {
                        try {
                            // When Status is false nothing happens and the screen stays open; a
                            // missing Status key throws into the catch, which still leaves the
                            // screen.
                            if (json.getBoolean("Status")) {
                                Toast.makeText(applicationContext, json.optString("Response"), Toast.LENGTH_LONG).show()
                                goDriverFreeScreen()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            goDriverFreeScreen()
                        }

                    }

                    // On a failed request the error is shown and the screen is left anyway, so the
                    // rating is not retried here.
                    override fun onFailure(errorString: String) {
                        try {
                            showToast(errorString)
                            goDriverFreeScreen()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }).makeRequest("CustomerRating", submitJsonObject)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * TRIPAVAILABLE is cleared before HomeActivity opens, and finish() removes this screen from
     * the back stack.
     */
    private fun goDriverFreeScreen(){
        try {
            preference.putBoolean("TRIPAVAILABLE",false)
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }



}
