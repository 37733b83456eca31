/*
 * Parses the intent's entries into FuelListAdapterMonthly, which records ticked ids in its static
 * arrlist and reports each tick through onCheckBoxClickListener to keep the litre total. The
 * camera opens only when arrlist has at least one id. A RESULT_OK capture goes up as a multipart
 * POST through a shared queue. Each image URL in a successful reply is written as a bill packet
 * with the ids ticked at upload time.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.BaseActivity
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.adapter.FuelListAdapterMonthly
import com.ralvimex.drive.model.FuelListModelMonthly
import com.ralvimex.drive.network.VolleyMultipartRequest
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference

import java.io.ByteArrayOutputStream

import org.json.JSONObject

/**
 * Pre-approved monthly fuel. Lists the entries of the "NewRequestMonthly" reply, totals the
 * approved litres of the ticked ones, and uploads the fuel bill photo for them: each uploaded image
 * URL goes out as a monthly bill packet carrying the ticked ids.
 */
class DriveFuelRequestMonthly : BaseActivity(), FuelListAdapterMonthly.CheckBoxClickListener {

    /**
     * Holds the running litre total that onCheckBoxClickListener adds to and subtracts from.
     */
    private var txtLitres: TextView? = null

    companion object {
        /**
         * A single queue shared by every instance, built on the application context the first time
         * a bill is uploaded.
         */
        private var uploadQueue: RequestQueue? = null
    }

    /**
     * A server message closes this screen and opens Home with the message.
     */
    override fun messageReceived(message: String) {
        startActivity(Intent(this, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fuel_request_monthly)
        txtLitres = findViewById(R.id.txt_eligibleamt)
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btn_image).setOnClickListener {
            // Nothing ticked means no photo; the ids the upload needs come from arrlist.
            if (FuelListAdapterMonthly.arrlist.isEmpty())
                Toast.makeText(this, "Select the fuel entry", Toast.LENGTH_LONG).show()
            else
                captureImage()
        }
        // The ticked ids are static in the adapter, so a new screen starts with none.
        FuelListAdapterMonthly.arrlist.clear()
        addToAdapter(intent.getStringExtra("NewRequestMonthly"))
    }

    private fun addToAdapter(details: String?) {
        val rows = ArrayList<FuelListModelMonthly>()
        try {
            // A missing extra or a malformed reply lands in the catch with rows empty, so the
            // no-request message is shown.
            val entries = JSONObject(details!!).getJSONArray("LstGetFuelResponseMonthly")
            for (i in 0 until entries.length()) {
                val entry = entries.getJSONObject(i)
                val model = FuelListModelMonthly()
                model.setId(entry.getString("Id"))
                model.setDate(entry.getString("Date"))
                model.setApprovedLitre(entry.getString("ApprovedLitre"))
                rows.add(model)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val list = findViewById<RecyclerView>(R.id.list_fuelrequest)
        if (rows.isEmpty()) {
            list.visibility = View.GONE
            findViewById<View>(R.id.txt_norequest).visibility = View.VISIBLE
            return
        }
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        list.adapter = FuelListAdapterMonthly(this, rows, this)
    }

    /**
     * An unparseable total counts as 0. A label containing "Add" adds and any other label
     * subtracts; for example, "10.0" plus 5 gives "15.0".
     */
    override fun onCheckBoxClickListener(Month: String, amt: Float) {
        val litres = txtLitres!!.text.toString().toFloatOrNull() ?: 0f
        txtLitres!!.text = (if (Month.contains("Add")) litres + amt else litres - amt).toString()
    }

    private fun captureImage() {
        try {
            // Starting the capture with no camera app throws, which the catch turns into a toast.
            resultLauncherImage.launch(Intent("android.media.action.IMAGE_CAPTURE"))
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to Open Camera", Toast.LENGTH_SHORT).show()
        }
    }

    private val resultLauncherImage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val bitmap = result.data?.extras?.get("data") as? Bitmap
            if (result.resultCode == RESULT_OK && bitmap != null) uploadBill(bitmap)
            else Toast.makeText(this, "User cancelled image capture!!!", Toast.LENGTH_SHORT).show()
        }

    private fun uploadBill(bitmap: Bitmap) {
        // Joins the ticked ids with "~ "; for example, ids 12 and 15 give "12~ 15". The ids are
        // read when the upload starts.
        val ids = TextUtils.join("~ ", FuelListAdapterMonthly.arrlist)
        val request = object : VolleyMultipartRequest(Request.Method.POST, "https://uploads.example/documentupload/v1/upload/s3",
            Response.Listener { response ->
                try {
                    val json = JSONObject(String(response.data))
                    // Only responseCode "1" counts as success; any other code shows the server's
                    // message and sends no packets.
                    if (json.optString("responseCode") == "1") {
                        val data = json.getJSONArray("data")
                        for (i in 0 until data.length()) {
                            // One packet goes out per uploaded image, each with the same ids.
                            GPRSService().write(helper.frameFuelBillImgUploadMonthly(data.getJSONObject(i).getString("img_url"), ids))
                        }
                        Toast.makeText(this, "Image Uploaded Successfully", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, json.optString("message"), Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "Upload Failed", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                Toast.makeText(this, "Upload Failed", Toast.LENGTH_LONG).show()
            }) {
            // The items field names the approved fuel bill type and the source app, using the same
            // keys as the other document uploads.
            override fun getParams(): Map<String, String> {
                val items = JSONObject().put("document_type", "FuelBills_Approved").put("soruce", "DriverApp")
                return hashMapOf("items" to items.toString())
            }

            // The JPEG is compressed at quality 50 and sent as part "file".
            override fun getByteData(): Map<String, DataPart> {
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                return hashMapOf("file" to DataPart("FuelBills_Approved.jpg", stream.toByteArray(), "image/jpeg"))
            }
        }
        (uploadQueue ?: Volley.newRequestQueue(applicationContext).also { uploadQueue = it }).add(request)
    }

    /**
     * Back only closes the screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * This screen records no position.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
    }
}
