/*
 * Builds the checkout bill from the cart held in the shared Controller application object, applies
 * either a coupon or a wallet redemption, and sends the order to the server. onCreate totals the
 * cart into amounts and parallel comma-separated item lists, reads rates from PrefManager, and
 * restores whichever discount the Controller still records. The REDEEM and APPLY buttons recompute
 * subtotal, tax and total and write the choice back to the Controller's coupon fields, so it
 * survives a trip to the address screen. Wallet and coupon exclude each other, since applying one
 * disables the other's button until it is cancelled. Both the cash-on-delivery confirmation and a
 * successful PayUmoney result end in PlaceCODOrder, which sends the same fields.
 */
package com.milevia.dailyebasket

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import com.milevia.model.Coupon
import com.milevia.model.CouponData
import com.milevia.model.Wallet
import com.milevia.model.WalletData
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.Controller
import com.milevia.services.ApiServices
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_bill_summery.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class BillSummeryActivity : AppCompatActivity() {
    /**
     * Set in onCreate by casting the application context; holds the cart products and the applied
     * coupon or wallet state that other screens also read.
     */
    lateinit var aController: Controller
    lateinit var prefManager: PrefManager
    /**
     * Total units across all cart lines, summed in onCreate.
     */
    private var qty: Int = 0
    /**
     * "Per" marks a percentage coupon; any other value is handled as a flat rupee amount.
     */
    private var value_type: String? = ""
    /**
     * Coupon value as text, a percent or rupees depending on value_type; onCreate hides the coupon
     * row when it equals "0".
     */
    private var value: String? = "0"
    /**
     * One entry per cart product, in cart order, so the nth entry of every such list describes the
     * same item; products 12 and 15 give "12,15". The lists are sent to the order request as
     * built.
     */
    private var item_id: String = ""
    private var item_qty: String = ""
    private var base_unit: String = ""
    private var base_qty: String = ""
    private var mrp: String = ""
    private var disc_per: String = ""
    private var disc_amt: String = ""
    private var sell_amt: String = ""
    private var net_amt: String = ""
    private var ref_per: String = ""
    private var ref_amt: String = ""
    /**
     * Delivery address from preferences; while it is empty the place-order button only shows a
     * prompt.
     */
    private var address: String = ""
    private var Refferal: String = ""
    private var Referral_Point: String = ""
    /**
     * Percentage of the discounted subtotal sent as the referral amount with an order.
     */
    private var Referral_Per: Double = 0.0
    /**
     * Once the undiscounted subtotal reaches this value, delivery is free.
     */
    private var Mini_Order_Value: Double = 0.0
    /**
     * Rupees per wallet point; wallet amounts are divided by it to show a point count.
     */
    private var Point_Value: Double = 0.0
    /**
     * Store status from preferences; only "ACTIVE", in any letter case, lets an order go through.
     */
    private var Status: String? = null
    /**
     * Cart total before any discount: the sum of quantity times selling amount.
     */
    private var cart_amt: Double = 0.0
    /**
     * Cart total after the coupon or wallet deduction; tax is computed on this value.
     */
    private var sub_total_amt: Double = 0.0
    /**
     * GST in rupees, derived from the percentage held in gst_amt.
     */
    private var tax_amt: Double = 0.0
    /**
     * Holds the percentage read from the GST_Per preference, not a rupee amount.
     */
    private var gst_amt: Double = 0.0
    /**
     * Rupees deducted from the cart, either the coupon discount or the wallet portion used.
     */
    private var coupon_amt: Double = 0.0
    /**
     * Delivery charge from preferences, set to zero in onCreate when the subtotal already reaches
     * Mini_Order_Value.
     */
    private var delivery_amt: Double = 0.0
    /**
     * sub_total_amt + delivery_amt + tax_amt, kept unrounded; roundOff is applied only when it is
     * shown or sent.
     */
    private var total_amt: Double = 0.0
    /**
     * Summed in onCreate from each product's referral amount; orders send a separately computed
     * referral amount instead.
     */
    private var referral_amt: Double = 0.0
    /**
     * Wallet rupees: the balance from getWallet's response, or the previous deduction restored
     * from the Controller's coupon_amt.
     */
    private var wallet_amt: Double = 0.0
    /**
     * Cap on wallet use, as a percentage of cart_amt.
     */
    private var Wallet_Usage_Percent: Double = 0.0

    /**
     * Recomputed from the current hour inside PlaceCODOrder before each request, so this default
     * only reaches the argument lists built before that call.
     */
    var delivery_slot: String = "Evening"
    /**
     * Captured once when the activity object is created; the hour and date fields below stay fixed
     * at that moment rather than at order time.
     */
    private val c = Calendar.getInstance()
    // The next day, month and year carried over, for a morning delivery slot.
    val tomorrow: Calendar = (c.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
    /**
     * Today's date, used for an evening slot; month is zero-based as in Calendar.
     */
    val year = c.get(Calendar.YEAR)
    var month = c.get(Calendar.MONTH)
        private set
    var day = c.get(Calendar.DAY_OF_MONTH)
        private set

    /**
     * Hour of day, 0 to 23, deciding between a next-morning and a same-evening slot.
     */
    val hour = c.get(Calendar.HOUR_OF_DAY)
    val min = c.get(Calendar.MINUTE)
    private val am = c.get(Calendar.AM_PM)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_summery)
        // Needs a theme that provides an action bar, because the !! throws otherwise.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.backbutton)

        // Must be created before any preference is read below.
        prefManager = PrefManager(this)

        Log.d("hour", "${hour}  bvv  $min")

        address = prefManager.getString("Delivery_Address").toString()
        Refferal = prefManager.getString("Refferal").toString()
        Point_Value = prefManager.getString("Point_Value")!!.toDouble()
        Mini_Order_Value = prefManager.getString("Mini_Order_Value")!!.toDouble()
        Referral_Per = prefManager.getString("Referral_Per")!!.toDouble()
        Wallet_Usage_Percent = prefManager.getString("Wallet_Usage_Percent")!!.toDouble()
        Log.d("Wallet_Usage_Percent", prefManager.getString("Wallet_Usage_Percent")!!.toString())
        Status = prefManager.getString("Status")

        freedelivery.text = "(Free Delivery over ₹ $Mini_Order_Value)"
        // Pre-fills the coupon field from the caller's extra; the coupon branch below overwrites
        // it when the Controller holds a code.
        edit_coupon.setText(intent.getStringExtra("coupanCode"))

        if (address.isNotEmpty()) txt_address.text = address

        delivery_amt = prefManager.getString("Delivery_Charge_Amt")!!.toDouble()
        // The app's application class must be Controller or this cast throws; the cart is read
        // from it right after.
        aController = applicationContext as Controller


        // With an empty cart every amount stays 0.0 and every list stays empty.
        val productsArraylistSize = aController.productsArraylistSize
        if (productsArraylistSize > 0) {
            for (i in 0 until productsArraylistSize) {

                val products = aController.getProducts(i)

                qty += products.cart_qty
                // A line of 3 units at 40.0 adds 120.0.
                cart_amt += (products.cart_qty.toDouble() * products.Selling_Amount)

                // referral_Amount is force-unwrapped, so a product without one throws here.
                referral_amt += (products.cart_qty.toDouble() * products.referral_Amount!!)

                // The first product starts each comma-separated list, later ones are appended
                if (item_id.isEmpty()) {
                    item_id = products.Item_Id.toString()
                    item_qty = products.cart_qty.toString()
                    base_unit = products.Base_Unit.toString()
                    base_qty = products.Base_Qty.toString()
                    mrp = products.MRP.toString()
                    disc_per = products.Disc_Per.toString()
                    disc_amt = products.Disc_Amount.toString()
                    sell_amt = products.Selling_Amount.toString()
                    // Each entry is the line total, e.g. quantity 2 at 55.5 gives "111.0".
                    net_amt = (products.cart_qty.toDouble() * products.Selling_Amount).toString()
                    ref_per = products.referral_per.toString()
                    ref_amt = products.referral_Amount.toString()
                } else {
                    item_id = "$item_id,${products.Item_Id}"
                    item_qty = "$item_qty,${products.cart_qty}"
                    base_unit = base_unit + "," + products.Base_Unit
                    base_qty = base_qty + "," + products.Base_Qty
                    mrp = "$mrp,${products.MRP}"
                    disc_per = "$disc_per,${products.Disc_Per}"
                    disc_amt = "$disc_amt,${products.Disc_Amount}"
                    sell_amt = "$sell_amt,${products.Selling_Amount}"
                    net_amt = "$net_amt,${(products.cart_qty.toDouble() * products.Selling_Amount).toString()}"
                    ref_per = "$ref_per,${products.referral_per}"
                    ref_amt = "$ref_amt,${products.referral_Amount}"
                }
            }
        }


        // Starts equal to the cart total; the coupon and wallet branches below lower it.
        sub_total_amt = cart_amt

        // Delivery is charged only while the subtotal is below the minimum order value
        if (Mini_Order_Value > sub_total_amt) {
            // With a minimum of 500 and a subtotal of 420 the charge is shown and kept.
            txt_charges.text = "+ ₹ ${DecimalFormat("0.00").format(delivery_amt)}"
            Log.d("min", "   ${Mini_Order_Value} ${sub_total_amt}")
        } else {
            // Decided once on the undiscounted cart, so a later coupon or wallet deduction never
            // brings the charge back.
            delivery_amt = 0.0
            txt_charges.text = "+ ₹ ${DecimalFormat("0.00").format(delivery_amt)}"
        }

        gst_amt = prefManager.getString("GST_Per")!!.toDouble()
        // Tax on the undiscounted cart, e.g. cart 200 at 5 percent gives 10.0; each discount path
        // recomputes it on the reduced subtotal.
        tax_amt = (cart_amt * (gst_amt / 100))

        total_amt = sub_total_amt + delivery_amt + tax_amt
        Log.d("abc", "abcs" + aController.coupon_amt)

        // The Controller's coupon_code records the discount active when the screen was last left:
        // empty or null means none, "Wallet" means a wallet redemption, anything else is a coupon
        // code.
        if (aController.coupon_code == null || aController.coupon_code.isEmpty()) {
            // Asynchronous; wallet_amt stays 0.0 until the response arrives.
            getWallet()
        } else {
            if (aController.coupon_code == "Wallet") {
                // With cart 1000 and a 10 percent cap the limit is 100; a stored 60 deducts 60 for
                // subtotal 940, while a stored 250 deducts 100 for subtotal 900.
                val wallet_percent_amt = cart_amt * (Wallet_Usage_Percent / 100)
                // coupon_amt was written with the amount actually deducted, so on restore
                // wallet_amt equals that deduction rather than the full balance.
                wallet_amt = aController.coupon_amt.toDouble()
                if (wallet_amt < wallet_percent_amt) {
                    coupon_amt = wallet_amt
                    sub_total_amt = cart_amt - wallet_amt
                } else {
                    coupon_amt = wallet_percent_amt
                    sub_total_amt = cart_amt - wallet_percent_amt
                }
                tax_amt = (sub_total_amt * (gst_amt / 100))
                total_amt = sub_total_amt + delivery_amt + tax_amt
                txt_coupan.text = "Wallet Amount : "

                txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                txt_discount.text = "- ₹ ${DecimalFormat("0.00").format(coupon_amt)}"
                txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"
                txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"

                // Balance left after the cap; any value at or below zero is shown as "₹ 0.0".
                val new_wall_amt = wallet_amt - wallet_percent_amt
                val new_wall_point = new_wall_amt / Point_Value

                Log.d("abcdef", "$wallet_percent_amt  $new_wall_amt")
                if (new_wall_amt > 0) {
                    edit_wallet.text = "${DecimalFormat("0").format(new_wall_point)} (₹ ${DecimalFormat("0.00").format(new_wall_amt)})"
                } else {
                    edit_wallet.text = "₹ 0.0"
                }

                // Written back so the next onCreate takes this same path; value and value type are
                // set to "0".
                aController.coupon_code = "Wallet"
                aController.coupon_amt = "$coupon_amt"
                aController.coupon_value = "0"
                aController.coupon_value_type = "0"
                coupon.visibility = View.VISIBLE
                edit_coupon.isEnabled = false
                btn_apply.isEnabled = false
                btn_redeem.text = "CANCEL"

            } else {
                // The balance request runs asynchronously, so wallet_amt is still 0.0 for the
                // display just below until getWallet's response overwrites it.
                getWallet()
                txt_coupan.text = "Coupon : ${aController.coupon_code}"
                edit_coupon.setText(aController.coupon_code)

                value = aController.coupon_value
                value_type = aController.coupon_value_type
                btn_redeem.isEnabled = false
                val wallet_point = wallet_amt / Point_Value
                if (wallet_amt > 0) {
                    edit_wallet.text = "${DecimalFormat("0").format(wallet_point)} (₹ ${DecimalFormat("0.00").format(wallet_amt)})"
                } else {
                    edit_wallet.text = "₹ 0.0"
                }

                // A percentage value of 10 on a cart of 500 deducts 50, leaving 450; a flat value
                // of 50 gives the same result.
                if (value_type == "Per") {
                    coupon_amt = cart_amt * (value!!.toDouble() / 100)
                    sub_total_amt -= coupon_amt
                    tax_amt = (sub_total_amt * (gst_amt / 100))
                    total_amt = sub_total_amt + delivery_amt + tax_amt

                } else {
                    // coupon_value is force-unwrapped and parsed, so the Controller must hold a
                    // numeric string for a restored coupon.
                    coupon_amt = value!!.toDouble()
                    sub_total_amt -= coupon_amt
                    tax_amt = (sub_total_amt * (gst_amt / 100))
                    total_amt = sub_total_amt + delivery_amt + tax_amt

                }

                // A value of "0" hides the coupon row; the amounts above were then computed with
                // no deduction.
                if (value.equals("0")) {
                    coupon.visibility = View.GONE
                } else {
                    coupon.visibility = View.VISIBLE
                    btn_apply.text = "Cancel"
                    txt_discount.text = "- ₹ ${DecimalFormat("0.00").format(coupon_amt)}"
                    edit_coupon.isEnabled = false
                    btn_apply.text = "CANCEL"
                }
            }
        }

        // Shared display after whichever branch ran; the wallet branch has already set the same
        // values.
        txt_subtotal1.text = "₹ ${DecimalFormat("0.00").format(cart_amt)}"
        txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
        txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"
        // Only the shown total is rounded; total_amt keeps its unrounded value.
        txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"


        // The button text acts as the mode: "REDEEM" applies the wallet, any other text cancels
        // it.
        btn_redeem.setOnClickListener {
            if (btn_redeem.text.toString().equals("REDEEM")) {
                // Uses the balance loaded by getWallet; before its response arrives wallet_amt is
                // 0.0 and nothing is deducted.
                val wallet_percent_amt = cart_amt * (Wallet_Usage_Percent / 100)
                if (wallet_amt < wallet_percent_amt) {
                    coupon_amt = wallet_amt
                    sub_total_amt = cart_amt - wallet_amt
                } else {
                    coupon_amt = wallet_percent_amt
                    sub_total_amt = cart_amt - wallet_percent_amt
                }

                tax_amt = (sub_total_amt * (gst_amt / 100))
                total_amt = sub_total_amt + delivery_amt + tax_amt

                txt_coupan.text = "Wallet Amount : "

                txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                txt_discount.text = "- ₹ ${DecimalFormat("0.00").format(coupon_amt)}"
                txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"
                txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"


                val new_wall_amt = wallet_amt - wallet_percent_amt
                val new_wall_point = new_wall_amt / Point_Value
                Log.d("abcdef", "$wallet_percent_amt  $new_wall_amt")
                if (new_wall_amt > 0) {
                    edit_wallet.text = "${DecimalFormat("0").format(new_wall_point)} (₹ ${DecimalFormat("0.00").format(new_wall_amt)})"
                } else {
                    edit_wallet.text = "₹ 0.0"
                }

                // Recorded as the code "Wallet" so onCreate can restore it; APPLY is disabled so a
                // coupon cannot stack on top.
                aController.coupon_code = "Wallet"
                aController.coupon_amt = "$coupon_amt"
                aController.coupon_value = "0"
                aController.coupon_value_type = "0"
                coupon.visibility = View.VISIBLE
                edit_coupon.isEnabled = false
                btn_apply.isEnabled = false
                btn_redeem.text = "CANCEL"
                Toast.makeText(this, "After using wallet amount applying coupon code you cannot apply coupon code !", Toast.LENGTH_LONG).show()
            }
            else {
                // Cancelling restores the undiscounted totals and hides the coupon row.
                edit_coupon.setText("")
                edit_coupon.isEnabled = true
                coupon.visibility = View.GONE
                btn_redeem.text = "REDEEM"
                val new_wall_point = wallet_amt / Point_Value
                edit_wallet.text = "${DecimalFormat("0").format(new_wall_point)}  (₹ ${DecimalFormat("0.00").format(wallet_amt)})"
                sub_total_amt = cart_amt
                tax_amt = (cart_amt * (gst_amt / 100))
                total_amt = sub_total_amt + delivery_amt + tax_amt
                txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"
                txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"


                // Empty Controller fields make the next onCreate take the no-discount path.
                aController.coupon_value = ""
                aController.coupon_amt = ""
                aController.coupon_value_type = ""
                aController.coupon_code = ""
                edit_coupon.isEnabled = true
                btn_apply.isEnabled = true
            }
        }

        wallet_info.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            // Shows the configured wallet cap as a percentage of the cart.
            builder.setMessage("You can use up to ${Wallet_Usage_Percent}% of the cart money from wallet")
            builder.setTitle("Wallet Info")
            builder.setCancelable(true)
            builder.setPositiveButton("OK") { _, _ ->

            }
            val alert = builder.create()
            alert.show()
        }

        // Checks run in order: a missing address stops first, then store status; this screen only
        // starts the cash-on-delivery flow.
        btn_place.setOnClickListener {
            when {
                address.isEmpty() -> Toast.makeText(this, "Please enter your delivery address.", Toast.LENGTH_LONG).show()
                Status.equals("ACTIVE", true) -> codOrder()
                else -> {
                    Toast.makeText(this, "we cannot accept order now please try after some time. ", Toast.LENGTH_LONG).show()
                }

            }
        }

        btn_apply.setOnClickListener {
            // "APPLY" asks the server to validate the typed code; any other text cancels the
            // coupon.
            if (btn_apply.text.toString().equals("APPLY")) {
                if (edit_coupon.text.toString().isNotEmpty()) {
                    // Asynchronous, so the totals change only inside the response callback.
                    getCoupon()
                }
                else {
                    val builder = AlertDialog.Builder(this@BillSummeryActivity)
                    builder.setMessage("Please enter coupon code")
                    builder.setTitle("Invalid Coupon")
                    builder.setCancelable(true)
                    builder.setPositiveButton("OK") { _, _ ->

                    }
                    val alert = builder.create()
                    alert.show()
                }
            }
            else {
                // Restores the undiscounted totals and re-enables the wallet button that applying
                // a coupon disabled.
                edit_coupon.setText("")
                edit_coupon.isEnabled = true
                coupon.visibility = View.GONE
                btn_apply.text = "APPLY"
                sub_total_amt = cart_amt
                tax_amt = (cart_amt * (gst_amt / 100))
                total_amt = sub_total_amt + delivery_amt + tax_amt

                txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"
                txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"

                aController.coupon_value = ""
                aController.coupon_amt = ""
                aController.coupon_value_type = ""
                aController.coupon_code = ""
                btn_redeem.isEnabled = true
            }
        }

        txt_address.setOnClickListener {
            // The address screen receives the current coupon text; this activity finishes, so
            // returning rebuilds it and the discount is restored from the Controller.
            startActivity(Intent(this@BillSummeryActivity, LocationActivity::class.java).putExtra("coupan_code", edit_coupon.text.toString()))
            finish()
        }
        img2.setOnClickListener {
            startActivity(Intent(this@BillSummeryActivity, LocationActivity::class.java).putExtra("coupan_code", edit_coupon.text.toString()))
            finish()
        }


        rdbEvening.isChecked = true
    }

    fun onRadioButtonClicked(view: View) {
        val checked = (view as RadioButton).isChecked
        val id = view.id
    }

    /**
     * The toolbar up arrow behaves the same as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back always reopens MainActivity with op set to "cart" and closes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, MainActivity::class.java).putExtra("op", "cart"))
        finish()
    }

    /**
     * Shows a loader that cannot be dismissed, then asks the server to validate the typed code. On
     * res_code "1" the first CouponData entry is applied as either a percentage or a flat amount,
     * the totals are recomputed and the Controller fields are written. An unsuccessful HTTP
     * response closes the loader without a message.
     */
    fun getCoupon() {

        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        try {

            val apiService = ApiClient.getRetrofit()!!.create(ApiServices::class.java)
            val call = apiService.getCoupon(edit_coupon.text.toString())
            call.enqueue(object : Callback<Coupon> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<Coupon>, response: Response<Coupon>) {
                    if (response.isSuccessful) {
                        val modal = response.body()!!
                        if (modal.res_code.toString() == "1") {

                            val couponData: List<CouponData> = modal.couponData!!
                            // Only the first entry is used; an empty list throws inside the
                            // callback.
                            val data: CouponData = couponData[0]

                            value_type = data.Value_Type
                            value = data.Value
                            if (value_type == "Per") {
                                // Cart 400 at 10 percent deducts 40, leaving 360; GST at 5 percent
                                // then gives 18.0 and a total of 378 plus delivery.
                                coupon_amt = cart_amt * (data.Value!!.toDouble() / 100)

                                sub_total_amt -= coupon_amt
                                tax_amt = (sub_total_amt * (gst_amt / 100))
                                total_amt = sub_total_amt + delivery_amt + tax_amt

                                // A percentage above 100 drives the subtotal negative, and the
                                // code is reported invalid instead of shown.
                                if (sub_total_amt >= 0) {
                                    txt_coupan.text = "Coupon : " + edit_coupon.text.toString()
                                    txt_discount.text = "- ₹ ${DecimalFormat("0.00").format(coupon_amt)}"
                                    txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                                    txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"
                                    txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"

                                    aController.coupon_code = edit_coupon.text.toString()
                                    aController.coupon_amt = "$coupon_amt"
                                    aController.coupon_value = value
                                    aController.coupon_value_type = value_type
                                    coupon.visibility = View.VISIBLE
                                    edit_coupon.isEnabled = false
                                    btn_apply.text = "CANCEL"
                                    btn_redeem.isEnabled = false
                                    Toast.makeText(this@BillSummeryActivity, "After applying coupon code you cannot use wallet amount !", Toast.LENGTH_LONG).show()
                                } else {
                                    invalid(data.Coupon_Code!!)
                                }
                            } else {
                                coupon_amt = data.Value!!.toDouble()
                                // Accepted only when the current subtotal strictly exceeds the
                                // amount: a subtotal of 300 with a 50 coupon gives 250, while a
                                // 300 coupon shows the "too low" dialog.
                                if (sub_total_amt > coupon_amt) {
                                    // Recomputed from cart_amt rather than from the current
                                    // subtotal.
                                    sub_total_amt = cart_amt - coupon_amt
                                    tax_amt = (sub_total_amt * (gst_amt / 100))
                                    total_amt = sub_total_amt + delivery_amt + tax_amt

                                    txt_subtotal2.text = "₹ ${DecimalFormat("0.00").format(sub_total_amt)}"
                                    txt_discount.text = "- ₹ ${DecimalFormat("0.00").format(coupon_amt)}"
                                    txt_tax.text = "+ ₹ ${DecimalFormat("0.00").format(tax_amt)}"
                                    txt_total_amt.text = "₹ ${DecimalFormat("0.00").format(roundOff(total_amt))}"

                                    aController.coupon_code = edit_coupon.text.toString()
                                    aController.coupon_amt = "$coupon_amt"
                                    aController.coupon_value = value
                                    aController.coupon_value_type = value_type
                                    coupon.visibility = View.VISIBLE
                                    edit_coupon.isEnabled = false
                                    btn_apply.text = "CANCEL"
                                    btn_redeem.isEnabled = false

                                } else {
                                    val builder = AlertDialog.Builder(this@BillSummeryActivity)
                                    builder.setMessage("Your total amount is too low")
                                    builder.setTitle("Coupon")
                                    builder.setCancelable(true)
                                    builder.setPositiveButton("OK") { _, _ ->
                                    }
                                    val alert = builder.create()
                                    alert.show()
                                }
                            }

                        } else {
                            // Any res_code other than "1" is reported as invalid, using the typed
                            // text.
                            invalid(edit_coupon.text.toString())
                        }
                    }
                    // Reached for every HTTP response, whether successful or not.
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<Coupon>, t: Throwable) {
                    customDialog.dismiss()

                }
            })

        } catch (e: Exception) {
            customDialog.dismiss()
            e.printStackTrace()
        }

    }

    /**
     * Fetches the wallet balance for the stored Cust_Id behind a loader that cannot be dismissed
     * and shows it as points and rupees, e.g. a balance of 150 with Point_Value 0.5 shows "300 (₹
     * 150.00)". Only wallet_amt and the display change; the totals are untouched.
     */
    fun getWallet() {

        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        try {
            val apiService = ApiClient.getRetrofit()!!.create(ApiServices::class.java)
            // Cust_Id must be stored in preferences, or the !! throws and the catch below closes
            // the loader.
            val Cust_Id = prefManager.getString("Cust_Id")!!
            val call = apiService.getBalance(Cust_Id)
            call.enqueue(object : Callback<Wallet> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                    if (response.isSuccessful) {
                        val modal = response.body()!!
                        if (modal.res_code == "1") {

                            val walletData: List<WalletData> = modal.walletData!!
                            val data: WalletData = walletData[0]

                            // A zero or negative balance is stored as 0.0.
                            if (data.WalletBalance > 0) wallet_amt = data.WalletBalance
                            else wallet_amt = 0.0
                            val wall_point = wallet_amt / Point_Value
                            edit_wallet.text = "${DecimalFormat("0").format(wall_point)} (₹ ${DecimalFormat("0.00").format(wallet_amt)})"
                        }
                    }
                    customDialog.dismiss()
                }

                override fun onFailure(call: Call<Wallet>, t: Throwable) {
                    Log.d("mytag", "Login onFailure:" + t.message)
                    customDialog.dismiss()
                }
            })

        } catch (e: Exception) {
            customDialog.dismiss()
            e.printStackTrace()
        }

    }

    /**
     * Works out the delivery slot, then posts the order with every value as a string, so the
     * comma-separated item lists must still line up entry for entry. The request sends the
     * delivery_slot field recomputed here in the Note position rather than the Note argument.
     * PlaceCODOrderCallback receives this activity and the loader to handle the response.
     */
    fun PlaceCODOrder(Cust_Id: String, No_Of_Items: String, Order_Status: String, Sub_Total: String, Delivery_Fee: String, Discount: String,
                      Total: String, Delivery_Address: String, Delivery_LT: String, Delivery_LG: String, Payment_Mode: String, App_Type: String,
                      Coupon_Code: String, Value_Type: String, Value: String, Item_Id: String, Note: String, Order_Qty: String,
                      Tax: String, PaymentId: String, Mode: String, Status: String, Email: String, Phone: String, Cart_Amount: String,
                      referral_amt_sum: String, referral_id: String, base_qty: String, base_unit: String, mrp: String,
                      disc_per: String, disc_amt: String, sell_amt: String, net_amt: String, ref_per: String, ref_amt: String
    ) {

        // Delivery slot sent as the order note, worked out afresh on each try; Calendar months are
        // zero-based
        if (hour > 12) {
            // From hour 12 onward the slot is the next calendar day's morning, written as
            // day/month+1/year, with the month and year carried over by Calendar.
            delivery_slot = "${tomorrow.get(Calendar.DAY_OF_MONTH)}/${tomorrow.get(Calendar.MONTH) + 1}/${tomorrow.get(Calendar.YEAR)} - " + "Morning"
        } else if (hour == 12) {
            delivery_slot = "${tomorrow.get(Calendar.DAY_OF_MONTH)}/${tomorrow.get(Calendar.MONTH) + 1}/${tomorrow.get(Calendar.YEAR)} - " + "Morning"
        } else if (hour < 12) {
            // Before noon the slot is today's evening.
            delivery_slot = "${day}/${month + 1}/${year} - " + "Evening"

        }
        Log.d("strs", delivery_slot)

        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.dialog_loader)
        // Unlike the other loaders this one can be cancelled by the user, while the request keeps
        // running.
        customDialog.setCancelable(true)
        customDialog.setCanceledOnTouchOutside(true)
        customDialog.show()

        try {

            val apiInterface = ApiClient.getRetrofit()!!.create(ApiServices::class.java)
            val call = apiInterface.placeCODOrder(Cust_Id, No_Of_Items, Order_Status, Sub_Total, Delivery_Fee, Discount, Total,
                    Delivery_Address, Delivery_LT, Delivery_LG, Payment_Mode, App_Type, Coupon_Code, Value_Type, Value, Item_Id,
                    delivery_slot, Order_Qty, Tax, PaymentId, Mode, Status, Email, Phone, Cart_Amount, referral_amt_sum, referral_id, base_qty,
                    base_unit, mrp, disc_per, disc_amt, sell_amt, net_amt, ref_per, ref_amt)
            call.enqueue(PlaceCODOrderCallback(this, customDialog))
        } catch (e: Exception) {
            customDialog.dismiss()
            // The same failure text the callback class uses.
            Toast.makeText(this, PlaceCODOrderCallback.FAILED, Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Shows a dismissable dialog naming the rejected code.
     */
    fun invalid(coupon: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("You enter invalid coupon - $coupon")
        builder.setTitle("Invalid Coupon")
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { _, _ ->

        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Handles only results for PayUmoney's payment request code. The raw payu response text is
     * split at the literal key "result": and the part after it is parsed as a JSON object for the
     * payment fields; a successful transaction then places the order as "ONLINE" with those
     * fields. Cancelled or failed transactions only show an alert.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            val transactionResponse: TransactionResponse? = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE)
            val resultModel: ResultModel? = data.getParcelableExtra("result")

            val payumoney_result = transactionResponse?.getPayuResponse()
            // result[1] is the text after the first occurrence of the key; the success branch
            // throws if the key is absent.
            val result = payumoney_result?.split("\"result\":")

            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {

                if (transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    //Success Transaction
                    val payuObj = JSONObject(result!!.get(1))
                    val paymentId = payuObj.getString("paymentId")
                    val mode = payuObj.getString("mode")
                    val email = payuObj.getString("email")
                    val phone = payuObj.getString("phone")
                    val status = payuObj.getString("status")
                    val log = "PAYUMONEY::paymentid:$paymentId" + "mode:$mode" + "email:$email" + "phone:$phone" + email + "status:$status"
                    println(log)
                    var coupon_amt = 0.0
                    var coupon_code_usd = ""
                    var coupon_value_type_used = ""
                    var coupon_value_used = ""

                    // Same extraction as codOrder: a null or empty Controller field falls back to
                    // 0.0 or an empty string.
                    if (!(aController.coupon_amt == null || aController.coupon_amt.isEmpty())) {
                        coupon_amt = aController.coupon_amt.toDouble()
                    }
                    if (!(aController.coupon_code == null || aController.coupon_code.isEmpty())) {
                        coupon_code_usd = aController.coupon_code
                    }
                    if (!(aController.coupon_value_type == null || aController.coupon_value_type.isEmpty())) {
                        coupon_value_type_used = aController.coupon_value_type
                    }
                    if (!(aController.coupon_value == null || aController.coupon_value.isEmpty())) {
                        coupon_value_used = aController.coupon_value
                    }
                    // Referral_Per percent of the discounted subtotal, e.g. 2 percent of 900 gives
                    // 18.00.
                    val referral_amt_sum = (Referral_Per / 100) * sub_total_amt
                    val log1 = "PAYU : " + prefManager.getString("Cust_Id")!! + " " +
                            "${aController.productsArraylistSize} " +
                            "Placed" + " " +
                            "${DecimalFormat("0.00").format(sub_total_amt)} " +
                            "${DecimalFormat("0.00").format(delivery_amt)} " +
                            "${DecimalFormat("0.00").format(coupon_amt)} " +
                            "${DecimalFormat("0.00").format(roundOff(total_amt))} " +
                            "$address " + "0.0" + " " + "0.0" + " " + "ONLINE" + " " + "ANDROID" + " " +
                            "$coupon_code_usd " +
                            "$coupon_value_type_used " + "$coupon_value_used " + "$item_id " + "$delivery_slot " + "$item_qty " +
                            "${DecimalFormat("0.00").
                                    format(tax_amt)} " +
                            "$paymentId " + "$mode " + "$status " + "$email " + "$phone " + "${DecimalFormat("0.00").format(cart_amt)} " + "${DecimalFormat("0.00").format(referral_amt_sum)} " + "$Refferal " +
                            "$base_qty " + "$base_unit " + "$mrp " + "$disc_per " + "$disc_amt " + "$sell_amt " + "$net_amt " + "$ref_per " + "$ref_amt"
                    println(log1)

                    // PayUmoney's payment id, mode, status, email and phone replace the "0" values
                    // that codOrder sends.
                    PlaceCODOrder(prefManager.getString("Cust_Id")!!, "${aController.productsArraylistSize}", "Placed", "${DecimalFormat("0.00").format(sub_total_amt)}", "${DecimalFormat("0.00").format(delivery_amt)}",
                            "${DecimalFormat("0.00").format(coupon_amt)}", "${DecimalFormat("0.00").format(roundOff(total_amt))}", address, "0.0", "0.0", "ONLINE", "ANDROID", coupon_code_usd,
                            coupon_value_type_used, coupon_value_used, item_id, delivery_slot, item_qty, "${DecimalFormat("0.00").format(tax_amt)}",
                            paymentId, mode, status, email, phone, "${DecimalFormat("0.00").format(cart_amt)}", "${DecimalFormat("0.00").format(referral_amt_sum)}", Refferal, base_qty, base_unit, mrp, disc_per, disc_amt, sell_amt, net_amt, ref_per, ref_amt)
                    // Shown as soon as the order request is queued, before the server answers it.
                    showAlert("Payment Successful")

                } else if (transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.CANCELLED) {
                    //Cancelled Transaction
                    showAlert("Payment Cancelled")

                } else if (transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.FAILED) {
                    //Failure Transaction
                    showAlert("Payment Failed")

                }
            } else if (resultModel != null && resultModel.getError() != null) {
                Toast.makeText(this, "Error check log", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Both objects are null", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_CANCELED) {
            // The user left the payment flow without a result.
            showAlert("Payment Cancelled")
        }
    }

    /**
     * Blocks until "Ok" is pressed, since back and outside taps do not close it.
     */
    private fun showAlert(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(msg)
        builder.setCancelable(false)
        builder.setPositiveButton("Ok") { _, _ ->

        }
        builder.show()
    }


    /**
     * Rounds half down to a whole number: 123.6 has remainder 0.6, becomes 124.6, then drops its
     * fraction to 124.0, while 123.5 and 123.4 both become 123.0. For negative input the remainder
     * keeps the sign, so -2.7 becomes -2.0.
     */
    fun roundOff(a: Double): Double {
        var amount = a
        val remainder = a % 1
        if (remainder > 0.5) {
            amount += 1
            val next_amt = amount % 1
            amount -= next_amt
        } else {
            amount -= remainder
        }
        return amount
    }


    /**
     * Asks for confirmation; only "Yes" collects the Controller's discount fields, computes the
     * referral amount and places the order with payment mode "COD" and "0" for every
     * online-payment field.
     */
    fun codOrder() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to place order?")
        builder.setTitle(getString(R.string.app_name))
        builder.setCancelable(false)
        builder.setPositiveButton("Yes") { dialog, _ ->

            var coupon_amt = 0.0
            var coupon_code_usd = ""
            var coupon_value_type_used = ""
            var coupon_value_used = ""

            if (!(aController.coupon_amt == null || aController.coupon_amt.isEmpty())) {
                // Stored as text by the redeem and apply paths, so it must parse as a number.
                coupon_amt = aController.coupon_amt.toDouble()
            }
            if (!(aController.coupon_code == null || aController.coupon_code.isEmpty())) {
                coupon_code_usd = aController.coupon_code
            }
            if (!(aController.coupon_value_type == null || aController.coupon_value_type.isEmpty())) {
                coupon_value_type_used = aController.coupon_value_type
            }
            if (!(aController.coupon_value == null || aController.coupon_value.isEmpty())) {
                coupon_value_used = aController.coupon_value
            }

            val referral_amt_sum = (Referral_Per / 100) * sub_total_amt
            // Referral amount converted to points; used only in the log line.
            val ref_amt_sum = referral_amt_sum / Point_Value
            Log.d("amt", "$referral_amt_sum vsavhj $ref_amt_sum Refferal $Refferal")

            // The dialog closes before the request starts, which then shows its own loader.
            dialog.dismiss()
            PlaceCODOrder(prefManager.getString("Cust_Id")!!, "${aController.productsArraylistSize}", "Placed",
                    "${DecimalFormat("0.00").format(sub_total_amt)}", "${DecimalFormat("0.00").format(delivery_amt)}",
                    "${DecimalFormat("0.00").format(coupon_amt)}", "${DecimalFormat("0.00").format(roundOff(total_amt))}", address, "0.0", "0.0", "COD", "ANDROID",
                    coupon_code_usd,
                    coupon_value_type_used, coupon_value_used, item_id, delivery_slot, item_qty, "${DecimalFormat("0.00").format(tax_amt)}",
                    "0", "0", "0", "0", "0", "${DecimalFormat("0.00").format(cart_amt)}", "${DecimalFormat("0.00").format(referral_amt_sum)}", Refferal, base_qty, base_unit, mrp, disc_per, disc_amt, sell_amt, net_amt, ref_per, ref_amt)

        }
        builder.setNegativeButton("No") { dialog, _ ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }
}
