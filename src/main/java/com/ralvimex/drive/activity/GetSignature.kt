/*
 * Captures an employee's signature on a drawing pad and uploads the pad's bitmap with a multipart
 * request. It then sends the returned image URL, with the employee id and trip id, through
 * GPRSService and closes with RESULT_OK. The Volley queue is created on the first save, reused by
 * later saves, and stopped in onDestroy.
 */
package com.ralvimex.drive.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.services.GPRSService
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONException
import org.json.JSONObject

/**
 * Signature pad for the employee named by the extra "EmpID". The signature is uploaded to the
 * document store, its URL goes to the server (SUNDSIMGUPLOAD), and the screen closes with RESULT_OK.
 */
class GetSignature : BaseActivity() {

    private lateinit var pad: SignaturePad
    /**
     * Created lazily, so a screen closed without saving never starts a queue.
     */
    private var queue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_signature)
        pad = findViewById(R.id.signature_pad)
        findViewById<View>(R.id.btn_clear).setOnClickListener { pad.clear() }
        findViewById<View>(R.id.btn_save).setOnClickListener { uploadSignature() }
    }

    override fun onDestroy() {
        queue?.stop()
        super.onDestroy()
    }

    private fun uploadSignature() {
        // signed turns true on the first touch event, so a single tap counts as a signature.
        if (!pad.signed) {
            showToast("Please get the employee's signature")
            return
        }
        showProgressDialog("Uploading Signature..")
        (queue ?: Volley.newRequestQueue(applicationContext).also { queue = it }).add(MultipartRequest(UPLOAD_URL, "EmsSignature", this, pad.bitmap(), { response ->
            hideProgressDialog()
            // A body that is not JSON ends the callback with a toast; the dialog was already
            // hidden above.
            val json = try {
                JSONObject(String(response.data))
            } catch (e: JSONException) {
                showToast("Upload Failed")
                return@MultipartRequest
            }
            val data = json.optJSONArray("data")
            // Success needs responseCode "1" and at least one entry, and only the first entry's
            // img_url is sent on. Any other reply shows the server's message.
            if (json.optString("responseCode") == "1" && data != null && data.length() > 0) {
                GPRSService().write(helper.frameEmsSignatureUpload(data.getJSONObject(0).getString("img_url"),
                    intent.getStringExtra("EmpID"), preference.getString("TRIPID", "N/A")))
                setResult(RESULT_OK)
                finish()
            } else showToast(json.optString("message"))
        }) {
            // The second callback handles a failed upload and clears the dialog just as the
            // success path does.
            hideProgressDialog()
            showToast("Upload Failed")
        })
    }

    override fun messageReceived(message: String) {}

    override fun saveScreenPosition(preference: SharedPreference) {}

    /** A finger-drawn line on a white page. */
    class SignaturePad(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        /**
         * One path holds every stroke, and each ACTION_DOWN starts a new subpath with moveTo.
         */
        private val path = Path()
        private val paint = Paint().apply { color = Color.BLACK; style = Paint.Style.STROKE; strokeWidth = 6f; isAntiAlias = true }
        var signed = false

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Every other action, including ACTION_UP and ACTION_CANCEL, extends the line to the
            // event point.
            if (event.action == MotionEvent.ACTION_DOWN) path.moveTo(event.x, event.y) else path.lineTo(event.x, event.y)
            signed = true
            invalidate()
            return true
        }

        fun clear() {
            path.reset()
            signed = false
            invalidate()
        }

        /**
         * Draws the view, white background included, into a new bitmap of its current size.
         */
        fun bitmap(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }

    companion object {
        private const val UPLOAD_URL = "https://uploads.example/documentupload/v1/upload/s3"
    }
}
