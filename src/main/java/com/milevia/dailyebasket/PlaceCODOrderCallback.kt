package com.milevia.dailyebasket

import android.app.Dialog
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.milevia.model.Payment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

/**
 * Retrofit callback for the cash-on-delivery order. customDialog is closed on failure and on any
 * response; a failure or an HTTP error says so. Coupon and cart are cleared only when res_code is 1.
 */
internal class PlaceCODOrderCallback(val activity: BillSummeryActivity, private val customDialog: Dialog) : Callback<Payment> {

    companion object {
        const val FAILED = "Something went wrong. Please retry. If problem persist write to us support@shop.example"
    }

    override fun onResponse(call: Call<Payment>, response: Response<Payment>) {
        customDialog.dismiss()
        if (response.isSuccessful) {
            val payment = response.body()

            val result = payment!!.res_code

            // Any other res_code leaves coupon and cart untouched and shows no dialog.
            if (result != null && result == 1) {

                // Coupon fields are reset so the next order starts without this coupon.
                activity.aController.coupon_value = ""
                activity.aController.coupon_amt = ""
                activity.aController.coupon_value_type = ""
                activity.aController.coupon_code = ""

                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.thank_you)
                dialog.setCancelable(false)

                // From hour 12 on the slot is next-day morning; before 12 it is same-day evening, as
                // PlaceCODOrder sent it. Calendar months are zero-based.
                if (activity.hour >= 12) {
                    val txt = dialog.findViewById<TextView>(R.id.txt)
                    txt.text =
                        "Thank u for your order . Your order will be delivered tomorrow . Contact if issues..5550100123"
                    activity.delivery_slot =
                        activity.tomorrow.get(Calendar.DAY_OF_MONTH).toString() + "/ " + (activity.tomorrow.get(Calendar.MONTH) + 1) + "/ " + activity.tomorrow.get(Calendar.YEAR) + " - Morning"
                    Log.d("abcdef", "xyz")
                } else {
                    val txt = dialog.findViewById<TextView>(R.id.txt)
                    txt.text =
                        "Thank u for your order . Your order will be delivered till today evening . Contact if issues..5550100123"
                    activity.delivery_slot =
                        activity.day.toString() + "/ " + (activity.month + 1) + "/ " + activity.year + " - Evening"
                    Log.d("abcdef", "12345")
                }

                dialog.setCanceledOnTouchOutside(false)

                // The cart and stored count are cleared only after a confirmed order, so a failed
                // request keeps the cart.
                if (activity.aController.productsArraylistSize > 0) {
                    activity.aController.removeAllProducts()
                    activity.prefManager.setInt("cart_count", 0)
                }


                val btn_ok = dialog.findViewById<Button>(R.id.btn_ok)
                // The dialog cannot be cancelled or closed by touching outside, so OK is the only
                // way out.
                btn_ok.setOnClickListener(PlaceCODOrderOkClickListener(this, dialog))
                dialog.show()
            }
        } else {
            Toast.makeText(activity, FAILED, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A network failure closes the progress dialog and says the order did not go through.
     */
    override fun onFailure(call: Call<Payment>, t: Throwable) {
        customDialog.dismiss()
        Toast.makeText(activity, FAILED, Toast.LENGTH_SHORT).show()
    }
}
