/*
 * Robolectric tests cover sign-in and registration. The login screen sends a known number to the
 * code check and a new number to the referral screen, and it refuses bad numbers and offline use.
 * The code check signs in only with the issued code. The referral screen registers a customer with
 * or without a referrer. Customers are created directly through api(), and sign-in state is read
 * back from prefs(). Each screen is opened with the intent the previous one started.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.milevia.ShopServer
import com.milevia.api
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.prefs
import com.milevia.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Creates a customer through the API and returns its Cust_Id as text, with ref as the referrer
     * id and "0" for none; registerWithoutReferral calls it again for an existing number and
     * expects the same id as the app stored.
     */
    private fun register(mobile: String, ref: String = "0"): String {
        // ShopServer.ensure() runs before api() is used directly, because no screen has been
        // started yet at that point.
        ShopServer.ensure()
        return api().insertUser("Friend", mobile, "", "", "t", "ANDROID", "ACTIVE", "", "", ref).execute().body()!!.userData!![0].Cust_Id.toString()
    }

    /**
     * Reads the balance in the first wallet row returned for a customer.
     */
    private fun balance(id: String) = api().getBalance(id).execute().body()!!.walletData!![0].WalletBalance

    /**
     * Sets a field's text, then taps a button on the same activity.
     */
    private fun type(a: Activity, field: Int, text: String, button: Int) {
        a.findViewById<EditText>(field).setText(text)
        a.findViewById<TextView>(button).performClick()
    }

    /**
     * The intent is captured inside the wait, because nextStartedActivity removes it and a second
     * read would return null.
     */
    private fun next(a: Activity): Intent {
        var next: Intent? = null
        idleUntil("next screen") { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * A fresh start must land on LoginActivity, otherwise the cast fails; the number is typed,
     * verify is tapped, and the started intent is returned.
     */
    private fun loginWith(mobile: String): Intent {
        val a = startApp().get() as LoginActivity
        type(a, R.id.edit_contact, mobile, R.id.btn_verify)
        return next(a)
    }

    /**
     * Asserting the target class before launching makes a wrong branch fail here, not inside the
     * launched screen.
     */
    private fun <T : Activity> open(cls: Class<T>, i: Intent): T {
        assertEquals(cls.name, i.component!!.className)
        return launch(cls, i).get()
    }

    // Job 2: a known number goes to the code check, a new one to registration, with the token; a tap before the push
    // service has reported its ids goes on too.
    @Test fun signInHandsOnByNumber() {
        register("9100000001")
        val known = loginWith("9100000001")
        assertEquals(VerifyPhoneActivity::class.java.name, known.component!!.className)
        assertEquals("9100000001", known.getStringExtra("contact"))
        assertEquals("1", known.getStringExtra("login"))
        assertNotNull(known.getStringExtra("tokan_id"))
        // A LoginActivity built by hand and tapped at once still moves on to VerifyPhoneActivity.
        val early = Robolectric.buildActivity(LoginActivity::class.java).create().start().resume().get()
        type(early, R.id.edit_contact, "9100000001", R.id.btn_verify)
        assertEquals(VerifyPhoneActivity::class.java.name, next(early).component!!.className)
        val new = loginWith("9100000002")
        assertEquals(RefferalActivity::class.java.name, new.component!!.className)
        assertEquals("9100000002", new.getStringExtra("contact"))
        assertNotNull(new.getStringExtra("tokan_id"))
        // Reaching the registration screen does not mark the user as signed in.
        assertFalse(prefs().isLogin)
    }

    // Job 2 rules: the phone-number check (empty, 9 digits) and offline refusal.
    @Test fun signInRefusesBadNumbersAndOffline() {
        val a = startApp().get() as LoginActivity
        // An empty input and a 9-digit input each get the same validation toast.
        for (bad in listOf("", "910000000")) {
            type(a, R.id.edit_contact, bad, R.id.btn_verify)
            assertEquals("Please enter valid contact number.", ShadowToast.getTextOfLatestToast())
        }
        // With no active network, even a valid number is refused with a toast.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        type(a, R.id.edit_contact, "9100000003", R.id.btn_verify)
        assertEquals("Internet Connection not available", ShadowToast.getTextOfLatestToast())
        // Exactly three toasts: two for bad numbers and one for offline, so no other message
        // appeared.
        assertEquals(3, ShadowToast.shownToastCount())
        // The looper is idled before the check, so a delayed start would also be caught.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    // Job 3: a code typed before the verification id has come is held back, a wrong code is refused, the issued code signs
    // the known customer in.
    @Test fun phoneCheckByCode() {
        val id = register("9100000004")
        val check = loginWith("9100000004")
        // This code check is built and tapped at once, before it has a verification id, so it asks
        // the user to wait.
        val early = Robolectric.buildActivity(VerifyPhoneActivity::class.java, check).create().start().resume().get()
        type(early, R.id.firstPinView, "123456", R.id.buttonSignIn)
        assertEquals("Please wait for OTP", ShadowToast.getTextOfLatestToast())
        val v = open(VerifyPhoneActivity::class.java, check)
        // The six-digit code is taken from the last log entry under that tag that names this phone
        // number.
        val code = Regex("code=(\\d{6}) phone=\\+919100000004 ").find(ShadowLog.getLogsForTag("FirebaseAuthStandIn").last().msg)!!.groupValues[1]
        // Any six digits other than the issued code serve as the wrong code.
        type(v, R.id.firstPinView, if (code == "000000") "111111" else "000000", R.id.buttonSignIn)
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("please enter valid code...", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs().isLogin)
        type(v, R.id.firstPinView, code, R.id.buttonSignIn)
        // The right code starts home with op "new", signs in, and stores this customer's id and
        // contact.
        assertEquals("new", next(v).getStringExtra("op"))
        assertTrue(prefs().isLogin)
        assertEquals(id, prefs().getString("Cust_Id"))
        assertEquals("9100000004", prefs().getString("Cust_Contact"))
    }

    // Job 4: with no referral code the new customer registers at once.
    @Test fun registerWithoutReferral() {
        val r = open(RefferalActivity::class.java, loginWith("9100000005"))
        // An empty referral code registers at once.
        type(r, R.id.edit_refferal, "", R.id.refferal_buttonSignIn)
        val main = next(r)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("new", main.getStringExtra("op"))
        assertTrue(prefs().isLogin)
        assertEquals(register("9100000005"), prefs().getString("Cust_Id"))
    }

    // Job 4: an unknown referral code is refused; a known one registers and credits the referrer's bonus.
    @Test fun registerWithReferralCode() {
        val referrer = register("9100000006")
        val before = balance(referrer)
        val r = open(RefferalActivity::class.java, loginWith("9100000007"))
        // "99999999" serves as a code that matches no customer.
        type(r, R.id.edit_refferal, "99999999", R.id.refferal_buttonSignIn)
        idleUntil("refusal") { ShadowDialog.getLatestDialog() is AlertDialog }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please Enter Valid Referral Code.", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(r).nextStartedActivity)
        // After the refusal, login still answers res_code 0 for the number, as the test expects
        // for a number that was not registered.
        assertEquals("0", api().login("9100000007", "").execute().body()!!.res_code.toString())
        d.dismiss()
        // The referrer's customer id is the referral code that works.
        type(r, R.id.edit_refferal, referrer, R.id.refferal_buttonSignIn)
        assertEquals(MainActivity::class.java.name, next(r).component!!.className)
        assertEquals(referrer, prefs().getString("Refferal"))
        // The referrer's wallet rises by 50.0, within 0.001.
        assertEquals(before + 50.0, balance(referrer), 0.001)
    }
}
