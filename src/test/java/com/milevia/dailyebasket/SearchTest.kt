/*
 * A Robolectric test drives the search screen opened from home's toolbar. Typing into the field
 * reloads the list. Scrolling to the end fetches the next page, and a page fetch that failed can
 * be retried by scrolling again. Adding an item shows a cart bar that leads to the cart. Rows are
 * read through the card and ids helpers from Cards.
 */
package com.milevia.dailyebasket

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.milevia.dailyebasket.Cards.card
import com.milevia.click
import com.milevia.dailyebasket.Cards.ids
import com.milevia.text
import com.milevia.home
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.loaderCloses
import com.milevia.serverAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test // Job 9 and the paging rule: toolbar search, results as you type, next page on scroll (again after an HTTP error),
    // no match hides the list, cart bar -> cart
    fun searchAsYouTypePagesAndGoesToCart() {
        val main = home("9200000101")
        shadowOf(main).clickMenuItem(R.id.search)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, next.component!!.className)
        // Opening search finishes home, so search is launched on its own from the captured intent.
        assertTrue(main.isFinishing)
        val search = launch(SearchActivity::class.java, next).get()
        val field = search.findViewById<EditText>(R.id.edit_autocomplete)
        val rv = search.findViewById<RecyclerView>(R.id.recycler_list)
        field.setText("o")
        idleUntil("first page") { rv.adapter?.itemCount == 20 }
        rv.card(0)
        serverAt(httpErrors()) {
            // The page fetch at the end of the list runs while the server answers with errors; the
            // loader must still close.
            rv.scrollBy(0, 1_000_000)
            loaderCloses()
        }
        // Scrolling away and back to the end triggers the page fetch again, now against a working
        // server.
        rv.scrollBy(0, -1_000_000)
        rv.scrollBy(0, 1_000_000)
        idleUntil("next page") { rv.adapter!!.itemCount > 20 }
        // 23 ids, all distinct: the second page added 3 rows to the first 20 and repeated none of
        // them.
        assertEquals(23, rv.ids().distinct().size)
        assertEquals(23, rv.ids().size)
        field.setText("zzz")
        // A query with no match hides the list instead of showing it empty.
        idleUntil("no match") { rv.visibility == View.GONE }
        field.setText("oil")
        idleUntil("oil") { rv.visibility == View.VISIBLE && rv.adapter!!.itemCount == 3 }
        assertEquals(listOf(117, 118, 119), rv.ids())
        // The first "oil" row must be Sunflower Oil; adding it shows the cart bar with one item at
        // 171.00.
        rv.card(0) { it.text(R.id.txt_name) == "Sunflower Oil" }.click(R.id.btn_add)
        idleUntil("cart bar") { search.findViewById<View>(R.id.cart).visibility == View.VISIBLE }
        assertEquals("₹ 171.00 | 1 Item", search.findViewById<View>(R.id.cart).text(R.id.txt_amt))
        // The check text opens MainActivity with op "cart" and finishes search.
        search.findViewById<View>(R.id.txt_search_check).performClick()
        val cart = shadowOf(search).nextStartedActivity
        assertEquals(MainActivity::class.java.name, cart.component!!.className)
        assertEquals("cart", cart.getStringExtra("op"))
        assertTrue(search.isFinishing)
    }
}
