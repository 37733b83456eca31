package com.ralvimex.drive.activity

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.databinding.RydeToolbarBinding
import com.ralvimex.drive.kotlinextensions.gone
import com.ralvimex.drive.kotlinextensions.showToast
import com.ralvimex.drive.utilities.SharedPreference

/**
 * The GoSafe checklist. The login's GoSafe data reads "$GOSAFEDATA|name~flag|...|#"; every
 * activity flagged 1 is due and must be ticked. Submitting stores gosafe_time, which HomeActivity
 * waits go_safe_display_duration hours from before it opens this screen again.
 */
class GoSafeActivity : AppCompatActivity() {

    private val dueActivities = ArrayList<CheckBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_safe)
        val toolbar = RydeToolbarBinding.bind(findViewById(R.id.toolbar))
        toolbar.tvToolbarTitle.text = "GoSafe"
        toolbar.tvCallSupport.gone()
        toolbar.backBtn.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_gosafe_driver).text =
            "Driver ID: ${intent.getStringExtra("DriverId_login")}    Vehicle ID: ${intent.getStringExtra("VehicleId_login")}"

        val activities = findViewById<LinearLayout>(R.id.ll_gosafe_items)
        intent.getStringExtra("Gosafedata_login").orEmpty().split("|").map { it.split("~") }
            .filter { it.size > 1 }
            .forEach { item ->
                val checkBox = CheckBox(this)
                checkBox.text = item[0].replace("_", " ").replaceFirstChar { it.uppercase() }
                // An activity that is not due shows as done and cannot be unticked.
                if (item[1].contains("1")) dueActivities.add(checkBox) else {
                    checkBox.isChecked = true
                    checkBox.isEnabled = false
                }
                activities.addView(checkBox)
            }

        findViewById<TextView>(R.id.tv_gosafe_submit).setOnClickListener {
            if (dueActivities.any { !it.isChecked }) {
                showToast("Please complete every GoSafe activity")
            } else {
                SharedPreference(this).putFloat("gosafe_time", System.currentTimeMillis().toFloat())
                showToast("Covid safe activity is completed")
                onBackPressed()
            }
        }
    }

    /**
     * Opened from Home's tab it returns there; opened from anywhere else it starts Home.
     */
    override fun onBackPressed() {
        if (!intent.getBooleanExtra("from_home_gosafe", false)) {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        finish()
    }
}
