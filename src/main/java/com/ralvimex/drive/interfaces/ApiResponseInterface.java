/*
 * Callback pair for a request: a JSON reply on success, or error text on failure.
 */
package com.ralvimex.drive.interfaces;

import org.json.JSONObject;

public interface ApiResponseInterface {
    void onResponse(JSONObject response);
    void onFailure(String error);
}
