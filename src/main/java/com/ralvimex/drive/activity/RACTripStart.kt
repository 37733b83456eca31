/*
 * Builds the trip header from the TRIPPACKET preference, then keeps the charge cards in step with
 * AddExpenseViewModel.expenses. DROP runs in order through showExpenses(1), then
 * sendExpensesWithBreakup, then takeEndReading, then the odometer result, then endTrip. Each step
 * runs only when its preference flag asks for it. The expenses field carries the confirmed charges
 * from the confirm step to the end-trip request. The end call runs on RxJava, and its disposable
 * lives in disposables until onDestroy.
 */
package com.ralvimex.drive.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorralin.rydecaptain.R
import com.ralvimex.drive.farecomponent.adapter.Ex_InclusiveChargesADapter
import com.ralvimex.drive.farecomponent.data.ChargesType
import com.ralvimex.drive.farecomponent.data.Ex_InclusiveCharges
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.ui.AddExpenseFragment
import com.ralvimex.drive.farecomponent.viewmodel.AddExpenseViewModel
import com.ralvimex.drive.jobstatus.UpdateJobStatusApiService
import com.ralvimex.drive.model.RACTripDetails
import com.ralvimex.drive.network.NetworkError.NetworkErrorType
import com.ralvimex.drive.network.RbNetworkRxAdapter
import com.ralvimex.drive.network.RydeCaptainNetworkCallSingleObserver
import com.ralvimex.drive.odometer.EnterOdometerActivity
import com.ralvimex.drive.tripend.TripEndActivity
import com.ralvimex.drive.utilities.SharedPreference
import com.ralvimex.drive.utilities.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The on-trip screen, from boarding to drop. It hosts the trip's expense list (AddExpenseFragment
 * and ChargesFragment in expense_container). DROP has the driver confirm the charges when the trip
 * shows fare components, takes the end odometer reading when the trip asks for one, then ends the
 * trip through RACTripEndV3 and opens the receipt with the reply, which is also kept in
 * RACTRIPRESPONSE.
 */
class RACTripStart : BaseActivity(), AddExpenseFragment.LoadExpensesWithBreakup {
    private val addExpenseViewModel: AddExpenseViewModel by viewModels()
    private lateinit var expenseContainer: View
    /**
     * Stays empty unless the driver confirms charges, so a trip without fare components ends with
     * an empty farecomponents list.
     */
    private var expenses: List<FareholderContent.Expenses> = emptyList()
    private val disposables = CompositeDisposable()

    // EnterOdometerActivity returns 201 once the end reading is accepted by the server.
    private val odometerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 201) endTrip()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rac_trip)
        // TRIPPACKET is split on "|" into the fields RACTripDetails reads; an empty preference
        // gives a one-element array holding an empty string.
        val tripDetails = RACTripDetails(preference.getString("TRIPPACKET", "").split("|").toTypedArray())
        findViewById<TextView>(R.id.txt_title).text = getString(R.string.title_ractripstart)
        findViewById<TextView>(R.id.txt_pickuploc).text = tripDetails.dropLocation
        findViewById<TextView>(R.id.txt_pickuptime).text = tripDetails.pickupTime
        findViewById<TextView>(R.id.txt_customerName).text = tripDetails.customerName
        findViewById<View>(R.id.img_navigate).visibility = View.GONE
        findViewById<View>(R.id.fab_chatimage).visibility = View.GONE
        findViewById<View>(R.id.btn_call).setOnClickListener { helper.makeCall(this, tripDetails.customerMobile) }
        findViewById<View>(R.id.tv_call_support).setOnClickListener {
            helper.makeCall(this, FirebaseRemoteConfig.getInstance().getString("support_number"))
        }
        findViewById<Button>(R.id.btn_submit).text = getString(R.string.btn_drop)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // With FARE_COMPONENT set, the end reading waits until the confirm list comes back
            // through sendExpensesWithBreakup; otherwise DROP goes straight to the odometer step
            // or to the end call.
            if (preference.getBoolean("FARE_COMPONENT", false)) showExpenses(1) else takeEndReading()
        }
        expenseContainer = findViewById(R.id.expense_container)
        // After a recreation the fragment manager restores the host itself, and replacing it again
        // would throw away the driver's place in the expense screens.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.expense_nav_graph)
            supportFragmentManager.beginTransaction().replace(R.id.expense_container, host)
                .setPrimaryNavigationFragment(host).commit()
        }
        findViewById<View>(R.id.enahancementLayout).setOnClickListener { showExpenses(0) }
        // Each emission checks FARE_COMPONENT again and rebuilds both cards; a list with no labels
        // hides its card.
        addExpenseViewModel.expenses.observe(this) {
            findViewById<View>(R.id.enahancementLayout).visibility =
                if (preference.getBoolean("FARE_COMPONENT", false)) View.VISIBLE else View.GONE
            showCharges(R.id.inclusiveCard, R.id.inclusivelist, ChargesType.INCLUSIVE, FareholderContent.mapinclusiveListofString(it))
            showCharges(R.id.exclusiveCard, R.id.exclusiveList, ChargesType.EXCLUSIVE, FareholderContent.mapexclusiveListofString(it))
        }
        // This is the first load; navigateToDropPage loads again so the cards show what was added
        // in the expense screens.
        addExpenseViewModel.getChargesDetails()
    }

    private fun showCharges(card: Int, list: Int, type: ChargesType, labels: List<String>) {
        findViewById<View>(card).visibility = if (labels.isEmpty()) View.GONE else View.VISIBLE
        // A fresh layout manager and adapter are set on every emission, so the card always shows
        // the latest labels.
        findViewById<RecyclerView>(list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(list).adapter = Ex_InclusiveChargesADapter(Ex_InclusiveCharges(type, labels))
    }

    /**
     * Flag 0 lists the charges to view or add to (back arrow to this page); any other flag shows
     * the confirm button, whose list comes back through sendExpensesWithBreakup.
     */
    private fun showExpenses(flag: Int) {
        addExpenseViewModel.flag = flag
        // trackExpensesWithBreakups is true for any flag except 0, for example 1 from DROP;
        // flagData is set after flag so its observers see both values already in place.
        addExpenseViewModel.trackExpensesWithBreakups.set(flag != 0)
        addExpenseViewModel.flagData.value = flag
        expenseContainer.visibility = View.VISIBLE
    }

    /**
     * Closes the expense screens and refreshes the charges; sendExpensesWithBreakup and the back
     * handling also use it.
     */
    override fun navigateToDropPage() {
        expenseContainer.visibility = View.GONE
        addExpenseViewModel.getChargesDetails()
    }

    /**
     * The confirmed list is stored before takeEndReading, because endTrip reads it to build
     * farecomponents.
     */
    override fun sendExpensesWithBreakup(expensesWithBreakup: List<FareholderContent.Expenses>) {
        expenses = expensesWithBreakup
        navigateToDropPage()
        takeEndReading()
    }

    /**
     * With show_odometer set, endTrip runs only when the odometer screen returns 201; any other
     * result leaves the driver on this page.
     */
    private fun takeEndReading() {
        if (preference.getBoolean("show_odometer", false)) {
            // from_trip_start false asks EnterOdometerActivity for the end reading.
            odometerLauncher.launch(Intent(this, EnterOdometerActivity::class.java).putExtra("from_trip_start", false))
        } else {
            endTrip()
        }
    }

    private fun endTrip() {
        Util.showDialog(this, "Ending trip.. Please wait")
        // Each confirmed expense becomes a map whose amount is its details parsed as an Int. Its
        // breakup holds only the row amounts that have a timestamp; for example, rows (timestamp
        // set, 100) and (empty, 50) give [100].
        val params = hashMapOf<String, Any>(
            "JobStatusCMD" to helper.frameJobStatusCommand("9", "0", helper.currentDateTime()),
            "farecomponents" to expenses.map {
                mapOf(
                    "key" to it.placeholderItem.content, "amount" to it.placeholderItem.details.toInt(),
                    "isApplicable" to it.placeholderItem.isApplicable, "isInclusive" to it.placeholderItem.isInclusive,
                    "breakup" to it.chargesDetails.filter { row -> row.timestamp.isNotEmpty() }.map { row -> row.amount }
                )
            }
        )
        val request = UpdateJobStatusApiService.updateJobStatusTripEnd(this, params)
        // The call runs on the io scheduler and reports on the main thread; keeping the disposable
        // lets onDestroy drop a reply that arrives late.
        disposables.add(RbNetworkRxAdapter.getResponseAsSingle(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : RydeCaptainNetworkCallSingleObserver<JSONObject>() {
                override fun onCallSuccess(response: JSONObject) {
                    Util.hideDialog(this@RACTripStart)
                    // The dialog is already hidden, so on a false Status the driver stays here
                    // with the server's message and can press DROP again.
                    if (!response.optBoolean("Status")) {
                        showToast(response.optString("Response"))
                        return
                    }
                    preference.putString("RACTRIPRESPONSE", response.toString())
                    // A trip whose start reply asked for the trip-end sheet settles there instead.
                    val next = if (preference.getBoolean("show_Tripend", false)) TripEndActivity::class.java else TripReceipt::class.java
                    // The receipt screen, or the trip-end sheet, gets the same reply as an extra
                    // that RACTRIPRESPONSE holds in preferences.
                    startActivity(Intent(this@RACTripStart, next).putExtra("Tripend_response", response.toString()))
                    finish()
                }

                override fun onNetworkError(error: NetworkErrorType) {
                    Util.hideDialog(this@RACTripStart)
                    showToast(error.getErrorMessageOrDeafult(this@RACTripStart))
                }

                override fun onNoInternet() {
                    Util.hideDialog(this@RACTripStart)
                    showToast(getString(R.string.please_check_your_internet_connection_bh))
                }
            }))
    }

    /**
     * Server messages are ignored on this screen.
     */
    override fun messageReceived(message: String) {}

    /**
     * clear() disposes the pending end-trip call, so none of its callbacks runs against a
     * destroyed activity.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Stores this class name under LASTACTIVITY.
     */
    override fun saveScreenPosition(preference: SharedPreference) {
        preference.putString("LASTACTIVITY", RACTripStart::class.java.name)
    }

    /**
     * Back leaves a charge entry for the list, the list for this page, and this page for Home.
     */
    override fun onBackPressed() {
        // The cast relies on onCreate having put a NavHostFragment in expense_container.
        // popBackStack returns false at the start destination, and in that case the whole
        // container is closed.
        if (expenseContainer.visibility != View.VISIBLE) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else if (!(supportFragmentManager.findFragmentById(R.id.expense_container) as NavHostFragment).navController.popBackStack()) {
            navigateToDropPage()
        }
    }
}
