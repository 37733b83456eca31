/*
 * Covers the discounting flow reached from Home's menu entry: getting a token by OTP, asking for a
 * discount on a cleared trip, and seeing it in history and ledger. home() signs in, saves the
 * mobile as the discounting driver id, lets the splash choose the next screen and starts it on
 * duty. A hook can change preferences before Home is created. enterOtp reads the OTP the server
 * issued from its disc_otps table and types it into the newest OTP dialog. It remembers that
 * dialog, so the next call waits for a fresh one. Token expiry is forced by backdating token_date.
 */
package com.ralvimex.drive.discounting

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorralin.rydecaptain.R
import com.lorralin.rydecaptain.standin.StandInServer
import com.ralvimex.drive.AppTest
import com.ralvimex.drive.activity.HomeActivity
import com.ralvimex.drive.activity.SplashScreen
import com.ralvimex.drive.discounting.ClearForDiscount.ClearedForDiscountActivity
import com.ralvimex.drive.discounting.ClearForDiscount.DriverConfirmActivity
import com.ralvimex.drive.discounting.DiscountingHistory.DiscountHistoryActvity
import com.ralvimex.drive.discounting.Ledger.LedgerActivity
import com.ralvimex.drive.utilities.SharedPreference
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiscountingTest : AppTest() {
    private val prefs get() = SharedPreference(app)

    /** Home as the launcher opens it for a signed-in driver (whose sign-in kept the mobile as discounting id), on duty. */
    private fun home(beforeHome: () -> Unit = {}): HomeActivity {
        signedIn()
        prefs.setDeviceDetails("dis_driver_id", "9876543210")
        Robolectric.buildActivity(SplashScreen::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The splash's next intent is started only after beforeHome runs, so its preferences are
        // in place when Home is created. The duty switch is then clicked once.
        val intent = nextStarted()
        beforeHome()
        return start<HomeActivity>(intent).get().also { it.findViewById<View>(R.id.switch_button).performClick() }
    }

    private fun openMenu(home: HomeActivity): DiscountMenuActivity {
        home.findViewById<View>(R.id.action_discounting).performClick()
        return follow(DiscountMenuActivity::class.java).get()
    }

    /** Types the OTP the stand-in sent into the OTP dialog, as the driver reads it from the SMS. */
    private var answered: android.app.Dialog? = null

    /**
     * A given otp is typed instead of the issued one, to test refusals. The first wait skips the
     * dialog answered last, which can still be the latest dialog. The OTP is always read from row
     * 0 of disc_otps.
     */
    private fun enterOtp(otp: String? = null) {
        // a new OTP dialog, and the OTP it asked for issued
        waitFor("the OTP dialog") { ShadowDialog.getLatestDialog()?.run { this != answered && isShowing && findViewById<View>(R.id.txt_crnvalue) != null } == true }
        waitFor("the OTP") { JSONArray(StandInServer.control("GET", "table/disc_otps", null)).length() > 0 }
        val dialog = ShadowDialog.getLatestDialog().also { answered = it }
        val sent = JSONArray(StandInServer.control("GET", "table/disc_otps", null)).getJSONObject(0).getString("otp")
        dialog.findViewById<EditText>(R.id.txt_crnvalue).setText(otp ?: sent)
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    /**
     * A menu that already holds a token. Entries such as the ledger show only once the OTP is
     * accepted.
     */
    private fun menuWithToken(): DiscountMenuActivity = openMenu(home()).also {
        enterOtp()
        waitFor("the menu entries") { it.findViewById<View>(R.id.ledger).isShown }
    }

    /** Cleared trips → the first one chosen → Apply → Yes: the intent of the offer screen. */
    private fun askDiscount(menu: DiscountMenuActivity): Intent {
        // The second cleared trip's label joins its invoice number and company. The first trip is
        // checked and applied, and confirming the alert starts the offer screen. The intent is
        // returned unstarted, so callers can change state before starting it.
        menu.findViewById<View>(R.id.cleared_for_discounting).performClick()
        val cleared = follow(ClearedForDiscountActivity::class.java).get()
        val list = cleared.findViewById<RecyclerView>(R.id.recycler_view_request)
        waitFor("the cleared trips") { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("INV-7002/Acme Corp", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.txt_tripid).text)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkbox).performClick()
        cleared.findViewById<View>(R.id.btn_apply).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return nextStarted()
    }

    /**
     * A view's text as a String, for comparing.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun menuOpensFromHomeAndGetsItsTokenByOtp() {
        val home = home()
        assertTrue(home.findViewById<View>(R.id.action_discounting).isShown)
        val menu = openMenu(home)
        // Before the OTP the menu's entries stay hidden.
        assertFalse(menu.findViewById<View>(R.id.cleared_for_discounting).isShown)
        enterOtp()
        waitFor("the menu entries") { menu.findViewById<View>(R.id.cleared_for_discounting).isShown }
        // the token is kept: the menu opened again needs no OTP
        assertTrue(openMenu(home).findViewById<View>(R.id.discounting_requests).isShown)
        assertEquals(1, JSONArray(StandInServer.control("GET", "requests?path=token/send-otp", null)).length())
    }

    @Test
    fun discountAskedForIsAcceptedAndShowsInHistoryAndLedger() {
        val confirm = start<DriverConfirmActivity>(askDiscount(menuWithToken())).get()
        val offer = confirm.window.decorView
        assertEquals("1200.00", text(offer, R.id.txt_trip_amt))
        assertEquals("- 24.00", text(offer, R.id.txt_discounting_charges))
        assertEquals("1166.00", text(offer, R.id.txt_tot_amt_disbursed))
        confirm.findViewById<View>(R.id.btn_confirm).performClick()
        // The success dialog is recognised by its message view; its OK returns to the menu.
        waitFor("the success message") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txt_msgtxt) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val menu = follow(DiscountMenuActivity::class.java).get()

        menu.findViewById<View>(R.id.discounting_requests).performClick()
        val list = follow(DiscountHistoryActvity::class.java).get().findViewById<RecyclerView>(R.id.recycler_view_discounting)
        waitFor("the history") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The newest history row: status, trip id and amount disbursed, joined by spaces.
        assertEquals("ACCEPTED INV-7001 1166.00", "${text(row, R.id.txt_request_status)} ${text(row, R.id.txt_trip_id)} ${text(row, R.id.txt_amt_disbursed)}")

        menu.findViewById<View>(R.id.ledger).performClick()
        val ledger = follow(LedgerActivity::class.java).get()
        waitFor("the ledger") { text(ledger.window.decorView, R.id.amount_credited) == "1166.00" }
        // Ledger totals, where credited is discounted minus charges: 1200.00 − 34.00 = 1166.00.
        assertEquals("1200.00 34.00", "${text(ledger.window.decorView, R.id.amount_discounted)} ${text(ledger.window.decorView, R.id.discounting_charges)}")
    }

    @Test
    fun expiredTokenIsRenewedByOtpOnEachScreen() {
        val menu = menuWithToken()
        // Backdating token_date makes the stored token count as expired, so the next screen must
        // ask for a new OTP.
        val expire = { prefs.setDeviceDetails("token_date", "2000-01-01 00:00:00") }
        expire()
        menu.findViewById<View>(R.id.discounting_requests).performClick()
        follow(DiscountHistoryActvity::class.java)
        enterOtp()
        // With no discount asked yet, the renewed token loads an empty history, reported by a
        // toast.
        waitFor("the empty history") { ShadowToast.showedToast("No data available for this driver") }

        expire()
        menu.findViewById<View>(R.id.ledger).performClick()
        val ledger = follow(LedgerActivity::class.java).get()
        enterOtp()
        waitFor("the ledger") { text(ledger.window.decorView, R.id.amount_credited) == "0.00" }

        // The offer intent is taken before the token expires, so the offer screen is the one that
        // finds the token old. Its back button stays hidden until the OTP is accepted.
        val offer = askDiscount(menu)
        expire()
        val confirm = start<DriverConfirmActivity>(offer).get()
        assertFalse(confirm.findViewById<View>(R.id.btn_back).isShown)
        enterOtp()
        waitFor("back offered again") { confirm.findViewById<View>(R.id.btn_back).isShown }
    }

    @Test
    fun wrongOtpIsAskedAgainAndDriversNotMarkedSeeNoEntry() {
        val menu = openMenu(home())
        // A wrong OTP is refused with a toast and asked again. The next enterOtp waits for that
        // new dialog, not the one just answered.
        enterOtp("000000x")
        waitFor("the refusal") { ShadowToast.showedToast("Invalid OTP") }
        enterOtp()
        waitFor("the menu entries") { menu.findViewById<View>(R.id.ledger).isShown }

        // DiscVisibleStatus set to false before Home is created removes the discounting entry
        // altogether (GONE).
        val unmarked = home { prefs.setDeviceDetails("DiscVisibleStatus", "false") }
        assertEquals(View.GONE, unmarked.findViewById<View>(R.id.action_discounting).visibility)
    }
}
