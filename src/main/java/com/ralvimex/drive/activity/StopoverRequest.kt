package com.ralvimex.drive.activity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * GET of a trip's stopover list, sent with a JSON Content-Type like the other stopover lookups.
 */
class StopoverRequest(
    url: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> =
        hashMapOf("Content-Type" to "application/json; charset=utf-8")
}
