/*
 * Shows the bill for one order. onCreate fills the address, date, payment, note, coupon and amount
 * rows straight from the launching intent's string extras. loadOrderDetails then fetches the
 * order's items by order_id and binds them to the list. Every amount extra is parsed as a double
 * and printed with two decimals. Both the back key and the up arrow end in onBackPressed, which
 * opens MainActivity with op "order" rather than only leaving this screen.
 */
package com.milevia.dailyebasket

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.milevia.adapter.OrderDetailsAdapter
import com.milevia.model.OrderDetails
import com.milevia.model.OrderDetailsData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import java.io.IOException
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_bill.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailsActivity: AppCompatActivity() {
    /**
     * Labels are built by string concatenation and set directly on TextViews, hence the lint
     * suppression.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_bill)
        // The up arrow uses a custom back drawable and is handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)
        txt_current.text = "Address: "+intent.getStringExtra("address")
        // The raw timestamp is reformatted for display by parseDateToddMMyyyy, which returns null
        // when the text doesn't match its input pattern.
        txt_time.text = "Date: "+parseDateToddMMyyyy(intent.getStringExtra("date_time"))
        val notes = intent.getStringExtra("note")
        val payment_mode = intent.getStringExtra("payment_mode")
        val payment_id = intent.getStringExtra("payment_id")
        // Only the exact mode ONLINE shows the payment id row; any other value hides it.
        if(payment_mode.equals("ONLINE")){
            linear_payment_mode.visibility = View.VISIBLE
            txt_payment_id.text = payment_id
        }
        else{
            linear_payment_mode.visibility = View.GONE
        }
        // A note of "0" and an empty note both hide the row; any other text is shown as the
        // preferred delivery time.
        if(notes == "0"){
            view_note.visibility = View.GONE
        }
        else if(notes.isNotEmpty()){
            view_note.visibility = View.VISIBLE
            view_note.text = "Preferred Delivery Time : "+intent.getStringExtra("note")
        }
        else{
            view_note.visibility = View.GONE
        }
        val coupon = intent.getStringExtra("coupon")
        // The coupon row and discount appear only for a non-empty coupon, with the discount shown
        // as negative: "25" becomes "- ₹ 25.00".
        if(coupon!=null && !coupon.isEmpty()){
            txt_coupan.text = "Applied Coupon :"+intent.getStringExtra("coupon")
            coupan_layout.visibility = View.VISIBLE
            txt_discount.text = "- ₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("discount").toDouble())
        }
        else{
            txt_coupan.visibility = View.GONE
            txt_discount.visibility = View.GONE
            coupan_layout.visibility = View.GONE
        }
        // DecimalFormat("0.00") always prints two decimals and at least one integer digit, with no
        // grouping: "12.5" becomes "12.50" and "1234" becomes "1234.00".
        txt_subtotal.text = "₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("subtotal").toDouble())
        txt_charges.text = "+ ₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("d_charges").toDouble())
        txt_tax.text = "+ ₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("tax").toDouble())
        txt_total_amt.text = "₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("total").toDouble())
        txt_cart_amt.text = "₹ "+ DecimalFormat("0.00").format(intent.getStringExtra("cart_amount").toDouble())
        loadOrderDetails()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Routing the up arrow through onBackPressed gives it the same return to
                // MainActivity.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {
        // super finishes this activity, then a new MainActivity is started with op "order" instead
        // of simply revealing the previous screen.
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java).putExtra("op","order"))
        finish()
    }

    // Loads the items of the order into the list
    fun loadOrderDetails(){
        // Non-cancelable loader; both callbacks dismiss it, and the list stays empty unless the
        // response is successful with res_code 1.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_loader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        try {
            val apiService = ApiClient.retrofit!!.create(ApiServices::class.java)
            val order_id  = intent.getStringExtra("order_id")
            apiService.orderDetails(order_id).enqueue(object : Callback<OrderDetails> {
                override fun onResponse(call: Call<OrderDetails>, response: Response<OrderDetails>) {
                    if (response.isSuccessful) {
                        var res = response.body()!!
                        if (res.res_code.toString() == "1") {
                            val items : ArrayList<OrderDetailsData> = res.orderData as ArrayList<OrderDetailsData>
                            val mLayoutManager = LinearLayoutManager(this@OrderDetailsActivity)
                            recycler_list.layoutManager = mLayoutManager
                            recycler_list.itemAnimator = DefaultItemAnimator()
                            recycler_list.adapter = OrderDetailsAdapter(this@OrderDetailsActivity, items)
                            // With nested scrolling off, the list does not pass nested scroll
                            // events to a scrolling parent.
                            recycler_list.isNestedScrollingEnabled = false
                        }
                    }
                    dialog.dismiss()
                }
                override fun onFailure(call: Call<OrderDetails>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    dialog.dismiss()
                }
            })
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Turns a 24-hour "yyyy-MM-dd HH:mm:ss" timestamp into day, abbreviated month name, year and
     * 12-hour time with an AM/PM marker. Both formats use the device's default locale and time
     * zone, so month names follow the device language.
     */
    fun parseDateToddMMyyyy(time: String): String? {
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        val outputPattern = "dd-MMM-yyyy h:mm a"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var str: String? = null
        try {
            val date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            // On a mismatch the stack trace is printed and str stays null, which is what the
            // caller receives.
            e.printStackTrace()
        }
        return str
    }

}
