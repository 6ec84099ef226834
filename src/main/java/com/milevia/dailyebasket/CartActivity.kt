/*
 * Shows the cart held in the application-wide Controller. onCreate reads every stored product once
 * to add up quantity and amount and to build comma-separated id and quantity strings. It then
 * reads them again into a list that CartAdapter shows in the RecyclerView. The checkout text opens
 * BillSummeryActivity. The toolbar up button and the back key take the same path: close this
 * screen and start SearchActivity.
 */
package com.milevia.dailyebasket

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.milevia.adapter.CartAdapter
import com.milevia.model.FruitData
import com.milevia.network.PrefManager
import com.milevia.other.Controller
import java.util.ArrayList

class CartActivity : AppCompatActivity() {

    private lateinit var aController:Controller

    private var qty = 0
    private var total = 0
    private var item_id: String = ""
    private var item_qty: String = ""

    private lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        // The `!!` requires the activity theme to supply an action bar; without one this throws at
        // startup.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        prefManager = PrefManager(this)
        // applicationContext must be the Controller application class, or this cast throws
        // ClassCastException.
        aController = applicationContext as Controller

        //Get cart size from the controller
        val length = aController.productsArraylistSize

        if (length > 0) {
            for (i in 0 until length) {
                val products = aController.getProducts(i)

                //Calculate total qty & total amt.
                qty += products.cart_qty
                // Each line adds quantity times unit price, so cart_qty 2 at a Selling_Amount of
                // 40 adds 80 to total.
                total += products.cart_qty * products.Selling_Amount.toInt()

                // The first product starts each string with no separator and later ones append ",
                // ", so ids 3 and 7 with quantities 2 and 1 give "3, 7" and "2, 1".
                if (item_id.isEmpty()) {
                    item_id = products.Item_Id.toString()
                    item_qty = products.cart_qty.toString()
                } else {
                    item_id = item_id + ", " + products.Item_Id.toString()
                    item_qty = item_qty + ", " + products.cart_qty.toString()
                }
            }
        }

        val count = aController.productsArraylistSize
        val cartProducts = ArrayList<FruitData>()

        for (i in 0 until count) {
            cartProducts.add(aController.getProducts(i))
        }

        val adapter = CartAdapter(this, cartProducts)
        val lm = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_list).layoutManager = lm
        findViewById<RecyclerView>(R.id.recycler_list).adapter = adapter

        findViewById<TextView>(R.id.txt_cart_check).setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                val intent = Intent(this@CartActivity, BillSummeryActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * super finishes this activity first, so SearchActivity is started as a fresh screen rather
     * than returned to.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,SearchActivity::class.java))
    }
}
