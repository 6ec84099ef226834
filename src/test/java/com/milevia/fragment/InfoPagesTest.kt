/*
 * A Robolectric test opens About, Contact and Terms from the home drawer and checks the texts each
 * page shows and the toolbar title it sets. Each page is opened by calling
 * onNavigationItemSelected with the drawer's menu item, then idling the main looper so the
 * fragment in frame_container has a view.
 */
package com.milevia.fragment

import android.os.Looper
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.TextView
import com.milevia.dailyebasket.R
import com.milevia.home
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    // Job 18: About, Contact (the shop settings stored by the launcher) and Terms from the drawer.
    @Test fun aboutContactAndTermsShowTheirTexts() {
        val main = home("9400000100")
        fun open(item: Int): View {
            main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
            shadowOf(Looper.getMainLooper()).idle()
            return main.supportFragmentManager.findFragmentById(R.id.frame_container)!!.view!!
        }
        fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
        // About shows the about string and a version line that ends in two newlines.
        assertEquals(listOf(main.getString(R.string.about), "App Version :2.1\n\n"), open(R.id.drawer_about).texts(R.id.txt_about, R.id.about_version))
        assertEquals("About Us", main.supportActionBar!!.title)
        // Contact shows the shop's hours, address, phone and email from the stored settings.
        assertEquals(listOf("08:00 AM - 09:00 PM", "12 Market Road, Sample Town 400001", "Contact us at -5550100100", "support@shop.example"),
            open(R.id.drawer_contact).texts(R.id.txt_time, R.id.txt_address, R.id.txt_contact1, R.id.txt_email))
        assertEquals("Contact Us", main.supportActionBar!!.title)
        // Terms passes if exactly one view on the page carries the terms string.
        val terms = arrayListOf<View>().also { open(R.id.drawer_tnc).findViewsWithText(it, main.getString(R.string.terms), View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, terms.size)
        assertEquals("Term & Conditions", main.supportActionBar!!.title)
    }
}
