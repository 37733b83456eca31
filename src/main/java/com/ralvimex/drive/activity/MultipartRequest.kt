package com.ralvimex.drive.activity

import android.content.Context
import android.graphics.Bitmap
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.ralvimex.drive.network.VolleyMultipartRequest
import java.io.ByteArrayOutputStream
import org.json.JSONObject

/**
 * Uploads one photo to the document store: a multipart POST with the JPEG as part "file"
 * ("<imageTypeName>.jpg") and the field "items" naming the document type and the source app.
 */
class MultipartRequest(url: String, private val imageTypeName: String, context: Context, private val bitmap: Bitmap,
                       listener: Response.Listener<NetworkResponse>, errorListener: Response.ErrorListener) :
    VolleyMultipartRequest(Method.POST, url, listener, errorListener) {

    override fun getParams(): Map<String, String> =
        mapOf("items" to JSONObject().put("document_type", imageTypeName).put("soruce", "DriverApp").toString())

    override fun getByteData(): Map<String, DataPart> {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
        return mapOf("file" to DataPart("$imageTypeName.jpg", stream.toByteArray(), "image/jpeg"))
    }
}
