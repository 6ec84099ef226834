/*
 * Robolectric tests that build carts directly in the Controller, open the bill, address and
 * profile screens, and compare the text shown with the expected amounts, dialogs and toasts. Most
 * tests first reach a signed-in home screen through CheckoutSteps.homeReady, each with its own
 * mobile number. The bill helper replaces the whole cart before each launch. The helpers wait on
 * the main looper for the answers that the screens load.
 */
package com.milevia.dailyebasket

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.milevia.click
import com.milevia.dailyebasket.CheckoutSteps.homeReady
import com.milevia.text
import com.milevia.api
import com.milevia.controller
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.model.FruitData
import com.milevia.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillRulesTest {
    /**
     * The order in which amounts() reads the six values: subtotal, discount, subtotal after
     * discount, charges, tax, total.
     */
    private val amounts = listOf(R.id.txt_subtotal1, R.id.txt_discount, R.id.txt_subtotal2, R.id.txt_charges, R.id.txt_tax, R.id.txt_total_amt)

    private fun bill(vararg lines: Pair<Double, Int>): BillSummeryActivity {
        // Clearing first keeps items from an earlier bill call in the same test out of the sums.
        controller().removeAllProducts()
        // Each pair is price to quantity, so 45.5 to 2 is one line of two items at 45.5.
        lines.forEach { (price, q) -> controller().setProducts(FruitData().apply { Selling_Amount = price; cart_qty = q }) }
        // The wait ends once the wallet field no longer reads 0, which means the wallet answer has
        // been shown.
        return launch(BillSummeryActivity::class.java).get().also { b -> idleUntil("the wallet") { b.text(R.id.edit_wallet) != "0" } }
    }

    private fun BillSummeryActivity.amounts() = amounts.map { text(it) }

    private fun BillSummeryActivity.coupon(code: String) {
        findViewById<TextView>(R.id.edit_coupon).text = code
        click(R.id.btn_apply)
        val loader = ShadowDialog.getLatestDialog()
        // The wait ends when the loader closes or the latest dialog is an AlertDialog, so both an
        // accepted code and a rejection end it.
        idleUntil("the coupon answer") { !loader.isShowing || loader is android.support.v7.app.AlertDialog }
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    // Job 11 rules: delivery charge below Mini_Order_Value only, GST 5%, roundOff (.5 down, above .5 up).
    @Test fun billArithmetic() {
        homeReady("9300000101")
        // 45.5 × 2 + 19 = 110, GST 5.50, and 110 + 30 + 5.50 = 145.50, which rounds down at .5 to
        // 145.
        assertEquals(listOf("₹ 110.00", "", "₹ 110.00", "+ ₹ 30.00", "+ ₹ 5.50", "₹ 145.00"), bill(45.5 to 2, 19.0 to 1).amounts())
        // 55.5 × 2 = 111, and 111 + 30 + 5.55 = 146.55, which rounds up to 147.
        assertEquals(listOf("₹ 111.00", "", "₹ 111.00", "+ ₹ 30.00", "+ ₹ 5.55", "₹ 147.00"), bill(55.5 to 2).amounts())
        assertEquals(listOf("₹ 500.00", "", "₹ 500.00", "+ ₹ 0.00", "+ ₹ 25.00", "₹ 525.00"), bill(200.0 to 2, 100.0 to 1).amounts())
    }

    // Job 11 rules: percent and flat coupons, cancel, empty field, unknown code, a flat coupon above the subtotal.
    @Test fun coupons() {
        homeReady("9300000102")
        val b = bill(300.0 to 2)
        b.coupon("SAVE10")
        // SAVE10 takes 10 percent: 600 − 60 = 540, tax 27, total 567.
        assertEquals(listOf("₹ 600.00", "- ₹ 60.00", "₹ 540.00", "+ ₹ 0.00", "+ ₹ 27.00", "₹ 567.00"), b.amounts())
        assertEquals(listOf("SAVE10", "60.0", "10", "Per"), controller().run { listOf(coupon_code, coupon_amt, coupon_value, coupon_value_type) })
        assertFalse(b.findViewById<View>(R.id.btn_redeem).isEnabled)
        // Pressing apply again cancels the coupon, so the bill returns to 600 + 30 tax = 630.
        b.click(R.id.btn_apply)
        assertEquals(listOf("₹ 600.00", "₹ 630.00", "APPLY", ""), listOf(R.id.txt_subtotal2, R.id.txt_total_amt, R.id.btn_apply).map { b.text(it) } + controller().coupon_code)
        assertEquals(View.GONE, b.findViewById<View>(R.id.coupon).visibility)
        b.coupon("FLAT50")
        assertEquals(listOf("₹ 600.00", "- ₹ 50.00", "₹ 550.00", "+ ₹ 0.00", "+ ₹ 27.50", "₹ 577.00"), b.amounts())
        b.click(R.id.btn_apply)
        b.coupon("")
        assertEquals("Please enter coupon code", dialogMessage())
        b.coupon("NOSUCH")
        assertEquals("You enter invalid coupon - NOSUCH", dialogMessage())
        // FLAT50 exceeds the 40 subtotal, so it is refused and the bill stays 40 + 30 + 2 = 72.
        val small = bill(40.0 to 1)
        small.coupon("FLAT50")
        assertEquals("Your total amount is too low", dialogMessage())
        assertEquals(listOf("₹ 40.00", "₹ 72.00", ""), listOf(small.text(R.id.txt_subtotal2), small.text(R.id.txt_total_amt), controller().coupon_code))
    }

    // Job 11 rules: the wallet pays at most Wallet_Usage_Percent (20%) of the cart; cancel restores the bill.
    @Test fun walletShareIsCapped() {
        homeReady("9300000103")
        // Registers a second user with this customer's Cust_Id as the last argument, after which
        // the wallet shows 50.
        api().insertUser("Friend", "9300000104", "Male", "x", "t", "ANDROID", "ACTIVE", "", "", prefs().getString("Cust_Id")!!).execute()
        val b = bill(100.0 to 2)
        assertEquals("50 (₹ 50.00)", b.text(R.id.edit_wallet))
        b.click(R.id.btn_redeem)
        // 20% of 200 is 40, so only 40 of the 50 is used and 10 remains; 160 + 30 + 8 = 198.
        assertEquals(listOf("₹ 200.00", "- ₹ 40.00", "₹ 160.00", "+ ₹ 30.00", "+ ₹ 8.00", "₹ 198.00"), b.amounts())
        assertEquals(listOf("10 (₹ 10.00)", "CANCEL", "Wallet", "40.0"), listOf(b.text(R.id.edit_wallet), b.text(R.id.btn_redeem), controller().coupon_code, controller().coupon_amt))
        assertFalse(b.findViewById<View>(R.id.btn_apply).isEnabled)
        b.click(R.id.btn_redeem)
        assertEquals(listOf("50  (₹ 50.00)", "₹ 200.00", "₹ 240.00", ""), listOf(R.id.edit_wallet, R.id.txt_subtotal2, R.id.txt_total_amt).map { b.text(it) } + controller().coupon_code)
        val big = bill(300.0 to 2)
        big.click(R.id.btn_redeem)
        // On 600 the cap is 120, above the 50 held, so all 50 is used and the wallet reads ₹ 0.0.
        assertEquals(listOf("₹ 600.00", "- ₹ 50.00", "₹ 550.00", "+ ₹ 0.00", "+ ₹ 27.50", "₹ 577.00"), big.amounts())
        assertEquals("₹ 0.0", big.text(R.id.edit_wallet))
    }

    // Job 11 rules: no order without a delivery address, nor while the shop's Status is not ACTIVE.
    @Test fun placingNeedsAddressAndOpenShop() {
        homeReady("9300000105")
        prefs().setString("Delivery_Address", "")
        bill(100.0 to 1).click(R.id.btn_place)
        assertEquals("Please enter your delivery address.", ShadowToast.getTextOfLatestToast())
        prefs().setString("Delivery_Address", "1 Test Street")
        prefs().setString("Status", "CLOSED")
        val closed = bill(100.0 to 1)
        // Taken before the press, so the last assertion shows that no new dialog opened for a
        // closed shop.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        closed.click(R.id.btn_place)
        assertEquals("we cannot accept order now please try after some time. ", ShadowToast.getTextOfLatestToast())
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    // Job 12 rules: each address field's check, in order; nothing is saved on a failed check.
    @Test fun addressFieldChecks() {
        val loc = launch(LocationActivity::class.java, Intent().putExtra("coupan_code", "")).get()
        val good = listOf(R.id.edit_apt to "B-12", R.id.edit_society to "Green Park", R.id.edit_location to "MG Road",
            R.id.edit_city to "Pune", R.id.edit_landmark to "Near Lake", R.id.edit_pincode to "411001")
        // Each triple is a field, a bad value and the expected toast. The other fields keep good
        // values, so each toast comes from that one field's check.
        listOf(Triple(R.id.edit_apt, "", "Please enter flat/house number."),
            Triple(R.id.edit_society, "", "Please enter society name."), Triple(R.id.edit_society, "St. John's", "Please enter society name."),
            Triple(R.id.edit_location, "", "Please enter street/location."), Triple(R.id.edit_location, "MG-Road", "Please enter street/location."),
            Triple(R.id.edit_city, "", "Please enter city."), Triple(R.id.edit_city, "Pune!", "Please enter city."),
            Triple(R.id.edit_landmark, "", "Please enter landmark."), Triple(R.id.edit_landmark, "Near #2", "Please enter landmark."),
            Triple(R.id.edit_pincode, "", "Please enter pincode."), Triple(R.id.edit_pincode, "41100a", "Please enter pincode.")
        ).forEach { (id, bad, message) ->
            good.forEach { (f, v) -> loc.findViewById<TextView>(f).text = if (f == id) bad else v }
            ShadowToast.reset()
            loc.click(R.id.btn_save)
            assertEquals(bad, message, ShadowToast.getTextOfLatestToast())
        }
        // After all the failed saves, no address is stored and no screen was started.
        assertEquals("", prefs().getString("Delivery_Address"))
        assertNull(shadowOf(loc).nextStartedActivity)
    }

    // Job 13 rules: the profile name must be given and be letters, digits and spaces; a good one asks to confirm.
    @Test fun profileFieldChecks() {
        val main = homeReady("9300000106")
        main.onNavigationItemSelected(main.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).menu.findItem(R.id.drawer_profile))
        idleUntil("the profile") { main.findViewById<View?>(R.id.btn_submit) != null }
        for (bad in listOf("", "J@ne")) {
            main.findViewById<TextView>(R.id.edit_name).text = bad
            ShadowToast.reset()
            main.click(R.id.btn_submit)
            assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast())
        }
        // A name with a digit and a space passes the check, so the confirmation dialog appears.
        main.findViewById<TextView>(R.id.edit_name).text = "Jane 2"
        main.click(R.id.btn_submit)
        assertEquals("Do you want to update profile?", dialogMessage())
    }
}
