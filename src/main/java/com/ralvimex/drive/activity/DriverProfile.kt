package com.ralvimex.drive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.utilities.SharedPreference

/**
 * The driver's profile from the saved login details, with the ways to change the address
 * (SetDriverLocation) and to see the vehicle and audit documents (VmsDocument).
 */
class DriverProfile : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_profile)
        mapOf(R.id.txt_drivername to "DriverName", R.id.txt_drivermobile to "DRIVERMOBILE", R.id.txt_vehicleno to "VEHICLENO",
            R.id.txt_vendorname to "VENDORNAME", R.id.txt_rating to "Rating", R.id.txt_driveraddress to "DriverAddress")
            .forEach { (id, key) -> findViewById<TextView>(id).text = preference.getDriverDetails(key) }
        for (id in intArrayOf(R.id.img_back, R.id.txt_changeaddress, R.id.vehicle_doc, R.id.audit_doc)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> finish()
            R.id.txt_changeaddress -> open(Intent(this, SetDriverLocation::class.java))
            R.id.vehicle_doc -> open(Intent(this, VmsDocument::class.java).putExtra("Url", "1"))
            R.id.audit_doc -> open(Intent(this, VmsDocument::class.java).putExtra("Url", "2"))
        }
    }

    // Those screens come back by opening a fresh profile, which shows a changed address.
    private fun open(intent: Intent) {
        startActivity(intent)
        finish()
    }

    // A server message goes on to Home, as on SetDriverLocation.
    override fun messageReceived(message: String) {
        startActivity(Intent(this, HomeActivity::class.java).putExtra("ServerMsg", message))
        finish()
    }

    override fun saveScreenPosition(preference: SharedPreference) {}
}
