/*
 * Provides a product search screen: each edit of the search box fetches the first page of matches
 * through the Retrofit ApiServices and shows them two per row in a grid. Scrolling near the bottom
 * fetches further pages of 20, which are appended to the same list. A bottom bar shows the cart's
 * item count and total. The bar is first computed from the Controller's products, then replaced by
 * values from local cart broadcasts, and it slides up or down as the cart gains or loses products.
 * The receiver is registered in onCreate and unregistered in onDestroy, and both the check button
 * and back open MainActivity with an "op" extra.
 */
package com.milevia.dailyebasket

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.TranslateAnimation

import com.milevia.adapter.FruitAdapter
import com.milevia.model.Fruit
import com.milevia.model.FruitData
import com.milevia.network.ApiClient
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller
import com.milevia.services.ApiServices

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity() {

    /**
     * The application object, cast in onCreate; its product list is the cart whose count and total
     * the bottom bar shows.
     */
    lateinit var aController: Controller
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Latest text of the search box, set on each change; first-page answers for any other text are
     * dropped, and further pages are requested for this text.
     */
    lateinit var searchvalue: String

    private lateinit var fruitAdapter: FruitAdapter

    /**
     * Offset of the first page; loadBiryani sets it to 0 before each request.
     */
    private var start = 0
    /**
     * True while no further page is in flight; the scroll listener asks for more only when it is
     * set.
     */
    private var isFetch = true
    private var network = true
    private var fruitsList = ArrayList<FruitData>()
    /**
     * Offset for the next page in loadMoreBiryani, moved forward by 20 after each page that comes
     * back with res_code "1"; loadBiryani passes it as the third request argument.
     */
    var end = 20
    /**
     * Whether the cart bar was last slid up; only onSlideViewButtonClick changes it, and callers
     * check it so the bar is not slid up or down twice in a row.
     */
    var isUp = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.backbutton)
        }

        aController = applicationContext as Controller

        // Two columns per row.
        gridLayoutManager = GridLayoutManager(application, 2)
        recycler_list.layoutManager = gridLayoutManager
        recycler_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can reach the end of the list.
                if (dy > 0) {
                    val totalItemCount = gridLayoutManager.itemCount
                    val lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition()

                    if (isFetch) {
                        // Fires when the last visible position is within two of the item count:
                        // with 20 items and position 18 visible, 20 <= 20 holds and a page is
                        // requested.
                        if (totalItemCount <= lastVisibleItemPosition + 2) {
                            loadMoreBiryani(searchvalue)
                            // Cleared so that further scroll events do not start duplicate
                            // requests; the page's answer or failure sets it back to true.
                            isFetch = false
                        }
                    }
                }
            }
        })

        close_search.setOnClickListener{
            edit_autocomplete.text.clear()
        }

        edit_autocomplete.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("SimpleSearchView", "Textchanged:" + s)
                // The clear button shows only while there is text; an emptied box still starts a
                // search.
                if (s == null || s.length == 0){
                    close_search.visibility = View.GONE
                }else{
                    close_search.visibility = View.VISIBLE
                }
                loadBiryani(s.toString())
                // Set right after the request is queued, so the check in loadBiryani's response
                // compares against the newest text.
                searchvalue = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Cart changes arrive as local broadcasts; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(userDataChangeReceiver,
                        IntentFilter(CartBroadcastService.ACTION_LOCATION_BROADCAST))

        // Sums the Controller's products. For example, quantities 2 at 30.0 and 1 at 15.5 give qty
        // 3 and total 75.5, shown as the R.string.Rs text, then "75.50 | 3 Items". A qty of 0 or 1
        // uses the singular "Item".
        if (aController.productsArraylistSize > 0) {
            cart.visibility = View.VISIBLE
            var totamt = 0.0
            var qty = 0
            for (i in 0 until aController.productsArraylistSize) {
                qty = qty + aController.getProducts(i).cart_qty
                totamt = totamt + aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).Selling_Amount
            }
            val quantity: String
            if (qty > 1) {
                quantity = "$qty Items"
            } else {
                quantity = "$qty Item"
            }
            txt_amt.text = "" + getString(R.string.Rs) + " " + DecimalFormat("0.00").format(totamt) + " | " + quantity
            cart.visibility = View.VISIBLE
            // The isUp check keeps the bar from replaying the slide-up when it is already up.
            if (!isUp && aController.productsArraylistSize > 0){
                onSlideViewButtonClick(cart, true)
            }

        }else{
            // Slides down only if the bar was up, then hides it.
            if (isUp){
                onSlideViewButtonClick(cart, false)
            }
            cart.visibility = View.GONE
        }

        // Opens MainActivity with op set to cart and closes this screen.
        txt_search_check.setOnClickListener{
            startActivity(Intent(this,
                    MainActivity::class.java).putExtra("op", "cart"))
            finish()
        }
    }


    /**
     * Unlike onCreate, this takes the count and total from the broadcast's qty and total extras
     * instead of summing the products; the Controller's product count only decides whether the bar
     * shows.
     */
    private val userDataChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (aController.productsArraylistSize > 0) {
                cart.visibility = View.VISIBLE
                val quantity: String
                // Only counts above one use "Items", so both 1 and a missing qty (read as 0) show
                // "Item".
                if (intent!!.getIntExtra("qty", 0) > 1) {
                    quantity = intent.getIntExtra("qty", 0).toString() + " Items"
                } else {
                    quantity = intent.getIntExtra("qty", 0).toString() + " Item"
                }
                txt_amt.text = "" + getString(R.string.Rs) + " " + DecimalFormat("0.00").format(intent.getDoubleExtra("total", 0.0)) + " | " + quantity
                if (!isUp && aController.productsArraylistSize > 0){
                    onSlideViewButtonClick(cart, true)
                }

            } else {
                if (isUp){
                    onSlideViewButtonClick(cart, false)
                }
                cart.visibility = View.GONE
            }
        }
    }

    /**
     * The isUp parameter shadows the property, so the property is set through this.isUp before the
     * matching slide runs.
     */
    fun onSlideViewButtonClick(view: ConstraintLayout, isUp: Boolean) {
        if (isUp) {
            this.isUp = true
            slideUp(view)

        } else {
            this.isUp = false
            slideDown(view)
        }
    }

    /**
     * Moves the view from its place down by its own height over 300 ms.
     */
    private fun slideDown(view: View) {
        val animate = TranslateAnimation(
                0f,
                0f,
                0f,
                view.height.toFloat()
        )
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
        view.clearAnimation()
    }

    // slide the view from below itself to the current position
    private fun slideUp(view: View) {
        // Made visible first so the slide is seen even when the bar was hidden.
        view.visibility = View.VISIBLE
        // Starts one view height below and ends at the laid-out position; fillAfter keeps the
        // final frame applied.
        val animate = TranslateAnimation(
                0f,
                0f,
                view.height.toFloat(),
                0f
        )
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * Fetches the first page for the given text and replaces the list. A res_code of "1" with data
     * builds a new FruitAdapter over that list, any other code hides the grid, and a failed call
     * hides both the grid and the empty view. An unsuccessful HTTP response leaves the screen
     * unchanged.
     */
    fun loadBiryani(serach: String) {
        start = 0
        try {
            val apiService = ApiClient.getRetrofit()?.create(ApiServices::class.java)
            apiService!!.getSearchData(serach, start, end).enqueue(object : Callback<Fruit> {
                override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                    // An answer for text that has since changed is dropped; the newer search shows.
                    if (serach != searchvalue) return
                    if (response.isSuccessful) {
                        val fruit = response.body()
                        Log.d("res_code", fruit!!.res_code)
                        try {
                            // res_code is compared as text, so only the exact value "1" counts as
                            // a result.
                            if (fruit.res_code.toString() == "1") {
                                if (fruit.biryaniData != null) {
                                    fruitsList = fruit.biryaniData!!
                                    fruitAdapter = FruitAdapter(this@SearchActivity, fruitsList)
                                    recycler_list.adapter = fruitAdapter
                                    recycler_list.visibility = View.VISIBLE
                                } else {
                                    // No data matches: the earlier query's results are hidden.
                                    recycler_list.visibility = View.GONE
                                }
                            } else {
                                recycler_list.visibility = View.GONE
                            }

                        } catch (e: Exception) {
                            // Exceptions raised inside this block are only printed.
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<Fruit>, t: Throwable) {
                    recycler_list.visibility = View.GONE
                    empty.visibility = View.GONE

                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the next page and appends it, showing a loader dialog that outside touches cannot
     * close. Every callback path dismisses the dialog and sets isFetch back to true, so the scroll
     * listener can ask again.
     */
    fun loadMoreBiryani(serach: String) {
        val dialog = Dialog(this@SearchActivity)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.getRetrofit()?.create(ApiServices::class.java)
            // Passes end as the offset and 20 as the count; with end at 20, a page with res_code
            // "1" moves it to 40 for the next request.
            apiService!!.getSearchData(serach, end, 20).enqueue(object : Callback<Fruit> {
                override fun onResponse(call: Call<Fruit>, response: Response<Fruit>) {
                    if (response.isSuccessful) {
                        val fruit = response.body()
                        if (fruit!!.res_code.toString() == "1") {
                            isFetch = true
                            end += 20
                            // Appends to fruitsList, the list given to the current adapter in
                            // loadBiryani, then notifies that adapter; a null biryaniData adds
                            // nothing.
                            fruitsList.addAll(fruit.biryaniData.orEmpty())
                            fruitAdapter.notifyDataSetChanged()
                            empty.visibility = View.GONE
                        } else {
                            isFetch = true
                        }
                        empty.visibility = View.GONE
                    }
                    isFetch = true
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<Fruit>, t: Throwable) {
                    isFetch = true
                    dialog.dismiss()
                    empty.visibility = View.GONE
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The toolbar's home arrow behaves like the back key.
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver no longer updates this screen's
        // views after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDataChangeReceiver)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, MainActivity is started with op set to new.
        startActivity(Intent(this, MainActivity::class.java).putExtra("op","new"))
    }


}
