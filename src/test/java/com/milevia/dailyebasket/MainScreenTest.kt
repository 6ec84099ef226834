/*
 * Robolectric tests of the main screen's toolbar, drawer, dialogs and cart badge. main() signs in,
 * reaches home and drains the started-activity queue, so each later read of nextStartedActivity
 * sees only what the test triggered. Drawer actions call onNavigationItemSelected directly with
 * the menu item. The helpers dialog() and click() fetch the showing AlertDialog and press its
 * buttons. The cart tests set the "cart_count" pref, send the cart broadcast through
 * LocalBroadcastManager and then idle the main looper.
 */
package com.milevia.dailyebasket

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.milevia.api
import com.milevia.controller
import com.milevia.dailyebasket.Cards.card
import com.milevia.fragment.SubCatFragment
import com.milevia.home
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.loaderCloses
import com.milevia.model.FruitData
import com.milevia.other.CartBroadcastService
import com.milevia.prefs
import com.milevia.serverAt
import com.milevia.signIn
import com.milevia.startApp
import com.milevia.timers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Each nextStartedActivity read takes one queued intent, so the loop ends once the queue is
     * empty.
     */
    private fun main(mobile: String) = home(mobile).also { while (shadowOf(it).nextStartedActivity != null) Unit }

    private fun drawer(a: MainActivity, id: Int) = a.onNavigationItemSelected(a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))

    /**
     * The cast with as? turns a missing dialog, a non-AlertDialog or a hidden one into a false
     * condition rather than an exception.
     */
    private fun dialog(): AlertDialog {
        idleUntil("dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id)!!.text.toString()

    /**
     * Idling after the click lets the button's listener and anything it posts run before the
     * caller asserts.
     */
    private fun click(d: AlertDialog, which: Int) {
        d.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Job 16: toolbar wallet shows points and referral texts (an HTTP error only closes the loader); the drawer invite shares the code.
    @Test fun walletAndInvite() {
        val id = signIn("9100000101")
        // A second user is registered with the signed-in user's id as the last argument before the
        // wallet is checked.
        api().insertUser("Friend", "9100000102", "", "", "t", "ANDROID", "ACTIVE", "", "", id).execute()
        val a = main("9100000101")
        // With HTTP errors the wallet click is expected to show no dialog and only close its
        // loader; the next click, with normal answers, opens the dialog.
        serverAt(httpErrors()) {
            shadowOf(a).clickMenuItem(R.id.wallet)
            loaderCloses()
        }
        shadowOf(a).clickMenuItem(R.id.wallet)
        val d = dialog()
        assertEquals("50", text(d.window!!.decorView, R.id.invite_point))
        assertTrue(text(d.window!!.decorView, R.id.invite_refferal).endsWith("Your Referral code is $id"))
        assertTrue(text(d.window!!.decorView, R.id.invite_txt1).contains("You earn 50.0 wallet point"))
        assertTrue(text(d.window!!.decorView, R.id.invite_txt2).contains("You earn 2.0% royalty point"))
        d.dismiss()
        drawer(a, R.id.drawer_invite)
        dialog().findViewById<View>(R.id.invite_btn)!!.performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent, whose text carries the referral code and the
        // store link.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("referral code $id to earn"))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.milevia.dailyebasket"))
    }

    // Job 20: logout asks first, is refused offline, then signs out and empties the cart.
    @Test fun logout() {
        val a = main("9100000103")
        // A blank product makes the cart non-empty, so logout can be shown to empty it.
        controller().setProducts(FruitData())
        val cm = shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val net = (a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        drawer(a, R.id.drawer_logout)
        assertEquals("Are you sure you want to logout from this app?", text(dialog().window!!.decorView, android.R.id.message))
        // The network is taken away after the dialog appears but before it is confirmed. The
        // confirmation is then refused with a toast, the user stays logged in and no screen
        // starts.
        cm.setActiveNetworkInfo(null)
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals("Internet Connection not available", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().isLogin)
        assertNull(shadowOf(a).nextStartedActivity)
        cm.setActiveNetworkInfo(net)
        drawer(a, R.id.drawer_logout)
        click(dialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(prefs().isLogin)
        assertEquals(0, controller().productsArraylistSize)
    }

    // Job 20: call dials, rate opens the store (or says none is found), Back asks before exiting.
    @Test fun callRateAndExit() {
        val a = main("9100000104")
        shadowOf(a).clickMenuItem(R.id.call)
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+910000000000", dial.data!!.schemeSpecificPart)
        drawer(a, R.id.drawer_rate)
        assertEquals("market://details?id=com.milevia.dailyebasket", shadowOf(a).nextStartedActivity.dataString)
        // With activity checks on, a start that no activity resolves throws
        // ActivityNotFoundException, so the second rate tap shows the not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        drawer(a, R.id.drawer_rate)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
        a.onBackPressed()
        val d = dialog()
        assertEquals("Are you sure you want to close this app?", text(d.window!!.decorView, android.R.id.message))
        // The negative button only closes the dialog; the activity keeps running.
        click(d, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(d.isShowing)
        assertFalse(a.isFinishing)
    }

    // Rules: a home left by the drawer's Home lets go: its slider timer stops with its view, and neither it nor its category
    // and cart screens hear the cart any more, so the new home alone counts it down.
    @Test fun leftHomeLetsGo() {
        signIn("9100000106")
        val app = startApp()
        val a = app.get() as MainActivity
        val cats = a.findViewById<RecyclerView>(R.id.recycler_catagory)
        idleUntil("main categories") { cats.adapter?.itemCount == 4 }
        cats.card(0).performClick()
        idleUntil("the category's All page") {
            a.supportFragmentManager.fragments.filterIsInstance<SubCatFragment>().firstOrNull()?.list_fragment?.firstOrNull()?.view != null
        }
        // A non-empty cart lets the final broadcast count down rather than reset.
        controller().setProducts(FruitData())
        val running = timers()
        shadowOf(a).clickMenuItem(R.id.action_settings)
        // Opening the cart replaces home's view, and the condition requires the cart's amount view
        // and one timer fewer than before.
        idleUntil("home's slider timer stopped") { a.findViewById<View?>(R.id.txt_amts) != null && timers() == running - 1 }
        // Drains the queue so the next read returns the intent started by the drawer's Home item.
        while (shadowOf(a).nextStartedActivity != null) Unit
        drawer(a, R.id.drawer_home)
        val next = shadowOf(a).nextStartedActivity
        // The old activity is destroyed before the new home is launched, so only the new one is
        // alive when the broadcast is sent.
        app.pause().stop().destroy()
        launch(MainActivity::class.java, next)
        prefs().setInt("cart_count", 3)
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST).putExtra("cart_count", 2))
        shadowOf(Looper.getMainLooper()).idle()
        // Starting from 3, a single count-down with a non-empty cart gives 2, the same as send(2)
        // gives in cartBadge.
        assertEquals(2, prefs().getInt("cart_count"))
    }

    // Rule: the cart badge hides at 0, caps at "99", and "cart_count" 2 counts down or resets with an empty cart.
    @Test fun cartBadge() {
        val a = main("9100000105")
        // The toolbar menu is inflated later than the activity's views, so the badge can only be
        // looked up once the cart item exists.
        idleUntil("menu") { a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings) != null }
        val badge = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView.findViewById<TextView>(R.id.cart_badge)
        fun send(count: Int?) {
            val i = Intent(CartBroadcastService.ACTION_LOCATION_BROADCAST)
            // Without the extra, the badge is taken from the "cart_count" pref; 150 is shown as
            // "99".
            if (count != null) i.putExtra("cart_count", count)
            LocalBroadcastManager.getInstance(a).sendBroadcast(i)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, badge.visibility)
        prefs().setInt("cart_count", 150)
        send(null)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("99", badge.text.toString())
        prefs().setInt("cart_count", 3)
        controller().setProducts(FruitData())
        send(2)
        assertEquals("2", badge.text.toString())
        assertEquals(2, prefs().getInt("cart_count"))
        // With the cart emptied, the same broadcast of 2 resets "cart_count" to 0 and hides the
        // badge.
        controller().removeAllProducts()
        send(2)
        assertEquals(View.GONE, badge.visibility)
        assertEquals(0, prefs().getInt("cart_count"))
    }
}
