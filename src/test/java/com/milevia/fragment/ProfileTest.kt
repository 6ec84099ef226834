/*
 * Robolectric tests cover the profile form opened from the drawer and from the prescription bill.
 * The form shows the stored customer, and a failed update closes the loader. A successful update
 * stores the name, updates the server and starts the screen that fits the caller. Submitting
 * always goes through the button, the confirm() step, and next() from CheckoutSteps.
 */
package com.milevia.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import com.milevia.api
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.PrescriptionBillActivity
import com.milevia.dailyebasket.R
import com.milevia.click
import com.milevia.dailyebasket.CheckoutSteps.confirm
import com.milevia.dailyebasket.CheckoutSteps.homeReady
import com.milevia.dailyebasket.CheckoutSteps.next
import com.milevia.text
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.loaderCloses
import com.milevia.prefs
import com.milevia.serverAt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Waits for the form, sets the name, submits and confirms, then returns the started intent
     * after checking the success toast.
     */
    private fun Activity.submit(name: String): Intent {
        idleUntil("the profile") { findViewById<View?>(R.id.btn_submit) != null }
        findViewById<android.widget.TextView>(R.id.edit_name).text = name
        click(R.id.btn_submit)
        confirm()
        return next().also { assertEquals("Profile update successfully", ShadowToast.getTextOfLatestToast()) }
    }

    // Job 13: the drawer's profile shows the stored customer; an HTTP error closes the loader; it updates name and email on the
    // server and goes home ("profile").
    @Test fun drawerProfileShowsAndUpdates() {
        val main = homeReady("9300000201")
        // A stored Refferal of "0" is shown as "No referral".
        prefs().setString("Refferal", "0")
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.drawer_profile))
        idleUntil("the profile") { main.findViewById<View?>(R.id.btn_submit) != null }
        assertEquals(listOf("Test Buyer", "9300000201", "Update Profile", "You referred by: No referral"),
            listOf(R.id.edit_name, R.id.edit_contact, R.id.btn_submit, R.id.contact_refferal).map { main.text(it) })
        // Under serverAt(httpErrors()), a submit only closes the loader and changes nothing, so
        // the next submit starts from the same form.
        serverAt(httpErrors()) {
            main.click(R.id.btn_submit)
            confirm()
            shadowOf(Looper.getMainLooper()).idle()
            loaderCloses()
        }
        main.findViewById<android.widget.TextView>(R.id.edit_email).text = "asha@example.com"
        val next = main.submit("Asha Rao")
        // From the drawer, success starts MainActivity with op "new", stores the new Cust_Name,
        // and the server holds both the name and the email.
        assertEquals(MainActivity::class.java.name to "new", next.component!!.className to next.getStringExtra("op"))
        assertEquals("Asha Rao", prefs().getString("Cust_Name"))
        assertEquals("Asha Rao" to "asha@example.com",
            api().getProfile(prefs().getString("Cust_Id")!!).execute().body()!!.userData!![0].run { Cust_Name to Email_Id })
    }

    // Job 13: opened from the prescription bill ("upload_payment") the profile returns to that bill.
    @Test fun prescriptionProfileReturnsToItsBill() {
        homeReady("9300000202")
        val rx = launch(PrescriptionBillActivity::class.java).get()
        rx.click(R.id.edit_info)
        idleUntil("the profile") { rx.findViewById<View?>(R.id.btn_submit) != null }
        // Opened from the bill, the button reads Proceed to Payment and success returns to
        // PrescriptionBillActivity.
        assertEquals("Proceed to Payment", rx.text(R.id.btn_submit))
        assertEquals(PrescriptionBillActivity::class.java.name, rx.submit("Asha Rao").component!!.className)
    }
}
