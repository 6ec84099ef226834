/*
 * Robolectric tests of the cart, checkout, bill, address and order-placing flow, run against the
 * server that api() reaches. CheckoutSteps signs a buyer in, waits until the profile has loaded
 * and collects the screen each step starts. The tests then fill the controller's cart straight
 * from the product list, open the cart or the bill, and confirm dialogs. After an order is placed,
 * the tests check it and its lines through api().
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.milevia.click
import com.milevia.dailyebasket.CheckoutSteps.confirm
import com.milevia.dailyebasket.CheckoutSteps.homeReady
import com.milevia.dailyebasket.CheckoutSteps.next
import com.milevia.text
import com.milevia.answersLater
import com.milevia.api
import com.milevia.controller
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.loaderCloses
import com.milevia.prefs
import com.milevia.serverAt
import com.milevia.signIn
import com.milevia.startApp
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

internal object CheckoutSteps {
    /**
     * "Email" is set to "?" before the app starts, and the wait ends when the profile load
     * replaces it. That shows the profile arrived before the test goes on.
     */
    fun homeReady(mobile: String, name: String = "Test Buyer"): MainActivity {
        signIn(mobile, name)
        prefs().setString("Email", "?")
        return (startApp().get() as MainActivity).also { idleUntil("profile load") { prefs().getString("Email") != "?" } }
    }

    /**
     * nextStartedActivity hands over each queued intent only once, so it is kept while the
     * condition runs and is not read again afterwards.
     */
    fun Activity.next(): Intent {
        var next: Intent? = null
        idleUntil("the next screen") { shadowOf(this).nextStartedActivity?.also { next = it }?.component != null }
        return next!!
    }

    /** Taps the latest dialog's positive button; its listener runs when the main looper next idles. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Each pair is a product id and a quantity. The product is taken from the first 20 results of
     * getBiryani with cart_qty set and is added through setProducts. An id outside those results
     * makes first() throw NoSuchElementException.
     */
    private fun cart(vararg lines: Pair<Int, Int>) {
        val all = api().getBiryani("", "0", 0, 20, "1").execute().body()!!.biryaniData!!
        lines.forEach { (id, q) -> controller().setProducts(all.first { it.Item_Id == id }.also { it.cart_qty = q }) }
    }

    /**
     * The cart is opened through the toolbar menu item and counts as shown once its amount view
     * exists; the returned list lists the cart's products.
     */
    private fun openCart(main: MainActivity): RecyclerView {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        idleUntil("the cart") { main.findViewById<View?>(R.id.txt_amts) != null }
        return main.findViewById(R.id.recycler_list)
    }

    /**
     * This does no waiting before the click: the view holder at row must already exist. The main
     * looper is idled afterwards, so the click's effects are in place before the caller asserts.
     */
    private fun RecyclerView.tap(row: Int, id: Int) {
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    // Job 10: the toolbar cart lists the products, changes quantities, removes one and goes to checkout.
    @Test fun cartChangesQuantitiesRemovesAndChecksOut() {
        val main = homeReady("9300000001")
        cart(101 to 2, 103 to 1)
        val list = openCart(main)
        // Product 101 costs 162 and product 103 costs 114, so 2 × 162 + 114 = 438.
        assertEquals("₹ 438.00 | 3 Items", main.text(R.id.txt_amts))
        list.tap(0, R.id.increase)
        // Three of 101 plus one of 103 gives 600.
        assertEquals("₹ 600.00 | 4 Items", main.text(R.id.txt_amts))
        assertEquals("3", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.counter).text)
        // Row 1 holds one unit, so decreasing it removes the line from both the controller's cart
        // and the adapter, leaving 3 × 162 = 486.
        list.tap(1, R.id.decrease)
        assertEquals(1, controller().productsArraylistSize)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("₹ 486.00 | 3 Items", main.text(R.id.txt_amts))
        main.click(R.id.txt_check)
        assertEquals(BillSummeryActivity::class.java.name, main.next().component!!.className)
    }

    // Job 10: with no name or e-mail on file, checkout asks for the profile first, then opens the bill.
    @Test fun cartWithoutNameAsksForProfileBeforeTheBill() {
        val main = homeReady("9300000002", name = "")
        cart(102 to 1, 105 to 2)
        // Signing in with an empty name sends checkout to the profile form, whose submit button
        // reads "Proceed to Payment".
        openCart(main).also { main.click(R.id.txt_check) }
        idleUntil("the profile") { main.findViewById<View?>(R.id.btn_submit) != null }
        assertEquals("Proceed to Payment", main.text(R.id.btn_submit))
        main.findViewById<TextView>(R.id.edit_name).text = "Ravi Kumar"
        main.click(R.id.btn_submit)
        confirm()
        assertEquals(BillSummeryActivity::class.java.name, main.next().component!!.className)
        assertEquals("Ravi Kumar", prefs().getString("Cust_Name"))
    }

    // Job 11: the bill of a two-product cart, the cash-on-delivery order, the thank-you dialog, home, and the order on the server.
    @Test fun billPlacesCashOnDeliveryOrder() {
        homeReady("9300000003")
        // The customer id is read before the order exists, so the server's order can be looked up
        // afterwards.
        val custId = prefs().getString("Cust_Id")!!
        cart(101 to 2, 103 to 1)
        val bill = launch(BillSummeryActivity::class.java).get()
        // Subtotal 438 plus 30 delivery plus 21.90 tax (5% of 438) comes to 489.90, and the bill
        // shows 490.00.
        assertEquals(listOf("1 Test Street", "₹ 438.00", "+ ₹ 30.00", "+ ₹ 21.90", "₹ 490.00"),
            listOf(R.id.txt_address, R.id.txt_subtotal1, R.id.txt_charges, R.id.txt_tax, R.id.txt_total_amt).map { bill.text(it) })
        bill.click(R.id.btn_place)
        confirm()
        idleUntil("the thank-you dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null }
        // The cart is already empty while the thank-you dialog is showing.
        assertEquals(0, controller().productsArraylistSize)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val home = bill.next()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals("add", home.getStringExtra("op"))
        assertTrue(bill.isFinishing)
        // single() throws unless the customer has exactly one upcoming order.
        val order = api().getOrder(custId, "Upcoming", 0, 10).execute().body()!!.orderData!!.single()
        assertEquals(listOf("COD", "490.00", "30.00", "1 Test Street"), listOf(order.Payment_Mode, order.Total, order.Delivery_Fee, order.Delivery_Address))
        val lines = api().orderDetails(order.Order_Id.toString()).execute().body()!!.orderData!!
        assertEquals(listOf("Apple Shimla" to 2, "Orange Nagpur" to 1), lines.map { it.Item_Name to it.Order_Qty })
    }

    // Job 12: the bill's address link opens LocationActivity; the saved address reaches the server and the same bill (coupon kept).
    @Test fun newAddressIsSavedAndTheBillReturns() {
        homeReady("9300000004")
        cart(106 to 2, 108 to 1)
        val bill = launch(BillSummeryActivity::class.java).get()
        // With the coupon applied, the apply button reads "CANCEL"; the coupon must survive the
        // trip to the address screen and back.
        bill.findViewById<TextView>(R.id.edit_coupon).text = "SAVE10"
        bill.click(R.id.btn_apply)
        idleUntil("the coupon") { bill.text(R.id.btn_apply) == "CANCEL" }
        bill.click(R.id.txt_address)
        // The bill's address link starts LocationActivity, which is launched with that same
        // intent.
        val loc = launch(LocationActivity::class.java, bill.next()).get()
        listOf(R.id.edit_apt to "B-12", R.id.edit_society to "Green Park", R.id.edit_location to "MG Road",
            R.id.edit_city to "Pune", R.id.edit_landmark to "Near Lake", R.id.edit_pincode to "411001")
            .forEach { (id, v) -> loc.findViewById<TextView>(id).text = v }
        loc.click(R.id.btn_save)
        val back = loc.next()
        // The saved address is the six fields joined with ", " in the order they were filled.
        val address = "B-12, Green Park, MG Road, Pune, Near Lake, 411001"
        assertEquals(address, prefs().getString("Delivery_Address"))
        assertEquals(address, api().getProfile(prefs().getString("Cust_Id")!!).execute().body()!!.userData!![0].Delivery_Address)
        // The intent LocationActivity starts on save is launched as the bill again.
        val again = launch(BillSummeryActivity::class.java, back).get()
        // The discount of 10.00 leaves a subtotal of 90.00, which is 100.00 before the coupon.
        assertEquals(listOf(address, "SAVE10", "- ₹ 10.00", "₹ 90.00"),
            listOf(R.id.txt_address, R.id.edit_coupon, R.id.txt_discount, R.id.txt_subtotal2).map { again.text(it) })
    }

    // Job 11 rules: an empty payment result is reported; an order refused by HTTP or failed closes the loader and says so, and
    // the retry sends the same delivery slot: from noon tomorrow morning, before it this evening.
    @Test fun failedOrderIsReportedAndRetriedWithTheSameSlot() {
        homeReady("9300000005")
        cart(101 to 1)
        val bill = launch(BillSummeryActivity::class.java).get()
        // An OK payment result with an empty Intent has no response data, which the bill reports
        // in a toast.
        shadowOf(bill).callOnActivityResult(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, Intent())
        assertEquals("Both objects are null", ShadowToast.getTextOfLatestToast())
        // Only the date of the bill's year, month and day is used. At or after hour 12 the slot
        // moves to the next day; for example, hour 15 gives tomorrow "Morning", and hour 9 gives
        // today "Evening". Calendar.MONTH counts from 0, hence the + 1.
        val day = Calendar.getInstance().apply { set(bill.year, bill.month, bill.day); if (bill.hour >= 12) add(Calendar.DAY_OF_MONTH, 1) }
        val slot = "${day.get(Calendar.DAY_OF_MONTH)}/${day.get(Calendar.MONTH) + 1}/${day.get(Calendar.YEAR)} - ${if (bill.hour >= 12) "Morning" else "Evening"}"
        val failed = "Something went wrong. Please retry. If problem persist write to us support@shop.example"
        // Idling after confirm() runs the dialog's listener, so the order request starts within
        // the current block.
        fun place() { bill.click(R.id.btn_place); confirm(); shadowOf(android.os.Looper.getMainLooper()).idle() }
        serverAt(httpErrors()) {
            place()
            loaderCloses()
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // Clearing the toasts makes the next check see only the toast from the failed request.
        ShadowToast.reset()
        answersLater(fail = true) { place() }
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        place()
        idleUntil("the thank-you dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null }
        // The order placed after two failed attempts must carry in Note the slot computed before
        // any attempt.
        assertEquals(slot, api().getOrder(prefs().getString("Cust_Id")!!, "Upcoming", 0, 10).execute().body()!!.orderData!!.single().Note)
    }
}
