/*
 * Robolectric tests cover My orders, order details and transaction history. Orders are placed and
 * cancelled directly through api() so each test starts from known server data. The app is then
 * started signed in, and the drawer item's fragment is read from frame_container. My orders holds
 * two child fragments, upcoming and past, whose lists are found by class once both have views.
 * Rows are awaited by adapter count and read by position through the layout manager, then compared
 * with what the API returns for the same customer.
 */
package com.milevia.fragment

import android.graphics.Color
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.milevia.answersLater
import com.milevia.api
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.OrderDetailsActivity
import com.milevia.dailyebasket.R
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.prefs
import com.milevia.signIn
import com.milevia.startApp
import com.milevia.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * Places one two-line order with fixed amounts and asserts res_code 1; only coupon, discount,
     * mode, note and payment id change between calls. Each comma-separated field holds one value
     * per line, in the same line order.
     */
    private fun place(cust: String, coupon: String = "", disc: String = "0.00", mode: String = "COD", note: String = "0", pay: String = "0") =
        assertEquals(1, api().placeCODOrder(cust, "2", "Placed", "345.60", "30.00", disc, "393.00", "1 Test Street", "0.0", "0.0", mode,
            "ANDROID", coupon, "Per", "10", "101,102", note, "2,1", "17.28", pay, "0", "0", "0", "0", "384.00", "0.00", "0",
            "1,1", "kg,dozen", "180,60", "10,0", "18,0", "162,60", "324,60", "2,1", "3.24,0.6").execute().body()!!.res_code)

    /**
     * Returns up to 50 orders of the given type ("Upcoming" or "Past") from offset 0, or an empty
     * list when the body has none.
     */
    private fun orders(cust: String, type: String) = api().getOrder(cust, type, 0, 50).execute().body()!!.orderData.orEmpty()

    /**
     * Idles the main looper ten times with 30 ms sleeps, giving answers from other threads time to
     * arrive when there is no condition to wait for.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }

    /**
     * Selects a drawer item the way a tap would and returns the fragment that now fills
     * frame_container.
     */
    private fun drawer(main: MainActivity, item: Int): Fragment {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.frame_container)!!
    }

    private fun myOrders(main: MainActivity) = lists(drawer(main, R.id.drawer_my_order))

    private fun lists(f: Fragment): List<RecyclerView> {
        // The lists can only be found once both tab fragments have views.
        idleUntil("both order tabs") { f.childFragmentManager.fragments.count { it.view != null } == 2 }
        // The result order is upcoming, then past; the destructuring in the tests relies on it.
        return listOf(UpcomingOrderFragment::class.java, PastOrderFragment::class.java)
            .map { c -> f.childFragmentManager.fragments.first { c.isInstance(it) }.view!!.findViewById<RecyclerView>(R.id.recycler_list) }
    }

    /**
     * Waits for the adapter count and at least one laid-out child, so card can find row views.
     */
    private fun rows(rv: RecyclerView, n: Int) = idleUntil("$n order rows") {
        rv.adapter?.itemCount == n && rv.childCount > 0
    }

    /**
     * Throws if position i is not laid out, so tests scroll to a row before reading it.
     */
    private fun card(rv: RecyclerView, i: Int) = rv.layoutManager!!.findViewByPosition(i)!!

    // Job 14: My orders tabs, and cancelling a placed order (an empty reason is ignored, a reason cancels it).
    @Test fun placedOrderIsCancelledWithAReason() {
        val cust = signIn("9400000001")
        // Two placed orders give two upcoming rows and no past ones.
        place(cust); place(cust)
        val main = startApp().get() as MainActivity
        val (upcoming, past) = myOrders(main)
        assertEquals("My Order", main.supportActionBar!!.title)
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Upcoming Order", "Past Order"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        rows(upcoming, 2)
        // The past list's empty view is a sibling of the list, found through its parent.
        idleUntil("empty past orders") { (past.parent as View).findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        val id = card(upcoming, 0).text(R.id.txt_order)
        card(upcoming, 0).findViewById<View>(R.id.btn_cancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Cancelling with an empty reason keeps the dialog open and leaves both orders upcoming on
        // the server.
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        settle()
        assertTrue(dialog.isShowing)
        assertEquals(2, orders(cust, "Upcoming").size)
        dialog.findViewById<EditText>(R.id.edit_reason).setText("Ordered twice")
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        // With a reason, the dialog closes, the toast shows, the list drops to one row, and that
        // order becomes the only past one with status Canceled.
        idleUntil("the cancel answer") { !dialog.isShowing }
        assertEquals("Order canceled successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(1, upcoming.adapter!!.itemCount)
        assertEquals(listOf(id to "Canceled"), orders(cust, "Past").map { it.Order_Id.toString() to it.Order_Status })
    }

    // Rules: only a "Placed" order offers cancel; a cancelled one shows red; order times show as "dd-MMM-yyyy h:mm a".
    @Test fun onlyPlacedOrdersCanBeCancelledAndDatesAreReformatted() {
        val cust = signIn("9400000002")
        place(cust); place(cust)
        // Cancels the second upcoming order through the API, leaving one Placed order and one
        // Canceled order.
        api().orderCancel("Canceled", orders(cust, "Upcoming")[1].Order_Id.toString(), "Too late").execute()
        val main = startApp().get() as MainActivity
        val (upcoming, past) = myOrders(main)
        rows(upcoming, 1); rows(past, 1)
        assertEquals(View.VISIBLE, card(upcoming, 0).findViewById<View>(R.id.btn_cancel).visibility)
        val pastCard = card(past, 0)
        // A cancelled order's status reads Canceled in red, #F44336.
        assertEquals("Canceled" to Color.parseColor("#F44336"), pastCard.findViewById<TextView>(R.id.txt_qty).run { text.toString() to currentTextColor })
        assertEquals(View.GONE, pastCard.findViewById<View>(R.id.btn_cancel).visibility)
        // The latest dialog is remembered so the test can show that tapping the hidden cancel
        // button opens no new dialog.
        val loader = ShadowDialog.getLatestDialog()
        pastCard.findViewById<View>(R.id.btn_cancel).performClick()
        assertSame(loader, ShadowDialog.getLatestDialog())
        val server = orders(cust, "Past")[0].Order_Date_Time
        // The server time, in yyyy-MM-dd HH:mm:ss, must appear reformatted in the default locale
        // behind a "DateTime :" prefix.
        val shown = SimpleDateFormat("dd-MMM-yyyy h:mm a").format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server))
        assertEquals("DateTime :$shown", pastCard.text(R.id.txt_date))
    }

    // Rule: both order lists load the next page (offsets 10, then 20) when scrolled near their end, without repeats.
    @Test fun orderListsPageOnScroll() {
        val cust = signIn("9400000003")
        // 22 orders with 11 of them cancelled give 11 upcoming and 11 past, one more than the
        // first page of 10 in each tab.
        repeat(22) { place(cust) }
        orders(cust, "Upcoming").take(11).forEach { api().orderCancel("Canceled", it.Order_Id.toString(), "Test").execute() }
        val main = startApp().get() as MainActivity
        for ((rv, type) in myOrders(main).zip(listOf("Upcoming", "Past"))) {
            rows(rv, 10)
            // A one-pixel scroll is not near the end, so the count stays at 10.
            rv.scrollBy(0, 1); settle()
            assertEquals(10, rv.adapter!!.itemCount)
            // A long scroll reaches the end and loads the 11th row.
            rv.scrollBy(0, 5000)
            rows(rv, 11)
            // Scrolling back to the top and to the end again must not add rows; the ids are then
            // read position by position and must equal the server's list exactly.
            rv.scrollToPosition(0); settle()
            rv.scrollBy(0, 5000); settle()
            val ids = (0 until rv.adapter!!.itemCount).map { rv.scrollToPosition(it); shadowOf(Looper.getMainLooper()).idle(); card(rv, it).text(R.id.txt_order) }
            assertEquals(orders(cust, type).map { it.Order_Id.toString() }, ids)
        }
    }

    // Rules: back from another screen the orders start again at the first page; answers that come after the screens are gone are dropped.
    @Test fun ordersReloadFromTheStartAndLateAnswersAreDropped() {
        val cust = signIn("9400000008")
        place(cust); place(cust)
        val app = startApp()
        val main = app.get() as MainActivity
        rows(myOrders(main)[0], 2)
        // After About and Back, My orders is rebuilt and must again show both rows from the first
        // page.
        drawer(main, R.id.drawer_about)
        main.onBackPressed()
        settle()
        rows(lists(main.supportFragmentManager.findFragmentById(R.id.frame_container)!!)[0], 2)
        // Inside answersLater, transaction history and My orders are opened and the activity is
        // paused, stopped and destroyed; no assertion follows, so the test passes if the late
        // answers cause no failure.
        answersLater {
            drawer(main, R.id.drawer_transaction)
            myOrders(main)
            app.pause().stop().destroy()
        }
    }

    // Job 15: an order card opens its details: lines, amounts, coupon, note and payment branches; Back returns to My orders.
    @Test fun orderCardOpensItsLinesAndAmounts() {
        val cust = signIn("9400000004")
        // A COD order with coupon SAVE10 and a 38.40 discount plus a delivery note, then an ONLINE
        // order with payment id 778899.
        place(cust, "SAVE10", "38.40", note = "5/3/2024 - Morning")
        place(cust, mode = "ONLINE", pay = "778899")
        val main = startApp().get() as MainActivity
        val upcoming = myOrders(main)[0]
        rows(upcoming, 2)
        // The newest order is at position 0, so card 1 is the COD order; each click starts
        // OrderDetailsActivity, and home finishes.
        val (cod, online) = listOf(1, 0).map { card(upcoming, it).performClick(); shadowOf(main).nextStartedActivity }
            .map { launch(OrderDetailsActivity::class.java, it).get() }
        assertTrue(main.isFinishing)
        val lines = cod.findViewById<RecyclerView>(R.id.recycler_list)
        rows(lines, 2)
        // Each line row shows name, category, item count and total; 324.0 and 60.0 match the
        // per-line totals passed in place.
        assertEquals(listOf("Apple Shimla|Fruits|2 Items | ₹ 324.0", "Banana Robusta|Fruits|1 Item | ₹ 60.0"), (0..1).map {
            card(lines, it).run { "${text(R.id.txt_name)}|${text(R.id.txt_category)}|${text(R.id.txt_total)}" } })
        // The COD details echo the placed amounts: cart, coupon and discount, subtotal, charges,
        // tax, total and the delivery note.
        assertEquals(listOf("Address: 1 Test Street", "₹ 384.00", "Applied Coupon :SAVE10", "- ₹ 38.40", "₹ 345.60", "+ ₹ 30.00",
            "+ ₹ 17.28", "₹ 393.00", "Preferred Delivery Time : 5/3/2024 - Morning"),
            listOf(R.id.txt_current, R.id.txt_cart_amt, R.id.txt_coupan, R.id.txt_discount, R.id.txt_subtotal, R.id.txt_charges,
                R.id.txt_tax, R.id.txt_total_amt, R.id.view_note).map { cod.findViewById<TextView>(it).text.toString() })
        assertEquals(View.GONE, cod.findViewById<View>(R.id.linear_payment_mode).visibility)
        // The ONLINE order hides the coupon and note and shows the payment block with its id.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.coupan_layout, R.id.view_note, R.id.linear_payment_mode)
            .map { online.findViewById<View>(it).visibility })
        assertEquals("778899", online.findViewById<TextView>(R.id.txt_payment_id).text.toString())
        // Back from the details starts MainActivity with op "order".
        cod.onBackPressed()
        val back = shadowOf(cod).nextStartedActivity
        assertEquals(MainActivity::class.java.name to "order", back.component!!.className to back.getStringExtra("op"))
    }

    // Job 17 and rules: history of a referrer (credit, green "+") after a wallet order (debit, red), points and dates in a
    // language with other AM/PM markers than the server's; none: a toast.
    @Test fun transactionHistoryShowsCreditsAndDebits() {
        // A Chinese default locale gives AM/PM markers that differ from the US ones the server
        // dates use.
        Locale.setDefault(Locale.CHINA)
        signIn("9400000005")
        val first = startApp().get() as MainActivity
        drawer(first, R.id.drawer_transaction)
        // The first customer has no history, so only a toast appears.
        idleUntil("the empty history toast") { ShadowToast.getTextOfLatestToast() == "Data Not Available" }
        // Drains the intents this first home started, so they are not mixed into later checks.
        while (shadowOf(first).nextStartedActivity != null) Unit
        val cust = signIn("9400000006")
        // Registering a friend with cust as the referrer adds the referral bonus row to cust's
        // history.
        api().insertUser("Friend", "9400000007", "Male", "2 Road", "t", "ANDROID", "ACTIVE", "", "", cust).execute()
        // A Wallet order with a 20.00 discount adds the debit row; with Point_Value 2 it is
        // expected to show as (-10.0).
        place(cust, "Wallet", "20.00")
        val main = startApp().get() as MainActivity
        // Point_Value is set after start but before history opens, so the rows are built with
        // value 2.
        prefs().setString("Point_Value", "2")
        val f = drawer(main, R.id.drawer_transaction)
        assertEquals("Transaction History", main.supportActionBar!!.title)
        val rv = f.view!!.findViewById<RecyclerView>(R.id.transaction_recycler)
        rows(rv, 2)
        val server = api().transaction(cust).execute().body()!!.rows!!
        val red = ContextCompat.getColor(main, R.color.red_one)
        val green = ContextCompat.getColor(main, R.color.green_one)
        // Server times are parsed with US markers; the expected text is formatted in the Chinese
        // default locale.
        val fmt = SimpleDateFormat("MM-dd-yyyy h:mm:ss a", Locale.US)
        assertEquals(listOf(listOf(server[0].narration, "(-10.0)", red), listOf(server[1].narration, "(+25.0)", green)), (0..1).map {
            val row = card(rv, it).findViewById<TextView>(R.id.row_transaction_amount)
            listOf(card(rv, it).text(R.id.row_transaction_narration), row.text.toString(), row.currentTextColor)
        })
        assertTrue(server[0].narration!!.startsWith("Wallet used") && server[1].narration!!.startsWith("Referral bonus"))
        assertEquals(SimpleDateFormat("dd MMM yy  hh:mm a", Locale.getDefault()).format(fmt.parse(server[1].dateTime)),
            card(rv, 1).text(R.id.row_transaction_time))
    }
}
