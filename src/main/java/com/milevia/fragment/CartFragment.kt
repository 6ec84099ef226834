/*
 * Shows the shopping cart held by the application-wide Controller. It sums the quantities and
 * prices into a summary bar, and lists the items through CartAdapter. A local broadcast receiver
 * refreshes the bar from the "qty" and "total" extras whenever CartBroadcastService announces a
 * change. The checkout button opens BillSummeryActivity, or opens ProfileFragment first when no
 * name or e-mail is stored. The receiver is registered in onActivityCreated and released in
 * onDestroyView, so the two must stay paired.
 */
package com.milevia.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.milevia.adapter.CartAdapter
import com.milevia.dailyebasket.BillSummeryActivity
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.R
import com.milevia.model.FruitData
import com.milevia.network.PrefManager
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller

import java.text.DecimalFormat

class CartFragment : Fragment() {
    private lateinit var aController: Controller
    lateinit var mainActivity: MainActivity
    lateinit var cart: ConstraintLayout
    lateinit var txt_amts: TextView
    lateinit var txt_check: TextView
    private var item_id: String = ""
    private var item_qty: String = ""
    private lateinit var prefManager: PrefManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        cart = view.findViewById(R.id.cart)
        txt_amts = view.findViewById(R.id.txt_amts)
        txt_check = view.findViewById(R.id.txt_check)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        mainActivity = context as MainActivity
        prefManager = PrefManager(context!!)
        // Cart contents live in the Application object, which must be a Controller, so they
        // outlive this fragment.
        aController = mainActivity.applicationContext as Controller
        // The receiver is registered before the first summary is computed, so any later broadcast
        // overwrites that summary.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(userDataChangeReceiver,
                IntentFilter(CartBroadcastService.ACTION_LOCATION_BROADCAST))


        val item_Count = aController.productsArraylistSize
        if (item_Count > 0) {

            cart.visibility = View.VISIBLE
            var totalPrice = 0.0
            var totalQty = 0

            // Example: two items, quantity 2 at 30.0 and quantity 1 at 15.5, give totalQty 3 and
            // totalPrice 75.5. The bar then shows the currency string followed by " 75.50 | 3
            // Items".
            for (i in 0 until item_Count) {
                totalQty += aController.getProducts(i).cart_qty
                totalPrice += aController.getProducts(i).cart_qty.toDouble() * aController.getProducts(i).Selling_Amount

            }

            // Only counts above 1 get the plural, so 1 and 0 both read "Item".
            val items: String = if (totalQty > 1)
                "$totalQty Items"
            else
                "$totalQty Item"

            txt_amts.text = context!!.getString(R.string.Rs) + " " + DecimalFormat("0.00").format(totalPrice) + " | " + items
            cart.visibility = View.VISIBLE
        } else {
            cart.visibility = View.GONE
        }
        txt_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Without a name or e-mail on file the profile has to be filled in first
                if (!prefManager.getString("Cust_Name")!!.isEmpty() || !prefManager.getString("Email")!!.isEmpty()) {
                    startActivity(Intent(context,BillSummeryActivity::class.java))

                } else {
                    mainActivity.getSupportActionBar()!!.setTitle(getString(R.string.nav_profile))
                    // The "payment" key reaches ProfileFragment as its "type" argument.
                    loadFragment(ProfileFragment(), "payment")
                }

            }
        })

        // The adapter receives a new list holding the same FruitData objects, so items added to or
        // removed from the Controller later do not appear in it.
        val count = aController.productsArraylistSize
        val mFruitsDataList = ArrayList<FruitData>()
        for (i in 0 until count) {
            mFruitsDataList.add(aController.getProducts(i))
        }
        val adapter = CartAdapter(context!!, mFruitsDataList)
        val layoutManager = LinearLayoutManager(context!!)

        view!!.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_list).adapter = adapter
    }

    /**
     * The target replaces whatever fills frame_content and gets a "type" argument set to key. The
     * transaction goes on the back stack under the name "2", so Back returns to the cart.
     */
    private fun loadFragment(fragment: Fragment, key: String) {

        val bundle = Bundle()
        bundle.putString("type", key)

        fragment.arguments = bundle
        val fragmentManager = fragmentManager!!
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_content, fragment)
        fragmentTransaction.addToBackStack("2")
        fragmentTransaction.commit()
    }


    // Refreshes the cart summary bar whenever the cart contents change
    private val userDataChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        override fun onReceive(context: Context?, intent: Intent?) {
            // Visibility follows the Controller's item count, but the text comes from the
            // broadcast extras. A missing extra falls back to 0 items and a total of 0.0.
            if (aController.productsArraylistSize > 0) {
                cart.visibility = View.VISIBLE
                val items = if (intent!!.getIntExtra("qty", 0) > 1) intent.getIntExtra("qty", 0).toString() + " Items" else intent.getIntExtra("qty", 0).toString() + " Item"
                try {
                    // The currency string is read through the fragment's own context rather than
                    // the receiver's context parameter.
                    txt_amts.text = this@CartFragment.context!!.getString(R.string.Rs) + " " + DecimalFormat("0.00").format(intent.getDoubleExtra("total", 0.0)) + " | " + items

                } catch (e: KotlinNullPointerException) {
                    e.printStackTrace()
                }

            } else {
                cart.visibility = View.GONE
            }
        }
    }

    /**
     * The title is reapplied on each resume, for example after returning from the profile screen.
     */
    override fun onResume() {
        super.onResume()
        mainActivity.supportActionBar!!.title = "My Cart"
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onActivityCreated, which runs for each new view.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(userDataChangeReceiver)

    }


}
