/*
 * Robolectric tests that drive the signed-in app from home into a category's tabbed product pages,
 * the cart bar, product details and the network-state views. Each test signs in with its own
 * mobile number, and each step waits on an idleUntil condition before it asserts on what a view
 * shows. Cards adds RecyclerView helpers that read a FruitAdapter's product ids and wait until the
 * card at a position is laid out. category() walks from home into the first main category and sets
 * the app and main fields. connectivity() and the later steps read those fields, so category() has
 * to run first in any test that uses them.
 */
package com.milevia.dailyebasket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.milevia.adapter.FruitAdapter
import com.milevia.controller
import com.milevia.dailyebasket.Cards.card
import com.milevia.click
import com.milevia.dailyebasket.Cards.ids
import com.milevia.text
import com.milevia.fragment.AllFragment
import com.milevia.fragment.ListFragment
import com.milevia.fragment.SubCatFragment
import com.milevia.answersLater
import com.milevia.home
import com.milevia.httpErrors
import com.milevia.idleUntil
import com.milevia.launch
import com.milevia.loaderCloses
import com.milevia.prefs
import com.milevia.serverAt
import com.milevia.signIn
import com.milevia.startApp
import com.milevia.timers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

internal object Cards {
    /**
     * Casts the adapter to FruitAdapter, so calling this on a list backed by any other adapter
     * throws ClassCastException; the ids come back in adapter order.
     */
    fun RecyclerView.ids() = (adapter as FruitAdapter).fruitsList.map { it.Item_Id }

    /**
     * The condition holds only once a view holder exists at position i and ready accepts its view;
     * a missing holder gives null, which is not equal to true. The default ready accepts any
     * laid-out card, and callers pass a stricter check such as a counter's text.
     */
    fun RecyclerView.card(i: Int, ready: (View) -> Boolean = { true }): View {
        idleUntil("card $i") { findViewHolderForAdapterPosition(i)?.itemView?.let(ready) == true }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
}

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private lateinit var app: ActivityController<out Activity>
    private lateinit var main: MainActivity

    /**
     * Opens the first of the four main categories and waits until its SubCatFragment holds three
     * list pages, which are All, Fruits and Vegetables. It also assigns app and main as a side
     * effect.
     */
    private fun category(mobile: String): SubCatFragment {
        signIn(mobile)
        app = startApp()
        main = app.get() as MainActivity
        val cats = main.findViewById<RecyclerView>(R.id.recycler_catagory)
        // Clicking card 0 before all four categories are bound could miss the card or open a
        // different one.
        idleUntil("main categories") { cats.adapter?.itemCount == 4 }
        cats.card(0).performClick()
        val fm = main.supportFragmentManager
        idleUntil("sub categories") { (fm.findFragmentById(R.id.fragment_container_viewpager) as? SubCatFragment)?.list_fragment?.size == 3 }
        return fm.findFragmentById(R.id.fragment_container_viewpager) as SubCatFragment
    }

    /**
     * Swaps the shadow ConnectivityManager's active network (null means offline) and then
     * broadcasts CONNECTIVITY_ACTION. Idling the main looper afterwards lets the registered
     * receivers run before the caller asserts.
     */
    private fun connectivity(info: NetworkInfo?) {
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(info)
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The All page and the single-category pages put their product list under different view ids.
     */
    private fun listId(f: Fragment) = if (f is AllFragment) R.id.recycler_list_all else R.id.recycler_list

    private fun list(f: Fragment): RecyclerView {
        // Waits until the page's view exists and its list has an adapter, because the adapter is
        // only set once the page has loaded its data.
        idleUntil("product list") { f.view?.findViewById<RecyclerView>(listId(f))?.adapter != null }
        return f.view!!.findViewById(listId(f))
    }

    @Test // Job 5: home shows the server's slider and main categories
    fun homeShowsSliderAndMainCategories() {
        main = home("9200000001")
        val cats = main.findViewById<RecyclerView>(R.id.recycler_catagory)
        idleUntil("main categories") { cats.adapter?.itemCount == 4 }
        assertEquals("Fruits & Vegetables", cats.card(0).text(R.id.txt_title))
        assertEquals("Personal Care", cats.card(3).text(R.id.txt_title))
        idleUntil("home slider") { main.findViewById<ViewPager>(R.id.new_frgament_viewpager).adapter?.count == 3 }
    }

    @Test // Job 6 and the paging rule: tabs, "All" with slider pages 0..20 then 20.. on scroll without duplicates, a tab's own items
    fun categoryTabsAndAllPagesOnScroll() {
        val sub = category("9200000002")
        val tabs = sub.view!!.findViewById<TabLayout>(R.id.detail_tabs)
        assertEquals(listOf("All", "Fruits", "Vegetables"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val all = sub.list_fragment[0] as AllFragment
        val rv = list(all)
        // The first page of All holds 20 products, ids 101 to 120.
        assertEquals((101..120).toList(), rv.ids())
        idleUntil("slider") { all.view!!.findViewById<ViewPager>(R.id.new_frgament_viewpager).adapter?.count == 3 }
        // Waits for the twentieth card at position 19 to be laid out, so that scrolling to the
        // bottom reaches the real end of the loaded page.
        rv.card(19)
        // The y value 1,000,000 is far past the content height and only serves to scroll to the
        // bottom.
        all.view!!.findViewById<NestedScrollView>(R.id.nscroll_all).scrollTo(0, 1_000_000)
        idleUntil("next page") { rv.adapter!!.itemCount > 20 }
        // The next page adds eight products, 121 to 128, and none of the first 20 appear twice.
        assertEquals((101..128).toList(), rv.ids())
        tabs.getTabAt(2)!!.select()
        assertEquals(2, sub.view!!.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // Page 2 is Vegetables, whose own list holds ids 106 to 110.
        assertEquals((106..110).toList(), list(sub.list_fragment[2]).ids())
    }

    @Test // Job 7 and the cart rules: add two, increase, decrease to removal; bar totals = Controller's cart, badge, "cart_count"
    fun addIncreaseDecreaseKeepBarBadgeAndCartInStep() {
        val sub = category("9200000003")
        val rv = list(sub.list_fragment[1])
        val badge = main.findViewById<TextView>(R.id.cart_badge)
        // Checks the bar, the cart held by controller(), the "cart_count" pref and the toolbar
        // badge against each other. The amount is cut out of the bar text: "₹ 222.00 | 2 Items"
        // becomes "222.00 | 2 Items" after the first space, then "222.00" before " |". That amount
        // must equal the sum of cart_qty times Selling_Amount over the controller's products.
        fun check(text: String, count: Int) {
            idleUntil("cart bar") { sub.view!!.text(R.id.txt_amt) == text }
            val c = controller()
            val total = (0 until c.productsArraylistSize).sumOf { c.getProducts(it).cart_qty * c.getProducts(it).Selling_Amount }
            assertEquals(text.substringAfter(" ").substringBefore(" |").toDouble(), total, 0.001)
            assertEquals(count, prefs().getInt("cart_count"))
            assertEquals(count.toString(), badge.text.toString())
        }
        rv.card(0).click(R.id.btn_add)
        rv.card(1).click(R.id.btn_add)
        // Card 0 costs 162 and card 1 costs 60, so one of each gives 222.00. "count" is the number
        // of distinct products, while the bar counts units.
        check("₹ 222.00 | 2 Items", 2)
        // Waiting for the counter to read "1" makes sure the add has reached this card before
        // increase is pressed. Two of card 0 plus one of card 1 gives 2 × 162 + 60 = 384.
        rv.card(0) { it.text(R.id.counter) == "1" }.click(R.id.increase)
        check("₹ 384.00 | 3 Items", 2)
        rv.card(1) { it.text(R.id.counter) == "1" }.click(R.id.decrease)
        // Removing a line lowers "cart_count" asynchronously, so the test waits for it before
        // check() runs. Two of card 0 then give 324.
        idleUntil("removal counted") { prefs().getInt("cart_count") == 1 }
        check("₹ 324.00 | 2 Items", 1)
        assertEquals(listOf(101), (0 until controller().productsArraylistSize).map { controller().getProducts(it).Item_Id })
        // The removed product's card shows its add button again.
        rv.card(1) { it.findViewById<View>(R.id.btn_add).visibility == View.VISIBLE }
        rv.card(0) { it.text(R.id.counter) == "2" }.click(R.id.decrease)
        rv.card(0) { it.text(R.id.counter) == "1" }.click(R.id.decrease)
        // Decreasing card 0 from 2 to 1 to 0 empties both the controller's cart and "cart_count",
        // and then the bar and the badge are hidden.
        idleUntil("cart emptied") { controller().productsArraylistSize == 0 && prefs().getInt("cart_count") == 0 }
        assertEquals(View.GONE, sub.view!!.findViewById<View>(R.id.cart).visibility)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test // Job 8: tapping a card opens FruitDetailsActivity with its extras; an empty offer is hidden
    fun cardOpensProductDetails() {
        val rv = list(category("9200000004").list_fragment[1])
        fun details(i: Int): FruitDetailsActivity {
            rv.card(i).performClick()
            // The card click only queues an intent on the shadow activity; this reads it back and
            // launches the details screen with that same intent, so the extras come through.
            val next = shadowOf(main).nextStartedActivity
            assertEquals(FruitDetailsActivity::class.java.name, next.component!!.className)
            return launch(FruitDetailsActivity::class.java, next).get()
        }
        val apple = details(0).window.decorView
        assertEquals(listOf("Apple Shimla", "Fruits", "Fresh red apples", "Price : ₹ 162.0", "10% off"),
            listOf(R.id.txt_name, R.id.txt_category, R.id.txt_desc, R.id.txt_price, R.id.txt_offer).map { apple.text(it) })
        // The second product has no offer, so its offer view is GONE.
        assertEquals(View.GONE, details(1).findViewById<View>(R.id.txt_offer).visibility)
    }

    @Test // Job 21: offline the lists show the network state; when the network returns they reload
    fun listsShowNetworkStateAndReloadWhenItReturns() {
        val sub = category("9200000005")
        val (all, fruits) = sub.list_fragment
        list(all); list(fruits)
        fun shown(f: Fragment, id: Int) = f.view!!.findViewById<View>(id).visibility == View.VISIBLE
        // Keeps the current network info so it can be restored after going offline.
        val online = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity(null)
        // Offline, both pages show their network view and hide their list, and All also hides its
        // slider.
        assertEquals(listOf(true, false, true, false, false), listOf(shown(all, R.id.network), shown(all, R.id.recycler_list_all),
            shown(fruits, R.id.network), shown(fruits, R.id.recycler_list), shown(all, R.id.new_frgament_viewpager)))
        connectivity(online)
        idleUntil("reload") { shown(all, R.id.recycler_list_all) && shown(fruits, R.id.recycler_list) && shown(all, R.id.new_frgament_viewpager) }
        assertEquals(false, shown(all, R.id.network) || shown(fruits, R.id.network))
        // After the reload, Fruits holds ids 101 to 105.
        assertEquals((101..105).toList(), list(fruits).ids())
    }

    @Test // Rules: Back from a category takes its pages with it, and the "All" slider's timer stops
    fun backFromCategoryLetsItsPagesGo() {
        val sub = category("9200000006")
        list(sub.list_fragment[0])
        // The timer count is taken while the All slider runs, so stopping that slider leaves
        // exactly one fewer.
        val running = timers()
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // After Back, the fragment manager should hold no AllFragment or ListFragment.
        assertEquals(emptyList<Fragment>(), main.supportFragmentManager.fragments.filter { it is AllFragment || it is ListFragment })
        idleUntil("the slider timer stopped") { timers() == running - 1 }
    }

    @Test // Rules: a next page of "All" refused by HTTP closes its loader, and after that or a failure the next scroll loads it
    fun allPagesAgainAfterAnErrorOrAFailure() {
        val all = category("9200000008").list_fragment[0] as AllFragment
        val rv = list(all)
        rv.card(19)
        val scroll = all.view!!.findViewById<NestedScrollView>(R.id.nscroll_all)
        // Scrolling to the top first makes the second scrollTo a real change of position. A View
        // only reports a scroll when the position differs, so two bottom scrolls in a row would
        // load nothing.
        fun down() { scroll.scrollTo(0, 0); scroll.scrollTo(0, 1_000_000) }
        serverAt(httpErrors()) {
            down()
            loaderCloses()
        }
        answersLater(fail = true) { down() }
        // Neither the refused page nor the failed page added items; the list still holds the first
        // 20.
        assertEquals(20, rv.adapter!!.itemCount)
        down()
        idleUntil("next page") { rv.adapter!!.itemCount > 20 }
    }

    @Test // Rule: answers that come after the screen is gone are dropped: home's categories, a category's tabs, a reload's failure
    fun answersAfterLeavingAreDropped() {
        val sub = category("9200000007")
        list(sub.list_fragment[0]); list(sub.list_fragment[1])
        val online = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        answersLater(fail = true) {
            // Going offline and back online starts a reload whose answer fails, and the activity
            // is destroyed inside the same block.
            connectivity(null); connectivity(online)
            app.pause().stop().destroy()
        }
        answersLater { launch(MainActivity::class.java, main.intent).pause().stop().destroy() }
        val again = launch(MainActivity::class.java, main.intent)
        answersLater {
            val cats = again.get().findViewById<RecyclerView>(R.id.recycler_catagory)
            cats.card(0).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            again.pause().stop().destroy()
        }
    }
}
