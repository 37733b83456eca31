/*
 * Handles the reply to the monthly earnings request made from DriverFuelMyEarnings. When the first
 * element of "MonthlyList" has Status true, the array is stored as a string under
 * "MonthlyEarnings" and DriverFuelMonthlyEarnings opens with the totals, month and year as extras;
 * otherwise that element's "Response" text is shown. Parse errors and transport failures both show
 * "Try Again Later".
 */
package com.ralvimex.drive.activity.fuelearnings

import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.ralvimex.drive.interfaces.ApiResponseInterface

import org.json.JSONObject

class MonthlyEarningsResponseCallback(private val myEarnings: DriverFuelMyEarnings, private val totalTrips: String, private val totalAmount: String, private val month: Int, private val year: Int) : ApiResponseInterface {


    override fun onResponse(response: JSONObject?) {
        // A null response shows nothing at all.
        if (response != null) {
            try {
                val jsonArray = response.getJSONArray("MonthlyList")
                // An empty array makes getJSONObject(0) throw. That is caught, logged and shown as a retry message.
                if (jsonArray.getJSONObject(0).getBoolean("Status")) {
                    val preferences = myEarnings.getSharedPreferences(myEarnings.packageName, Context.MODE_PRIVATE)
                    // Has to precede startActivity, since the opened screen reads this key while
                    // it is created; apply updates the in-memory preferences at once, so that read
                    // sees the new array.
                    preferences.edit().putString("MonthlyEarnings", jsonArray.toString()).apply()
                    myEarnings.startActivity(Intent(myEarnings, DriverFuelMonthlyEarnings::class.java)
                            .putExtra("TotalTrips", totalTrips)
                            .putExtra("TotalEarning", totalAmount)
                            .putExtra("Month", month)
                            .putExtra("Year", year)
                    )
                } else {
                    Toast.makeText(myEarnings, jsonArray.getJSONObject(0).getString("Response"), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                    Toast.makeText(myEarnings, "Try Again Later", Toast.LENGTH_LONG).show()
                } catch (ex: Exception) {
                    Toast.makeText(myEarnings, "Try Again Later", Toast.LENGTH_LONG).show()
                    ex.printStackTrace()
                }

            }
        }
    }

    override fun onFailure(errorString: String) {
        Toast.makeText(myEarnings, "Try Again Later", Toast.LENGTH_LONG).show()
    }
}
