/*
 * Shows a list of orders as cards and lets the user cancel placed orders or open an order's
 * details. onCreateViewHolder casts the adapter's context to MainActivity and stores it in
 * activity, which the click handlers later use to start screens and to own the cancel dialog.
 * onBindViewHolder fills each card from an OrderData entry, hooks the cancel icon to showDialog
 * and hooks the card itself to OrderDetailsActivity. showDialog posts the cancellation through
 * Retrofit and, when the server answers with res_code 1, removes the row from orderList and
 * notifies the RecyclerView.
 */
package com.milevia.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.milevia.dailyebasket.MainActivity
import com.milevia.dailyebasket.OrderDetailsActivity
import com.milevia.dailyebasket.R
import com.milevia.model.Order
import com.milevia.model.OrderData
import com.milevia.network.ApiClient
import com.milevia.services.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * orderList is the live backing list; showDialog removes entries from it in place, so positions
 * shift after a successful cancellation.
 */
class OrderAdapter(
    private val context: Context,
    private var orderList: ArrayList<OrderData>
) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
    /**
     * Set in onCreateViewHolder; reading it before any holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.order_card,
            parent, false
        )
        // Throws ClassCastException if the adapter was built with any context other than a
        // MainActivity; it is reassigned to the same object on every holder creation.
        activity = context as MainActivity
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val orderData = orderList[position]
        // Views are looked up with findViewById on every bind because ViewHolder keeps no
        // references.
        holder.itemView.findViewById<TextView>(R.id.txt_order).text =
            orderData.Order_Id.toString()
        // txt_qty shows the order status, not a quantity; its colour is set further down.
        holder.itemView.findViewById<TextView>(R.id.txt_qty).text =
            "" + orderData.Order_Status
        holder.itemView.findViewById<TextView>(R.id.txt_total).text =
            "Total Amt :" + "\u20B9 " + orderData.Total
        // The !! throws if Order_Date_Time is null; if the text does not match the expected
        // pattern, the helper returns null and the card reads "DateTime :null".
        holder.itemView.findViewById<TextView>(R.id.txt_date).text =
            "DateTime :" + parseDateToddMMyyyy(orderData.Order_Date_Time!!)

        // Only placed orders can be cancelled
        if (orderData.Order_Status != "Placed") {
            // Visibility is set in both branches because holders are recycled: a card hidden for a
            // completed order would otherwise stay hidden when reused for a placed one.
            holder.itemView.findViewById<ImageView>(R.id.btn_cancel).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.btn_cancel).visibility =
                View.VISIBLE
        }
        holder.itemView.findViewById<ImageView>(R.id.btn_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Rechecks the status at click time, using the orderData captured when this
                    // row was bound.
                    if (orderData.Order_Status == "Placed") {
                        // position is the adapter position at bind time; showDialog uses it to
                        // remove the row after a successful cancel.
                        showDialog(
                            activity, orderData.Order_Id.toString(),
                            position
                        )
                    }
                }
            })
        // These checks ignore case, unlike the exact "Placed" check above. Any status other than
        // Completed or Canceled (the status the cancel dialog sends), Placed included, gets the
        // third colour.
        if (orderData.Order_Status.equals("Completed", true)) {
            holder.itemView.findViewById<TextView>(R.id.txt_qty)
                .setTextColor(Color.parseColor("#4b8c00"))
        } else if (orderData.Order_Status.equals("Canceled", true)) {
            holder.itemView.findViewById<TextView>(R.id.txt_qty)
                .setTextColor(Color.parseColor("#F44336"))
        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_qty)
                .setTextColor(Color.parseColor("#FF9678"))
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                // Nullable fields turned into strings with toString() arrive as the text "null"
                // when absent; lat, lng and note are passed through unchanged.
                activity.startActivity(
                    Intent(activity, OrderDetailsActivity::class.java)
                        .putExtra("order_id", orderData.Order_Id.toString())
                        .putExtra("address", orderData.Delivery_Address.toString())
                        .putExtra("lat", orderData.Delivery_LT)
                        .putExtra("lng", orderData.Delivery_LG)
                        .putExtra("note", orderData.Note)
                        .putExtra("date_time", orderData.Order_Date_Time.toString())
                        .putExtra("coupon", orderData.Coupon_Code.toString())
                        .putExtra("subtotal", orderData.Sub_Total.toString())
                        .putExtra("d_charges", orderData.Delivery_Fee.toString())
                        .putExtra("discount", orderData.Discount.toString())
                        .putExtra("tax", orderData.Tax.toString())
                        .putExtra("total", orderData.Total.toString())
                        .putExtra("cart_amount", orderData.Cart_amount.toString())
                        .putExtra("payment_mode",orderData.Payment_Mode.toString())
                        .putExtra("payment_id",orderData.paymentId.toString())
                )
                // Closes MainActivity once the details screen has been started, so it is not left
                // beneath it.
                activity.finish()
            }
        })
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Opens the cancellation dialog for one order; the request is sent only when the reason field
     * is non-empty, and an empty reason does nothing while the dialog stays open.
     */
    fun showDialog(activity: Activity, order_id: String, position: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_cancel)
        // Asks for the soft keyboard to appear with the dialog so the reason can be typed at once.
        dialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // R.id.btn_cancel here is looked up in the dialog_cancel layout, not in the order card.
        val btnOk = dialog.findViewById<Button>(R.id.btn_cancel)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val reason = dialog.findViewById<EditText>(R.id.edit_reason)
                var reasontxt = reason.text.toString()
                if (reasontxt.length > 0) {
                    try {
                        // The !! throws if ApiClient.retrofit is null; that, like any exception
                        // while building or enqueuing the call, is caught below and only printed,
                        // while exceptions inside the asynchronous callbacks are outside this try.
                        var apiServices = ApiClient.retrofit!!.create(
                            ApiServices::class.java
                        )
                        // Sends the fixed status "Canceled", the order id and the typed reason;
                        // enqueue runs the request in the background, and on Android Retrofit
                        // delivers the callbacks on the main thread, so the UI can be touched
                        // there.
                        apiServices.orderCancel(
                            "Canceled",
                            order_id, reasontxt
                        )
                            .enqueue(object : Callback<Order?> {
                                override fun onResponse(
                                    call: Call<Order?>,
                                    response: Response<Order?>
                                ) {
                                    // A non-2xx response leaves the dialog open with no message.
                                    if (response.isSuccessful()) {
                                        var res = response.body()
                                        Toast.makeText(
                                            activity,
                                            res!!.message,
                                            Toast.LENGTH_SHORT
                                        ).show()

                                        // res_code is compared by its string form, which must be
                                        // exactly "1"; any other code only closes the dialog and
                                        // keeps the row.
                                        if (res.res_code.toString() == "1") {
                                            dialog.dismiss()
                                            // Removes the captured position from the shared list,
                                            // then notifies the RecyclerView; notifyDataSetChanged
                                            // also rebinds the visible rows, so their click
                                            // handlers capture the updated positions.
                                            orderList.removeAt(position)
                                            notifyItemRemoved(position)
                                            notifyDataSetChanged()
                                        } else {
                                            dialog.dismiss()

                                        }
                                    }
                                }

                                // Network or conversion failures close the dialog without telling
                                // the user.
                                override fun onFailure(call: Call<Order?>, t: Throwable) {
                                    dialog.dismiss()
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
        dialog.show()
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into day, short month name, year and 12-hour time with
     * an AM/PM marker; with no locale given, the names and markers follow the device locale.
     */
    @SuppressLint("SimpleDateFormat")
    fun parseDateToddMMyyyy(time: String): String? {
        val inputPattern = "yyyy-MM-dd HH:mm:ss"
        val outputPattern = "dd-MMM-yyyy h:mm a"
        val inputFormat = SimpleDateFormat(inputPattern)
        val outputFormat = SimpleDateFormat(outputPattern)
        var date: Date? = null
        var str: String? = null
        try {
            // Formatting runs only after a successful parse; on ParseException str stays null and
            // null is returned.
            date = inputFormat.parse(time)
            str = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }
}
