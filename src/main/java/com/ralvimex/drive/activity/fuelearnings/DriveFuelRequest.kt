/*
 * Shows a driver's fuel requests in three swipeable tabs (pending, approved and rejected), built
 * from a JSON string passed in the launching intent under "Fueldetails". On create, the pager
 * first gets its three fragments. Then addToAdapter parses the JSON into lists held in the
 * companion object, so they are shared at class level rather than per instance. Finally the pager
 * jumps to the approved tab when nothing is pending. Each parse replaces those lists, and a server
 * message at any point sends the user to the home screen instead.
 */
package com.ralvimex.drive.activity.fuelearnings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.activity.BaseActivity
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.model.FuelListModel
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONArray
import org.json.JSONObject

class DriveFuelRequest : BaseActivity(), View.OnClickListener {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null


    /**
     * Hands the server message to HomeActivity under the "ServerMsg" extra and closes this screen,
     * so it does not stay on the back stack.
     */
    override fun messageReceived(message: String) {
        val intent = Intent(this@DriveFuelRequest, HomeActivity::class.java)
        intent.putExtra("ServerMsg", message)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infuelrequest)
        initialize()
    }

    /**
     * Rebuilds all four shared lists from the response JSON. Entries are sorted by FuelStatus: 0
     * and 1 are pending, 2 and 4 are approved, 3 is rejected, and any other value is dropped. Any
     * parse error is caught and printed, leaving whatever was added before the failure.
     */
    fun addToAdapter(fueldetails: String) {
        try {
            // The lists are reset before parsing, so an empty or malformed response leaves empty
            // lists rather than stale ones from an earlier call.
            pendingList = ArrayList()
            approvedList = ArrayList()
            rejectedList = ArrayList()
            var object_request: JSONObject? = null
            object_request = JSONObject(fueldetails)

            var jsonArray: JSONArray? = null
            jsonArray = object_request.getJSONArray("LstGetFuelResponse")
            arrayList_petrol = ArrayList()
            // Petrol bunk names come as one pipe-separated string on the first entry
            val data = jsonArray.getJSONObject(0).getString("PetrolBunkDetails")
            // For example, "A|B||" splits to A, B, "", "", and dropping the trailing empties keeps
            // A and B. An empty string in the middle would be kept.
            val values: List<String> = data.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
            arrayList_petrol.addAll(values)




            // An empty array never reaches this loop, because getJSONObject(0) above already
            // throws and the exception is caught.
            for (i in 0 until jsonArray!!.length()) {
                val `object` = jsonArray.getJSONObject(i)
                val fuelListModel = FuelListModel()

                // optInt returns 0 when FuelStatus is missing or not numeric, so such an entry
                // falls into the pending branch.
                when(`object`.optInt("FuelStatus")){
                    0,1->{
                        fuelListModel.setRequestId(`object`.optString("RequestId"))
                        fuelListModel.setFuelStatus(`object`.optString("FuelStatus"))
                        fuelListModel.setFuelStatusMsg(`object`.optString("StatusMessage"))
                        fuelListModel.setTripDate(`object`.optString("RequestedTime"))
                        fuelListModel.setFuelCharge(`object`.optInt("FuelAmount"))
                        fuelListModel.setApprovedFuelAmount(`object`.optInt("ApprovedFuelAmount"))
                        pendingList.add(fuelListModel)
                    }
                    // Only approved entries carry their own PetrolBunkDetails and IndentNumber,
                    // which is stored through setIntentNumber.
                    2,4->{
                        fuelListModel.setPetrolBunkDetails(`object`.optString("PetrolBunkDetails"))
                        fuelListModel.setRequestId(`object`.optString("RequestId"))
                        fuelListModel.setFuelStatus(`object`.optString("FuelStatus"))
                        fuelListModel.setFuelStatusMsg(`object`.optString("StatusMessage"))
                        fuelListModel.setTripDate(`object`.optString("RequestedTime"))
                        fuelListModel.setFuelCharge(`object`.optInt("FuelAmount"))
                        fuelListModel.setIntentNumber( `object`.optString("IndentNumber"))
                        fuelListModel.setApprovedFuelAmount(`object`.optInt("ApprovedFuelAmount"))
                        approvedList.add(fuelListModel)
                    }
                    3->{
                        fuelListModel.setRequestId(`object`.optString("RequestId"))
                        fuelListModel.setFuelStatus(`object`.optString("FuelStatus"))
                        fuelListModel.setFuelStatusMsg(`object`.optString("StatusMessage"))
                        fuelListModel.setTripDate(`object`.optString("RequestedTime"))
                        fuelListModel.setFuelCharge(`object`.optInt("FuelAmount"))
                        fuelListModel.setApprovedFuelAmount(`object`.optInt("ApprovedFuelAmount"))
                        rejectedList.add(fuelListModel)
                    }

                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Order matters here: the pager and tabs are wired before parsing, and the tab check runs only
     * after addToAdapter has filled the lists.
     */
    private fun initialize() {
        try {
            viewPager = findViewById(R.id.pager)
            setupViewPager(viewPager)
            tabLayout = findViewById(R.id.tabs)
            tabLayout!!.setupWithViewPager(viewPager)
            findViewById<View>(R.id.img_back).setOnClickListener(this)
            val fueldetails = intent.getStringExtra("Fueldetails")
            fueldetails?.let { addToAdapter(it) }

            // Open the approved tab when nothing is pending
            if (pendingList.size <= 0 && approvedList.size > 0) {
                viewPager!!.currentItem = 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Tab order is fixed by the addFrag call order: pending is 0, approved is 1 and rejected is 2.
     */
    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFrag(FuelPending(), getString(R.string.fuel_pending))
        adapter.addFrag(FuelApproved(), getString(R.string.fuel_approved))
        adapter.addFrag(FuelRejected(), getString(R.string.fuel_rejected))
        viewPager!!.adapter = adapter
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * This finishes directly without calling the superclass, so the back key and the img_back
     * button both just close this activity.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun saveScreenPosition(preference: SharedPreference) {

    }

    /**
     * Keeps fragments and titles in two parallel lists. addFrag appends to both together, so a
     * position indexes the matching pair in getItem and getPageTitle.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    companion object {

        /**
         * These are static, so every instance shares them, and each addToAdapter call overwrites
         * them. Reading one before the first parse throws, because it is lateinit.
         */
        lateinit var pendingList: ArrayList<FuelListModel>
        lateinit var approvedList: ArrayList<FuelListModel>
        lateinit var rejectedList: ArrayList<FuelListModel>
        /**
         * Holds the bunk names split from the first response entry's PetrolBunkDetails, not from
         * each entry.
         */
        lateinit var arrayList_petrol: ArrayList<String>

    }

}
